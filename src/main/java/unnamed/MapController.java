/*
 * Holds a GoogleMap obtained asynchronously from a SupportMapFragment. setupMap looks up the
 * fragment in the hosting activity and requests the map; onMapReady stores it, applies
 * configureMap, turns the my-location layer off and then calls the caller's callback. Methods that
 * use the map return early while it is null, except followMyLocation, which needs the map to be
 * ready.
 */
package unnamed;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

public class MapController implements OnMapReadyCallback {
    /**
     * Set by each constructor call, so it points at the newest controller.
     */
    private static MapController instance;
    private GoogleMap map;
    /**
     * When false, location changes no longer move the camera, although the listener stays
     * installed.
     */
    private boolean followLocation = true;

    Context context;
    public MapController(Context context) {
        MapController.instance = this;
        this.context = context;
    }

    public MapController getInstance(){
        if(MapController.instance == null){
            return null;
        } else {
            return MapController.instance;
        }

    }

    public GoogleMap getMap() {
        return this.map;
    }

    private OnMapReadyCallback readyCallback;
    /**
     * The context must be a FragmentActivity hosting a SupportMapFragment with mapViewId. Once a
     * map is stored this returns at once, so a later call does not replace the callback.
     */
    public void setupMap(int mapViewId, OnMapReadyCallback readyCallback) {
        if (map != null) {
            return;
        }

        this.readyCallback = readyCallback;

        FragmentManager fm = ((FragmentActivity)context).getSupportFragmentManager();
        SupportMapFragment mapFragment = (SupportMapFragment) fm.findFragmentById(mapViewId);

        mapFragment.getMapAsync(MapController.this);
    }

    public void configureMap() {
        if (this.map == null) {
            return;
        }
        map.setMapType(1);
        map.getUiSettings().a(false);
        map.getUiSettings().h(true);
    }

    public void setLocationEnabled(boolean enabled) {
        if (this.map == null) {
            return;
        }
        map.setMyLocationEnabled(enabled);
    }

    public void followMyLocation() {
        // Each location change re-centers the camera instantly and then animates the zoom to level
        // 16; calling this again replaces the earlier listener.
        map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                if (!followLocation) return;

                CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude()));

                CameraUpdate zoom = CameraUpdateFactory.zoomTo(16);

                map.moveCamera(center);
                map.animateCamera(zoom);
            }
        });
    }


    /**
     * Shifts the point by at most 0.001 degrees on each axis and returns an altitude of 150 plus
     * or minus up to 5; for example, a random draw of 0.75 adds 0.0005 degrees.
     */
    private double[] randomLatLngAlt(double latitude, double longitude) {
        double[] ret = new double[3];

        ret[0] = latitude + (Math.random() - 0.5) / 500;
        ret[1] = longitude + (Math.random() - 0.5) / 500;
        ret[2] = (Math.random() - 0.5) * 10 + 150;

        return ret;
    }
    public void setFollowLocation(boolean follow) {
        this.followLocation = follow;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.d("bmw", "onMapReady");
        // Stored before configureMap, which returns early when the map is null.
        this.map = googleMap;

        configureMap();

        googleMap.setMyLocationEnabled(false);

        // readyCallback is set only by setupMap, which must run first; by the time the callback
        // runs, the map is already stored and configured.
        this.readyCallback.onMapReady(googleMap);
    }

}

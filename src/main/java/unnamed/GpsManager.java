/*
 * Wraps the platform location and sensor services for a recording feature: startTracking registers
 * this object for an orientation-type sensor and for GPS and network location updates, and
 * stopSensors or release undo both. Each incoming fix goes through onLocationChanged, which
 * prefers GPS fixes over network ones, lowers a held speed value and hands the result, possibly
 * null, to the registered listeners. recordLocation is public and separate from that path; while
 * the state is STATE_RECORDING it appends fixes to a track list and adds to a distance total held
 * in a static field. saveGpx and saveRecording pass that list to GpxFile.writeGpx, and moving to
 * STATE_IDLE clears it.
 */
package unnamed;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.dradalia.camerafi.black.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GpsManager implements SensorEventListener, GpsStatus.Listener,
        LocationListener
{


    /**
     * onLocationChanged delivers each filtered fix, or null, through onLocationUpdated.
     */
    public interface GpsListener {
        void onProviderStatus(String provider, int status, Bundle extras);
        void onError(String errorMsg);
        void onCoordinatesChanged(double latitude, double longitude);
        void onSatelliteStatus(int status, GpsStatus gpsStatus);
        void onLocationUpdated(Location location);
        void onFileSaved(String filepath);
    }

    /**
     * Set by each constructor call, so it refers to the most recently built manager.
     */
    private static GpsManager instance = null;
    boolean active;
    String text;

    /**
     * Minimum interval for GPS updates in milliseconds; network updates use three times this, 3000
     * ms.
     */
    private static final long GPS_MIN_TIME_MS = 1000 * 1;
    private static final long MIN_UPDATE_TIME = 0L;

    private static final String TAG = "GpsManager";
    // GPS computed data
    private static float[] rotationMatrix = new float[16];
    /**
     * Mean SNR of satellites with positive SNR, computed by updateSatellites; it is 0 when fewer
     * than MIN_USABLE_SATELLITES have a signal.
     */
    private float averageSnr;
    private static float[] inverseMatrix = new float[16];
    /**
     * The per-satellite arrays are filled in parallel by updateSatellites, indexed by
     * satelliteIndex and sized once from GpsStatus.getMaxSatellites.
     */
    private float[] satelliteAzimuths;
    private float[] satelliteElevations;
    private static float[] orientationValues = new float[3];
    private float[] satelliteSnrs;
    private static float[] quaternion = new float[4];
    private float snrSum;
    private int usableSatelliteCount;
    private static boolean headingValid = false;
    /**
     * Number of satellites written into the parallel arrays on the latest updateSatellites pass.
     */
    private int satelliteIndex;
    private GeomagneticField geomagneticField;
    private int[] satellitePrns;




    /**
     * Bit masks keyed by satellite PRN: PRN n sets bit n-1, so PRN 3 sets the value 4.
     */
    private int ephemerisMask;
    private int fixMask;
    private int almanacMask;
    private LocationManager locationManager;
    private static final int MIN_USABLE_SATELLITES = 4;
    private GpsStatus gpsStatus;

    /**
     * setListener keeps at most one entry here, but onLocationChanged iterates over the whole
     * list.
     */
    private ArrayList<GpsListener> listeners = new ArrayList<>();
    private SensorManager sensorManager;
    private long lastFixTime;

    private Context context;

    private Location lastLocation = null;
    /**
     * Static, so the running distance is shared across GpsManager instances and outlives any one
     * of them; only resetDistance sets it back to 0.
     */
    private static float totalDistance = 0;   //in meters

    /**
     * These are instance constants, so they are read through an object, as saveRecording does with
     * instance.STATE_IDLE.
     */
    public final int STATE_IDLE = 0,
            STATE_RECORDING = 1,
            STATE_PAUSED = 2,
            STATE_STOPPED = 3;

    /**
     * setRecordState changes this; recordLocation stores fixes only in STATE_RECORDING.
     */
    private int recordState = STATE_IDLE;
    private List<Location> recordedLocations = null;

    /**
     * True from the first GPS fix until GPS fixes go stale; while true, network fixes are
     * withheld.
     */
    private boolean gpsActive = false;
    /**
     * System time minus the GPS fix time at the last GPS fix, used to widen the staleness timeout.
     */
    private long gpsLagMs = 0;
    /**
     * Speed in m/s from the last GPS fix, lowered by 0.277778 for each passed-on non-GPS fix until
     * it reaches 0.
     */
    private float speed = 0;
    /**
     * The recorded list is always created. No GpsStatus listener is registered: from API 31 (the
     * app targets 34) those calls throw, and onGpsStatusChanged does nothing.
     */
    public GpsManager(Context context)
    {
        GpsManager.instance = this;

        this.context = context;

        if(recordedLocations == null) recordedLocations = new ArrayList<>();

        // Get location manager
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        // Both service handles are fetched once here and reused by startTracking, stopSensors and
        // release.
        sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Returns the last constructed manager, or null if none exists; as an instance method it needs
     * an object to be called on.
     */
    public GpsManager getInstance(){
        if(GpsManager.instance == null){
            return null;
        } else {
            return GpsManager.instance;
        }

    }

    // GPS Sensors code
    //region GPS sensors and commands

    public void startTracking()
    {
        // Prefers the rotation vector sensor at a 16000-microsecond (16 ms) sampling period;
        // otherwise it falls back to the orientation sensor at game rate if the device has one.
        if (hasRotationVectorSensor(context))
        {
            Sensor rotationVectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
            sensorManager.registerListener(this, rotationVectorSensor, 16000);
        }
        else
        {
            Sensor orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            if (orientationSensor != null)
                sensorManager.registerListener(this, orientationSensor, SensorManager.SENSOR_DELAY_GAME);
        }


        // Sensor registration above still happens when there is no location manager; only the
        // location updates are skipped.
        if (locationManager == null) return;
        locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        requestLocationUpdates();
    }

    /**
     * Unregisters every sensor this object listens to and removes its location updates; unlike
     * release it has no null check on the location manager.
     */
    public void stopSensors()
    {
        // Stop listening sensors
        sensorManager.unregisterListener(this);
        // Turn GPS/Location off
        removeLocationUpdates();
    }

    /**
     * Same effect as stopSensors, but it returns without touching location when the manager is
     * null.
     */
    public void release()
    {
        // Stop listening sensors
        sensorManager.unregisterListener(this);
        // Turn GPS/Location off
        if (locationManager == null) return;
        locationManager.removeUpdates(this);
    }

    /**
     * Replaces any existing listeners, so only the latest listener receives callbacks.
     */
    public void setListener(GpsListener listener) {
        listeners.clear();
        listeners.add(listener);
    }

    /**
     * Synchronized so that overlapping calls cannot interleave the removal and the two requests.
     * It returns silently without fine location permission.
     */
    public synchronized void requestLocationUpdates() {
        if (locationManager == null) return;

        if (ActivityCompat.checkSelfPermission( context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) return;

        // Make sure you don't register twice
        try {
            locationManager.removeUpdates(this);
        } catch (Exception e) {
            // Ignore
        }
        // Each provider request is wrapped separately so that a missing or failing GPS provider
        // does not block the network request. A minimum distance of 0 means updates are paced by
        // time only.
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, GPS_MIN_TIME_MS, 0, this);
        } catch (Exception e) {
            // Ignore
        }
        try {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, GPS_MIN_TIME_MS * 3, 0, this);
        } catch (Exception e) {
            // Ignore
        }
    }

    public synchronized void removeLocationUpdates() {
        locationManager.removeUpdates(this);
    }

    /**
     * Passes the command string to the GPS provider as given and returns the platform's result.
     */
    public boolean sendGpsCommand(String command)
    {
        return locationManager.sendExtraCommand(LocationManager.GPS_PROVIDER, command, null);
    }

    /**
     * Needs a context that can show dialogs. The positive button opens the system location
     * settings screen, and the negative button only dismisses.
     */
    public void showGpsDisabledDialog()
    {
        new AlertDialog.Builder(context)
                .setMessage("Gps is disabled. Enable it now?")
                .setPositiveButton("Enable GPS", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int id) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int id) {
                    }
                })
                .show();
    }
    //endregion

    // Listener functions
    //region Listener functions

    @Override
    public void onProviderEnabled(String provider)
    {
    }

    @Override
    public void onProviderDisabled(String provider)
    {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {

    }

    /**
     * After the two early returns, every call ends in one onLocationUpdated call per listener,
     * with the fix, a speed-adjusted fix, or null.
     */
    @Override
    public void onLocationChanged(Location location)
    {


        if (locationManager == null) return;

        if (ActivityCompat.checkSelfPermission( context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) return;

        // Once GPS has reported, updates from other providers are only passed on
        // after the last GPS fix is older than the GPS lag plus a timeout.

        if( LocationManager.GPS_PROVIDER.equals(location.getProvider()) ) {
            // A GPS fix always turns GPS mode back on, even after a timeout switched it off.
            gpsActive = true;
        }

        if(gpsActive)
        {
            // Worked case: a GPS fix stamped 500 ms behind the system clock sets gpsLagMs to 500
            // and stores the fix's speed.
            if( LocationManager.GPS_PROVIDER.equals(location.getProvider()) ) {
                // record how much lag the gps has compared to the system clock
                gpsLagMs = System.currentTimeMillis() - location.getTime();
                speed = location.getSpeed();
            } else {
                // For a network fix, the age of the newest GPS fix decides. With gpsLagMs 500 the
                // limit is 20500 ms, so a GPS fix 25000 ms old lets the network fix through and
                // leaves GPS mode, while one 10000 ms old replaces the network fix with null.
                Location lastGpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if(lastGpsLocation!=null) {
                    long lastGpsTime = lastGpsLocation.getTime();

                    long timeout = 20000;

                    //check if last gps location hasnt updated in timeout ms (+gps lag)
                    if ((System.currentTimeMillis() - lastGpsTime) > (gpsLagMs + timeout)) {
                        gpsActive = false;

                        // 0.277778 m/s is 1 km/h, so each passed-on non-GPS fix carries a speed 1
                        // km/h lower than the previous one.
                        speed -= 0.277778; //we assume the speed is 1K/H decreasing
                        if(speed<0) speed = 0;

                        location.setSpeed(speed);

                    } else {
                        location = null;
                    }

                }
                else {
                    // With no GPS fix known, network fixes are withheld while GPS mode is on.
                    location = null;
                }
            }
        } else {
            // Outside GPS mode the stored speed keeps falling with each fix: from 0.5 it goes to
            // 0.222222, then would go negative and is clamped to 0. The fix's own reported speed
            // is overwritten.
            speed -= 0.277778; //we assume the speed is 1K/H decreasing
            if(speed<0) speed = 0;
            location.setSpeed(speed);
        }



        // Listeners must accept null, since withheld fixes arrive as null.
        for (GpsListener listener : listeners) {
            listener.onLocationUpdated(location);
        }

    }

    // Updates the geomagnetic field and, while recording, the track and distance.
    public void recordLocation(Location location) {

        //for field calc
        if( location != null ) updateGeomagneticField(location);

        // Distance grows by the straight-line meters from the previous recorded fix. The list
        // stores the caller's Location object itself, so later changes to that object show in the
        // track.
        if (this.recordState == STATE_RECORDING) {
            if (lastLocation != null) {
                totalDistance += lastLocation.distanceTo(location);
            }
            lastLocation = location;
            recordedLocations.add(location);
        }

    }
    @Override
    public void onGpsStatusChanged(int event)
    {
    }

    private void updateGeomagneticField(Location location)
    {
        geomagneticField = new GeomagneticField((float)location.getLatitude(),
                (float)location.getLongitude(), (float)location.getAltitude(), location.getTime());
    }

    /**
     * Rebuilds satellite statistics from one GpsStatus snapshot. The arrays are sized from
     * getMaxSatellites on the first call only and are reused afterwards.
     */
    private void updateSatellites(GpsStatus gpsStatus)
    {
        Iterator<GpsSatellite> satellites = gpsStatus.getSatellites().iterator();
        if (satellitePrns == null)
        {
            int count = gpsStatus.getMaxSatellites();
            satellitePrns = new int[count];
            satelliteSnrs = new float[count];
            satelliteElevations = new float[count];
            satelliteAzimuths = new float[count];
        }

        satelliteIndex = 0;
        ephemerisMask = 0;
        almanacMask = 0;
        usableSatelliteCount = 0;
        snrSum = 0.0f;
        averageSnr = 0.0f;
        while (satellites.hasNext())
        {
            GpsSatellite satellite = satellites.next();
            int prn = satellite.getPrn();
            int bit = 1 << (prn - 1);
            satellitePrns[satelliteIndex] = prn;
            satelliteSnrs[satelliteIndex] = satellite.getSnr();
            satelliteElevations[satelliteIndex] = satellite.getElevation();
            satelliteAzimuths[satelliteIndex] = satellite.getAzimuth();

            if (satellite.hasEphemeris()) ephemerisMask |= bit;
            if (satellite.hasAlmanac()) almanacMask |= bit;
            if (satellite.usedInFix()) fixMask |= bit;
            satelliteIndex++;

            // Only satellites with a positive SNR count toward the average; a satellite with zero
            // SNR still fills the arrays.
            float snr = satellite.getSnr();
            if (snr > 0)
            {
                snrSum += snr;
                usableSatelliteCount++;
            }
        }

        // Worked case: four satellites at SNR 20, 30, 40 and 10 give a sum of 100 and an average
        // of 25; with only three usable satellites the average is forced to 0.
        if (usableSatelliteCount >= MIN_USABLE_SATELLITES)
        {
            averageSnr = snrSum / usableSatelliteCount;

        }
        else
        {
            averageSnr = 0.0f;

        }
    }

    public float getAverageSnr() {
        return averageSnr;
    }

    /**
     * Maps the average SNR to a level from 0 to 5 using thresholds 10, 20, 30, 50 and 70. An
     * average of 25 gives level 2, and any pass with fewer than four usable satellites gives 0.
     */
    public int getSignalLevel() {
        float snr = getAverageSnr();
        if (snr < 10) {
            return 0;
        } else if (snr < 20) {
            return 1;
        } else if (snr < 30) {
            return 2;
        } else if (snr < 50) {
            return 3;
        } else if (snr < 70) {
            return 4;
        } else {
            return 5;
        }
    }

    public float getTotalDistance() {
        return totalDistance;
    }

    /**
     * Clearing lastLocation keeps the next recorded fix from adding distance measured from a fix
     * taken before the reset.
     */
    public void resetDistance() {
        lastLocation = null;
        totalDistance = 0;
    }
    //endregion


    // Static functions
    //region Predicting/manipulation/...

    public static boolean hasRotationVectorSensor(Context context)
    {
        // Does its own SensorManager lookup, so it can be called without an instance.
        SensorManager sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        return sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) != null;
    }

    public int getRecordState() {
        return recordState;
    }

    /**
     * Moving to STATE_IDLE empties the recorded list, so anything to be saved must be written
     * before this call.
     */
    public void setRecordState(int recordState) {
        this.recordState = recordState;
        if(recordState == this.STATE_IDLE) {
            this.recordedLocations.clear();
        }
    }

    /**
     * Returns the field itself, not a copy; startRecording and a move to STATE_IDLE both clear it.
     */
    public List<Location> getRecordedLocations() {
        return recordedLocations;
    }

    /**
     * This acts only while recording. It writes <external storage>/<folderName>/gpx/<fileName>.gpx
     * with the track name fileName + nameSuffix, and the track goes on.
     */
    public void saveGpx(String fileName, boolean isSave, String folderName, String nameSuffix) {
        if(getRecordState() != STATE_RECORDING) return;

        if(isSave) {
            // mkdirs creates both the folder and its gpx subfolder if they are missing, and
            // writeGpx overwrites any existing file with that name.
            File dir = new File (Environment.getExternalStorageDirectory(), folderName+"/gpx");
            dir.mkdirs();
            String path = dir.getAbsolutePath();
            GpxFile.writeGpx(
                    new File(
                            path +"/"+ fileName+".gpx"
                    ),
                    fileName+nameSuffix,
                    getRecordedLocations()
            );
        }
    }

    /**
     * Like saveGpx, then ends the track.
     */
    public void saveRecording(String fileName, boolean isSave, String folderName, String nameSuffix) {
        // The state check here and in saveGpx means that a recorder not in STATE_RECORDING writes
        // nothing and keeps its state.
        if(getRecordState() != STATE_RECORDING) return;
        saveGpx(fileName, isSave, folderName, nameSuffix);

        // Must come after saveGpx, because entering STATE_IDLE clears the list being written.
        setRecordState(instance.STATE_IDLE);

    }

    public void startRecording() {

        Log.d("bmw", "%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%% startLocationRecord S->");

        // The track and distance start afresh, so the first fix adds nothing and fixes from
        // before the recording are not saved with it.
        resetDistance();
        recordedLocations.clear();
        setRecordState(instance.STATE_RECORDING);

        Log.d("bmw", "%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%% startLocationRecord <-E");
    }

    /**
     * Returns a one-line address for the coordinates. It returns empty for a null context, the
     * localized checking message when no address is found, or latitude,longitude when the geocoder
     * throws an IOException.
     */
    public static String getAddressFromLocation(Context context, double latitude, double longitude) {
        if(context==null) {
            return "";
        }

        String locAddress = context.getString(R.string.Checking_current_location_information);

        Geocoder geo = new Geocoder(context);
        try {
            List<Address> addresses = geo.getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size() > 0) {

                locAddress = "";
                // Drops the first space-separated word of the first address line and rejoins the
                // rest, each with a leading space, so a line of four words becomes the last three,
                // starting with a space.
                String[] words = addresses.get(0).getAddressLine(0).split(" ");
                for (int i = 1; i < words.length; i++)
                    locAddress = locAddress + " " + words[i];
            }
        } catch (IOException e) {
            // Example: latitude 1.5 and longitude 2.25 give the text 1.5,2.25.
            locAddress = ""+latitude+","+longitude;

            e.printStackTrace();
        }

        return locAddress;

    }

    /**
     * A modulo whose result takes the sign of y, unlike Java's %. For floatMod(-30, 360), -30 %
     * 360 is -30, adding 360 gives 330, and 330 % 360 is 330.
     */
    public static float floatMod(float x, float y)
    {
        return (((x % y) + y) % y);
    }
    //endregion
}

/*
 * Round-trips tracks through GpxFile.writeGpx and readGpx, and checks what readGpx gives for an
 * unnamed, missing or truncated file. It also checks that MediaScanner delivers each requested
 * path to a content provider registered under the media authority. That provider records each path
 * it is called with in a static list guarded by its own monitor, which the test polls through
 * EngineTestSupport.waitFor.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GpxFileTest {

    /**
     * The provider set here is not what is read back; the read side takes the provider from the
     * track's name.
     */
    private static Location fix(double lat, double lon, long time) {
        Location l = new Location("gps");
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(time);
        return l;
    }

    @Test
    public void writtenTrackReadsBackWithPointsTimesAndName() throws Exception {
        File gpx = File.createTempFile("trip", ".gpx");
        GpxFile.writeGpx(gpx, "20261215_kph",
                Arrays.asList(fix(37.5, 127.0, 1_700_000_000_000L), fix(37.6, 127.1, 1_700_000_005_000L)));

        List<Location> points = GpxFile.readGpx(gpx);

        assertEquals(2, points.size());
        assertEquals(37.6, points.get(1).getLatitude(), 1e-9);
        assertEquals(127.1, points.get(1).getLongitude(), 1e-9);
        // Only the difference is compared, so the check does not depend on how the absolute times
        // are written.
        assertEquals(5_000L, points.get(1).getTime() - points.get(0).getTime());
        // The name given to writeGpx comes back as the provider of the points; here it is checked
        // on the first one.
        assertEquals("20261215_kph", points.get(0).getProvider());
    }

    @Test
    public void trackWithoutANameReadsWithAnEmptyProvider() throws Exception {
        File gpx = File.createTempFile("noname", ".gpx");
        Files.write(gpx.toPath(), ("<gpx><trk><trkseg><trkpt lat=\"37.5\" lon=\"127.0\"><time>2023-11-14T22:13:20Z</time>"
                + "</trkpt></trkseg></trk></gpx>").getBytes());

        List<Location> points = GpxFile.readGpx(gpx);

        assertEquals(1, points.size());
        // The UTC time element is parsed into epoch milliseconds.
        assertEquals(1_700_000_000_000L, points.get(0).getTime());
        // A track with no name yields an empty provider, not null.
        assertEquals("", points.get(0).getProvider());
    }

    /** The media index: records each file it is asked to scan. */
    public static class MediaIndex extends ContentProvider {
        /**
         * Static, so the test can read what the instance Robolectric creates recorded. Guarded by
         * its own monitor because scan requests may arrive off the test thread. Cleared at the
         * start of the test because it outlives each test.
         */
        static final List<String> scanned = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Bundle call(String method, String arg, Bundle extras) {
            synchronized (scanned) { scanned.add(arg); }
            return null;
        }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void eachFileOfOneScannerReachesTheMediaIndex() throws Exception {
        MediaIndex.scanned.clear();
        // Registers MediaIndex for the authority "media", so calls to that authority reach it.
        Robolectric.setupContentProvider(MediaIndex.class, "media");
        MediaScanner scanner = MediaScanner.create(RuntimeEnvironment.getApplication());
        scanner.scanFile("/sdcard/DCIM/a.mp4");
        // waitFor runs the main looper while polling, so work posted there gets delivered. The
        // second path is sent only after the first has arrived, which shows one scanner handles
        // more than one request.
        assertTrue(EngineTestSupport.waitFor(5000, () -> {
            synchronized (MediaIndex.scanned) { return MediaIndex.scanned.contains("/sdcard/DCIM/a.mp4"); }
        }));
        scanner.scanFile("/sdcard/DCIM/b.mp4");
        assertTrue(EngineTestSupport.waitFor(5000, () -> {
            synchronized (MediaIndex.scanned) { return MediaIndex.scanned.contains("/sdcard/DCIM/b.mp4"); }
        }));
    }

    @Test
    public void missingOrBrokenFileGivesNoTrack() throws Exception {
        // A path that does not exist and an unclosed document both give null, rather than an empty
        // list or an exception.
        assertNull(GpxFile.readGpx(new File("/nonexistent/none.gpx")));
        File broken = File.createTempFile("broken", ".gpx");
        Files.write(broken.toPath(), "<gpx><trk>".getBytes());
        assertNull(GpxFile.readGpx(broken));
    }
}

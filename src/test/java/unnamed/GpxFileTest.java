package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.location.Location;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GpxFileTest {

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
        assertEquals(5_000L, points.get(1).getTime() - points.get(0).getTime());
        assertEquals("20261215_kph", points.get(0).getProvider());
    }

    @Test
    public void missingOrBrokenFileGivesNoTrack() throws Exception {
        assertNull(GpxFile.readGpx(new File("/nonexistent/none.gpx")));
        File broken = File.createTempFile("broken", ".gpx");
        Files.write(broken.toPath(), "<gpx><trk>".getBytes());
        assertNull(GpxFile.readGpx(broken));
    }
}

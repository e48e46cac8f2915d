/*
 * Checks three RecordingUtils helpers under Robolectric: which storage root is returned for
 * internal storage and for an absent SD card, the digit pattern of a new file name, and the peak
 * magnitude read from 16-bit little-endian PCM bytes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordingUtilsTest {

    @Test
    public void storageRootIsDcimInternallyAndEmptyWithoutSdCard() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath(),
                RecordingUtils.getStorageRoot(context, false));
        // The emulated device has no SD card, so asking for it yields an empty string rather than
        // a path.
        assertEquals("", RecordingUtils.getStorageRoot(context, true));
    }

    @Test
    public void fileNameGroupsByDateBeforeTheUnderscore() {
        String name = RecordingUtils.newFileName();
        // The name is eight digits, an underscore, then six digits.
        assertTrue(name, name.matches("\\d{8}_\\d{6}"));
    }

    @Test
    public void peakLevelGivesThePcmPeak() {
        // samples 100, -300, 200 as 16-bit little endian, plus an odd trailing byte
        byte[] pcm = {100, 0, (byte) 0xD4, (byte) 0xFE, (byte) 200, 0, 9};
        // Over all seven bytes the samples are 100, -300 and 200, so the peak is |-300| = 300; the
        // single trailing byte does not raise it.
        assertEquals(300, RecordingUtils.peakLevel(pcm, pcm.length, pcm.length, 0));
        // A length of 2 covers only the first sample, so the peak is 100.
        assertEquals(100, RecordingUtils.peakLevel(pcm, 2, pcm.length, 0));
    }
}

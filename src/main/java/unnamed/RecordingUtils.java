/*
 * Stateless helpers for recording: the folder root for the SD-card choice, file names from local
 * time, and loudness as the peak of 16-bit PCM.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Storage roots for recordings, time-stamped file names and the PCM peak of an audio buffer.
 */
public class RecordingUtils {

    /**
     * The SD card root for sd true ("" without a card), else the public DCIM directory.
     */
    public static String getStorageRoot(Context context, boolean sd) {
        if (!sd) {
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        }
        File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
        // Index 0 is primary storage, so the search starts at 1. Entries are null for volumes that
        // are not available, and the first non-null one wins.
        for (int i = 1; i < dirs.length; i++) {
            if (dirs[i] != null) {
                String path = dirs[i].getAbsolutePath();
                // Example: "/storage/XXXX-XXXX/Android/data/app/files" becomes
                // "/storage/XXXX-XXXX".
                int end = path.indexOf("/Android/");
                return end > 0 ? path.substring(0, end) : path;
            }
        }
        return "";
    }

    /**
     * A recording name from the current time, e.g. "20261215_103000".
     */
    public static String newFileName() {
        // Locale.US keeps the digits ASCII. Names have one-second resolution, so two calls within
        // the same second give the same name.
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    public static long currentTimestamp() {
        return System.currentTimeMillis();
    }

    /**
     * The largest absolute 16-bit little-endian sample in the first length bytes of pcm.
     */
    public static long peakLevel(byte[] pcm, int length, int bufferSize, int flags) {
        // Rounded down to even so pcm[i + 1] stays in range. Example: length 5 reads bytes 0 to 3,
        // and a negative length gives 0.
        int end = Math.min(length, pcm.length) & ~1;
        long peak = 0;
        for (int i = 0; i < end; i += 2) {
            // The low byte is taken unsigned and the high byte signed. Example: bytes 0x00 and
            // 0x80 give -32768, whose absolute value 32768 fits in peak.
            int sample = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
            peak = Math.max(peak, Math.abs(sample));
        }
        return peak;
    }
}

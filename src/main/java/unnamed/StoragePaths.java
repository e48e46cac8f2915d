/*
 * The constructor stores the application context in a static field. getExternalPath and
 * getSavePath use the context from the most recent constructor call; before any call the field is
 * null.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Paths of the two save locations, internal storage and the SD card, and folder sizes.
 */
public class StoragePaths {
    private static Context appContext;

    public StoragePaths(Context context) {
        appContext = context.getApplicationContext();
    }

    public static File getInternalDir() {
        return Environment.getExternalStorageDirectory();
    }

    public static String getInternalPath() {
        return getInternalDir().getAbsolutePath();
    }

    public static String getExternalPath() {
        return RecordingUtils.getStorageRoot(appContext, true);
    }

    /**
     * The root that recordings are saved under for the stored save location.
     */
    public String getSavePath() {
        // Any stored location other than KEY_SAVE_LOCATION_EXT selects internal storage.
        boolean sd = AppFlags.KEY_SAVE_LOCATION_EXT.equals(new AppFlags(appContext).getSaveLocation());
        return RecordingUtils.getStorageRoot(appContext, sd);
    }

    /**
     * Bytes of all files below path, 0 when it does not exist.
     */
    public static long getDirectorySize(String path) {
        File[] files = new File(path).listFiles();
        long size = 0;
        if (files != null) {
            for (File f : files) {
                // Subfolders are summed by recursion. listFiles returns null for a missing path or
                // a plain file, which then counts as 0 bytes.
                size += f.isDirectory() ? getDirectorySize(f.getPath()) : f.length();
            }
        }
        return size;
    }
}

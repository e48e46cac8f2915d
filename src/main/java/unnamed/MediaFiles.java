/*
 * Static helpers for finding and wrapping media files. They list a directory's files by extension,
 * sorted oldest first by modification time, and build storage paths under either the public DCIM
 * folder or a custom folder. They also look up a MediaStore row id by display name and turn
 * parallel name/path/thumbnail lists into MediaItem objects. The static fields customDir and mode
 * are shared state that getPublicPath reads, so they must be set before any path is built.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class MediaFiles {
    /**
     * Base folder that getPublicPath uses when mode is not 0; while it is empty, the built paths
     * start with "/".
     */
    public static String customDir = "";
    /**
     * 0 selects the public DCIM directory, and any other value selects customDir.
     */
    public static int mode = 0;

    /**
     * Returns null when dirPath is not a directory, and also when listing fails or no file passes
     * the extension filter, so callers get null rather than an empty array.
     */
    public static String[] listFileNames(String dirPath, String ext) {
        File directory = new File(dirPath);
        if (!directory.isDirectory()) {
            return null;
        }
        File[] files = directory.listFiles(new FileExtensionFilter(ext));
        Comparator<File> comparator = new Comparator<File>() {
            public int compare(File f1, File f2) {
                return compareFiles(f1, f2);
            }

            public int compareFiles(File f1, File f2) {
                // The long difference is reduced to its sign rather than cast to int, because a
                // gap wider than the int range would be truncated and could flip the order.
                long diff = f1.lastModified() - f2.lastModified();
                if (diff > 0) {
                    return 1;
                }
                if (diff < 0) {
                    return -1;
                }
                return 0;
            }
        };
        String[] filenames = null;
        if (files != null && files.length > 0) {
            // Ascending lastModified puts the oldest first; Arrays.sort on objects is stable, so
            // equal timestamps keep their listing order.
            Arrays.sort(files, comparator);
            filenames = new String[files.length];
            for (int i = 0; i < files.length; i++) {
                filenames[i] = files[i].getName();
            }
        }
        return filenames;
    }

    /**
     * With mode 0, relative "a/b.jpg" gives the DCIM absolute path plus "/a/b.jpg"; otherwise it
     * gives customDir + "/a/b.jpg".
     */
    public static String getPublicPath(String relative) {
        if (mode == 0) {
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/" + relative;
        }
        return customDir + "/" + relative;
    }

    /**
     * Audio wins if both flags are set, then video, else images. Returns the _ID of the first row
     * whose display name equals name exactly, and 0 when nothing matches or the query throws an
     * Exception.
     */
    public static long findMediaId(Context context, String name, boolean isVideo, boolean isAudio) {
        Uri trackingUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        if (isVideo) {
            trackingUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }
        if (isAudio) {
            trackingUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        }
        String[] projection = {BaseColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME};
        if (isAudio) {
            projection = new String[]{BaseColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME};
        }
        // the name is passed as a selection argument so quotes in it cannot break the query
        String whereClause = MediaStore.MediaColumns.DISPLAY_NAME + "=?";
        if (isAudio) {
            whereClause = MediaStore.MediaColumns.DISPLAY_NAME + "=?";
        }
        String[] whereArgs = {name};
        long id = 0;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(trackingUri, projection, whereClause, whereArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                while (true) {
                    // Column 1 is DISPLAY_NAME and column 0 is _ID, following the projection
                    // order.
                    if (name.equals(cursor.getString(1))) {
                        id = cursor.getLong(0);
                        break;
                    } else if (!cursor.moveToNext()) {
                        break;
                    }
                }
            }
            if (cursor == null) {
                return id;
            }
            cursor.close();
            return id;
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
            return 0;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }


    /**
     * Only the isAudio branch fills the list, so with isAudio false an empty list comes back.
     * Paths or thumbnails missing at an index become empty strings, and every id is 0.
     */
    public static ArrayList<MediaItem> buildItems(Context context, ArrayList<String> names, ArrayList<String> paths, ArrayList<String> thumbPaths, boolean isVideo, boolean isAudio) {
        ArrayList<MediaItem> items = new ArrayList<>();
        if (isAudio) {
            for (int i = 0; i < names.size(); i++) {
                String name = names.get(i);
                String path = paths.size() > i ? paths.get(i) : "";
                String thumbPath = thumbPaths.size() > i ? thumbPaths.get(i) : "";
                long id = 0;
                items.add(new MediaItem(id, name, path, thumbPath));
            }
        }
        return items;
    }

    /**
     * Unlike buildItems, all three lists are indexed directly, so paths and thumbPaths must be at
     * least as long as names or get throws. Every entry equal to excludeName is dropped,
     * duplicates included.
     */
    public static ArrayList<MediaItem> buildItemsExcluding(Context context, ArrayList<String> names, ArrayList<String> paths, ArrayList<String> thumbPaths, String excludeName) {
        ArrayList<MediaItem> items = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) {
            String name = names.get(i);
            String path = paths.get(i);
            String thumbPath = thumbPaths.get(i);
            if (!name.equals(excludeName)) {
                items.add(new MediaItem(0, name, path, thumbPath));
            }
        }
        return items;
    }
}

/*
 * Static helpers behind the media lists. listFileNamesSorted reads a directory into names ordered
 * by modification time, and createItems and createItemsExcept turn names into MediaListItem rows
 * with id 0. resolveFilePath and buildPath place a relative folder under DCIM or a chosen media
 * path, and findMediaId looks a name up in MediaStore. listVideoPaths chains these: it resolves
 * the folder's video directory, lists its .mp4 names, builds items, then adds up file sizes until
 * a limit is passed. The storage choice is read from MediaFileListActivity's static fields, so
 * those must be set before these helpers run.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import com.dradalia.camerafi.file_list2.MediaFileListActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * Listing and item helpers for media files, with paths resolved against the selected storage.
 */
public class MediaListFiles {
	/**
	 * Returns names oldest modified first, or null when path is not a directory or nothing
	 * matches.
	 */
	public static String[]  listFileNamesSorted(String path, String ext) {
		String[] fileNames = null;
		File d = new File(path);

		if (!d.isDirectory()) {
			return null;
		}

		// listFiles returns null on an I/O error, which ends in the same null result as no match.
		File[] list = d.listFiles(new FileExtensionFilter(ext));

        Comparator<? super File> filecomparator=new Comparator<File>(){
		    public int compare(java.io.File filea, java.io.File fileB) {
		        return compareByModified(filea, fileB);
		    }

			public int compareByModified(File f, File g)
		    {
		        // The long difference is reduced to its sign rather than cast to int, which could
		        // overflow and flip the order of times far apart.
		        long comp = f.lastModified() - g.lastModified();
		        return comp > 0 ? 1 : comp < 0 ? -1 : 0;
		    }
		};
		
		if (list != null && list.length > 0) {
			// Files with equal times keep listFiles' order, since Arrays.sort on objects is
			// stable.
			Arrays.sort(list, filecomparator);

			fileNames = new String[list.length];
			for (int index = 0; index < list.length; index++) {
				fileNames[index] = list[index].getName();
			}

		} else {
			return null;
		}

		return fileNames;
	}

    /**
     * storageType 0 places fileName under the public DCIM directory; any other value uses
     * MediaFileListActivity.mediaPath. Example: "app/video" with type 0 gives "<DCIM>/app/video".
     */
    static public String resolveFilePath(String fileName) {
        if (MediaFileListActivity.storageType == 0) {
            // Only storageType 0 means DCIM; every other value, not just 1, uses mediaPath.
            File dst_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            return dst_path.getAbsolutePath() + "/" + fileName;
        } else {
            return MediaFileListActivity.mediaPath + "/" + fileName;
        }
    }

    /**
     * Same as resolveFilePath, but the storage type and media path are passed in rather than read
     * from MediaFileListActivity.
     */
    static public String buildPath(String fileName, int storageType, String mediaPath) {
        if (storageType == 0) {
            File dst_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            return dst_path.getAbsolutePath() + "/" + fileName;
        } else {
            return mediaPath + "/" + fileName;
        }
    }

    /**
     * Returns the MediaStore id for an exact display name, or 0 when none is found. The cursor is
     * always closed.
     */
    static public long findMediaId(Context context, String displayName, boolean isVideo) {
        Uri uri = isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = { BaseColumns._ID, MediaStore.Video.Media.DISPLAY_NAME };
        // The name is a bound argument, so quotes in it need no escaping.
        String selection = (isVideo ? MediaStore.Video.Media.DISPLAY_NAME : MediaStore.Images.Media.DISPLAY_NAME) + "=?";
        String[] selectionArgs = { displayName };
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        long mediaId = 0;
        try {
            cursor = resolver.query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Keeps the first row whose name matches exactly under String.equals, which is
                    // case-sensitive.
                    if (displayName.equals(cursor.getString(1))) {
                        mediaId = cursor.getLong(0);
                        break;
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return mediaId;
    }

    /**
     * Returns one item per name, each with id 0, when bExists is true; otherwise returns an empty
     * list.
     */
    public static ArrayList<MediaListItem> createItems(Context context,
			ArrayList<String> fileNames,
			boolean isVideo,
			boolean bExists)
	{
		ArrayList<MediaListItem> items = new ArrayList<MediaListItem>();

		if (bExists) {
			for (int i = 0; i < fileNames.size(); i++) {
				String displayName = fileNames.get(i);
			    MediaListItem item = new MediaListItem(0, displayName);
			    items.add(item);
			}
		}
		
		return items;
	}

	/**
	 * Skips names equal to except_file and does not check bExists.
	 */
	public static ArrayList<MediaListItem> createItemsExcept(Context context,
			ArrayList<String> fileNames,
			String except_file)
	{
		ArrayList<MediaListItem> items = new ArrayList<MediaListItem>();
		
		for (int i = 0; i < fileNames.size(); i++) {
			String displayName = fileNames.get(i);
			// A null except_file matches no name, so every item is kept.
			if (!displayName.equals(except_file)) {
			    MediaListItem item = new MediaListItem(0, displayName);
			    items.add(item);
			}
		}
		
		return items;
	}

    // Collects video paths, oldest first, until their total size exceeds sizeLimit
    public static ArrayList<String> listVideoPaths(Context context, String folderName, boolean isSd, long sizeLimit)
    {
        // Names are filtered by FileExtensionFilter with this extension and come back oldest
        // first, so the paths returned are the oldest files.
        String extension = ".mp4";
        ArrayList<String> fileNames = new ArrayList<String>();
        String[] videoFiles = MediaListFiles.listFileNamesSorted(MediaListFiles.resolveFilePath(folderName + "/video"), extension);

        boolean bExists = false;
        if (videoFiles != null && videoFiles.length > 0) {
            Collections.addAll(fileNames, videoFiles);
            bExists = true;
        } else {
            // An empty placeholder keeps fileNames non-empty. Both branches below yield no items
            // for it.
            fileNames.add("");
        }

        ArrayList<MediaListItem> items;
        // On API 19+ with isSd set, the "" placeholder is filtered out by name; otherwise bExists
        // decides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && isSd) {
            items = MediaListFiles.createItemsExcept(context, fileNames, "");
        } else {
            items = MediaListFiles.createItems(context, fileNames, true, bExists);
        }

        ArrayList<String> paths = new ArrayList<String>();
        long totalSize = 0;
        // Includes the file that pushes totalSize past sizeLimit, then stops. Example: sizes 40,
        // 50, 30 with sizeLimit 80 return the first two paths (total 90).
        for (int i = 0; i < items.size(); i++) {
            MediaListItem item = items.get(i);
            // Each path is rebuilt from folderName, so it names the listed directory only if the
            // storage setting has not changed between the two calls.
            String filePath = MediaListFiles.resolveFilePath(folderName + "/video") + "/" + item.displayName;
            File f = new File(filePath);
            // A missing file counts as length 0.
            totalSize += f.length();
            paths.add(filePath);
            // A negative sizeLimit still returns the first file, since any total, even 0, exceeds
            // it; an empty folder returns an empty list.
            if (sizeLimit < totalSize) {
                break;
            }
        }
        return paths;
    }
}

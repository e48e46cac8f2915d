/*
 * Holds the shared root directory used by the CSV list, plus helpers that list files by extension
 * sorted by modification time, look up a MediaStore ID by display name, and turn name lists into
 * FileItem lists. setRootPath must run before the CSV fragment and adapter read the root.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class FileUtils {
	public static String rootPath = "";

	public static void setRootPath(String path) {
		rootPath = path;
	}
	
	public static String getRootPath() {
		return rootPath;
	}
	
	/**
	 * Returns null, not an empty array, when the path is not a directory or holds no matching
	 * files; callers test for both null and length zero.
	 */
	public static String[]  listFileNamesSorted(String path, String ext) {
		String[] fileNames = null;
		File d = new File(path);

		if (!d.isDirectory()) {
			return null;
		}

		File[] list = d.listFiles(new FileExtensionFilter(ext));

        Comparator<? super File> filecomparator=new Comparator<File>(){
		    public int compare(java.io.File filea, java.io.File fileB) {
		        return compareByModified(filea, fileB);
		    }

			public int compareByModified(File f, File g)
		    {
		        // The long difference is reduced to its sign rather than cast to int, so large
		        // time gaps keep their order; the sort is ascending by lastModified.
		        long comp = f.lastModified() - g.lastModified();
		        return comp > 0 ? 1 : comp < 0 ? -1 : 0;
		    }
		};
		
		if (list != null && list.length > 0) {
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
     * Returns 0 when the cursor is null or no row's name matches; the first matching row wins when
     * several share the name.
     */
    static public long findMediaId(Context context, String displayName, boolean isVideo) {
        Uri uri = isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = { BaseColumns._ID, MediaStore.Video.Media.DISPLAY_NAME };
        String selection = (isVideo ? MediaStore.Video.Media.DISPLAY_NAME : MediaStore.Images.Media.DISPLAY_NAME) + "=?";
        String[] selectionArgs = { displayName };
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        long mediaId = 0;
        try {
            cursor = resolver.query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    if (displayName.equals(cursor.getString(1))) {
                        mediaId = cursor.getLong(0);
                        break;
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            // Closing in finally releases the cursor even if the query or a read throws.
            if (cursor != null)
                cursor.close();
        }
        return mediaId;
    }

    public static ArrayList<FileItem> createFileItems(Context context,
			ArrayList<String> fileNames,
			boolean isVideo,
			boolean bExists)
	{
		ArrayList<FileItem> items = new ArrayList<FileItem>();
		
		// When bExists is false, the list stays empty whatever fileNames holds; for example, a
		// one-entry list with the not-found message yields no items.
		if (bExists) {
			for (int i = 0; i < fileNames.size(); i++) {
				String displayName = fileNames.get(i);
			    FileItem item = new FileItem(0, displayName);
			    items.add(item);
			}
		}

		return items;
	}
	
	public static ArrayList<FileItem> createFileItemsExcept(Context context,
			ArrayList<String> fileNames,
			String except_file)
	{
		ArrayList<FileItem> items = new ArrayList<FileItem>();
		
		for (int i = 0; i < fileNames.size(); i++) {
			String displayName = fileNames.get(i);
			// Order is kept, and every entry equal to except_file is dropped, not just the first.
			if (!displayName.equals(except_file)) {
			    FileItem item = new FileItem(0, displayName);
			    items.add(item);
			}
		}

		return items;
	}
}

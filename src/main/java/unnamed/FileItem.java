/*
 * A plain holder whose fields are set directly; bitmap and loaded start empty and are filled in by
 * other code.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * A row of a file list: a timestamp and a file path. It starts unloaded, with no bitmap.
 */
public class FileItem {
	FileItem(long timestamp, String path) {
		this.timestamp = timestamp;
		this.path = path;
		this.loaded = false;
		this.bitmap = null;
	}

	public long timestamp;
	public String path;
	Bitmap bitmap;
	public boolean loaded;

}

package unnamed;

import android.graphics.Bitmap;

/**
 * Pairs a timestamp with an image path. It starts unloaded, with no bitmap.
 */
public class BitmapEntry {
	BitmapEntry(long timestamp, String path) {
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

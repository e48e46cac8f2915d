/*
 * A mutable list row: id and name come from the constructor, and the thumbnail fields are filled
 * in later.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * One list row. It starts with id 0 and no thumbnail; the adapter fills these in.
 */
public class MediaListItem {
    public long mediaId;
    public String displayName;
    /**
     * Set true when loading starts, not when it ends.
     */
    public boolean thumbnailLoaded;
    public Bitmap thumbnail;

    MediaListItem(long id, String displayName) {
        mediaId = id;
        this.displayName = displayName;
        thumbnailLoaded = false;
        thumbnail = null;
    }

    /**
     * Prints the thumbnail's own toString, which is null until a thumbnail is set.
     */
    public String toString() {
        return String.format("(ImageVideoMedia id:%d, display_name:%s, isLoaded:%s, thumbnail:%s)",
                mediaId, displayName, thumbnailLoaded, thumbnail);
    }
}

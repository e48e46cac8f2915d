/*
 * An immutable record of one media row; every field is final and set only by the package-private
 * constructor.
 */
package unnamed;

/**
 * One media row of MediaFiles: its id, display name, file path and thumbnail path.
 */
public class MediaItem {
    public final long mediaId;
    public final String displayName;
    public final String path;
    public final String thumbnailPath;

    MediaItem(long id, String displayName, String path, String thumbnailPath) {
        this.mediaId = id;
        this.displayName = displayName;
        this.path = path;
        this.thumbnailPath = thumbnailPath;
    }
}

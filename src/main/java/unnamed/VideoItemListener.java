/*
 * Callbacks for a video row's share and delete actions; the positions passed are group indexes.
 */
package unnamed;

public interface VideoItemListener {
    void onShareVideoClicked(final VideoItem item);
    void onShareGpxClicked(final VideoItem item);
    void onDeleteClicked(final int position, final VideoItem item);
    void onDeleteConfirmed(final int position, final VideoItem item);
}

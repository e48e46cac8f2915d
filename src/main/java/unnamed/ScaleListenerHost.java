/*
 * Holds only the nested listener interface, which adds the two size callbacks to those of
 * DragTouchListener.Callback; the class has no state of its own.
 */
package unnamed;

/**
 * Holds the listener of a floating preview window: the drag listener's tap and pinch callbacks,
 * plus the window's and the preview's size changes.
 */
public class ScaleListenerHost {

    public interface ScaleListener extends DragTouchListener.Callback {
        void onSizeChanged(int width, int height);

        void onPreviewSizeChanged(int previewWidth, int previewHeight);
    }
}

/*
 * Four callbacks without arguments: two say which camera becomes the base layer, two say which
 * camera was removed.
 */
package unnamed;

/**
 * Told which camera is the base layer of the video graph, and when a camera leaves it.
 */
public interface SourceListener {
    void onBuiltinCameraBase();

    void onUsbCameraBase();

    void onBuiltinCameraRemoved();

    void onUsbCameraRemoved();
}

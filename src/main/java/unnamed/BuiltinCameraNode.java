package unnamed;

import android.util.Size;

import java.util.ArrayList;

/**
 * The built-in camera as a source of the video graph; PrimaryCameraNode (camera2) and
 * FallbackCameraNode (the legacy camera) are its two forms. Still to be filled in (issue 7): for
 * now it opens no camera and only keeps the settings it is given and its start/stop state.
 */
public abstract class BuiltinCameraNode extends VideoSourceNode {
    private int focusMode;
    private float focusX = -1, focusY = -1;
    private float zoom = 1;
    private int previewWidth, previewHeight;

    protected BuiltinCameraNode(CameraFiSdk sdk, String name, String label) {
        super(sdk, name, label);
    }

    /**
     * Whether this form of the camera cannot run on the device, so the other one must be used.
     */
    public boolean needsFallback() {
        return false;
    }

    /**
     * 1 = continuous auto focus, 2 = focus on touch.
     */
    public int getFocusMode() {
        return focusMode;
    }

    public void setFocusMode(int mode) {
        focusMode = mode;
    }

    public void resetFocus() {
        focusX = focusY = -1;
    }

    /**
     * Focuses on the point (x, y) of a view of width x height showing the camera with layout.
     */
    public void focusAt(float x, float y, int width, int height, EncoderSettings layout) {
        focusX = x / width;
        focusY = y / height;
    }

    /**
     * False while no camera is open.
     */
    public boolean isZoomSupported() {
        return false;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    /**
     * The picture sizes the camera offers; none while no camera is open.
     */
    public ArrayList<Size> getSupportedSizes() {
        return new ArrayList<>();
    }

    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }
}

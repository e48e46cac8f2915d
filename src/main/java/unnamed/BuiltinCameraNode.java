/*
 * Shared logic of the built-in camera forms, which fill in the abstract camera calls. Start opens
 * the camera only if a surface already exists, otherwise the arrival of the surface opens it; a
 * new surface restarts an open preview, and losing the surface or stopping closes the camera.
 * Focus mode, zoom ratio and preview size are kept here even while the camera is closed, and are
 * pushed to an open camera through applyFocus, applyZoom and restartPreview.
 */
package unnamed;

import android.util.Size;

import java.util.ArrayList;

/**
 * The built-in camera as a source of the video graph; PrimaryCameraNode (camera2) and
 * FallbackCameraNode (the legacy camera) are its two forms. It opens the camera facing the way
 * the settings say (0 back, 1 front) once it runs and the graph has given it a surface, streams
 * the preview into that surface at the chosen size, and applies the focus mode, touch focus and
 * zoom.
 */
public abstract class BuiltinCameraNode extends VideoSourceNode {
    protected final AppFlags settings;
    private int focusMode;
    /**
     * The zoom ratio, 1 for none.
     */
    protected float zoom = 1;
    /**
     * The preview size set by setPreviewSize, 0 while the chosen format gives it.
     */
    protected int previewWidth, previewHeight;

    protected BuiltinCameraNode(CameraFiSdk sdk, String name, String label) {
        super(sdk, name, label);
        settings = new AppFlags(sdk.getAppContext());
        // The focus setting 0 (auto) is focus mode 1 and 1 (touch) is mode 2, as setBuiltinCamMode
        // maps them.
        focusMode = settings.getCameraFocus() == 1 ? 2 : 1;
    }

    /**
     * Whether this form of the camera cannot run on the device, so the other one must be used.
     */
    public boolean needsFallback() {
        return false;
    }

    protected boolean wantsFront() {
        return settings.getCameraFacing() == 1;
    }

    protected abstract boolean isOpen();

    /**
     * Opens the camera and starts its preview into the surface.
     */
    protected abstract void openCamera();

    protected abstract void closeCamera();

    /**
     * Restarts the open camera's preview, into a new surface or at a new size.
     */
    protected abstract void restartPreview();

    /**
     * Applies the focus mode to the open camera, dropping any touch focus point.
     */
    protected abstract void applyFocus();

    /**
     * Focuses the open camera on the point (x, y) of its picture, each 0..1.
     */
    protected abstract void focusOn(float x, float y);

    protected abstract void applyZoom();

    /**
     * The largest zoom ratio, 1 while the camera offers none.
     */
    protected abstract float getMaxZoom();

    /**
     * The picture sizes the camera offers.
     */
    public abstract ArrayList<Size> getSupportedSizes();

    /**
     * Picks the offered size nearest the one asked, at the rate and format asked; applies from the
     * next start.
     */
    @Override
    public void setFormat(int width, int height, int fps, int format) {
        // Each offered size is paired with the asked rate and format, so only the size differs
        // between the candidates given to chooseFormat.
        ArrayList formats = new ArrayList();
        for (Size size : getSupportedSizes()) {
            VideoFormat f = new VideoFormat();
            f.width = size.getWidth();
            f.height = size.getHeight();
            f.frameRate = fps;
            f.format = format;
            formats.add(f);
        }
        setChosenFormat(chooseFormat(formats, width, height, fps, format));
    }

    /**
     * The size the preview runs at.
     */
    protected Size getPreviewSize() {
        // An explicit preview size wins; otherwise the chosen format's size is used, and the wide
        // screen size when no format has been chosen.
        if (previewWidth > 0 && previewHeight > 0) return new Size(previewWidth, previewHeight);
        VideoFormat f = getCurrentFormat();
        return f == null ? new Size(ScreenDimensions.WIDE_WIDTH, ScreenDimensions.WIDE_HEIGHT) : new Size(f.width, f.height);
    }

    @Override
    protected boolean onStart() {
        // With no surface yet, the camera stays closed and onSurfaceReady opens it later.
        if (surface != null) openCamera();
        return true;
    }

    @Override
    protected void onStop() {
        closeCamera();
    }

    @Override
    protected void onSurfaceReady() {
        // A surface that arrives while the node is stopped is only recorded; onStart opens the
        // camera afterwards.
        if (!isRunning()) return;
        if (isOpen()) restartPreview();
        else openCamera();
    }

    @Override
    protected void onSurfaceGone() {
        // The camera is closed, not just paused, because its preview has no target left.
        closeCamera();
    }

    /**
     * 1 = continuous auto focus, 2 = focus on touch.
     */
    public int getFocusMode() {
        return focusMode;
    }

    public void setFocusMode(int mode) {
        focusMode = mode;
        // The mode is stored even while the camera is closed; it is applied here only when the
        // camera is open.
        if (isOpen()) applyFocus();
    }

    public void resetFocus() {
        // Reapplies the current mode, which drops any touch focus region.
        if (isOpen()) applyFocus();
    }

    /**
     * Focuses on the point (x, y) of a view of width x height showing the camera as layout says
     * (mirrored or not).
     */
    public void focusAt(float x, float y, int width, int height, EncoderSettings layout) {
        if (width <= 0 || height <= 0 || !isOpen()) return;
        // Turns view pixels into 0..1; x = 270 in a 1080-wide view gives 0.25, or 0.75 when
        // mirrored, because the picture is flipped horizontally.
        float fx = x / width;
        if (layout != null && layout.mirrored) fx = 1 - fx;
        // Clamps touches that fall outside the view onto its edge.
        focusOn(Math.max(0, Math.min(1, fx)), Math.max(0, Math.min(1, y / height)));
    }

    public boolean isZoomSupported() {
        return getMaxZoom() > 1;
    }

    /**
     * Zooms by factor (a pinch's scale factor), within what the camera offers.
     */
    public void setZoom(float factor) {
        // The pinch factor multiplies the current ratio; at zoom 2 a factor of 1.5 asks for 3.
        setZoomRatio(zoom * factor);
    }

    /**
     * Zooms to the ratio zoom.
     */
    public void setZoom(int zoom) {
        setZoomRatio(zoom);
    }

    private void setZoomRatio(float ratio) {
        // Clamps into 1..max; with a max of 4, asking for 6 gives 4 and asking for 0.5 gives 1.
        zoom = Math.max(1, Math.min(getMaxZoom(), ratio));
        if (isOpen()) applyZoom();
    }

    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
        // An open camera restarts its preview so the new size takes effect at once; a closed one
        // uses it when next opened.
        if (isOpen()) restartPreview();
    }
}

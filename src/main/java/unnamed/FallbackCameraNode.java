/*
 * Drives a legacy android.hardware.Camera as a video source node. openCamera picks a camera by
 * facing, binds it to an offscreen SurfaceTexture and starts the preview. Each preview frame then
 * goes through onPreviewFrame, a JPEG round trip into a Bitmap, and drawToSurface. startPreview is
 * the only place that applies preview size, NV21 format, focus and zoom, so both opening and
 * restartPreview go through it. The camera and texture fields are the shared state: open, close,
 * restart, focus and zoom synchronize on this node, while isOpen, getMaxZoom and getSupportedSizes
 * read the field without locking.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.util.Size;

import com.dradalia.camerafi.CameraLog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The built-in camera through the legacy camera API, for devices where camera2 cannot run. The
 * camera previews into a texture of its own; each NV21 preview frame it hands back is drawn into
 * the graph's surface.
 */
@SuppressWarnings("deprecation")
public class FallbackCameraNode extends BuiltinCameraNode implements Camera.PreviewCallback {
    private Camera camera;
    private SurfaceTexture previewTexture;

    public FallbackCameraNode(CameraFiSdk sdk, String name) {
        // The third argument becomes this node's log tag, which openCamera hands to CameraLog on
        // failure.
        super(sdk, name, "sr-v-cam1");
    }

    /**
     * The camera facing the way the settings say, else the first one; -1 when there is none.
     */
    private int findCamera() {
        // Example: if the settings ask for the front camera on a device with only a back one, the
        // loop finds no match and camera 0 is used.
        int facing = wantsFront() ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) return i;
        }
        // Zero cameras gives -1, which openCamera treats as nothing to open.
        return Camera.getNumberOfCameras() > 0 ? 0 : -1;
    }

    @Override
    protected boolean isOpen() {
        return camera != null;
    }

    @Override
    protected synchronized void openCamera() {
        // Opening twice does nothing, so callers need not check isOpen first.
        if (camera != null) return;
        int id = findCamera();
        if (id < 0) return;
        try {
            camera = Camera.open(id);
            // The legacy API needs a preview target before startPreview; nothing in this class
            // reads the texture, because frames arrive through the preview callback instead.
            previewTexture = new SurfaceTexture(0);
            camera.setPreviewTexture(previewTexture);
            startPreview();
        } catch (Exception e) {
            CameraLog.err(CameraLog.getMethodName(getLogTag()), CameraLog.getStackTraceToString(e));
            // closeCamera releases whatever was acquired before the failure, leaving camera null
            // so isOpen reports false.
            closeCamera();
        }
    }

    private void startPreview() {
        // Parameters are read fresh each time, so restartPreview picks up a changed preview size,
        // focus mode or zoom.
        Camera.Parameters params = camera.getParameters();
        Size size = getPreviewSize();
        params.setPreviewSize(size.getWidth(), size.getHeight());
        // NV21 is the format onPreviewFrame decodes, so the two must agree.
        params.setPreviewFormat(ImageFormat.NV21);
        setFocus(params);
        setZoom(params);
        camera.setParameters(params);
        camera.setPreviewCallback(this);
        camera.startPreview();
        announceFormat();
    }

    @Override
    protected synchronized void closeCamera() {
        if (camera != null) {
            // The callback is detached first so that no frame reaches onPreviewFrame for a camera
            // about to be released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (previewTexture != null) {
            previewTexture.release();
            previewTexture = null;
        }
    }

    @Override
    protected synchronized void restartPreview() {
        if (camera == null) return;
        camera.stopPreview();
        startPreview();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // The size is read from the camera on every frame, so frames after a restart with a new
        // size still decode; each frame allocates a new stream and Bitmap, e.g. a 640x480 frame is
        // 460800 NV21 bytes compressed at quality 90.
        Camera.Size size = cam.getParameters().getPreviewSize();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        new YuvImage(data, ImageFormat.NV21, size.width, size.height, null)
                .compressToJpeg(new Rect(0, 0, size.width, size.height), 90, jpeg);
        Bitmap picture = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size());
        drawToSurface(picture);
    }

    private void setFocus(Camera.Parameters params) {
        // Focus mode 2 from the settings selects single auto focus and any other value continuous
        // video focus; an unsupported mode leaves the camera's current mode unchanged.
        String mode = getFocusMode() == 2 ? Camera.Parameters.FOCUS_MODE_AUTO : Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
        List<String> modes = params.getSupportedFocusModes();
        if (modes != null && modes.contains(mode)) params.setFocusMode(mode);
    }

    private void setZoom(Camera.Parameters params) {
        if (!params.isZoomSupported()) return;
        List<Integer> ratios = params.getZoomRatios();
        // Finds the highest step whose ratio, in hundredths, does not exceed zoom; getZoomRatios
        // has getMaxZoom()+1 entries, so index+1 stays in range. Example: ratios 100, 150, 200 and
        // zoom 1.6 (160) stop at index 1.
        int index = 0;
        while (index < params.getMaxZoom() && ratios.get(index + 1) <= zoom * 100) index++;
        params.setZoom(index);
    }

    @Override
    protected synchronized void applyFocus() {
        // Like focusOn and applyZoom, this uses camera without a null check, so it must be called
        // only while the camera is open.
        Camera.Parameters params = camera.getParameters();
        setFocus(params);
        // Clearing the areas drops any point set by focusOn and returns focusing to the camera's
        // default.
        params.setFocusAreas(null);
        camera.setParameters(params);
    }

    /**
     * Focuses once on a square a fifth of the picture's shorter side wide around the point, in
     * the legacy camera's -1000..1000 coordinates.
     */
    @Override
    protected synchronized void focusOn(float x, float y) {
        Camera.Parameters params = camera.getParameters();
        if (params.getMaxNumFocusAreas() > 0) {
            // Maps x and y, taken as fractions of the picture, onto -1000..1000: x 0.5, y 0.25
            // gives centre (0, -500) and the area (-200, -700, 200, -300).
            int cx = (int) (x * 2000) - 1000, cy = (int) (y * 2000) - 1000;
            // Clamping keeps the rectangle in range, so it shrinks near an edge: x 0 gives left
            // -1000 and right -800.
            Rect area = new Rect(Math.max(-1000, cx - 200), Math.max(-1000, cy - 200), Math.min(1000, cx + 200), Math.min(1000, cy + 200));
            params.setFocusAreas(Collections.singletonList(new Camera.Area(area, 1000)));
        }
        // Auto is forced even when the settings chose continuous focus; applyFocus restores the
        // mode from the settings.
        params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        camera.setParameters(params);
        // With a null callback the single focus pass runs without reporting its result.
        camera.autoFocus(null);
    }

    @Override
    protected float getMaxZoom() {
        // The unsynchronized field is read once, so the null check and the calls below all see the
        // same camera.
        Camera open = camera;
        if (open == null || !open.getParameters().isZoomSupported()) return 1;
        List<Integer> ratios = open.getParameters().getZoomRatios();
        // The last ratio is the largest, in hundredths: 400 gives 4.0.
        return ratios.get(ratios.size() - 1) / 100f;
    }

    @Override
    protected synchronized void applyZoom() {
        Camera.Parameters params = camera.getParameters();
        setZoom(params);
        camera.setParameters(params);
    }

    /**
     * Read from the open camera; none while it is closed.
     */
    @Override
    public ArrayList<Size> getSupportedSizes() {
        ArrayList<Size> sizes = new ArrayList<>();
        Camera open = camera;
        if (open != null) {
            // Each legacy Camera.Size is copied into an android.util.Size.
            for (Camera.Size s : open.getParameters().getSupportedPreviewSizes()) sizes.add(new Size(s.width, s.height));
        }
        return sizes;
    }
}

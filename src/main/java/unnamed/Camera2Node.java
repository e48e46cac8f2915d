/*
 * Camera2 form of the built-in camera. openCamera looks up the camera facing the configured way,
 * starts a handler thread and asks to open it. onOpened then builds a capture session into the
 * graph's surface through createSession, and once the session is configured, onSessionConfigured
 * adds the target and repeat sends the request. Focus, touch focus and zoom change the shared
 * requestBuilder and send it again. The node's lock guards open, close and session changes, and
 * the opening field lets late camera callbacks tell whether they still belong to the current
 * attempt.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraConstrainedHighSpeedCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.OutputConfiguration;
import android.hardware.camera2.params.SessionConfiguration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Range;
import android.util.Size;
import android.view.Surface;

import com.dradalia.camerafi.CameraLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * The built-in camera through camera2. It opens the camera on a thread of its own and, once the
 * capture session into the graph's surface is configured, repeats one request that carries the
 * focus mode, the touch focus region and the zoom crop. Above 30 fps it asks for a constrained
 * high-speed session when the camera offers the rate at the size.
 */
public abstract class Camera2Node extends BuiltinCameraNode {
    /**
     * Non-null only from onOpened until closeCamera; isOpen and the session callbacks test it.
     */
    CameraDevice cameraDevice;
    /**
     * Set only once a session is configured, by onSessionConfigured or HighSpeedSessionCallback;
     * createSession and closeCamera close it and clear it.
     */
    CameraCaptureSession captureSession;
    /**
     * Rebuilt for every new session; focus and zoom changes edit it and then call repeat, so the
     * repeating request keeps every setting made so far.
     */
    CaptureRequest.Builder requestBuilder;
    CaptureRequest request;
    CameraCaptureSession.CaptureCallback captureCallback;
    /**
     * The surface the pending or current session targets, recorded in createSession and added to
     * the request once the session is configured.
     */
    Surface previewSurface;
    ImageReader imageReader;
    /**
     * Runs the camera, session and capture callbacks on handlerThread; created on the first open
     * and cleared in closeCamera.
     */
    Handler handler;
    private HandlerThread handlerThread;
    /**
     * Looked up on first use, for the camera findCamera picks then, and kept from then on.
     */
    private CameraCharacteristics characteristics;
    /**
     * The callback of the camera asked to open and not yet closed.
     */
    private CameraDevice.StateCallback opening;

    protected Camera2Node(CameraFiSdk sdk, String name, String label) {
        super(sdk, name, label);
    }

    private CameraManager getManager() {
        return (CameraManager) sdk.getAppContext().getSystemService(Context.CAMERA_SERVICE);
    }

    /**
     * The camera facing the way the settings say, else the first one; null when there is none.
     */
    private String findCamera() throws Exception {
        // Prefers the first camera whose lens faces the configured way; otherwise the first listed
        // camera is used, whatever way it faces.
        String[] ids = getManager().getCameraIdList();
        int facing = wantsFront() ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
        for (String id : ids) {
            Integer lens = getManager().getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
            if (lens != null && lens == facing) return id;
        }
        return ids.length > 0 ? ids[0] : null;
    }

    private CameraCharacteristics getCharacteristics() {
        if (characteristics == null) {
            try {
                String id = findCamera();
                if (id != null) characteristics = getManager().getCameraCharacteristics(id);
            } catch (Exception e) {
                CameraLog.err(CameraLog.getMethodName(getLogTag()), CameraLog.getStackTraceToString(e));
            }
        }
        return characteristics;
    }

    /**
     * True when camera2 lists no camera, or only a legacy one.
     */
    @Override
    public boolean needsFallback() {
        // camera2 is available only from API 21, so older devices always use the other form.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return true;
        CameraCharacteristics c = getCharacteristics();
        if (c == null) return true;
        Integer level = c.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
        // A missing hardware level is not treated as legacy.
        return level != null && level == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY;
    }

    private StreamConfigurationMap getStreamMap() {
        CameraCharacteristics c = getCharacteristics();
        return c == null ? null : c.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
    }

    @Override
    public ArrayList<Size> getSupportedSizes() {
        ArrayList<Size> sizes = new ArrayList<>();
        StreamConfigurationMap map = getStreamMap();
        // Sizes offered for SurfaceTexture output; an empty list when the camera or its stream map
        // is unavailable.
        Size[] offered = map == null ? null : map.getOutputSizes(SurfaceTexture.class);
        if (offered != null) sizes.addAll(Arrays.asList(offered));
        return sizes;
    }

    private boolean offersHighSpeed(Size size, int fps) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;
        StreamConfigurationMap map = getStreamMap();
        try {
            // A size with no high-speed configuration makes this call throw, and a null map throws
            // too; both are caught and count as not offered. For example, a range up to 120 offers
            // 60 fps.
            for (Range<Integer> range : map.getHighSpeedVideoFpsRangesFor(size)) {
                if (range.getUpper() >= fps) return true;
            }
        } catch (Exception e) {
            // no high-speed configuration at this size
        }
        return false;
    }

    @Override
    protected boolean isOpen() {
        return cameraDevice != null;
    }

    @Override
    protected synchronized void openCamera() {
        // Skips the call while a camera is open or an open is still pending, so a second camera is
        // never requested.
        if (cameraDevice != null || opening != null) return;
        try {
            String id = findCamera();
            if (id == null) return;
            // The handler thread is reused across restarts of the preview and stopped only in
            // closeCamera.
            if (handlerThread == null) {
                handlerThread = new HandlerThread(getName());
                handlerThread.start();
                handler = new Handler(handlerThread.getLooper());
            }
            // An empty capture callback: repeating requests and touch-focus captures report to it
            // and nothing more.
            if (captureCallback == null) captureCallback = new CameraCaptureSession.CaptureCallback() {
            };
            opening = new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice device) {
                    synchronized (Camera2Node.this) {
                        // opening differs when closeCamera ran or a newer open replaced this one;
                        // the late device is closed so it is not left open.
                        if (opening != this) {
                            device.close();
                            return;
                        }
                        opening = null;
                        cameraDevice = device;
                        // The first session after opening uses LoggingSessionCallback, which logs
                        // a failed configuration.
                        createSession(false);
                    }
                }

                @Override
                public void onDisconnected(CameraDevice device) {
                    synchronized (Camera2Node.this) {
                        // Tears down only when this callback belongs to the current attempt or the
                        // current device; the device it was given is always closed.
                        if (opening == this || cameraDevice == device) closeCamera();
                    }
                    device.close();
                }

                @Override
                public void onError(CameraDevice device, int error) {
                    CameraLog.err(CameraLog.getMethodName(getLogTag()), "camera error " + error);
                    // A camera error is handled like a disconnect, so the node ends up closed.
                    onDisconnected(device);
                }
            };
            getManager().openCamera(id, opening, handler);
        } catch (Exception e) {
            // Clearing opening lets a later openCamera try again.
            opening = null;
            CameraLog.err(CameraLog.getMethodName(getLogTag()), CameraLog.getStackTraceToString(e));
        }
    }

    @Override
    protected synchronized void closeCamera() {
        // With opening cleared, a pending onOpened finds that it is no longer current and closes
        // its device.
        opening = null;
        if (captureSession != null) {
            try {
                captureSession.close();
            } catch (Exception e) {
                CameraLog.err(CameraLog.getMethodName(getLogTag()), CameraLog.getStackTraceToString(e));
            }
            captureSession = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        requestBuilder = null;
        request = null;
        previewSurface = null;
        if (handlerThread != null) {
            // quitSafely lets messages already due run before the thread ends, then the handler is
            // dropped so the next open creates a new one.
            handlerThread.quitSafely();
            handlerThread = null;
            handler = null;
        }
    }

    @Override
    protected synchronized void restartPreview() {
        createSession(true);
    }

    /**
     * Creates the capture session into the graph's surface: LoggingSessionCallback takes the first
     * one after the camera opened, QuietSessionCallback one that replaces it,
     * HighSpeedSessionCallback a high-speed one.
     */
    private void createSession(boolean replacing) {
        // Reads the surface field once so the null check and the session use the same surface.
        Surface target = surface;
        if (cameraDevice == null || target == null) return;
        try {
            if (captureSession != null) {
                captureSession.close();
                captureSession = null;
            }
            previewSurface = target;
            VideoFormat format = getCurrentFormat();
            // With no chosen format, 30 fps is assumed.
            int fps = format == null ? 30 : format.frameRate;
            // High speed is used only above 30 fps, and only when the camera offers that rate at
            // the preview size.
            boolean highSpeed = fps > 30 && offersHighSpeed(getPreviewSize(), fps);
            requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            // The range is pinned to one rate: 60 fps with high speed gives [60, 60], 60 fps
            // without it gives [30, 30], and 24 fps gives [24, 24].
            requestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, new Range<>(highSpeed ? fps : Math.min(fps, 30), highSpeed ? fps : Math.min(fps, 30)));
            setFocus(requestBuilder);
            setCrop(requestBuilder);
            List<Surface> outputs = Collections.singletonList(target);
            // Before API 28 the dedicated high-speed call is used; from API 28 a
            // SessionConfiguration is used, whose executor posts to the handler so its callbacks
            // run on the same thread as the others.
            if (highSpeed && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                cameraDevice.createConstrainedHighSpeedCaptureSession(outputs, new HighSpeedSessionCallback(this), handler);
            } else if (highSpeed) {
                final Handler sessionHandler = handler;
                cameraDevice.createCaptureSession(new SessionConfiguration(SessionConfiguration.SESSION_HIGH_SPEED,
                        Collections.singletonList(new OutputConfiguration(target)), new Executor() {
                            @Override
                            public void execute(Runnable command) {
                                sessionHandler.post(command);
                            }
                        }, new HighSpeedSessionCallback(this)));
            } else {
                // Only a restarted preview gets QuietSessionCallback, which drops a failed
                // configuration silently.
                cameraDevice.createCaptureSession(outputs, replacing ? new QuietSessionCallback(this) : new LoggingSessionCallback(this), handler);
            }
            announceFormat();
        } catch (Exception e) {
            CameraLog.err(CameraLog.getMethodName(getLogTag()), CameraLog.getStackTraceToString(e));
        }
    }

    /**
     * Called by the session callbacks once the capture session is configured.
     */
    synchronized void onSessionConfigured(CameraCaptureSession session) {
        // A session that finishes configuring after the camera was closed is closed and not kept.
        if (cameraDevice == null || requestBuilder == null) {
            session.close();
            return;
        }
        captureSession = session;
        // The builder is new for each session, so it holds only this target.
        requestBuilder.addTarget(previewSurface);
        repeat();
    }

    /**
     * Makes the request as it now stands the repeating one.
     */
    private void repeat() {
        if (captureSession == null || requestBuilder == null) return;
        try {
            request = requestBuilder.build();
            // A high-speed session takes the request expanded into a burst list, not a single
            // repeating request.
            if (captureSession instanceof CameraConstrainedHighSpeedCaptureSession) {
                CameraConstrainedHighSpeedCaptureSession highSpeed = (CameraConstrainedHighSpeedCaptureSession) captureSession;
                highSpeed.setRepeatingBurst(highSpeed.createHighSpeedRequestList(request), captureCallback, handler);
            } else {
                captureSession.setRepeatingRequest(request, captureCallback, handler);
            }
        } catch (Exception e) {
            CameraLog.err(CameraLog.getMethodName(getLogTag()), CameraLog.getStackTraceToString(e));
        }
    }

    private void setFocus(CaptureRequest.Builder builder) {
        // Focus mode 2 uses one-shot auto focus, which waits for a trigger; any other value uses
        // continuous video focus.
        builder.set(CaptureRequest.CONTROL_AF_MODE, getFocusMode() == 2
                ? CaptureRequest.CONTROL_AF_MODE_AUTO : CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
        // Clearing the regions and setting the trigger to idle drops any earlier touch focus
        // point.
        builder.set(CaptureRequest.CONTROL_AF_REGIONS, null);
        builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
    }

    private Rect getActiveArray() {
        CameraCharacteristics c = getCharacteristics();
        return c == null ? null : c.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
    }

    private void setCrop(CaptureRequest.Builder builder) {
        Rect active = getActiveArray();
        if (active == null) return;
        // Centres a crop 1/zoom of the sensor; a 4000 × 3000 array at zoom 2 gives a 2000 × 1500
        // region from (1000, 750) to (3000, 2250).
        int w = (int) (active.width() / zoom), h = (int) (active.height() / zoom);
        int left = active.left + (active.width() - w) / 2, top = active.top + (active.height() - h) / 2;
        builder.set(CaptureRequest.SCALER_CROP_REGION, new Rect(left, top, left + w, top + h));
    }

    @Override
    protected synchronized void applyFocus() {
        if (requestBuilder == null) return;
        setFocus(requestBuilder);
        repeat();
    }

    /**
     * Focuses once on a square a fifth of the sensor's shorter side wide around the point, then
     * keeps that region.
     */
    @Override
    protected synchronized void focusOn(float x, float y) {
        Rect active = getActiveArray();
        if (active == null || requestBuilder == null) return;
        // On a 4000 × 3000 array, half is 300, so the square is 600 px wide, a fifth of 3000; at x
        // = y = 0.5 it is centred on (2000, 1500). Near an edge the square is cut to fit inside
        // the array.
        int half = Math.min(active.width(), active.height()) / 10;
        int cx = active.left + (int) (x * active.width()), cy = active.top + (int) (y * active.height());
        Rect area = new Rect(Math.max(active.left, cx - half), Math.max(active.top, cy - half),
                Math.min(active.right, cx + half), Math.min(active.bottom, cy + half));
        requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
        requestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS,
                new MeteringRectangle[] {new MeteringRectangle(area, MeteringRectangle.METERING_WEIGHT_MAX)});
        // The start trigger goes out once through capture; it is then reset to idle before repeat,
        // so the repeating request does not restart focusing on every frame.
        requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
        try {
            // With no session yet, only the builder changes, so the region reaches the camera with
            // the first repeating request.
            if (captureSession != null) captureSession.capture(requestBuilder.build(), captureCallback, handler);
        } catch (Exception e) {
            CameraLog.err(CameraLog.getMethodName(getLogTag()), CameraLog.getStackTraceToString(e));
        }
        requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
        repeat();
    }

    @Override
    protected float getMaxZoom() {
        CameraCharacteristics c = getCharacteristics();
        Float max = c == null ? null : c.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        // With no camera or no reported maximum, 1 is returned, which means zoom is not supported.
        return max == null ? 1 : max;
    }

    @Override
    protected synchronized void applyZoom() {
        if (requestBuilder == null) return;
        setCrop(requestBuilder);
        repeat();
    }

    /**
     * A face found by the camera, with its score.
     */
    public static class FaceRect {
        public final int score;
        public final Rect rect;

        public FaceRect(int score, Rect rect) {
            this.score = score;
            this.rect = rect;
        }
    }

    public interface FaceRectListener {
        void onFaceRectsDetected(FaceRect[] faceRects);
    }

    /**
     * Session callback that starts a high-speed repeating burst once the session has been configured.
     */
    static final class HighSpeedSessionCallback extends CameraCaptureSession.StateCallback
    {
        private Camera2Node owner;
        HighSpeedSessionCallback(final Camera2Node owner)
        {
            this.owner = owner;
        }

        @Override
        public final void onConfigured(final CameraCaptureSession cameraCaptureSession) {
            // If the camera closed before configuration finished, no session is stored and no
            // request is sent.
            if (owner.cameraDevice == null) {
                return;
            }
            owner.captureSession = cameraCaptureSession;
            // Targets must be added before build(), because the built request holds only the
            // surfaces added so far.
            owner.requestBuilder.addTarget(owner.previewSurface);
            if (owner.imageReader != null) {
                owner.requestBuilder.addTarget(owner.imageReader.getSurface());
            }
            try {
                owner.request = owner.requestBuilder.build();
                // This callback is only passed to high-speed session calls, so the session it
                // receives is a constrained high-speed one.
                CameraConstrainedHighSpeedCaptureSession highSpeed = (CameraConstrainedHighSpeedCaptureSession)cameraCaptureSession;
                highSpeed.setRepeatingBurst(highSpeed.createHighSpeedRequestList(owner.request), owner.captureCallback, owner.handler);
            } catch (Exception e) {
                CameraLog.err(CameraLog.getMethodName(owner.getLogTag()), CameraLog.getStackTraceToString(e));
            }
        }
        
        @Override
        public final void onConfigureFailed(final CameraCaptureSession cameraCaptureSession) {
            // Only logs; the owner keeps no session, so nothing is sent until the preview is
            // restarted.
            CameraLog.log(CameraLog.getMethodName(), "Configuration Failed");
        }
    }

    /**
     * Runnable whose run() does nothing; the owner argument is not kept.
     */
    static final class NoOpRunnable implements Runnable
    {
        private Camera2Node owner;

        NoOpRunnable(Camera2Node owner) {
            super();
        }
        @Override
        public final void run() {
        }
    }

    /**
     * Hands the configured session to the owner.
     */
    static final class QuietSessionCallback extends CameraCaptureSession.StateCallback
    {
        private Camera2Node owner;

        QuietSessionCallback(Camera2Node owner) {
            super();
            this.owner = owner;
        }

        @Override
        public final void onConfigured(final CameraCaptureSession cameraCaptureSession) {
            owner.onSessionConfigured(cameraCaptureSession);
        }
        
        /**
         * A failed configuration is dropped here with no logging, unlike LoggingSessionCallback.
         */
        @Override
        public final void onConfigureFailed(final CameraCaptureSession cameraCaptureSession) {
        }
    }

    /**
     * Same as QuietSessionCallback, except that a failed configuration is logged.
     */
    static final class LoggingSessionCallback extends CameraCaptureSession.StateCallback
    {
        private Camera2Node owner;

        LoggingSessionCallback(Camera2Node owner) {
            super();
            this.owner = owner;
        }

        @Override
        public final void onConfigured(final CameraCaptureSession cameraCaptureSession) {
            owner.onSessionConfigured(cameraCaptureSession);
        }
        
        @Override
        public final void onConfigureFailed(final CameraCaptureSession cameraCaptureSession) {
            // This only logs; the owner is not told, so no session is stored.
            CameraLog.log(CameraLog.getMethodName(), "Configuration Failed");
        }
    }
}

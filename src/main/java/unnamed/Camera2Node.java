package unnamed;

import android.graphics.Rect;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.media.ImageReader;
import android.os.Handler;
import android.view.Surface;

/**
 * The built-in camera through camera2. Still to be filled in (issue 7): it holds the camera2
 * objects its session callbacks use, none of which it opens yet.
 */
public abstract class Camera2Node extends BuiltinCameraNode {
    CameraDevice cameraDevice;
    CameraCaptureSession captureSession;
    CaptureRequest.Builder requestBuilder;
    CaptureRequest request;
    CameraCaptureSession.CaptureCallback captureCallback;
    Surface previewSurface;
    ImageReader imageReader;
    Handler handler;

    protected Camera2Node(CameraFiSdk sdk, String name, String label) {
        super(sdk, name, label);
    }

    /**
     * Called by the session callbacks once the capture session is configured.
     */
    void onSessionConfigured(CameraCaptureSession session) {
        captureSession = session;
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
}

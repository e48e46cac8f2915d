package unnamed;

import android.hardware.camera2.CameraCaptureSession;

import com.dradalia.camerafi.CameraLog;

/**
 * Same as Camera2Node$6, except that a failed configuration is logged.
 */
final class Camera2Node$7 extends CameraCaptureSession.StateCallback
    {
        private Camera2Node owner;

        Camera2Node$7(Camera2Node owner) {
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

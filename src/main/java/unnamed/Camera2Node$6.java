package unnamed;

import android.hardware.camera2.CameraCaptureSession;

/**
 * Hands the configured session to the owner.
 */
final class Camera2Node$6 extends CameraCaptureSession.StateCallback
    {
        private Camera2Node owner;

        Camera2Node$6(Camera2Node owner) {
            super();
            this.owner = owner;
        }

        @Override
        public final void onConfigured(final CameraCaptureSession cameraCaptureSession) {
            owner.onSessionConfigured(cameraCaptureSession);
        }
        
        /**
         * A failed configuration is dropped here with no logging, unlike Camera2Node$7.
         */
        @Override
        public final void onConfigureFailed(final CameraCaptureSession cameraCaptureSession) {
        }
    }

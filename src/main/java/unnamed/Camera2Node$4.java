package unnamed;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraConstrainedHighSpeedCaptureSession;

import com.dradalia.camerafi.CameraLog;

/**
 * Session callback that starts a high-speed repeating burst once the session has been configured.
 */
final class Camera2Node$4 extends CameraCaptureSession.StateCallback
    {
        private Camera2Node owner;
        Camera2Node$4(final Camera2Node owner)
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
                ((CameraConstrainedHighSpeedCaptureSession)cameraCaptureSession).setRepeatingBurst(((CameraConstrainedHighSpeedCaptureSession)cameraCaptureSession).createHighSpeedRequestList(owner.request), owner.captureCallback, owner.handler);
            } catch (Exception e) {
                CameraLog.err(CameraLog.getMethodName(owner.getLogTag()), CameraLog.getStackTraceToString(e));
            }
        }
        
        @Override
        public final void onConfigureFailed(final CameraCaptureSession cameraCaptureSession) {
            CameraLog.log(CameraLog.getMethodName(), "Configuration Failed");
        }
    }

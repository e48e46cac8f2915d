/*
 * The service is the context for all the UI created here. At most one dialog exists at a time:
 * showDialog replaces it and hide dismisses it.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 * Talks to the user from a service: messages as a Toast, a yes/no question as an AlertDialog in a
 * window over other apps, and touches of an attached OverlayView passed to a callback.
 */
public class ServiceNotifier {

    private final Service service;
    /**
     * The dialog now shown, or null. hide clears it, so a second hide does nothing.
     */
    private AlertDialog dialog;

    public ServiceNotifier(Service service) {
        this.service = service;
    }

    /**
     * The overlay must be attached already; otherwise this throws IllegalStateException. A later
     * call for the same overlay replaces the callback.
     */
    public void registerTouch(int overlayId, TouchGestures.Callback callback) {
        OverlayView v = OverlayView.find(overlayId);
        if (v == null) {
            throw new IllegalStateException("no attached overlay " + overlayId);
        }
        // TouchGestures consumes every event, so after this call the overlay's touches reach only
        // this callback.
        v.setOnTouchListener(new TouchGestures(service, callback));
    }

    /** Dismisses the dialog, if one is shown. */
    public void hide() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /** Replaces any dialog already shown. */
    public void showDialog(String title, DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        hide();
        dialog = new AlertDialog.Builder(service, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                .setTitle(title)
                .setPositiveButton(android.R.string.ok, ok)
                .setNegativeButton(android.R.string.cancel, cancel)
                .create();
        // The window type is set before show, because a service has no activity window for the
        // dialog to attach to.
        dialog.getWindow().setType(OverlayView.windowType());
        dialog.show();
    }

    public void showMessage(String msg) {
        Toast.makeText(service, msg, Toast.LENGTH_SHORT).show();
    }
}

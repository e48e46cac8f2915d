/*
 * Shows short toasts whose content is a RotatedTextView. Passing a helper lets callers reuse one
 * Toast: the first call stores a new Toast in helper.toast, and later calls replace its view and
 * show it again. When the context is an Activity, the work is posted to the UI thread; otherwise
 * it runs on the calling thread.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public class ToastHelper
{
    public Toast toast = null;

    private Context context;

    public ToastHelper(Context context) {
        this.context = context;
    }
    public void showResourceText(final ToastHelper helper, int resource, int rotation)
    {
        String text = context.getResources().getString(resource);
        showText(helper, text, rotation);
    }
    public void showText(final ToastHelper helper, String text, int rotation)
    {
        showTextWithOffset(helper, text, 0, rotation);
    }
    public void showTextWithOffset(final ToastHelper helper, String text, int offset, int rotation)
    {
        // showToast is always given LENGTH_SHORT and a fixed 32 dp vertical offset.
        showToast(helper, text, Toast.LENGTH_SHORT, 32, rotation);
    }

    private void showToast(final ToastHelper helper, final String text, final int duration, final int offset, final int rotation)
    {
        if(this.context instanceof Activity) {
            final Activity a = (Activity) context;
            a.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast toast = null;
                    // Reuses the helper's stored toast if there is one. Otherwise it creates a new
                    // one and saves it on the helper, when a helper was given.
                    if (helper != null && helper.toast != null) {
                        toast = helper.toast;
                    } else {
                        toast = new Toast(a);
                        if (helper != null) helper.toast = toast;
                    }
                    toast.setView(new RotatedTextView(ToastHelper.this, text, a, offset, rotation));
                    toast.setDuration(duration);
                    toast.show();
                }
            });
        }
        else {
            Toast toast = null;
            if (helper != null && helper.toast != null) {
                toast = helper.toast;
            } else {
                // Without an Activity, the toast is built and shown on whatever thread calls this
                // method.
                toast = new Toast(context);
                if (helper != null) helper.toast = toast;
            }
            toast.setView(new RotatedTextView(ToastHelper.this, text, context, offset, rotation));
            toast.setDuration(duration);
            toast.show();
        }
    }
}

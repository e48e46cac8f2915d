/*
 * Shows a centred overlay window that counts down from 5 to 0, one step per second, and then
 * removes itself. show(mode) only builds the view and the window parameters through setup.
 * startCountdown must be called after it to add the view, post each number to the handler, and
 * remove the window at the end. The showing flag is shared between the countdown thread, the
 * removal runnable and show(). While the flag is set, show() moves setup onto a background thread
 * that polls until removal clears it.
 */
package unnamed;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalia.camerafi.black.R;
import com.dradalia.camerafi.black.ui.VerticalTextView;

public class EmergencyToast {

    /**
     * Created lazily by getInstance. init must run before show so that context, density and
     * windowManager are set.
     */
    private static EmergencyToast instance = null;
    private Context context;

    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;

    private RelativeLayout layout;
    /**
     * Pixels per dp; it stays 1 until init runs. At a density of 2.0 the 320 dp width becomes 640
     * px.
     */
    private float density = 1;

    private TextView messageText;
    private VerticalTextView verticalText;
    private int mode;

    /**
     * Set by the countdown thread before the view is added and cleared by removeViewRunnable after
     * removal. show() polls it to wait for the previous toast.
     */
    private boolean showing = false;

    private EmergencyToast() {

    }

    public static EmergencyToast getInstance() {
        if(instance == null)
            instance = new EmergencyToast();
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        // Converting 1 dip to pixels gives the device's pixels-per-dp factor.
        this.density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public void show(final int mode) {
        // Waiting happens on its own thread, checking every 200 ms, so the caller is not blocked
        // while a previous countdown finishes.
        if(showing) {
            new Thread("EmergencyToast") {
                @Override
                public void run() {
                    // Wait until the current toast has been removed
                    while(showing) {
                        try {
                            sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    try {
                        setup(mode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
        else {
            try {
                setup(mode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both modes inflate the same layout and size the window to 320x120 dp. Any other mode keeps
     * the previously inflated layout and gives a 0x0 window.
     */
    private void setup(int mode) {
        this.mode = mode;

        int toastWidth = 0;
        int toastHeight = 0;

        if(mode == 0) {
            layout = (RelativeLayout) View.inflate(context, R.layout.layout_emergency_toast_land, null);
            messageText = (TextView) layout.findViewById(R.id.layout_emergency_toast_text);

            toastHeight = (int)(120 * density);
            toastWidth = (int)(320 * density);
        }
        else if(mode == 1) {
            layout = (RelativeLayout) View.inflate(context, R.layout.layout_emergency_toast_land, null);
            messageText = (TextView) layout.findViewById(R.id.layout_emergency_toast_text);

            toastHeight = (int)(120 * density);
            toastWidth = (int)(320 * density);
        }

        int type;

        // The overlay window type depends on the API level. From Android O,
        // TYPE_APPLICATION_OVERLAY is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        else {
            type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        }

        layoutParams = new WindowManager.LayoutParams(
                toastWidth,
                toastHeight,
                type,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT
        );
        layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
    }

    /**
     * Six values, 5 down to 0, are posted with a one-second sleep after each, so the toast stays
     * up about six seconds. Removal is then posted 200 ms later.
     */
    public synchronized void startCountdown() {
        new Thread("EmergencyToast") {
            @Override
            public void run() {
                showing = true;
                handler.post(addViewRunnable);
                for(int i = 5; i >= 0; i--) {
                    postText(Integer.toString(i));
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                handler.postDelayed(removeViewRunnable, 200);
            }
        }.start();
    }

    /**
     * Message code 0 carries the text to the handler, which sets it on messageText on the
     * handler's thread.
     */
    public void postText(String text) {
        Message message = Message.obtain();
        message.what = 0;
        message.obj = text;
        handler.sendMessage(message);
    }

    private Runnable addViewRunnable = new Runnable() {
        @Override
        public void run() {
            // The layout is removed first so that a layout that is still attached is not added a
            // second time. A failure of either call is only logged.
            try {
                windowManager.removeView(layout);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                windowManager.addView(layout, layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private Runnable removeViewRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                windowManager.removeView(layout);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared only after removal, which lets a waiting show() thread go on to setup.
            showing = false;
        }
    };

    /**
     * A Handler built without a Looper binds to the thread that creates this instance. getInstance
     * must therefore first run on a thread that has a Looper, such as the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if(message.what == 0) {
                // Only String payloads are applied. Both modes write to the same text view.
                if(message.obj != null && message.obj instanceof String) {
                    if(mode == 0) {
                        try {
                            String str = message.obj.toString();
                            messageText.setText(str + "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else if(mode == 1) {
                        try {
                            String str = message.obj.toString();
                            messageText.setText(str + "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    };
}

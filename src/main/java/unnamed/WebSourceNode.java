/*
 * Feeds what a WebView draws into the video graph as a source. After onStart posts the first grab,
 * a main-thread Runnable draws the view and then posts itself again after 1000 divided by the
 * current format's frame rate, in milliseconds. onStop removes any queued grab, and a grab that
 * fires while the node is not running ends the chain without posting again. Touches reach the page
 * only while interactive is true, because returning true from the listener consumes the event.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

/**
 * A web page as a source of the video graph: it loads the page in its own WebView and, while it
 * runs, draws the view into the graph's surface at its format's rate.
 */
public class WebSourceNode extends VideoSourceNode {
    private final WebView view;
    private boolean interactive = true;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable grab = new Runnable() {
        @Override
        public void run() {
            if (!isRunning()) return;
            drawView(view);
            VideoFormat f = getCurrentFormat();
            // Integer division: 30 fps gives a 33 ms delay and 24 fps gives 41 ms. A null format
            // or a rate of zero or less falls back to 30, which also avoids dividing by zero.
            main.postDelayed(this, 1000 / (f == null || f.frameRate <= 0 ? 30 : f.frameRate));
        }
    };

    public WebSourceNode(CameraFiSdk sdk, String name) {
        super(sdk, name, "sr-v-web");
        view = new WebView(sdk.getAppContext());
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // a page that takes no touches swallows them
                return !interactive;
            }
        });
    }

    public View getView() {
        return view;
    }

    public void loadUrl(String url) {
        view.loadUrl(url);
    }

    /**
     * Whether the page takes touches.
     */
    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    @Override
    protected boolean onStart() {
        main.post(grab);
        return super.onStart();
    }

    @Override
    protected void onStop() {
        main.removeCallbacks(grab);
    }
}

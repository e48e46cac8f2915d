/*
 * Keeps the state a grab thread reads from another thread (surface, visible, zoom) in volatile
 * fields, plus a static pause counter it watches. Every loadUrl(String) is sent with the stored
 * request headers, and scrollTo can be switched off.
 */
package unnamed;

import android.content.Context;
import android.view.Surface;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

/**
 * The web view of a {@link BaseStreamView}: a {@link GrabThread} draws it into {@link #surface},
 * scaled by {@link #zoom}, while it is {@link #visible}.
 */
public class PreviewWebView extends WebView {
    /**
     * Counts the calls to {@link #pause}; a grab thread ends when it changes.
     */
    static volatile int pauses;

    public BaseStreamView owner;
    public volatile Surface surface;
    public volatile boolean visible;
    public volatile float zoom = 1f;
    /**
     * Checked only by scrollTo.
     */
    public boolean scrollEnabled = true;
    private final Map<String, String> requestHeaders = new HashMap<>();

    public PreviewWebView(Context context) {
        super(context);
    }

    /**
     * Ends the grabbing of every preview web view made so far.
     */
    public static void pause() {
        // Any change ends grabbing, so only whether the count moved matters, not its value.
        pauses++;
    }

    public static void setDebugging(boolean enabled) {
        WebView.setWebContentsDebuggingEnabled(enabled);
    }

    public void setLoadImages(boolean load) {
        getSettings().setLoadsImagesAutomatically(load);
    }

    public void setFocusEnabled(boolean enabled) {
        setFocusable(enabled);
        setFocusableInTouchMode(enabled);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Sent with every page that {@link #loadUrl(String)} loads from then on.
     */
    public void addRequestHeader(String name, String value) {
        // Setting a name again replaces its value; this class never removes headers.
        requestHeaders.put(name, value);
    }

    @Override
    public void loadUrl(String url) {
        // Goes through the two-argument form so every load carries the current headers.
        super.loadUrl(url, requestHeaders);
    }

    public void refresh() {
        reload();
    }

    @Override
    public void scrollTo(int x, int y) {
        // While scrollEnabled is false, calls are dropped and the page keeps its current offset.
        if (scrollEnabled) super.scrollTo(x, y);
    }
}

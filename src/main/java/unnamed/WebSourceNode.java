package unnamed;

import android.view.View;
import android.webkit.WebView;

/**
 * A web page as a source of the video graph. Still to be filled in (issue 7; the SDK-layer
 * counterpart is BaseStreamView): for now it loads the page in its own WebView, keeps its format
 * and start/stop state, and draws nothing into the graph.
 */
public class WebSourceNode extends VideoSourceNode {
    private final WebView view;
    private boolean interactive;

    public WebSourceNode(CameraFiSdk sdk, String name) {
        super(sdk, name, "sr-v-web");
        view = new WebView(sdk.getAppContext());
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
}

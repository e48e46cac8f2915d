/*
 * Builds one pager tab as a JavaScript-enabled WebView. The tab position, read from the fragment
 * arguments, picks a page name, and the app language plus that name form the URL loaded when the
 * view is created. Every finished page load is passed to the static
 * ViewerPageActivity.urlListener. getUrl, canGoBack and goBack delegate to that WebView, so they
 * need onCreateView to have run first, because webView is null until then.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.dradalia.camerafi.black.ViewerPageActivity;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;

/**
 * One viewer tab: the vendor's cafe, live or weekly page, chosen by the tab's position, in a
 * WebView that reports each page it loads to ViewerPageActivity.urlListener.
 */
public class YoutubeItemFragment extends Fragment {
    private static final String[] PAGES = {"cafe", "live", "week"};
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(inflater.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this WebView, so the page history is there for Back.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                ViewerPageActivity.urlListener.onUrlChanged(url);
            }
        });
        // Positions 0, 1 and 2 map to cafe, live and week, and any other position throws
        // ArrayIndexOutOfBoundsException. For position 1 the format fills in the language and then
        // "live.html".
        String page = PAGES[FragmentPagerItem.getPosition(getArguments())];
        webView.loadUrl(String.format("http://www.vendor.example/viewer/black/%s/%s.html", AppUtils.getLanguage(getContext()), page));
        return webView;
    }

    public String getUrl() {
        return webView.getUrl();
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }
}

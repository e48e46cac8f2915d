/*
 * Builds the ad views and hands them out. The shared banner and the interstitial are made in the
 * constructor, and the viewer banner is made on its first request. All banners are built on the
 * application context, so only the interstitial holds the creating activity. Callers take the
 * views through the getters and place them in their own layouts; setBannerVisible only toggles the
 * shared banner.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.mopub.mobileads.MoPubInterstitial;

/**
 * The app's ads: one banner, shown on the main screen, in the settings and in the screen-mode
 * menu, the web viewer's banner, and one interstitial for the start. Both load when the manager is made.
 */
public class AdManager {
    /**
     * The shared banner, the viewer banner and the interstitial all use this one unit id.
     */
    private static final String AD_UNIT_ID = "YOUR_MOPUB_AD_UNIT_ID";

    private final Context appContext;
    private final VaultMoPubView bannerView;
    private AdBannerView viewerBanner;
    private final MoPubInterstitial interstitial;

    /**
     * The interstitial needs an activity; made from another context there is none.
     */
    public AdManager(Context context) {
        appContext = context.getApplicationContext();
        bannerView = new VaultMoPubView(appContext, "banner", AD_UNIT_ID);
        // When the context is not an activity, interstitial stays null, so callers of
        // getInterstitial must check for null.
        if (context instanceof Activity) {
            interstitial = new MoPubInterstitial((Activity) context, AD_UNIT_ID);
            interstitial.load();
        } else {
            interstitial = null;
        }
    }

    public boolean isBannerLoaded() {
        return bannerView.isBannerLoaded();
    }

    public VaultMoPubView getBannerView() {
        return bannerView;
    }

    /**
     * The viewer's own banner, made on first use: a view has only one parent.
     */
    public AdBannerView getViewerBanner() {
        // Later calls return the same view, so every viewer page shares this one instance.
        if (viewerBanner == null) {
            viewerBanner = new AdBannerView(appContext, "viewer", AD_UNIT_ID);
        }
        return viewerBanner;
    }

    public MoPubInterstitial getInterstitial() {
        return interstitial;
    }

    public void setBannerVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden banner takes no layout space.
        bannerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}

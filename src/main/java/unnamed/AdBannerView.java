/*
 * A banner view with no behaviour of its own: the constructor passes every argument straight to
 * VaultMoPubView.
 */
package unnamed;

import android.content.Context;

/**
 * The banner of the viewer pages, a banner of its own beside the main screen's.
 */
public class AdBannerView extends VaultMoPubView {

	public AdBannerView(Context context, String bannerName, String adUnitId) {
		super(context, bannerName, adUnitId);
	}
}

/*
 * Extends MoPubView: it records its name and ad unit, installs a banner listener, and starts
 * loading as soon as it is constructed. The listener keeps a loaded flag, tags a loaded banner
 * with Integer 1, and chooses whether auto-refresh runs. On failure, it forces a refresh unless
 * the static autoRefreshDisabled is set. autoRefreshDisabled and showToasts are static, so one
 * change affects every instance. placement only appears in logs, toasts and toString, and defaults
 * to the text "null".
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

public class VaultMoPubView extends MoPubView {

	private String bannerName;
	private boolean bannerLoaded = false;
	public static boolean autoRefreshDisabled = false;
	public static boolean showToasts = false;
	private String placement = "null";

	public VaultMoPubView(Context context, String bannerName, String adUnitId) {
		super(context);
		setBannerName(bannerName);
		setAdUnitId(adUnitId);
		setBannerAdListener(new MoPubView.BannerAdListener() {
			@Override
			public void onBannerLoaded(MoPubView banner) {
				DebugLog.debug(DebugLog.currentMethodName(), "VaultAdViewManager %s, getPlacement():%s, getParent():%s", getBannerName(), getPlacement(), banner.getParent());

				// The tag is set on load and is not cleared on failure.
				setTag(Integer.valueOf(1));

				setBannerLoaded(true);

				// A detached banner with this ad unit does not auto-refresh.
				if (banner.getParent() != null || !getAdUnitId().equals("YOUR_MOPUB_AD_UNIT_ID")) {
					// Otherwise the shared static switch decides, so a banner loaded after the
					// switch changes follows the new value.
					setAutorefreshEnabled(!autoRefreshDisabled);
				} else {
					setAutorefreshEnabled(false);
				}

				showToast(getContext(), String.format("%s Loaded(%s)", getBannerName(), getPlacement()));
			}

			@Override
			public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
				setBannerLoaded(false);
				DebugLog.debug(DebugLog.currentMethodName(), "VaultAdViewManager %s, getPlacement():%s, getParent():%s, errorCode:%s", getBannerName(), getPlacement(),
						banner.getParent(), errorCode);

				// When the switch is off, a failed banner retries at once with forceRefresh, and
				// the failure toast appears only on this path.
				if (autoRefreshDisabled) {
					setAutorefreshEnabled(false);
				} else {
					banner.forceRefresh();
					showToast(getContext(), String.format("%s Failed(%s)", getBannerName(), getPlacement()));
				}
			}

			@Override
			public void onBannerClicked(MoPubView banner) {
				DebugLog.debug(DebugLog.currentMethodName(), "VaultAdViewManager %s", getBannerName());
			}

			@Override
			public void onBannerExpanded(MoPubView banner) {
				DebugLog.debug(DebugLog.currentMethodName(), "VaultAdViewManager %s", getBannerName());
			}

			@Override
			public void onBannerCollapsed(MoPubView banner) {
				DebugLog.debug(DebugLog.currentMethodName(), "VaultAdViewManager %s", getBannerName());
			}
		});
		// Loading starts in the constructor, so the listener is installed before it and
		// setPlacement can only run after the request has begun.
		loadAd();
	}

	public boolean isBannerLoaded() {
		return bannerLoaded;
	}

	public void setBannerLoaded(boolean bannerLoaded) {
		this.bannerLoaded = bannerLoaded;
	}

	public String getBannerName() {
		return bannerName;
	}

	private void setBannerName(String bannerName) {
		this.bannerName = bannerName;
	}

	private void showToast(Context context, String text) {
		// Toasts appear only while the static showToasts is true.
		if (showToasts) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public String toString() {
		return String.format("VaultMoPubView(bannerName:%s, bannerLoaded:%s, getAutorefreshEnabled():%s, getPlacement():%s, getParent():%s)", bannerName, bannerLoaded, getAutorefreshEnabled(), getPlacement(),
				getParent());
	}

	public String getPlacement() {
		return placement;
	}

	public void setPlacement(String placement) {
		this.placement = placement;
	}

}

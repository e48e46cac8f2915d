package unnamed;

/**
 * Told when the banner ad has loaded and can be shown.
 */
public interface BannerCallback {
	void onBannerReady();
}

/*
 * Shows a native express ad and closes the screen when the user taps either the exit image or the
 * surrounding layout. onCreate wires both views to one shared click listener and sets muted-start
 * video options on the ad view. It then registers a video-end callback and a load callback that
 * only log, and requests the ad last so both callbacks are in place before any result arrives.
 */
package com.dradalia.ad;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.dradalia.camerafi.black.R;

public class NativeAdActivity extends Activity {

	/**
	 * Log tag shared by the video-end and ad-loaded callbacks.
	 */
	private static String TAG = "NATIVE_AD";
	// The VideoController can be used to get lifecycle events and info about an ad's video asset.
	VideoController videoController;

	// A NativeExpressAdView that is initialized from layout XML.
	NativeExpressAdView adView;

	RelativeLayout layoutMain;
	ImageView exitButton;

	/**
	 * Both the exit image and the main layout map to finish(), so a tap anywhere on the screen
	 * closes it; clicks from any other view id fall through and do nothing.
	 */
	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.iView_native_ad_exit:
					finish();
					break;

				case R.id.rLayout_native_ad_main:
					finish();
					break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_native_ad);

		layoutMain = (RelativeLayout)findViewById(R.id.rLayout_native_ad_main);
		layoutMain.setOnClickListener(clickListener);

		exitButton = (ImageView)findViewById(R.id.iView_native_ad_exit);
		exitButton.setOnClickListener(clickListener);

		// Locate the NativeExpressAdView.
		adView = (NativeExpressAdView) findViewById(R.id.adView);

		// Start video ads muted.
		VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
		// Applied before loadAd at the end of onCreate, so the request is made with these options.
		adView.setVideoOptions(videoOptions);

		videoController = adView.getVideoController();
		videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
			@Override
			public void onVideoEnd() {
				Log.d(TAG, "Video playback is finished.");
				super.onVideoEnd();
			}
		});

		// Log whether the loaded ad contains a video asset.
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// Reads the controller captured in onCreate; the answer is only meaningful once an
				// ad has loaded, which is why the check sits in onAdLoaded.
				if (videoController.hasVideoContent()) {
					Log.d(TAG, "Received an ad that contains a video asset.");
				} else {
					Log.d(TAG, "Received an ad that does not contain a video asset.");
				}
			}
		});

		adView.loadAd(new AdRequest.Builder().build());
	}

}

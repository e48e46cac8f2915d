/*
 * Shows a full-screen event web page whose URL is built from the category in
 * IntroUpdater.appConfig, with an intro image and progress bar over it. The image and bar are
 * hidden only once the page has finished loading and a 5-second minimum has passed. pageLoaded is
 * set by the WebViewClient and minTimeElapsed by a timer, and whichever happens second hides the
 * intro. Any link opened from the page goes to an external viewer and closes this screen. The exit
 * image also closes it, recording the dismissal first when the checkbox is ticked.
 */
package com.dradalia.camerafi.black;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;

import unnamed.IntroUpdater;

public class EventActivity extends Activity {

	WebView webView;
	private ImageView introBackground;
	private ProgressBar progressBar;
	private boolean minTimeElapsed = false;
	private boolean pageLoaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.activity_event);

		// Orientation is left unspecified only on API 26 exactly; every other version is locked to
		// portrait.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		webView = (WebView) findViewById(R.id.webViewEvent);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				openExternalLink(Uri.parse(url));
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				webView.setVisibility(View.VISIBLE);
				pageLoaded = true;
				if(minTimeElapsed){
					introBackground.setVisibility(View.INVISIBLE);
					progressBar.setVisibility(View.INVISIBLE);
				}
			}
		});
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		
		// With a category of "spring", the page would be .../event/black/spring/event.html. When
		// appConfig is null, no page loads, pageLoaded stays false and the intro stays visible.
		if(IntroUpdater.appConfig != null) webView.loadUrl(String.format("http://www.eventsite.example/event/black/%s/event.html", IntroUpdater.appConfig.getCategory()));
		
		ImageView imgExit = (ImageView) findViewById(R.id.imageViewExit);
		imgExit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				CheckBox checkBox = (CheckBox) findViewById(R.id.checkBoxAgain);
				if (checkBox.isChecked()){
					IntroUpdater.appConfig.setEventDismissed(EventActivity.this);
				}
				EventActivity.this.finish();
			}
		});

		// These fields are assigned after loadUrl. This is enough because the page callbacks and
		// timers run on the main thread only after onCreate returns.
		introBackground = (ImageView) findViewById(R.id.ImageViewIntroBackground);
		progressBar = (ProgressBar)findViewById(R.id.progressBarEvent);
		scheduleViewUpdates();
	}
	
	private void openExternalLink(Uri uri){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(uri);
		startActivity(intent);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press, with repeat count 0, is consumed and does nothing; only auto-repeat
		// events from a held key reach the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (event.getRepeatCount() == 0) {
				return true; 
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Both handlers are created on the main thread, so their runnables run there. The progress bar
	 * appears at 3 s. At 5 s the intro and bar are hidden if the page is ready; otherwise
	 * onPageFinished hides them later. A page that finishes before 3 s still shows the bar briefly
	 * between 3 s and 5 s.
	 */
	private void scheduleViewUpdates(){
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				minTimeElapsed = true;
				if(pageLoaded == true){
					introBackground.setVisibility(View.INVISIBLE);
					progressBar.setVisibility(View.INVISIBLE);
				}
			}
		}, 5000);
		
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				progressBar.setVisibility(View.VISIBLE);
			}
		}, 3000);
	}
}

/*
 * Runs the intro startup sequence. A background thread downloads several XML texts and parses them
 * into the shared static AppConfig. The main thread then either shows a store-update dialog or
 * moves on. Moving on launches EventActivity, shows an interstitial, or waits for a banner, and
 * each outcome is reported to the Callback as a numbered step. checkForUpdate is the only entry
 * point that fetches; showNextScreen can also be called directly. The interstitial fields are
 * shared between the ad listener and a 10-second timeout, so the timeout is reported only when
 * neither the loaded path nor the ready path reported first.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.dradalia.camerafi.black.EventActivity;
import com.dradalia.camerafi.black.MainActivity;
import com.dradalia.camerafi.black.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs the intro startup: update check, event page and interstitial decisions.
 */
public class IntroUpdater {

	/**
	 * Must be an Activity: checkForUpdate and startAfterWait cast it to Activity.
	 */
	private Context context;
	private View view;
	private Callback listener;

	/**
	 * Static and reassigned on every checkForUpdate call, so other readers always see the manager
	 * built by the latest call.
	 */
	public static AfterEffectManager afterEffectManager;
	/**
	 * Starts as an empty AppConfig, so showNextScreen reads that object's defaults until a fetch
	 * completes. The worker thread replaces the whole object rather than updating fields.
	 */
	public static AppConfig appConfig = new AppConfig();

	/**
	 * Taken from the ad manager on each showInterstitial call; it stays null when the ad manager
	 * has none, and step 8 then passes null.
	 */
	private MoPubInterstitial interstitial;
	/**
	 * Set only by the timeout runnable; once true, a later onInterstitialLoaded no longer reports
	 * step 3.
	 */
	private boolean timeoutMoPubInterstitial;
	/**
	 * Set by the loaded or ready path; once true, the timeout runnable does nothing.
	 */
	private boolean interstitialShown;
	
	/**
	 * Steps 1 and 2 are delivered on background threads, so an implementation that touches views
	 * must post to the UI thread itself.
	 */
	public interface Callback {
		/**
		 * step codes: 0 = update dialog shown, 1 = event activity started,
		 * 2 = banner wait finished, 3 = interstitial loaded, 4 = interstitial failed,
		 * 5 = clicked, 6 = dismissed, 7 = interstitial already ready, 8 = timeout
		 */
		void onResult(MoPubInterstitial interstitial, int step);
	}

	public IntroUpdater(Context context, View view, Callback listener) {
		this.context = context;
		this.view = view;
		this.listener = listener;
	}

	/**
	 * Returns at once: the fetch runs on its own thread, while the after-effect manager and
	 * display setup run here without waiting for the config.
	 */
	public void checkForUpdate() {
		DebugLog.traceStart(DebugLog.currentMethodName());

		// Replaces the calling thread's StrictMode policy with one that permits every operation,
		// for the rest of that thread's life.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		new Thread(new Runnable() {
			public void run() {
				// Assigns the whole static field from this worker thread; the main-thread runnable
				// posted below reads it afterwards.
				appConfig = fetchAppConfig();

				// Posting to the main looper is required: AlertDialog and the looper-bound Handler
				// in continueAfterUpdateCheck both need a Looper thread.
				Handler mainHandler = new Handler(Looper.getMainLooper());  
				Runnable myRunnable = new Runnable() {
					public void run() {
						DebugLog.debug(DebugLog.currentMethodName(),
								"mAppConfig.isNotifyUpdate():%s", appConfig.isNotifyUpdate());
						if (appConfig.isNotifyUpdate()) {
							String appVersion = getInstalledVersionName();
							String newAppVersion = appConfig.getNewVersion();

							DebugLog.debug(
									DebugLog.currentMethodName(),
									"appVersion:%s, newAppVersion:%s, mAppConfig.compareTo(appVersion):%d",
									appVersion, newAppVersion,
									appConfig.compareNewVersion(appVersion));

							// An empty installed version (lookup failed) or an empty new version
							// (tag missing) skips the dialog; otherwise the dialog needs a
							// positive compareNewVersion result.
							if (!appVersion.equals("")
									&& !newAppVersion.equals("")
									&& appConfig.compareNewVersion(appVersion) > 0) {
								final Intent intent = new Intent(Intent.ACTION_VIEW);
								AlertDialog.Builder alertDialog = new AlertDialog.Builder(
										context)
										.setTitle(R.string.software_update)
										.setMessage(R.string.new_version_available)
										.setIcon(R.drawable.ic_launcher)
										.setPositiveButton(android.R.string.yes,
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int whichButton) {
														// The Yes button never calls
														// continueAfterUpdateCheck, so choosing it ends the
														// intro sequence at the store page.
														intent.setData(Uri.parse("market://details?id=com.example.app"));
														context.startActivity(intent);
													}
												});
								
								// When the update is forced there is only the Yes button, and with
								// cancelling disabled the user cannot get past the dialog.
								if (!appConfig.isForceUpdate()) {
									alertDialog
									.setNegativeButton(android.R.string.no,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,
														int whichButton) {
													continueAfterUpdateCheck();
												}
											});
								}
								
								alertDialog.setCancelable(false);

								// Step 0 is reported before the dialog appears, on the main
								// thread.
								listener.onResult(null, 0);
								alertDialog.show();
							} else {
								continueAfterUpdateCheck();
							}
						} else {
							continueAfterUpdateCheck();
						}
					}
				};

				mainHandler.post(myRunnable);
			}
		}).start();

		afterEffectManager = new AfterEffectManager(context);

		DisplayUtils.initDisplayMetrics((Activity) context);
		DisplayUtils.runWhenViewReady(view);

		DebugLog.traceEnd(DebugLog.currentMethodName());
	}

	/**
	 * Runs on the worker thread and makes four sequential downloads, each with a 3-second connect
	 * timeout. If the app config lacks the closing new_version_after_effect tag, the result keeps
	 * a fresh AppConfig's defaults, so a failed download never sets the update or event flags.
	 */
	private AppConfig fetchAppConfig() {
		DebugLog.traceStart(DebugLog.currentMethodName());

		AppConfig result = new AppConfig();
		String category = AppUtils.getLanguage(context);

		String xmlContent = downloadAppConfig(category);
		String afterEffectsXml = downloadNewVersionXml();
		String webSourcesXml = downloadWebSourcesXml();
		String audiosXml = downloadAudiosXml();

		// "404" is the sentinel downloadAppConfig returns for HTTP 404. A missing
		// language-specific config is retried once under "common", and that category is what gets
		// stored below.
		if (xmlContent.equals("404")) {
			category = "common";
			xmlContent = downloadAppConfig(category);
		}

		if (xmlContent.contains("</new_version_after_effect>")) {
			// Indices 0–5 select new_version through video_id from the tag table in
			// extractTaggedValue.
			String new_version = extractTaggedValue(xmlContent, 0);
			String notify_update = extractTaggedValue(xmlContent, 1);
			String force_update = extractTaggedValue(xmlContent, 2);
			String event_id = extractTaggedValue(xmlContent, 3);
			String notify_event = extractTaggedValue(xmlContent, 4);
			String video_id = extractTaggedValue(xmlContent, 5);

			// Each companion document gives its own new_version_after_effect value, or an empty
			// string when its text lacks that tag (for example "404" or "").
			String new_version_after_effect = extractAfterEffectValue(afterEffectsXml, 0);
			String websource_new_version_after_effect = extractAfterEffectValue(webSourcesXml, 0);
			String audios_new_version_after_effect = extractAfterEffectValue(audiosXml, 0);

			DebugLog.debug(DebugLog.currentMethodName(), "newVersionAfterEffect:%s", new_version_after_effect);
			DebugLog.debug(DebugLog.currentMethodName(), "newVersionWebSource:%s", websource_new_version_after_effect);
			DebugLog.debug(DebugLog.currentMethodName(), "newVersionAudio:%s", audios_new_version_after_effect);

			result.setNewVersion(new_version);
			// Only the exact lowercase text "true" sets a flag; "True" or " true" count as false.
			result.setNotifyUpdate(notify_update.equals("true"));
			result.setForceUpdate(force_update.equals("true"));

			int eventIdInt;

			// An empty or non-numeric event_id becomes 0 instead of aborting the parse.
			try {
				eventIdInt = Integer.parseInt(event_id);
			} catch (Exception ignored) {
				eventIdInt = 0;
			}

			result.setEventId(eventIdInt);
			result.setNotifyEvent(notify_event.equals("true"));
			result.setVideoId(video_id);
			result.setAfterEffectVersion(new_version_after_effect);
			result.setWebSourceVersion(websource_new_version_after_effect);
			result.setAudioVersion(audios_new_version_after_effect);
			result.setCategory(category);
		}

		DebugLog.traceEnd(DebugLog.currentMethodName());
		return result;
	}

	/**
	 * Returns "" when the package lookup throws, which makes the update check skip the dialog.
	 */
	private String getInstalledVersionName() {
		DebugLog.traceStart(DebugLog.currentMethodName());

		String appVersion = "";
		PackageManager packageManager = context.getPackageManager();

		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			appVersion = packageInfo.versionName;
		} catch (Exception ignored) {
		}

		DebugLog.traceEnd(DebugLog.currentMethodName());
		return appVersion;
	}

	/**
	 * The contract shared by the four download methods: on HTTP 200 it returns the body with "\n"
	 * after every line, on HTTP 404 the literal "404", and "" for any other status or any
	 * exception. The category fills one path segment, such as "common".
	 */
	private String downloadAppConfig(String category) {
		DebugLog.traceStart(DebugLog.currentMethodName());

		StringBuilder xmlContent = new StringBuilder();
		HttpURLConnection httpUrlConnection;

		try {
			String xmlUrl = String.format("http://www.vendor.example/update/black/%s/app_config", category);

			URL url = new URL(xmlUrl);
			httpUrlConnection = (HttpURLConnection) url.openConnection();

			if (httpUrlConnection != null) {
				// Only the connect timeout is set; reading the response uses the connection's
				// default read timeout.
				httpUrlConnection.setConnectTimeout(3 * 1000);
				httpUrlConnection.setUseCaches(false);

				int serverResponseCode = httpUrlConnection.getResponseCode();

				if (serverResponseCode == HttpURLConnection.HTTP_OK) {
					BufferedReader buffreader = new BufferedReader(new InputStreamReader(httpUrlConnection.getInputStream()));
					String line;

					while ((line = buffreader.readLine()) != null) {
						xmlContent.append(line + "\n");
					}

					buffreader.close();
				} else {
					if (serverResponseCode == HttpURLConnection.HTTP_NOT_FOUND) {
						xmlContent.append("404");
					}
				}
				httpUrlConnection.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		DebugLog.traceEnd(DebugLog.currentMethodName());

		return xmlContent.toString();
	}
	

	/**
	 * Same contract as downloadAppConfig; AppFlags.isDebugServer chooses which host is used.
	 */
	private String downloadNewVersionXml() {
		DebugLog.traceStart(DebugLog.currentMethodName());

		StringBuilder xmlContent = new StringBuilder();
		HttpURLConnection httpUrlConnection;

		try {
			String root = AppFlags.isDebugServer ? "www.vendor.example" : "vendor-tv.example";

			String xmlUrl = String.format("http://%s/AfterEffects/new_version.xml", root);

			URL url = new URL(xmlUrl);
			httpUrlConnection = (HttpURLConnection) url.openConnection();

			if (httpUrlConnection != null) {
				httpUrlConnection.setConnectTimeout(3 * 1000);
				httpUrlConnection.setUseCaches(false);

				int serverResponseCode = httpUrlConnection.getResponseCode();

				if (serverResponseCode == HttpURLConnection.HTTP_OK) {
					BufferedReader buffreader = new BufferedReader(new InputStreamReader(httpUrlConnection.getInputStream()));
					String line;

					while ((line = buffreader.readLine()) != null) {
						xmlContent.append(line + "\n");
					}

					buffreader.close();
				} else {
					if (serverResponseCode == HttpURLConnection.HTTP_NOT_FOUND) {
						xmlContent.append("404");
					}
				}
				httpUrlConnection.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		DebugLog.traceEnd(DebugLog.currentMethodName());

		return xmlContent.toString();
	}

	/**
	 * Same contract as downloadNewVersionXml, but without trace logging.
	 */
	private String downloadWebSourcesXml() {
		StringBuilder xmlContent = new StringBuilder();
		HttpURLConnection httpUrlConnection;

		try {
			String root = AppFlags.isDebugServer ? "www.vendor.example" : "vendor-tv.example";

			String xmlUrl = String.format("http://%s/WebSources/new_version_v1.1.xml", root);

			URL url = new URL(xmlUrl);
			httpUrlConnection = (HttpURLConnection) url.openConnection();

			if (httpUrlConnection != null) {
				httpUrlConnection.setConnectTimeout(3 * 1000);
				httpUrlConnection.setUseCaches(false);

				int serverResponseCode = httpUrlConnection.getResponseCode();

				if (serverResponseCode == HttpURLConnection.HTTP_OK) {
					BufferedReader buffreader = new BufferedReader(new InputStreamReader(httpUrlConnection.getInputStream()));
					String line;

					while ((line = buffreader.readLine()) != null) {
						xmlContent.append(line + "\n");
					}

					buffreader.close();
				} else {
					if (serverResponseCode == HttpURLConnection.HTTP_NOT_FOUND) {
						xmlContent.append("404");
					}
				}
				httpUrlConnection.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return xmlContent.toString();
	}

	/**
	 * Same contract as downloadWebSourcesXml, for the audios document.
	 */
	private String downloadAudiosXml() {
		StringBuilder xmlContent = new StringBuilder();
		HttpURLConnection httpUrlConnection;

		try {
			String root = AppFlags.isDebugServer ? "www.vendor.example" : "vendor-tv.example";

			String xmlUrl = String.format("http://%s/Audios/new_version.xml", root);

			URL url = new URL(xmlUrl);
			httpUrlConnection = (HttpURLConnection) url.openConnection();

			if (httpUrlConnection != null) {
				httpUrlConnection.setConnectTimeout(3 * 1000);
				httpUrlConnection.setUseCaches(false);

				int serverResponseCode = httpUrlConnection.getResponseCode();

				if (serverResponseCode == HttpURLConnection.HTTP_OK) {
					BufferedReader buffreader = new BufferedReader(
							new InputStreamReader(httpUrlConnection.getInputStream()));
					String line;

					while ((line = buffreader.readLine()) != null) {
						xmlContent.append(line + "\n");
					}

					buffreader.close();
				} else {
					if (serverResponseCode == HttpURLConnection.HTTP_NOT_FOUND) {
						xmlContent.append("404");
					}
				}
				httpUrlConnection.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return xmlContent.toString();
	}

	/**
	 * Index must be 0–6. Indices 0–4 require the text to contain "</notify_event>", 5 requires
	 * "</video_id>" and 6 requires "</new_version_after_effect>"; otherwise "" is returned.
	 * Example: for "<event_id>7</event_id></notify_event>" and index 3, the text between the first
	 * "<event_id>" and the first "</event_id>" gives "7".
	 */
	private String extractTaggedValue(String xmlContent, int index) {
		String result = "";

		if ((xmlContent.contains("</notify_event>") && index <= 4)
				|| (xmlContent.contains("</video_id>") && index == 5)
				|| (xmlContent.contains("</new_version_after_effect>") && index == 6)) {
			String[] tag = { "new_version", "notify_update", "force_update",
					"event_id", "notify_event", "video_id", "new_version_after_effect" };

			String openTag = String.format("<%s>", tag[index]);
			String closeTag = String.format("</%s>", tag[index]);

			result = xmlContent.substring(xmlContent.indexOf(openTag) + openTag.length(), xmlContent.indexOf(closeTag));
		}

		return result;
	}

	/**
	 * Single-tag form of extractTaggedValue: only index 0 is accepted, and it returns "" unless
	 * the closing new_version_after_effect tag is present.
	 */
	private String extractAfterEffectValue(String xmlContent, int index) {
		String result = "";

		if (xmlContent.contains("</new_version_after_effect>") && index <= 0) {
			String[] tag = { "new_version_after_effect" };

			String openTag = String.format("<%s>", tag[index]);
			String closeTag = String.format("</%s>", tag[index]);

			result = xmlContent.substring(xmlContent.indexOf(openTag) + openTag.length(), xmlContent.indexOf(closeTag));
		}

		return result;
	}

	/**
	 * new Handler() binds to the calling thread's looper, so this must run on a Looper thread. The
	 * zero delay defers showNextScreen until the current message (the dialog click or the posted
	 * runnable) has finished, instead of running it inline.
	 */
	private void continueAfterUpdateCheck() {
		DebugLog.traceStart(DebugLog.currentMethodName());

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				showNextScreen();
			}
		}, 0);

		DebugLog.traceEnd(DebugLog.currentMethodName());
	}

	/**
	 * The event window opens only when notifyEvent is true and AppConfig says the event was not
	 * dismissed; every other case goes to the ad path.
	 */
	public void showNextScreen() {
		DebugLog.traceStart(DebugLog.currentMethodName());

		if (appConfig.isNotifyEvent()) {
			boolean eventDismissed = appConfig.isEventDismissed(context);

			if (!eventDismissed) {
				startAfterWait(true);
			} else {
				startAfterWait(false);
			}
		} else {
			startAfterWait(false);
		}

		DebugLog.traceEnd(DebugLog.currentMethodName());
	}

	/**
	 * Makes the view visible, then on a worker thread polls MainActivity.uiReady every 100 ms up
	 * to 30 times. It proceeds after at most about 3 seconds, even if the UI never became ready.
	 */
	private void startAfterWait(final boolean isEventWindow) {
		DebugLog.traceStart(DebugLog.currentMethodName());

		view.setVisibility(View.VISIBLE);

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				int repeat = 0;

				// repeat++ < 30 allows exactly 30 sleeps: at repeat 30 the condition fails, so the
				// longest wait is 30 × 100 ms = 3000 ms.
				while (!MainActivity.uiReady && repeat++ < 30) {
					try {
						DebugLog.debug(DebugLog.currentMethodName(),
								"wait queryInventoryFinished:%s %d", MainActivity.uiReady, repeat);
						Thread.sleep(100);
					} catch (Exception e) {
						DebugLog.error(DebugLog.currentMethodName(),
								DebugLog.stackTraceOf(e));
					}
				}

				if (isEventWindow) {
					Intent intent = new Intent(context, EventActivity.class);
					context.startActivity(intent);
					// Step 1 is reported from this worker thread, right after startActivity.
					listener.onResult(null, 1);
				} else {
					// The interstitial is tried only when the ads flag is not set and
					// AppFlags.isMuted is true; every other combination waits for the banner.
					if (!AppUtils.isAdsFlagSet()) {
						if (AppFlags.isMuted) {
							((Activity) context).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showInterstitial();
								}
							});
						} else {
							waitBannerAndProceed();
						}
					} else {
						waitBannerAndProceed();
					}
				}
			}
		});
		thread.start();

		DebugLog.traceEnd(DebugLog.currentMethodName());
	}

	/**
	 * Waits a fixed 3 seconds, then polls isBannerLoaded at most twice, one second apart. Step 2
	 * is always reported, after at most about 5 seconds, whether or not the banner loaded.
	 */
	private void waitBannerAndProceed() {
		DebugLog.traceStart(DebugLog.currentMethodName());
		view.setVisibility(View.VISIBLE);

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(3000);
				} catch (Exception e) {
					DebugLog.error(DebugLog.currentMethodName(),
							DebugLog.stackTraceOf(e));
				}

				int repeat = 0;
				while (!MainActivity.getAdManager(context).isBannerLoaded()
						&& repeat++ < 2) {
					try {
						DebugLog.debug(DebugLog.currentMethodName(),
								"wait bannerLoaded:%s %d", MainActivity.getAdManager(context).isBannerLoaded(), repeat);
						Thread.sleep(1000);
					} catch (Exception e) {
						DebugLog.error(DebugLog.currentMethodName(),
								DebugLog.stackTraceOf(e));
					}
				}

				listener.onResult(null, 2);
			}
		});

		thread.start();
		DebugLog.traceEnd(DebugLog.currentMethodName());
	}

	/**
	 * Resets both flags, attaches the listener to the ad manager's interstitial, and reports step
	 * 7 at once if it is already ready. It always arms a 10-second timeout; when there is no
	 * interstitial, that timeout is the only outcome, and it reports step 8 with null.
	 */
	private void showInterstitial() {
		DebugLog.traceStart(DebugLog.currentMethodName());
		Log.d("_dev_", String.format("%s %s", DebugLog.currentMethodName(), " S->"));

		timeoutMoPubInterstitial = false;
		interstitialShown = false;
		interstitial = MainActivity.getAdManager(context).getInterstitial();

		if (interstitial != null) {
			interstitial.setInterstitialAdListener(
				new MoPubInterstitial.InterstitialAdListener() {
					@Override
					public void onInterstitialLoaded(
							final MoPubInterstitial interstitial) {
						DebugLog.debug(DebugLog.currentMethodName(),
								"IntroActivity interstitial.isReady():%s, timeoutMoPubInterstitial:%s",
								interstitial.isReady(), timeoutMoPubInterstitial);

						// After the timeout has fired, a late load is ignored and step 3 is never
						// reported.
						if (!timeoutMoPubInterstitial) {
							interstitialShown = true;
							DebugLog.debug(DebugLog.currentMethodName(),
									"interstitial.show();");
							listener.onResult(interstitial, 3);
						}
					}

					@Override
					public void onInterstitialFailed(
							MoPubInterstitial interstitial,
							MoPubErrorCode errorCode) {
						DebugLog.debug(DebugLog.currentMethodName(),
								"IntroActivity errorCode:%s", errorCode);

						// Failure is reported whether or not the timeout has already fired, so the
						// callback can receive step 4 after step 8.
						listener.onResult(null, 4);
					}

					@Override
					public void onInterstitialShown(
							MoPubInterstitial interstitial) {
						// The time since MainActivity.lastStartTime is only logged here and
						// affects no decision.
						long delayTime = System.currentTimeMillis()
								- MainActivity.lastStartTime;

						DebugLog.debug(DebugLog.currentMethodName(),
								"IntroActivity time:%d", delayTime);
					}

					@Override
					public void onInterstitialClicked(
							MoPubInterstitial interstitial) {
						DebugLog.debug(DebugLog.currentMethodName(),
								"IntroActivity");
						listener.onResult(null, 5);
					}

					@Override
					public void onInterstitialDismissed(
							MoPubInterstitial interstitial) {
						DebugLog.debug(DebugLog.currentMethodName(),
								"IntroActivity");
						listener.onResult(null, 6);
					}
				});

			DebugLog.debug(DebugLog.currentMethodName(),
					"moPubInterstitial.isReady():%s", interstitial.isReady());
			if (interstitial.isReady()) {
				// Setting interstitialShown here stops the timeout from also reporting step 8.
				if (!interstitialShown) {
					interstitialShown = true;
					DebugLog.debug(DebugLog.currentMethodName(),
							"moPubInterstitial.show(); 2");
					listener.onResult(interstitial, 7);
				}
			}
		}

		// Posted on the UI looper. After 10 000 ms it reports step 8 with the current interstitial
		// (possibly null) and sets the timeout flag, but only if step 3 or 7 has not already been
		// reported.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!interstitialShown) {
					timeoutMoPubInterstitial = true;

					long delayTime = System.currentTimeMillis()
							- MainActivity.lastStartTime;

					DebugLog.debug(DebugLog.currentMethodName(),
							"MoPubInterstitial timeout 2 time:%d", delayTime);
					listener.onResult(interstitial, 8);
				}
			}
		}, 10000);

		Log.d("_dev_", String.format("%s %s", DebugLog.currentMethodName(), " <-E"));
		DebugLog.traceEnd(DebugLog.currentMethodName());
	}
}

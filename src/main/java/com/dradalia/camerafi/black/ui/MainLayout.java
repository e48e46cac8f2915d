/*
 * Builds the main camera screen from activity_base_layout and routes every icon click through one
 * handler to a RecordingHost. That host must be set through setMainInterface before clicks or mode
 * changes, since those paths use it without a null check. Preview, recording and both cameras are
 * driven through static VLiveComp calls, while this view mirrors their state in icons. Camera
 * modes 1–4 are cycled by nextMode and reapplied by previousMode; each selectMode call switches
 * cameras before storing the mode in the host. An emergency click blinks an icon from a worker
 * thread and saves a clip 5 s later.
 */
package com.dradalia.camerafi.black.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.TextureView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalia.camerafi.black.MainActivity;
import com.dradalia.camerafi.black.R;
import com.dradalia.camerafi.black.filelistviewer.FileListViewActivity;

import unnamed.AppFlags;
import unnamed.RecordingUtils;
import unnamed.DebugLog;
import unnamed.DisplayUtils;
import unnamed.GestureTouchListener;
import unnamed.MoreSettingsLauncher;
import unnamed.RecordingHost;
import unnamed.ScreenDimensions;
import unnamed.VLiveComp;
import unnamed.VideoEncoderNode;

/**
 * Acts as the click listener for all icons itself; onClick tells them apart by view id.
 */
public class MainLayout extends RelativeLayout implements View.OnClickListener {
	/**
	 * Does the recording, camera switching and mode storage. It is null until setMainInterface,
	 * and onClick, toggleRecording and the mode methods call it directly.
	 */
	private RecordingHost mainInterface;

	RelativeLayout textureViewLayout;
	TextureView textureView;

	ImageView emergencyIcon;
	ImageView galleryIcon;

	public RelativeLayout actionBarLayout;
	public TextView memoryText;
	public ImageView cameraModeIcon;
	public ImageView cameraSwitchIcon;
	public ImageView resolutionIcon;
	public ImageView micIcon;
	public RelativeLayout menuLayout;
	public ImageView shotButton;
	public TextView recordingTimeText;
	public GestureTouchListener touchListener;

	private Context context;

	private ImageView appWallImage;
	private RelativeLayout bannerLayout;
	private View effectView;
	/**
	 * Monitor for the shot click. Holding it makes the check-and-disable of the shot button one
	 * step, and lets notify wake any thread waiting on it.
	 */
	private Object lock = new Object();

	/**
	 * True while the blink thread loops. startEmergencyBlink sets it, and the task posted 5 s
	 * after an emergency click clears it.
	 */
	private boolean emergencyRunning = false;
	/**
	 * Cleared by a left or right swipe and restored 200 ms later, so the click that ends a swipe
	 * does not hide the soft keyboard.
	 */
	private boolean touchEnabled = true;


	public MainLayout(Context context) {
		super(context);
		this.context = context;
		// Every constructor calls initViews, so all view fields are set before any other method
		// runs.
		initViews(context);
	}

	public MainLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews(context);
	}

	public MainLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews(context);
	}

	private void enableTouchAfterDelay() {
		// The new Handler binds to the calling thread's looper, so the flag is reset on the thread
		// that handled the swipe.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				touchEnabled = true;
			}
		}, 200);   // 200 ms
	}


	public void setMainInterface(RecordingHost _mainInterface) {
		this.mainInterface = _mainInterface;
	}

	/**
	 * Created during construction, so its messages run on the looper of the thread that built the
	 * view. Other threads change views through it: 0 turns the emergency icon red, 1 restores it,
	 * 2 shows the mode icon.
	 */
	private Handler emergencyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				emergencyIcon.setImageResource(R.drawable.emergency_red);
			} else if (msg.what == 1) {
				emergencyIcon.setImageResource(R.drawable.c_emergency);
			} else if (msg.what == 2) {
				Log.d("bmw", "call setModeIconVISIBLE S->");
				cameraModeIcon.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * 화면의 각 뷰를 설정한다.
	 */
	public void initViews(Context context) {

		// Attaches the inflated layout to this view; every findViewById below searches that
		// layout.
		LayoutInflater.from(context).inflate(R.layout.activity_base_layout, this, true);

		actionBarLayout = (RelativeLayout) MainLayout.this
				.findViewById(R.id.relativeLayoutActionbarTop);
		memoryText = (TextView) MainLayout.this
				.findViewById(R.id.textViewMemory);

		cameraModeIcon = (ImageView) MainLayout.this
				.findViewById(R.id.imageViewCameraMode);
		cameraSwitchIcon = (ImageView) MainLayout.this
				.findViewById(R.id.imageViewCameraSwitch);

		resolutionIcon = (ImageView) MainLayout.this
				.findViewById(R.id.imageViewResolution);
		micIcon = (ImageView) MainLayout.this
				.findViewById(R.id.imageViewMic);

		menuLayout = (RelativeLayout) MainLayout.this
				.findViewById(R.id.imageViewMenuLayout);
		// The mode icon starts hidden when usbCameraName is null or empty.
		if (DisplayUtils.usbCameraName == null ||
				(DisplayUtils.usbCameraName != null && DisplayUtils.usbCameraName.equals(""))) {
			cameraModeIcon.setVisibility(View.INVISIBLE);
		}
		cameraModeIcon.setOnClickListener(this);
		cameraSwitchIcon.setOnClickListener(this);
		resolutionIcon.setOnClickListener(this);
		menuLayout.setOnClickListener(this);

		emergencyIcon = (ImageView) MainLayout.this
				.findViewById(R.id.imageViewEmergency);
		emergencyIcon.setOnClickListener(this);
		// If recording is already running when the view is built, the emergency icon starts
		// hidden.
		if (VLiveComp.isMuxRunning()) {
			emergencyIcon.setVisibility(View.INVISIBLE);
		}

		galleryIcon = (ImageView) MainLayout.this
				.findViewById(R.id.imageViewGallery);
		galleryIcon.setOnClickListener(this);

		textureViewLayout = (RelativeLayout) MainLayout.this.findViewById(R.id.MainTextureViewLayout);
		textureView = (TextureView) findViewById(R.id.MainTextureView);

		// Only horizontal swipes and pinch do anything here; tap and vertical swipes are ignored.
		touchListener = new GestureTouchListener(context) {

			@Override
			public void onTap() {
			}

			@Override
			public void onSwipeUp() {
			}

			@Override
			public void onSwipeDown() {
			}

			@Override
			public void onSwipeRight() {
				touchEnabled = false;
				enableTouchAfterDelay();
			}

			@Override
			public void onSwipeLeft() {
				touchEnabled = false;
				enableTouchAfterDelay();
			}


			@Override
			public boolean handleScale(ScaleGestureDetector gesture) {

				// Zoom applies only to the built-in camera and gets the gesture's raw scale
				// factor. The gesture is reported as handled either way, even with no camera.
				if (VLiveComp.builtinCamera != null) {
					if (VLiveComp.builtinCamera.isZoomSupported()) {
						VLiveComp.builtinCamera.setZoom(gesture.getScaleFactor());
					} else {
						Log.d("bmw", "not ZoomSupported");
					}
				}
				return true;
			}
		};

		textureView.setOnTouchListener(touchListener);
		textureView.setOnClickListener(new TextureView.OnClickListener() {

			@Override
			public void onClick(View view) {
				// A plain tap on the preview hides the soft keyboard, except within 200 ms after a
				// swipe.
				if (touchEnabled) {
					InputMethodManager imm = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(textureView.getWindowToken(), 0);
				}
			}
		});

		shotButton = (ImageView) MainLayout.this
				.findViewById(R.id.imageViewShot);
		shotButton.setOnClickListener(this);

		recordingTimeText = (TextView) MainLayout.this
				.findViewById(R.id.textViewRecordingTime);

		bannerLayout = (RelativeLayout) MainLayout.this
				.findViewById(R.id.rLayout_BannerMain);

		appWallImage = (ImageView) MainLayout.this
				.findViewById(R.id.iView_appwall);

		effectView = (View) MainLayout.this.findViewById(R.id.MainEffectView);
		effectView.setBackgroundColor(Color.TRANSPARENT);
	}

	public TextureView getMainTextureView() {
		return textureView;
	}

	public RelativeLayout getMainTextureViewLayout() {
		return textureViewLayout;
	}

	/**
	 * Shows the engine's composed picture on the main texture view. While a USB camera is
	 * connected the stored camera mode applies (on the UI thread, as a connect calls this from its
	 * own); without one the mode icon is hidden.
	 */
	public void startPreview() {
		// The first call registers textureView as the main display. Later calls re-attach the
		// stored display, so restartPreview brings back the display it detached.
		if (VLiveComp.getMainDisplay() == null) {
			VLiveComp.setMainDisplay(textureView);
		} else {
			VLiveComp.attachDisplay(VLiveComp.getMainDisplay());
		}
		if (isUsbCameraConnected()) {
			// previousMode is posted to this view's message queue and runs later, reapplying the
			// mode the host has stored.
			post(new Runnable() {
				@Override
				public void run() {
					previousMode();
				}
			});
		} else {
			cameraModeIcon.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The connected USB camera's name is kept from its connect to its detach, as initViews reads it.
	 */
	public boolean isUsbCameraConnected() {
		// An empty name counts as not connected, the same test initViews uses.
		return DisplayUtils.usbCameraName != null && !DisplayUtils.usbCameraName.equals("");
	}

	public void stopPreview() {
		// Before startPreview has set a display there is nothing to detach.
		if (VLiveComp.getMainDisplay() != null) {
			VLiveComp.detachDisplay(VLiveComp.getMainDisplay());
		}
	}

	public void restartPreview() {
		// Detach comes first so that startPreview finds the stored display and re-attaches it.
		stopPreview();
		startPreview();
	}

	public void updateShotButton(int captureMode) {
		DebugLog.traceStart(DebugLog.currentMethodName());
		DebugLog.debug(DebugLog.currentMethodName(), "mCaptureMode:%d, CurrentState.isRecording:%s", captureMode, VLiveComp.isMuxRunning());
		// Capture mode 0 always shows the idle record image and leaves the gallery icon as it is.
		// Any other mode mirrors the mux state, hiding the gallery while recording.
		if (captureMode == 0) {
			shotButton.setImageResource(R.drawable.record);

		} else {
			if (!VLiveComp.isMuxRunning()) {
				shotButton.setImageResource(R.drawable.record);// "리코딩시작 이미지 변경"
				galleryIcon.setVisibility(View.VISIBLE);
			} else {
				shotButton.setImageResource(R.drawable.record_selected);// "리코딩중"
				galleryIcon.setVisibility(View.INVISIBLE);
			}
		}
		DebugLog.traceEnd(DebugLog.currentMethodName());
	}

	/**
	 * 해상도를 나타내는 이미지를 설정한다.
	 * 
	 * @param resolution
	 */
	public void setResolutionImg(String resolution) {
		// Null is ignored, and unknown strings leave both icon and tag unchanged.
		if (resolution == null) {
			return;
		}
		if (resolution.equals("480p")) {
			resolutionIcon.setImageResource(R.drawable.sd);
			// The tag keeps a level, 1, 2 or 3 for 480p, 720p or 1080p, that other code can read
			// back from the icon.
			resolutionIcon.setTag(1);
		} else if (resolution.equals("720p")) {
			resolutionIcon.setImageResource(R.drawable.hd);
			resolutionIcon.setTag(2);
		} else if (resolution.equals("1080p")) {
			resolutionIcon.setImageResource(R.drawable.fhd);
			resolutionIcon.setTag(3);
		}

	}

	/**
	 * Basic 한 UI를 설정한다. Resolution 이미지를 설정함.
	 * 
	 * @param resolution
	 */
	public void setBaseUI(String resolution) {
		this.setResolutionImg(resolution);

	}

	public double toNormalizedX(float viewX, int shotImageSize) {
		// Maps the left edge of an image of size shotImageSize to the image centre in [-1, 1].
		// Example: width 1000, viewX 450, size 100 gives (900 + 100) / 1000 − 1 = 0. A zero width
		// yields infinity or NaN, not an exception.
		double normX = ((viewX * 2.f + shotImageSize) / textureViewLayout.getWidth()) - 1.0;
		return normX;
	}

	public double toNormalizedY(float viewY, int shotImageSize) {
		// Y is flipped so that up is positive. Example: height 800, viewY 0, size 100 gives 1 −
		// 100/800 = 0.875.
		double normY = 1.0 - ((viewY * 2.f + shotImageSize) / (double) textureViewLayout.getHeight());
		return normY;
	}

	public float toViewX(double x, int shotImageSize) {
		// Inverse of toNormalizedX. The width and the size are halved in integer arithmetic, so
		// odd values lose half a pixel. Example: x 0, width 1000, size 100 gives 500 − 50 = 450.
		float viewX = (float) ((x + 1.0) * (textureViewLayout.getWidth() / 2)) - (shotImageSize / 2);
		return viewX;
	}

	public float toViewY(double y, int shotImageSize) {
		// Inverse of toNormalizedY. Example: y 0.875, height 800, size 100 gives 0.125 × 400 − 50
		// = 0.
		float viewY = (float) ((-y + 1.0) * (textureViewLayout.getHeight() / 2)) - (shotImageSize / 2);
		return viewY;
	}

	public void onResize(int w, int h) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imageViewEmergency:
				// Blinking runs for 5 s, then stops, and the codec path is set to a new mp4 file.
				// Any exception from saveCodecClip is ignored. Each click posts its own delayed
				// task, but only one blink thread runs at a time.
				startEmergencyBlink();
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						emergencyRunning = false;

						// The save location is read when the timer fires, not at click time.
						final boolean external = mainInterface.isSaveLocationExternal();
						//paths
						final String path = RecordingUtils.getStorageRoot(context, external);
						// Same layout as toggleRecording: storage root, the black box folder,
						// video, then a fresh name with .mp4.
						final String filePath = String.format("%s/%s/video/%s.mp4", path, MainActivity.cameraFiBlackBoxName, RecordingUtils.newFileName());
						Log.d("bmw", "saveVideo filePath: " + filePath);
						try {
							VLiveComp.saveCodecClip(filePath);
						} catch (Exception ex) { }
					}
				}, 5000);
				break;
			case R.id.imageViewGallery:
				DebugLog.traceStart(DebugLog.currentMethodName());

				// Tells the file list which storage to show, 1 for external and 0 for internal,
				// before it opens.
				FileListViewActivity.mode = mainInterface.isSaveLocationExternal() ? 1 : 0;
				MoreSettingsLauncher.showFileList(context);

				DebugLog.traceEnd(DebugLog.currentMethodName());
				break;
			case R.id.imageViewShot:
				Log.d("bmw", "click imageViewShot");
				synchronized (lock) {
					// Only an enabled button starts a toggle, and this handler never re-enables
					// it, so repeated clicks are dropped until other code does.
					if (shotButton.isEnabled()) {
						shotButton.setEnabled(false);
						toggleRecording();
					}

					// notify has to be called while holding the monitor, which is why it sits
					// inside the synchronized block.
					lock.notify();
				}
				break;
			case R.id.imageViewCameraMode:
				nextMode();
				break;

			case R.id.imageViewCameraSwitch:
				mainInterface.switchCamera();
				break;

			case R.id.imageViewMenuLayout:
				// The settings menu opens only while nothing is being recorded.
				if (!VLiveComp.isMuxRunning()) {
					MoreSettingsLauncher.showMenu(context);
				}
				break;


			default:
				break;
		}

	}

	public RelativeLayout getBannerLayout() {
		return bannerLayout;
	}

	public ImageView getAppWallImage() {
		return appWallImage;
	}


	public void setRotationDegrees(int degrees) {
		float pxPerDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				1f, context.getResources().getDisplayMetrics());
		int margin = 0;
		if (degrees == 90 || degrees == 270) {
			RelativeLayout.LayoutParams shotParams = (RelativeLayout.LayoutParams) shotButton.getLayoutParams();
			// -1 is RelativeLayout.TRUE and 0 clears a rule. Each orientation sets its own anchors
			// and clears the other's, so switching back and forth leaves no conflicting rules.
			shotParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
			shotParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			shotParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
			shotParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
			margin = 30;
			// Margins are in dp scaled by density; for example, at density 2 the 30 dp margin is
			// 60 px.
			shotParams.setMargins(0, 0, (int) (pxPerDp * margin), 0);
			shotButton.setLayoutParams(shotParams);

			RelativeLayout.LayoutParams recordingTimeParams = (RelativeLayout.LayoutParams) recordingTimeText.getLayoutParams();
			recordingTimeParams.addRule(RelativeLayout.LEFT_OF, R.id.imageViewShot);
			recordingTimeParams.addRule(RelativeLayout.ABOVE, 0);
			recordingTimeParams.addRule(RelativeLayout.CENTER_VERTICAL,
					-1);
			recordingTimeParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
			recordingTimeText.setLayoutParams(recordingTimeParams);

			RelativeLayout.LayoutParams layoutBannerMainParams = (RelativeLayout.LayoutParams) bannerLayout
					.getLayoutParams();
			// The banner sits 40 dp above the bottom in landscape and 130 dp in portrait.
			layoutBannerMainParams.setMargins(0, 0, 0, (int) (pxPerDp * 40));
			bannerLayout.setLayoutParams(layoutBannerMainParams);

			RelativeLayout.LayoutParams effectParams = (RelativeLayout.LayoutParams) effectView.getLayoutParams();
			effectParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			// The effect strip spans the full width and is 50 dp tall in landscape, 30 dp in
			// portrait.
			effectParams.height = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 50, getResources()
							.getDisplayMetrics());
			effectView.setLayoutParams(effectParams);
		} else if (degrees == 0 || degrees == 180) {
			RelativeLayout.LayoutParams shotParams = (RelativeLayout.LayoutParams) shotButton.getLayoutParams();
			shotParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			shotParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
			shotParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
			shotParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
			margin = 30;
			shotParams.setMargins(0, 0, 0, (int) (pxPerDp * margin));
			shotButton.setLayoutParams(shotParams);

			RelativeLayout.LayoutParams recordingTimeParams = (RelativeLayout.LayoutParams) recordingTimeText.getLayoutParams();
			recordingTimeParams.addRule(RelativeLayout.LEFT_OF, 0);
			recordingTimeParams.addRule(RelativeLayout.ABOVE, R.id.imageViewShot);
			recordingTimeParams.addRule(RelativeLayout.CENTER_VERTICAL,
					0);
			recordingTimeParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
			recordingTimeText.setLayoutParams(recordingTimeParams);

			RelativeLayout.LayoutParams layoutBannerMainParams = (RelativeLayout.LayoutParams) bannerLayout
					.getLayoutParams();
			layoutBannerMainParams.setMargins(0, 0, 0, (int) (pxPerDp * 130));
			bannerLayout.setLayoutParams(layoutBannerMainParams);

			RelativeLayout.LayoutParams effectParams = (RelativeLayout.LayoutParams) effectView.getLayoutParams();
			effectParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			effectParams.height = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 30, getResources()
							.getDisplayMetrics());
			effectView.setLayoutParams(effectParams);
		}

	}

	/**
	 * Synchronized together with the flag, so overlapping clicks start at most one blink thread
	 * while the flag is set.
	 */
	private synchronized void startEmergencyBlink() {

		if (emergencyRunning == false) {
			emergencyRunning = true;
			new Thread(new Runnable() {
				@Override
				public void run() {

					// Each loop takes about one second, 500 ms red and then 500 ms normal. The
					// flag is checked only at the top, so a stop lets the current cycle finish
					// with the icon in its normal image. Interrupts are ignored.
					while (emergencyRunning) {

						Message redMessage = new Message();
						redMessage.what = 0;
						emergencyHandler.sendMessage(redMessage);
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
						}
						Message normalMessage = new Message();
						normalMessage.what = 1;
						emergencyHandler.sendMessage(normalMessage);
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
						}
					}
				}
			}).start();
		}

	}

	public View getMainEffectView() {
		return effectView;
	}


	public void toggleRecording() {

		// Does nothing until the camera is ready. While muxing it stops recording through
		// stopRecording. Otherwise it starts recording only if the wide resolution is supported, and
		// if not it reports the unsupported size.
		if (AppFlags.cameraReady == true) {
			if (VLiveComp.isMuxRunning()) {
				mainInterface.stopRecording(false, "");
			} else {

				// Recording needs the encoder to accept the wide screen size.
				if (VideoEncoderNode.isResolutionSupported(ScreenDimensions.WIDE_WIDTH, ScreenDimensions.WIDE_HEIGHT)) {
					final boolean external = mainInterface.isSaveLocationExternal();
					//paths
					final String fileName = RecordingUtils.newFileName();
					final String path = RecordingUtils.getStorageRoot(context, external);
					final String filePath = String.format("%s/%s/video/%s.mp4", path, MainActivity.cameraFiBlackBoxName, fileName);

					DebugLog.debug(DebugLog.currentMethodName(), "filePath:%s", filePath);
					// The host gets both the full path and the bare file name.
					this.mainInterface.startRecording(filePath, fileName);


				} else {
					String message = String.format(
							"%s (%d X %d)",
							context.getString(R.string.The_device_does_not_support_resolution_of2),
							ScreenDimensions.WIDE_WIDTH,
							ScreenDimensions.WIDE_HEIGHT);
					this.mainInterface.onRecordingError(message);

				}

			}


		}
	}

	public void showModeIcon() {

		// Sent through the handler so it can be called from a thread other than the UI thread.
		Message msg = new Message();
		msg.what = 2;
		emergencyHandler.sendMessage(msg);
	}

	public void hideModeIcon() {
		cameraModeIcon.setVisibility(View.INVISIBLE);
		// Mode 5 is outside 1–4, so nextMode, previousMode and updateModeIcon do nothing until
		// another mode is stored.
		mainInterface.setCameraMode(5);
	}

	public void nextMode() {

			// Cycles 4 → 1 → 2 → 3 → 4, each step through the matching selectMode call. Any other
			// stored value leaves everything unchanged.
			if (mainInterface.getCameraMode() == 4) {

				selectMode1();

			} else if (mainInterface.getCameraMode() == 1) {

				selectMode2();

			} else if (mainInterface.getCameraMode() == 2) {

				selectMode3();

			} else if (mainInterface.getCameraMode() == 3) {

				selectMode4();

			}


	}

	public void previousMode() {

		// Reapplies the stored mode rather than stepping back, which restores the cameras after a
		// preview start.
		if (mainInterface.getCameraMode() == 1) {

			selectMode1();

		} else if (mainInterface.getCameraMode() == 2) {

			selectMode2();

		} else if (mainInterface.getCameraMode() == 3) {

			selectMode3();

		} else if (mainInterface.getCameraMode() == 4) {

			selectMode4();

		}

	}


	private void selectMode1() {

		try {
			// Mode 1 makes the USB camera the base, starting it first if needed. If a call throws,
			// the exception is logged and the icon and stored mode stay as they were.
			if (VLiveComp.isUsbCamRunning() == false) {
				VLiveComp.startUsbCam();
			}

			VLiveComp.setUsbCamAsBase();

			cameraModeIcon.setImageResource(R.drawable.mode1);
			mainInterface.setCameraMode(1);
		} catch (Exception e) {
			Log.d("bmw", "Exception: " + e.getMessage());
			e.printStackTrace();
		}

	}

	private void selectMode2() {


		// The USB camera is unmuted only when it had to be started here. If that throws, the icon
		// and the reported value stay unchanged.
		try {
			if (VLiveComp.isUsbCamRunning() == false) {
				VLiveComp.startUsbCam();
				VLiveComp.setUsbCamAsOverlay();
			}

		} catch (Exception e) {
			e.printStackTrace();
			return;
		}


		// Mode 2 keeps the built-in camera as the base.
		VLiveComp.setBuiltinCamAsBase();
		cameraModeIcon.setImageResource(R.drawable.mode2);
		mainInterface.setCameraMode(2);

	}

	private void selectMode3() {

		try {
			if (VLiveComp.isUsbCamRunning() == false) {
				VLiveComp.startUsbCam();
				VLiveComp.setUsbCamAsBase();
			}
		} catch (Exception e) {
			// the built-in camera keeps running and the mode stays as it was
			e.printStackTrace();
			return;
		}
		// Mode 3 releases the built-in camera, leaving only the USB camera.
		VLiveComp.releaseBuiltinCamera();

		cameraModeIcon.setImageResource(R.drawable.mode3);
		mainInterface.setCameraMode(3);

	}

	private void selectMode4() {
		// The USB camera is stopped outside the try block, before the built-in camera is started.
		VLiveComp.stopUsbCam();
		try {
			VLiveComp.startBuiltinCamera();
			VLiveComp.setBuiltinCamAsBase();

			cameraModeIcon.setImageResource(R.drawable.mode4);
			mainInterface.setCameraMode(4);
		} catch (Exception e) {
			Log.d("bmw", "Exception: " + e.getMessage());
			e.printStackTrace();
		}
	}

	public void setMicMode(int micMode) {
		// Values other than 0 and 1 leave the icon unchanged.
		if (micMode == 0) {
			micIcon.setImageResource(R.drawable.mic);
		} else if (micMode == 1) {
			micIcon.setImageResource(R.drawable.mic_off);
		}
	}

	public void setVisibilityShotImageView(int visibility) {
		shotButton.setVisibility(visibility);
	}

	public void updateModeIcon() {
		// Updates only the icon from the stored mode; unlike the selectMode methods, it does not
		// switch any camera.
		if (mainInterface.getCameraMode() == 1) {
			cameraModeIcon.setImageResource(R.drawable.mode1);
		} else if (mainInterface.getCameraMode() == 2) {
			cameraModeIcon.setImageResource(R.drawable.mode2);
		} else if (mainInterface.getCameraMode() == 3) {
			cameraModeIcon.setImageResource(R.drawable.mode3);
		} else if (mainInterface.getCameraMode() == 4) {
			cameraModeIcon.setImageResource(R.drawable.mode4);
		}
	}

}

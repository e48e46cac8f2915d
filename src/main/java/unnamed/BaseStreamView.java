/*
 * Connects a PreviewWebView to the media pipeline as a TextureSource, using the input Surface that
 * a downstream node hands over. The constructor installs two listeners. The surface callback
 * stores that Surface, posts message 0 so the web view exists, and destroys the web view when that
 * same Surface goes away. The start callback and size changes build a CodecState from
 * requestedFormat, or 640x480 at 30 fps, record it as activeFormat and emit it. configure only
 * records requestedFormat, which takes effect at the next start or size change; activeFormat then
 * sizes the texture given to setSurfaceTexture.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.webkit.WebSettings;

import com.dradalia.camerafi.CameraLog;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class BaseStreamView extends TextureSource 
{
	private static final String TAG = "sr-v-surf";
	private static void doNothing() {}

	/**
	 * Returned by reference from getSupportedFormats, so entries a caller adds to that list are
	 * what configure later searches.
	 */
	private ArrayList formats= new ArrayList();
	/**
	 * Set only by onSurfaceCreated and cleared only when that same Surface is destroyed; onStart
	 * emits a frame only while it is non-null.
	 */
	private Surface inputSurface= null;
	private Handler handler;
	private PreviewWebView webView= null;
	/**
	 * Read at the next start or size change; null there means the 640x480, 30 fps default.
	 */
	private VideoFormat requestedFormat;
	/**
	 * Null until the first emission, which keeps setSurfaceTexture from resizing the buffer; its
	 * format is always set to MJPEG.
	 */
	private VideoFormat activeFormat;
	private boolean enabled= true;
    private final MediaNode.Listener stateCallback;
	private MediaNode.SurfaceCallback surfaceCallback;
	
	public BaseStreamView(CameraFiSdk sdk, String name) 
	{
		super(sdk, name, TAG);
		// Message 0 creates the web view if it does not exist yet
		this.handler= new Handler() {@Override public void handleMessage(Message msg) {if(msg.what == 0) initWebView();}};

		this.stateCallback= new MediaNode.Listener() {
			@Override
			public boolean onStart() {
				// Restoring this saved value afterwards clears bit 2 and also undoes any other
				// flag change made during emitFrame.
				int flags= getFlags();
				// bit 2 stays set while the encoder is being started
				setFlags(flags | 2);
				if(inputSurface != null) {
				    {
						CodecState state= obtainCodecState();
						// For example, requestedFormat 1280x720 at 30 fps configures 1280, 720,
						// 30; with it null the state gets 640, 480, 30.
						if(requestedFormat != null) {
							state.setConfigWidth(requestedFormat.width);
							state.setConfigHeight(requestedFormat.height);
							state.setConfigFrameRate(requestedFormat.frameRate);
					    }
						else {
							state.setConfigWidth(640);
							state.setConfigHeight(480);
							state.setConfigFrameRate(30);
						}
						// Built from the values read back from the state rather than from
						// requestedFormat, and tagged MJPEG even when YUYV was requested.
						activeFormat= new VideoFormat();
						activeFormat.width= state.getConfigWidth();
						activeFormat.height= state.getConfigHeight();
						activeFormat.frameRate= state.getConfigFrameRate();
						activeFormat.format= VideoFormat.FORMAT_MJPEG;
						emitFrame(inputSurface, 0, state);
					}
				}
				setFlags(flags);
				// Returns true whether or not a frame was emitted.
				return true;
			}
		};
		this.surfaceCallback= new MediaNode.SurfaceCallback() {
			@Override
			public void onSurfaceChanged(Object from, Object surface, int width, int height) {
				// The width and height passed in are only logged; the emitted size still comes
				// from requestedFormat or the default.
				if(surface instanceof Surface) {
					CameraLog.log(CameraLog.getMethodName(getLogTag()), "onInputSurfaceChanged: width=[%d], height=[%d]", width, height);
					CameraLog.log(CameraLog.getMethodName(getLogTag()), " +-- child        : " + from);
					CameraLog.log(CameraLog.getMethodName(getLogTag()), " +-- inputSurface : " + surface);
					CameraLog.log(CameraLog.getMethodName(getLogTag()), " +-- width        : " + width);
					CameraLog.log(CameraLog.getMethodName(getLogTag()), " +-- height       : " + height);
					Log.d("bmw", "onInputSurfaceChanged");
                    {
						CodecState state= obtainCodecState();
						if(requestedFormat != null) {
							state.setConfigWidth(requestedFormat.width);
							state.setConfigHeight(requestedFormat.height);
							state.setConfigFrameRate(requestedFormat.frameRate);
						}
						else {
							state.setConfigWidth(640);
							state.setConfigHeight(480);
							state.setConfigFrameRate(30);
						}
						activeFormat= new VideoFormat();
						activeFormat.width= state.getConfigWidth();
						activeFormat.height= state.getConfigHeight();
						activeFormat.frameRate= state.getConfigFrameRate();
						activeFormat.format= VideoFormat.FORMAT_MJPEG;
						emitFrame(inputSurface, 0, state);
					}
				}
			}
			
			@Override
			public void onSurfaceCreated(Object from, Object surface) {
				if(surface instanceof Surface) {
					CameraLog.log(CameraLog.getMethodName(getLogTag()), "onInputSurfaceCreated:");
					CameraLog.log(CameraLog.getMethodName(getLogTag()), " +-- child        : " + from);
					CameraLog.log(CameraLog.getMethodName(getLogTag()), " +-- inputSurface : " + surface);
					// The Handler was built with the no-argument constructor, so initWebView runs
					// on the Looper of the thread that constructed this object, not on the thread
					// that delivers this callback.
					inputSurface= (Surface) surface;
					CameraLog.log(CameraLog.getMethodName(getLogTag()), "mInputSurfaceTexture=[" + inputSurface + "]");
					Message msg= Message.obtain();
					msg.what= 0;
					handler.sendMessage(msg);
					Log.d("bmw", "onInputSurfaceCreated");
				}
			}
			
			@Override
			public void onSurfaceDestroyed(Object from, Object surface) {
				if(surface instanceof Surface) {
					// Only the Surface stored at creation triggers teardown; any other Surface is
					// just logged.
					if(surface == inputSurface)
					{
						CameraLog.log(CameraLog.getMethodName(getLogTag()), "onInputSurfaceDestroyed:");
						CameraLog.log(CameraLog.getMethodName(getLogTag()), " +-- child        : " + from);
						CameraLog.log(CameraLog.getMethodName(getLogTag()), " +-- inputSurface : " + surface);
						inputSurface= null;
						if(webView != null) {
							// Nulling webView lets the next onSurfaceCreated message build a fresh
							// one through initWebView.
							PreviewWebView.pause();
							webView.destroy();
							webView= null;
						}
					}
					Log.d("bmw", "onInputSurfaceDestroyed");
				}
			}
		};
		// Hands both listeners to the base class fields; calling initWebView here makes the view
		// exist before any surface arrives.
		this.sourceListener= this.stateCallback;
		this.surfaceListener= this.surfaceCallback;
		this.initWebView();
	}

	@Override
	public ArrayList getSupportedFormats() { return this.formats; }

	@Override
	public void configure(int width, int height, int frameRate, int format)
	{
        {
			VideoFormat fmt= null;
			try {
				// Matches on width and height only, so the frameRate and format arguments never
				// pick the entry. fmt is reset after each miss, so it is non-null after the loop
				// only on a match. With 640x480 and 1280x720 entries, configure(1280, 720, 60,
				// ...) stores the second entry with its own frame rate.
				for(int i= 0; i < formats.size(); i++) {
					fmt= (VideoFormat) formats.get(i);
					if(fmt.width == width && fmt.height == height) {
					  break;
				    }
					fmt= null;
				}
			}
			catch(Exception ex) {
				// If a list entry is not a VideoFormat, the failed cast leaves fmt null, so the
				// request is handled as not found.
				CameraLog.err(CameraLog.getMethodName(getLogTag()), CameraLog.getStackTraceToString(ex));
			}
			if(fmt == null)
			{
				CameraLog.warn(CameraLog.getMethodName(getLogTag()), "warning - invalid parameter, requested format not found, (%dx%d, %s, %dfps)",
						width, height, (format == VideoFormat.FORMAT_MJPEG ? "MJPEG" : (format == VideoFormat.FORMAT_YUYV ? "YUYV" : "UNKNOWN")), frameRate);
				// The unmatched values are kept as given, so the next start still configures
				// exactly those dimensions; the warning only reports them.
				this.requestedFormat= new VideoFormat();
				this.requestedFormat.width= width;
				this.requestedFormat.height= height;
				this.requestedFormat.format= format;
				this.requestedFormat.frameRate= frameRate;
				return;
			}
			this.requestedFormat= null;
			CameraLog.log(CameraLog.getMethodName(getLogTag()), "========================================");
			if(this.activeFormat != null) {
				CameraLog.log(CameraLog.getMethodName(getLogTag()), "VIDEO FORMAT CHANGE: %dx%d, %s, %dfps ==> %dx%d, %s, %dfps", this.activeFormat.width,
						this.activeFormat.height, this.activeFormat.getFormatName(), this.activeFormat.frameRate, fmt.width, fmt.height,
						fmt.getFormatName(), fmt.frameRate);
			}
			else {
				CameraLog.log(CameraLog.getMethodName(getLogTag()), "VIDEO FORMAT CHANGE: ==> %dx%d, %s, %dfps", fmt.width, fmt.height, fmt.getFormatName(), fmt.frameRate);
			}
			CameraLog.log(CameraLog.getMethodName(getLogTag()), "----------------------------------------");
			// On a match the list entry itself is stored, not a copy.
			this.requestedFormat= fmt;
			CameraLog.traceEnd(CameraLog.getMethodName(getLogTag()));
		}
	}
	
	@Override
	public void setFormat(VideoFormat format) { this.configure(format.width, format.height, format.frameRate, format.format); }
	@Override
	public VideoFormat getCurrentFormat() {  return this.activeFormat; }

	/**
	 * Sends the same message 0, so it only makes sure the web view exists and does not reload the
	 * page.
	 */
	private void postRefresh() {
		Message msg= Message.obtain();
		msg.what= 0;
		this.handler.sendMessage(msg);
	}
	
	@SuppressWarnings("deprecation")
	private void initWebView()
	{
		// This guard makes repeated message 0 deliveries harmless.
		if(this.webView == null) {
			this.webView= new PreviewWebView(sdk.getAppContext());
			this.webView.owner= this;
			// The grab thread gets the view and starts before the settings below are applied.
			GrabThread grabber= new GrabThread(this.webView, "grabbing surface");
			grabber.start();

			this.webView.getSettings().setLoadWithOverviewMode(true);
			this.webView.getSettings().setUseWideViewPort(true);
			this.webView.getSettings().setSupportZoom(true);
			this.webView.getSettings().setBuiltInZoomControls(true);
			this.webView.getSettings().setDisplayZoomControls(false);
			this.webView.getSettings().setDomStorageEnabled(true);
			this.webView.getSettings().setSupportMultipleWindows(true);
			this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			
			this.webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
			this.webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
			this.webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			// Mixed content mode is set only from API 21.
			if (Build.VERSION.SDK_INT >= 21) {
				this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
			}
			this.webView.setSoundEffectsEnabled(true);
			this.webView.setBackgroundColor(0x00000000);
			this.webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

			// Uses a hardware layer from API 19 and a software layer below it.
			if (Build.VERSION.SDK_INT >= 19) {
				this.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			}
			else {
				this.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}

			this.webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
			this.webView.setLoadImages(true);
			this.webView.setFocusEnabled(true);
			PreviewWebView.setDebugging(true);
			this.webView.setVisible(true);
			this.webView.addRequestHeader("X-Requested-With", "");
		}
	}
	
	public Surface getInputSurface() { return this.inputSurface; }
	
	public PreviewWebView getWebView() { return this.webView; }
	/**
	 * loadUrl, reload, setZoom and setScrollEnabled do nothing while webView is null, for example
	 * between a surface being destroyed and the next one being created.
	 */
	public void loadUrl(String url) { if(this.webView != null) this.webView.loadUrl(url); }
	
	public void reload() { if(this.webView != null) this.webView.refresh(); }
	
	public boolean isEnabled() { return this.enabled; }
	public void setEnabled(boolean enabled) { this.enabled= enabled; }
	
	public void setZoom(float value) { if(this.webView != null) this.webView.zoom= value; }
    	public void setScrollEnabled(boolean value) { if(this.webView != null) this.webView.scrollEnabled= value; }

	@Override
	public void setSurfaceTexture(SurfaceTexture texture) {
		super.setSurfaceTexture(texture);
		// The buffer is sized, and a new Surface wrapped, only once activeFormat exists; for
		// example, a 640x480 activeFormat gives a 640x480 buffer. Otherwise this.surface keeps
		// whatever the base class set.
		if(this.activeFormat != null) {
			texture.setDefaultBufferSize(this.activeFormat.width, this.activeFormat.height);
			this.surface= new Surface(texture);
		}
		if(this.webView != null)
			this.webView.surface= this.surface;
	}

	@Override
	public void setActive(boolean value) {
		super.setActive(value);
		// On deactivation the surface is released before it is copied into the web view, so the
		// view receives its released state.
		if(!value)
			this.releaseSurface();
		if(this.webView != null)
			this.webView.visible= value;
		if(this.webView != null)
			this.webView.surface= this.surface;
	}
}

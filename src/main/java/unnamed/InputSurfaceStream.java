/*
 * Feeds a pipeline from a Surface handed in through surface callbacks, not from a device.
 * configure() and setFormat() record a requestedFormat. onStart() and onSurfaceChanged() copy its
 * size and frame rate into the codec state, or use 640x480 at 30 fps if nothing was ever
 * configured. They then record the result as activeFormat and emit the Surface itself as a frame
 * of size 0. The surface created last is kept until that same surface is destroyed, and while none
 * is held onStart() emits nothing.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.Surface;

import com.dradalia.camerafi.CameraLog;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class InputSurfaceStream extends TextureSource {
    private static void reset() {
    }

    private static final String TAG = "sr-v-surf-com";

    /**
     * Nothing in this class adds to this list, but getSupportedFormats() hands out the same
     * instance, so entries added by callers are what configure() searches.
     */
    private ArrayList formats = new ArrayList();
    private VideoFormat requestedFormat;
    private VideoFormat activeFormat;
    private Surface inputSurface = null;

    public InputSurfaceStream(CameraFiSdk sdk, String id) {
        super(sdk, id, TAG);

        sourceListener = childListener;
        surfaceListener = surfaceCallback;
    }

    @Override
    public ArrayList getSupportedFormats() {
        return formats;
    }

    @Override
    public void configure(int width, int height, int fps, int format) {
        VideoFormat fmt = null;
        try {
            for (int i = 0; i < formats.size(); i++) {
                VideoFormat candidate = (VideoFormat) formats.get(i);
                // Matching uses only width and height, so frame rate and format are ignored here.
                // For example, a request for 1280x720 at 60 fps against a stored 1280x720 at 30
                // fps entry selects that entry, and 30 fps is used.
                if (candidate.width == width && candidate.height == height) {
                    fmt = candidate;
                    break;
                }
            }
        }
        catch (Exception e) {
            CameraLog.err(CameraLog.getMethodName(getLogTag()), CameraLog.getStackTraceToString(e));
        }

        // Even with no match the raw request is stored, so after any configure() call
        // requestedFormat is non-null. The 640x480 at 30 fps fallback then applies only if
        // configure() was never called.
        if (fmt == null) {
            CameraLog.warn(CameraLog.getMethodName(getLogTag()), "warning - invalid parameter, requested format not found, (%dx%d, %s, %dfps)", width, height, format == VideoFormat.FORMAT_MJPEG ? "MJPEG" : format == VideoFormat.FORMAT_YUYV ? "YUYV" : "UNKNOWN", fps);
            requestedFormat = new VideoFormat();
            requestedFormat.width = width;
            requestedFormat.height = height;
            requestedFormat.format = format;
            requestedFormat.frameRate = fps;
            return;
        }

        requestedFormat = null;

        CameraLog.log(CameraLog.getMethodName(getLogTag()), "========================================");
        if (activeFormat != null)
            CameraLog.log(CameraLog.getMethodName(getLogTag()), "VIDEO FORMAT CHANGE: %dx%d, %s, %dfps ==> %dx%d, %s, %dfps", activeFormat.width, activeFormat.height, activeFormat.getFormatName(), activeFormat.frameRate, fmt.width, fmt.height, fmt.getFormatName(), fmt.frameRate);
        else
            CameraLog.log(CameraLog.getMethodName(getLogTag()), "VIDEO FORMAT CHANGE: ==> %dx%d, %s, %dfps", fmt.width, fmt.height, fmt.getFormatName(), fmt.frameRate);

        CameraLog.log(CameraLog.getMethodName(getLogTag()), "----------------------------------------");

        requestedFormat = fmt;

        CameraLog.traceEnd(CameraLog.getMethodName(getLogTag()));
    }

    @Override
    public void setFormat(VideoFormat format) {
        // Delegates to configure(), so the same width and height lookup applies and the object
        // passed in is not kept.
        configure(format.width, format.height, format.frameRate, format.format);
    }

    @Override
    public VideoFormat getCurrentFormat() {
        // Null until the first onStart() with a surface, or the first onSurfaceChanged().
        return activeFormat;
    }

    public Surface getInputSurface() {
        return inputSurface;
    }

    private final MediaNode.Listener childListener = new MediaNode.Listener() {
        @Override
        public final boolean onStart() {
            // Bit 2 is set only around the emit, and afterwards the flags are put back to exactly
            // their earlier value.
            int preFlag = getFlags();
            setFlags(preFlag | 2);

            // With no surface yet, start still reports success. The format is announced later,
            // when onSurfaceChanged() fires.
            if (inputSurface != null) {
                CodecState codecState = obtainCodecState();
                if (requestedFormat != null) {
                    codecState.setConfigWidth(requestedFormat.width);
                    codecState.setConfigHeight(requestedFormat.height);
                    codecState.setConfigFrameRate(requestedFormat.frameRate);
                }
                else {
                    codecState.setConfigWidth(640);
                    codecState.setConfigHeight(480);
                    codecState.setConfigFrameRate(30);
                }

                activeFormat = new VideoFormat();
                activeFormat.width = codecState.getConfigWidth();
                activeFormat.height = codecState.getConfigHeight();
                activeFormat.frameRate = codecState.getConfigFrameRate();
                // Marked MJPEG whatever format was requested, because only width, height and frame
                // rate reach the codec state.
                activeFormat.format = VideoFormat.FORMAT_MJPEG;

                // The payload is the Surface object itself, with size 0, so receivers get the
                // surface to render into rather than pixel data.
                emitFrame(inputSurface, 0, codecState);
            }

            setFlags(preFlag);

            return true;
        }
    };

    private MediaNode.SurfaceCallback surfaceCallback = new MediaNode.SurfaceCallback() {
        @Override
        public void onSurfaceCreated(Object from, Object surface) {
            // Callbacks carrying anything other than an android.view.Surface are ignored.
            if (!(surface instanceof Surface)) {
                return;
            }
            CameraLog.log(CameraLog.getMethodName(getLogTag()), "onInputSurfaceCreated:");
            CameraLog.log(CameraLog.getMethodName(getLogTag()), " +-- child        : "+ from);
            CameraLog.log(CameraLog.getMethodName(getLogTag()), " +-- inputSurface : "+ surface);

            // A later created surface replaces any earlier one without further checks.
            inputSurface = (Surface)surface;

            CameraLog.log(CameraLog.getMethodName(getLogTag()), "mInputSurfaceTexture=[" + String.valueOf(inputSurface)+"]");

            Log.d("alex", String.format("onInputSurfaceCreated"));
        }

        @Override
        public void onSurfaceChanged(Object from, Object surface, int width, int height) {
            if (!(surface instanceof Surface)) {
                return;
            }
            CameraLog.log(CameraLog.getMethodName(getLogTag()), "onInputSurfaceChanged: width=[%d], height=[%d]", width, height);
            CameraLog.log(CameraLog.getMethodName(getLogTag()), " +-- child        : "+ from);
            CameraLog.log(CameraLog.getMethodName(getLogTag()), " +-- inputSurface : "+ surface);
            CameraLog.log(CameraLog.getMethodName(getLogTag()), " +-- width        : "+ width);
            CameraLog.log(CameraLog.getMethodName(getLogTag()), " +-- height       : "+ height);

            Log.d("alex", String.format("onInputSurfaceChanged"));

            // Repeats the onStart() announcement but without touching the flags. The width and
            // height passed in are only logged and never used for the configuration.
            CodecState codecState = obtainCodecState();
            if (requestedFormat != null) {
                codecState.setConfigWidth(requestedFormat.width);
                codecState.setConfigHeight(requestedFormat.height);
                codecState.setConfigFrameRate(requestedFormat.frameRate);
            }
            else {
                codecState.setConfigWidth(640);
                codecState.setConfigHeight(480);
                codecState.setConfigFrameRate(30);
            }

            activeFormat = new VideoFormat();
            activeFormat.width = codecState.getConfigWidth();
            activeFormat.height = codecState.getConfigHeight();
            activeFormat.frameRate = codecState.getConfigFrameRate();
            activeFormat.format = VideoFormat.FORMAT_MJPEG;

            emitFrame(inputSurface, 0, codecState);
        }

        @Override
        public void onSurfaceDestroyed(Object from, Object surface) {
            if (!(surface instanceof Surface)) {
                return;
            }
            // Only the currently held surface is cleared, so destroying an older, already replaced
            // surface leaves inputSurface as it is.
            if (surface == inputSurface) {
                CameraLog.log(CameraLog.getMethodName(getLogTag()), "onInputSurfaceDestroyed:");
                CameraLog.log(CameraLog.getMethodName(getLogTag()), " +-- child        : "+ from);
                CameraLog.log(CameraLog.getMethodName(getLogTag()), " +-- inputSurface : "+ surface);

                inputSurface = null;
            }

            Log.d("alex", String.format("onInputSurfaceDestroyed"));
        }
    };
}

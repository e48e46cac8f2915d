/*
 * Holds one static media pipeline and exposes it through static calls. Camera, screen-capture,
 * web, image and USB sources are linked into a video graph, and microphones into an audio graph.
 * Each graph feeds an encoder, and both encoders feed a file muxer and a live output. init must
 * run first, since it builds the SDK context, both graphs, the encoders, the muxer and the live
 * output that most other methods check for or use. Layout is set per target (the root, the video
 * encoder or a display), with x and y as fractions of that target and z order 0 as the base layer.
 * A released node is set to null so the next start or add call rebuilds it, and listener callbacks
 * report which camera became the base layer or left the graph.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.usb.UsbDevice;
import android.os.Build;
import android.util.Log;
import android.util.Pair;
import android.util.Size;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.WindowManager;

import com.dradalia.camerafi.black.R;
import com.dradalia.camerafi.CameraLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

public class VLiveComp {

    /**
     * Last position passed to onTouchFocus, read from the MotionEvent before any focus-mode check,
     * so it is updated even when no focus is applied.
     */
    static float touchX, touchY;

    /**
     * SDK context passed to every node constructor; it is created once in init, and later init or
     * setContext calls only update it with a new Context.
     */
    private static CameraFiSdk nodeContext = null;
    /**
     * Video graph that composes all video sources; init reassigns it from VideoNodeGraph.create on
     * each call. Most methods below return early, or return a default, when it is null.
     */
    private static VideoNodeGraph graph = null;
    private static AudioNodeGraph audioGraph = null;

    /**
     * Video encoder fed by the graph. Its width and height are also the sink size that
     * layoutSource positions overlays against, so startCodec changes that math.
     */
    private static VideoEncoderNode videoCodec = null;
    private static AudioEncoderNode audioCodec = null;
    /**
     * Muxer and live output each take both encoders, so recording to a file and streaming share
     * one encode.
     */
    private static MuxerNode muxer = null;
    private static LiveOutputNode liveOutput = null;

    /**
     * Created by setUsbCallback; openUsbCam, openUsbMic and hasUsbCamDevice dereference it, so
     * they need that call first.
     */
    private static UsbDeviceMonitor usbMonitor = null;
    private static UsbCameraNode usbCamera = null;
    /**
     * openUsbMic links the USB mic to usbSpeaker; startUsbMic separately links it into the audio
     * graph.
     */
    private static UsbMicNode usbMic = null;
    private static SpeakerNode usbSpeaker = null;

    /**
     * Created by initAudio or startBuiltinMic; every audio volume, param, enable and mute setter
     * below acts on this node.
     */
    private static BuiltinMicNode builtinMic = null;
    private static SpeakerNode auxSpeaker = null;
    /**
     * Built by startScreenRecorder but connected and started only by linkScreenRecorder.
     */
    private static ScreenCastNode screenRecorder = null;
    private static SpeakerNode audioOutput = null;

    /**
     * Each image node is built on its first add call and set back to null on release, so the next
     * add builds it again.
     */
    private static ImageNode watermark = null;
    private static ImageNode watermark360 = null;
    private static ImageNode imageOverlay = null;
    /**
     * Used directly as the 360 watermark's height and, scaled by the output aspect, to place its
     * bottom edge.
     */
    private static double watermarkScale = 0.05512422360248445;

    /**
     * Holds either a PrimaryCameraNode or a FallbackCameraNode; both use the name builtin_cam,
     * which isBuiltinCamSelected matches.
     */
    public static BuiltinCameraNode builtinCamera = null;

    /**
     * The preview target: the Aux setters, setWatermarkVisible and onTouchFocus address layout
     * through this display.
     */
    private static DisplayNode mainDisplay = null;

    /**
     * Web page source drawn full frame into the graph; setWebSize builds it once and
     * releaseWebSource clears it.
     */
    private static WebSourceNode webSource = null;
    private static WebSourceNode secondaryWebSource = null;
    /**
     * Separate preview of the web source, in which the root is hidden.
     */
    private static DisplayNode webDisplay = null;
    private static DisplayNode subDisplay = null;

    /**
     * Static, so the listener set through any instance is the one all static notify calls use, and
     * the last call wins.
     */
    private static SourceListener statusListener = null;
    /**
     * These flags only echo the continuous argument of startCodec* (the encoder keeps its last
     * output for an emergency clip) and the argument of stopCodec; setMuxOutputPath resets both to
     * false.
     */
    private static boolean encodeEnabled = false;
    /**
     * Copy of the flag passed to stopCodec, read through isCodecStopped.
     */
    private static boolean codecStopped = false;
    /**
     * Writes the static field through this, so the listener applies to every caller of the static
     * methods.
     */
    public void setStatusListener(SourceListener listener) {
        this.statusListener = listener;
    }

    /**
     * Created on the first init and kept across later init calls until releaseAuxNode unlinks,
     * stops and clears it.
     */
    private static AuxSourceNode auxNode;

    /**
     * Set only through setFocusLocked; the callback, when present, hears when focus is unlocked.
     */
    private static boolean focusLocked;
    private static FocusCallback focusCallback;

    /**
     * Builds or refreshes the whole pipeline. The context is created on the first call and only
     * updated after that, so nodes made earlier stay valid. Steps run in a fixed order: each
     * encoder links from its graph, and the muxer and live output link from both encoders, so each
     * node must exist before the next is linked to it.
     */
    public static void init(Context c) {
        DebugLog.traceStart("VLiveComp " + DebugLog.currentMethodName());

        Log.d("trace_1015", String.format("VLiveComp:init, mNodeCtx:" + nodeContext));

        // Start time for the duration logged at the end of init.
        long t1 = System.currentTimeMillis();

        try {
            // The first call creates the context, sets its debug mask and loads the licence; later
            // calls only swap in the new Context.
            if (nodeContext == null) {
                nodeContext = new CameraFiSdk(c);
                nodeContext.setDebugFilter(15);
                nodeContext.loadLicense("AC7DA6F80635B81E7046516815AA8D0A2B0FA83A82D38CD6BF233459F6B3ABC700E3FACFD95307F6AFE41AAB3C212462CDFB7D8A16A87512B800DF9A9C90CC344E4C8B6642A5D6980BA26B302A2A88A0810DF9CB36B246A3AAB424904E4530458AE903CD9152A48C8BCA7C1685A066B6FE0257CD65B159033A4F375E3BA2E4717E2A6282B0DF4E7C45A7649D719274E6F574DAC7846BA2B7FACBBEE4EE281EF51354093433AA4052E199243F132FFB0A3DB7104775361C6F7F2F21EDD7C22A41A157D479C9F51A21DEB5644560EE66B693D96ACF98F6534BDE35AD920441FE62167646DBF74BE23C2B66DEEE1B25F4266FF940616A22D7AAA1CD4F0737BAE2C6A77DD4A2AEF7582AD27D7316134A2FFEF4C2661E7AA2E8AED4D1BF3A176952F5826E1E5FA8CC0B6DAB83FA6B81159DAB9583E7645920A638E2D8B3E1D589846A340231A45F882E2185F7053DF782791F191099123B7CCADBA000CD02B13EDA5776B3821686514A84C86775C99F9CA4CEF915EFE0A6F437ACA21CD1A1BF7FED7B0EA741FA7275359D5810EA9E22969A9989AB8050C2F30F250F1B4221D123A3BBCFD45969C45B176DE1B948DE3AABCE736BBEA4C37D74C042337D8E977D84F4EE628329FD296CEC23D6D7518178E83D8BA1DECC99090F715C2A76063A8503D493489E8E235B3B9FC95D610774B0B709768EAA69D9BE7257BFFB48A4CA2332BFC8237AFDF83C924365706412DE44D4419E8D5F3AC56ABBFB50971F6EC5DE9D8EDF0053754A74374C83792B4B3F8582E6DAFB50723FC1FF098D17FBB4560DF96EBA10E22F6F6D0B0C8D7E495DA49B5C869EDB8C08238948DF6CFB401547D78B1BE9F61ADF08F7A7A2D774F1A6BD07110A6F36CBF5C433BF6A54F713A8183C62B733");
            } else {
                nodeContext.updateContext(c);
            }
            // A context whose licence failed to load stays unlicensed, so later calls build nothing.
            if (!nodeContext.isLicensed()) throw new IllegalStateException("CameraFi SDK is not licensed");

            /**
             * GPU Nodegraph Settings
             */
            graph = VideoNodeGraph.create(nodeContext);
            // The root fills its own frame (width and height 1.0) at output index 0 and is
            // flipped; later layouts are given relative to ROOT_NODE or to a sink.
            graph.setOutputIndex(VideoNodeGraph.ROOT_NODE, 0);
            graph.setWidth(0, 1.0, VideoNodeGraph.ROOT_NODE);
            graph.setHeight(0, 1.0, VideoNodeGraph.ROOT_NODE);
            graph.setHorizontalMode(VideoNodeGraph.HorizontalMode.LINEAR);
            graph.setVerticalMode(VideoNodeGraph.VerticalMode.LINEAR);
            graph.setFlip(VideoNodeGraph.ROOT_NODE, true, VideoNodeGraph.ROOT_NODE);

            /**
             * Aux node: takes the preview's touches while active (GestureTouchListener);
             * releaseAuxNode drops it.
             */
            if (auxNode == null) {
                // Created only when absent, so a repeated init keeps the same aux node and
                // whatever is linked to it.
                auxNode = new AuxSourceNode(nodeContext, "aux_source");
            }

            /**
             * Audio Nodegraph
             */
            audioGraph = AudioNodeGraph.create(nodeContext);
            initAudio(c);

            /**
             * Video Encoder
             */
            Object vNode = audioGraph.getNodeAt(0);
            // The node at audio index 0 is read only for this debug line.
            DebugLog.debug("VLiveComp " + DebugLog.currentMethodName(), "vNode:" + vNode, new Object[0]);
            // Created and linked only once; a later init that reassigns graph leaves this encoder
            // linked to the graph instance it was first given.
            if (videoCodec == null) {
                videoCodec = new VideoEncoderNode(nodeContext, "video_codec");
                videoCodec.setWidth(ScreenDimensions.WIDE_WIDTH);
                videoCodec.setHeight(ScreenDimensions.WIDE_HEIGHT);
                videoCodec.setObserver(StreamManager.getInstance());
                // The encoder takes the composed frame from the video graph. Its size is the
                // ScreenDimensions output size until startCodec or startCodecWithConfig sets another.
                MediaNode.link(graph, videoCodec);
            }

            /**
             * Audio Encoder
             */
            if (audioCodec == null) {
                // The audio encoder takes the mixed output of the audio graph and reports to the
                // same StreamManager observer as the video side.
                audioCodec = new AudioEncoderNode(nodeContext, "audio_codec");
                audioCodec.setObserver(StreamManager.getInstance());
                MediaNode.link(audioGraph, audioCodec);
            }

            /**
             * Muxer
             */
            if (muxer == null) {
                // One muxer receives both encoded streams; setMuxOutputPath gives it a file and
                // starts it.
                muxer = new MuxerNode(nodeContext, "mux");
                muxer.setObserver(StreamManager.getInstance());
                MediaNode.link(videoCodec, muxer);
                MediaNode.link(audioCodec, muxer);
            }

            /**
             * Live Output
             */
            if (liveOutput == null) {
                // Its URL is set from AppFlags each time startLiveOutput runs.
                liveOutput = new LiveOutputNode(nodeContext, "vlive", 1, "");
                liveOutput.setObserver(StreamManager.getInstance());
                MediaNode.link(videoCodec, liveOutput);
                MediaNode.link(audioCodec, liveOutput);
            }
        } catch (Exception e) {
            // An exception stops the remaining steps: nodes built before it stay in place and
            // later ones stay null, which the null checks elsewhere then skip.
            e.printStackTrace();
            Log.d("bmw", "VLiveComp.init: " + Log.getStackTraceString(e));
            CameraLog.log(CameraLog.getMethodName(), Log.getStackTraceString(e));
            CameraLog.log(CameraLog.getMethodName(), "**** ERROR: " + e.getMessage());
        }

        DebugLog.traceEnd("VLiveComp " + DebugLog.currentMethodName());

        // Logs the elapsed milliseconds since t1 along with the context reference.
        Log.d("trace_1015", String.format("VLiveComp:init time:%d, mNodeCtx:" + nodeContext, System.currentTimeMillis() - t1));
    }

    /**
     * Needs startScreenRecorder to have created the node; otherwise nothing happens. Z order 0 is
     * the layer setNodeLayer treats as the base. The capture format is fixed at 1280x720 at 30,
     * independent of the ScreenDimensions output size.
     */
    public static void linkScreenRecorder() {
        if(screenRecorder != null) {
            if (graph != null) {
                try {
                    MediaNode.link(screenRecorder, graph);
                    screenRecorder.setFormat(1280, 720, 30, VideoFormat.FORMAT_MJPEG);
                    screenRecorder.start();
                    graph.setZOrder(screenRecorder, 0);
                } catch (Exception e) {
                    Log.d("bmw", "linkScreenRecorder e: " + e);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stops before unlinking, and keeps the node so linkScreenRecorder can connect and start it
     * again; clearScreenRecorder drops it.
     */
    public static void unlinkScreenRecorder() {
        if(screenRecorder != null) {
            try {
                screenRecorder.stop();
                MediaNode.unlink(screenRecorder, graph);
            } catch (Exception e) {
                Log.d("bmw", "unlinkScreenRecorder e: " + e);
                e.printStackTrace();
            }
        }
    }

    /**
     * The first call with a graph builds the watermark at (0.75, -0.75) of the root, with size
     * 0.2, and z order 100 so it sits above the base layer 0. Later calls only restart the
     * existing node and keep its current position. With no graph and no node, nothing happens.
     */
    public static void addWatermark(Context context) {
        if (watermark == null && graph != null) {
            Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.watermark);
            watermark = new ImageNode(nodeContext, "camerafi_watermark", bm);
            graph.setX(watermark, WATERMARK_VIEW_X, VideoNodeGraph.ROOT_NODE);
            graph.setY(watermark, WATERMARK_VIEW_Y, VideoNodeGraph.ROOT_NODE);
            graph.setWidth(watermark, WATERMARK_SIZE, VideoNodeGraph.ROOT_NODE);
            graph.setHeight(watermark, WATERMARK_SIZE, VideoNodeGraph.ROOT_NODE);
            // Flipped like the root set up in init.
            graph.setFlip(watermark, true, VideoNodeGraph.ROOT_NODE);
            graph.setZOrder(watermark, 100);
            MediaNode.link(watermark, graph);
            watermark.start();
        } else if (watermark != null) {
            watermark.start();
        }
    }

    public static void checkWatermark() {
        if(watermark != null) {
            VideoNodeGraph currentGraph = graph;
        }
    }

    /**
     * Root-relative position; setWatermarkLayout later overwrites it with its preset values.
     */
    public static void setWatermarkOffset(double x, double y) {
        if(watermark != null && graph != null) {
            graph.setX(watermark, x, VideoNodeGraph.ROOT_NODE);
            graph.setY(watermark, y, VideoNodeGraph.ROOT_NODE);
        }
    }

    /**
     * Clears the node's graph entry but keeps it linked and running; releaseWatermark is what
     * unlinks it.
     */
    public static void hideWatermark() {
        if(watermark != null && graph != null) {
            graph.clear(watermark);
        }
    }

    /**
     * Stops, unlinks and nulls the node, so the next addWatermark decodes the drawable and builds
     * it again.
     */
    public static void releaseWatermark() {
        if(watermark != null) {
            watermark.stop();
            MediaNode.unlink(watermark, graph);
            watermark = null;
        }
    }

    /**
     * Changes visibility only in the preview display, not in the root or the encoder target.
     */
    public static void setWatermarkVisible(boolean visible) {
        if(watermark != null && graph != null) {
            graph.setVisible(watermark, visible, mainDisplay);
        }
    }

    /**
     * Shows an image from a file as an overlay. It does nothing when the file is missing or there
     * is no graph. Errors from decoding, from the graph or from layoutSource reach the caller,
     * because this method throws.
     */
    public static void setImageOverlay(String imagePath, float scaleFactor, int targetResolution) throws Exception {
        File imageFile = new File(imagePath);

        if (imageFile.exists() && graph != null) {
            // Decoded with a power-of-two subsample so that large images come close to 1280x720;
            // see decodeScaled.
            Bitmap bm = decodeScaled(imageFile.getAbsolutePath());

            // First use: the node name is the bitmap's toString, the overlay uses 24-bit depth,
            // and its start position (0.8, -0.8) is replaced by layoutSource below.
            if (imageOverlay == null) {
                imageOverlay = new ImageNode(nodeContext, bm.toString(), bm);
                imageOverlay.setBitDepth(24);
                graph.setX(imageOverlay, 0.8, VideoNodeGraph.ROOT_NODE);
                graph.setY(imageOverlay, -0.8, VideoNodeGraph.ROOT_NODE);
                // targetResolution 1 scales by 0.0625 and 0 by 0.125; for example, scaleFactor 2
                // with resolution 0 gives 0.25 of the root on each side. Any other value leaves
                // the size unchanged.
                if (targetResolution == 1) {
                    graph.setWidth(imageOverlay, scaleFactor * 0.0625, VideoNodeGraph.ROOT_NODE);
                    graph.setHeight(imageOverlay, scaleFactor * 0.0625, VideoNodeGraph.ROOT_NODE);
                } else if (targetResolution == 0) {
                    graph.setWidth(imageOverlay, scaleFactor * 0.125, VideoNodeGraph.ROOT_NODE);
                    graph.setHeight(imageOverlay, scaleFactor * 0.125, VideoNodeGraph.ROOT_NODE);
                }
                graph.setFlip(imageOverlay, true, VideoNodeGraph.ROOT_NODE);
                graph.setZOrder(imageOverlay, 100);
                MediaNode.link(imageOverlay, graph);
                imageOverlay.start();
            } else {
                // Reuse path: the node is stopped before its bitmap changes, then its format is
                // set to the new bitmap's pixel size before restarting.
                imageOverlay.stop();
                imageOverlay.setBitmap(bm);

                if (targetResolution == 1) {
                    graph.setWidth(imageOverlay, scaleFactor * 0.0625, VideoNodeGraph.ROOT_NODE);
                    graph.setHeight(imageOverlay, scaleFactor * 0.0625, VideoNodeGraph.ROOT_NODE);
                } else if (targetResolution == 0) {
                    graph.setWidth(imageOverlay, scaleFactor * 0.125, VideoNodeGraph.ROOT_NODE);
                    graph.setHeight(imageOverlay, scaleFactor * 0.125, VideoNodeGraph.ROOT_NODE);
                }
                imageOverlay.setFormat(bm.getWidth(), bm.getHeight(), 30, VideoFormat.FORMAT_MJPEG);
                imageOverlay.start();
            }

            // Moves the overlay to the bottom-right of whatever node is at index 0, with 5%
            // margins, measured in the encoder target at the encoder's current size.
            layoutSource(graph, imageOverlay, 0.05f, 0.05f, graph.getNodeAt(0), videoCodec, videoCodec.getWidth(), videoCodec.getHeight());
        }
    }

    /**
     * Stops, unlinks and nulls the overlay, so the next setImageOverlay builds a fresh node.
     */
    public static void releaseImageOverlay() {
        if(imageOverlay != null) {
            imageOverlay.stop();
            MediaNode.unlink(imageOverlay, graph);
            imageOverlay = null;
        }
    }

    public static ImageNode getImageOverlay() {
        return imageOverlay;
    }

    /**
     * Returns the standard watermark when one exists and falls back to the 360 one, which is null
     * if neither was added.
     */
    public static ImageNode getWatermark() {
        if(watermark != null) {
            return watermark;
        }
        return watermark360;
    }

    /**
     * Builds the 360 watermark centred horizontally, 0.3 wide, with height watermarkScale and its
     * y derived from the output aspect; later calls only restart it.
     */
    public static void addWatermark360(Context context) {
        if (watermark360 == null && graph != null) {
            Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.camerafi_live_360_watermark);
            // For a 1920x1080 output: 1920 * 0.0551242 / 1080 is about 0.0980, so y is about
            // -0.902 of the root.
            double y = ScreenDimensions.WIDE_WIDTH * watermarkScale / ScreenDimensions.WIDE_HEIGHT;

            watermark360 = new ImageNode(nodeContext, "camerafi_360_watermark", bm);
            graph.setX(watermark360, 0.0, VideoNodeGraph.ROOT_NODE);
            graph.setY(watermark360, y + -1.0, VideoNodeGraph.ROOT_NODE);
            graph.setWidth(watermark360, 0.3, VideoNodeGraph.ROOT_NODE);
            graph.setHeight(watermark360, watermarkScale, VideoNodeGraph.ROOT_NODE);
            // Uses mirror where the standard watermark uses flip.
            graph.setMirror(watermark360, true, VideoNodeGraph.ROOT_NODE);
            graph.setZOrder(watermark360, 100);
            MediaNode.link(watermark360, graph);
            watermark360.start();
        } else {
            watermark360.start();
        }
    }

    /**
     * Call after the ScreenDimensions output size changes; only y depends on it.
     */
    public static void updateWatermark360() {
        // Recomputes only y with the same formula as addWatermark360.
        if(watermark360 != null && graph != null) {
            double y = ScreenDimensions.WIDE_WIDTH * watermarkScale / ScreenDimensions.WIDE_HEIGHT;
            graph.setY(watermark360, y + -1.0, VideoNodeGraph.ROOT_NODE);
        }
    }

    /**
     * Stops, unlinks and nulls the node, so addWatermark360 builds it again.
     */
    public static void releaseWatermark360() {
        if(watermark360 != null) {
            watermark360.stop();
            MediaNode.unlink(watermark360, graph);
            watermark360 = null;
        }
    }

    /**
     * Only creates the capture node and sets its observer; linkScreenRecorder links it to the
     * graph, sets the format and starts it. Creation errors are logged and leave the field null.
     */
    public static void startScreenRecorder() {
        try {
            if (screenRecorder == null) {
                screenRecorder = new ScreenCastNode(nodeContext, "screen_cast");
                screenRecorder.setObserver(StreamManager.getInstance());
            }
        } catch (Exception e) {
            Log.d("bmw", "service onCreate e: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Drops the reference without stopping or unlinking; the next startScreenRecorder creates a
     * new node.
     */
    public static void clearScreenRecorder() {
        screenRecorder = null;
    }

    public static ScreenCastNode getScreenRecorder() {
        return screenRecorder;
    }

    /**
     * Creates the camera node if absent, then links it, fixes the format at 1920x1080 at 30 and
     * starts it. The graph is not checked, so init must have run.
     */
    public static void startBuiltinCamera() {
        if(builtinCamera == null) {
            builtinCamera = new PrimaryCameraNode(nodeContext, "builtin_cam");
            // When the primary node reports needsFallback, it is replaced by a fallback node with
            // the same name, so name-based checks still match.
            if(builtinCamera.needsFallback()) {
                builtinCamera = new FallbackCameraNode(nodeContext, "builtin_cam");
            }
        }
        MediaNode.link(builtinCamera, graph);
        builtinCamera.setFormat(1920, 1080, 30, VideoFormat.FORMAT_MJPEG);
        builtinCamera.start();
    }

    /**
     * Creates the mic if needed, starts it and links it into the audio graph; initAudio only
     * creates and configures it, without linking.
     */
    public static void startBuiltinMic() {
        if(builtinMic == null) {
            builtinMic = new BuiltinMicNode(nodeContext, "builtin_mic");
        }
        builtinMic.start();
        MediaNode.link(builtinMic, audioGraph);
    }

    /**
     * Stops capture but leaves the node linked; startBuiltinCamera links and starts it again.
     */
    public static void pauseBuiltinCamera() {
        if(builtinCamera != null) {
            builtinCamera.stop();
        }
    }

    /**
     * AudioGraph
     */
    public static void setAudioVolume(float volume, Object target) {
        if (audioGraph != null) {
            audioGraph.setVolume(builtinMic, volume, target);
        }
    }

    public static float getAudioVolume() {
        if (audioGraph != null) {
            // Reads builtinMic's volume with index -1 and no target; gives 0 when there is no
            // audio graph.
            return audioGraph.getVolume(builtinMic, -1, null);
        }
        return 0.0f;
    }

    public static void setAudioParamInt(int value, Object target) {
        if (audioGraph != null) {
            audioGraph.setParam(builtinMic, value, target);
        }
    }

    public static void setAudioEnabled(boolean enabled, Object target) {
        if (audioGraph != null) {
            audioGraph.setEnabled(builtinMic, enabled, target);
        }
    }

    public static void setAudioMuted(boolean muted, Object target) {
        if (audioGraph != null) {
            audioGraph.setMuted(builtinMic, muted, target);
        }
    }

    /**
     * Applies the saved volume from AppFlags to builtinMic and enables it at the default audio
     * target. The mic is not linked or started here.
     */
    private static void initAudio(Context c) {

        DebugLog.traceStart(DebugLog.currentMethodName());

        AppFlags preferences = new AppFlags(c);
        float v = preferences.getVolume();
        DebugLog.debug(DebugLog.currentMethodName(), "v:%f", new Object[]{v});

        if (builtinMic == null) {
            builtinMic = new BuiltinMicNode(nodeContext, "builtin_mic");
        }
        audioGraph.setVolume(builtinMic, v, AudioNodeGraph.DEFAULT_TARGET);
        audioGraph.setEnabled(builtinMic, true, AudioNodeGraph.DEFAULT_TARGET);

        DebugLog.traceEnd(DebugLog.currentMethodName());

    }

    /**
     * Stops and unlinks but keeps the node, so startBuiltinMic can start and link it again.
     */
    public static void releaseAudioBuiltinMic() {
        if(builtinMic != null) {
            builtinMic.stop();
            MediaNode.unlink(builtinMic, audioGraph);
        }
    }

    /**
     * Feeds the composed graph output to a display; with no graph, the display is left unlinked.
     */
    public static void attachDisplay(DisplayNode display) {
        if(display != null && graph != null) {
            MediaNode.link(graph, display);
        }
    }

    public static void detachDisplay(DisplayNode display) {
        if(display != null && graph != null) {
            MediaNode.unlink(graph, display);
        }
    }

    /**
     * Casts to MediaNode, so passing any other type throws ClassCastException.
     */
    public static void attachNode(Object node) {
        if(node != null && graph != null) {
            MediaNode.link((MediaNode) node, graph);
        }
    }

    /**
     * After unlinking, tells the listener which camera type left the graph; other node types
     * trigger no callback.
     */
    public static void detachNode(Object node) {
        if(node != null && graph != null) {
            MediaNode.unlink((MediaNode) node, graph);
            if(node instanceof BuiltinCameraNode) {
                notifyBuiltinCameraRemoved();
            } else if (node instanceof UsbCameraNode) {
                notifyUsbCameraRemoved();
            }
        }
    }

    /**
     * Unlinks before stopping, then clears the field so the next init creates a new aux node.
     */
    public static void releaseAuxNode() {
        if(auxNode != null && graph != null) {
            MediaNode.unlink(auxNode, graph);
            auxNode.stop();
            auxNode = null;
        }
    }

    /**
     * True when the node at index 0 is named builtin_cam, which matches both the primary and the
     * fallback camera.
     */
    public static boolean isBuiltinCamSelected() {
        return graph != null && graph.getNodeAt(0) != null && ((MediaNode) graph.getNodeAt(0)).getName() != null
                && ((MediaNode) graph.getNodeAt(0)).getName().equals("builtin_cam");
    }

    /**
     * Same test by the name usb_cam, and additionally requires a USB camera to be open.
     */
    public static boolean isUsbCamSelected() {
        return graph != null && usbCamera != null && graph.getNodeAt(0) != null && ((MediaNode) graph.getNodeAt(0)).getName() != null
                && ((MediaNode) graph.getNodeAt(0)).getName().equals("usb_cam");
    }

    /**
     * Places a node through the graph. When the slot is the Integer 0, the listener hears which
     * camera became the base; any other node there reports both cameras as removed.
     */
    public static void connectNodes(Object from, Object to) {
        if(graph != null) {
            graph.placeNode(from, to);

            // listener
            if(from instanceof Integer && ((Integer) from).intValue() == 0) {
                if (to instanceof BuiltinCameraNode) {
                    notifyBuiltinCameraBase();
                } else if (to instanceof UsbCameraNode) {
                    notifyUsbCameraBase();
                } else {
                    notifyBuiltinCameraRemoved();
                    notifyUsbCameraRemoved();
                }
            }
        }
    }

    /**
     * Runs layoutSource with the given node as the source and the index-0 node as the base,
     * against the encoder's size; errors are only printed.
     */
    public static void layoutBaseNode(Object node) {
        if(graph != null) {
            try {
                layoutSource(graph, node, 0.05f, 0.05f, getNodeAt(0), videoCodec, videoCodec.getWidth(), videoCodec.getHeight());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Visibility at an explicit target, which may be ROOT_NODE, the encoder or a display node.
     */
    public static void setNodeVisible(Object node, boolean enabled, Object target) {
        if(graph != null) {
            graph.setVisible(node, enabled, target);
        }
    }

    /**
     * The Main variants target the video encoder (the encoded frame), the Aux variants the preview
     * display, and the unsuffixed ones the root.
     */
    public static void setNodeVisibleMain(Object node, boolean enabled) {
        if(graph != null) {
            graph.setVisible(node, enabled, videoCodec);
        }
    }

    public static void setNodeVisibleAux(Object node, boolean enabled) {
        if(graph != null) {
            graph.setVisible(node, enabled, mainDisplay);
        }
    }

    public static void setNodeLabel(Object node, String label) {
        if(graph != null) {
            graph.setLabel(node, label);
        }
    }

    /**
     * Clears the node's entry in the graph without unlinking it, the same call hideWatermark uses.
     */
    public static void clearNode(Object node) {
        if(graph != null) {
            graph.clear(node);
        }
    }

    public static void setNodeMirrorMain(Object node, boolean enabled) {
        if(graph != null) {
            graph.setMirror(node, enabled, videoCodec);
        }
    }

    public static void setNodeFlipMain(Object node, boolean enabled) {
        if(graph != null) {
            graph.setFlip(node, enabled, videoCodec);
        }
    }

    public static void setNodeMirrorAux(Object node, boolean enabled) {
        if(graph != null) {
            graph.setMirror(node, enabled, mainDisplay);
        }
    }

    public static void setNodeFlipAux(Object node, boolean enabled) {
        if(graph != null) {
            graph.setFlip(node, enabled, mainDisplay);
        }
    }

    public static void setNodeMirror(Object node, boolean enabled) {
        if(graph != null) {
            graph.setMirror(node, enabled, VideoNodeGraph.ROOT_NODE);
        }
    }

    public static void setNodeFlip(Object node, boolean enabled) {
        if(graph != null) {
            graph.setFlip(node, enabled, VideoNodeGraph.ROOT_NODE);
        }
    }

    /**
     * Position is a fraction of the target, as in the watermark at (0.75, -0.75) of the root; with
     * no graph, the call does nothing.
     */
    public static void setNodeX(Object node, double x, Object target) {
        if(graph != null) {
            graph.setX(node, x, target);
        }
    }

    public static void setNodeY(Object node, double y, Object target) {
        if(graph != null) {
            graph.setY(node, y, target);
        }
    }

    public static void setNodeWidth(Object node, double w, Object target) {
        if(graph != null) {
            graph.setWidth(node, w, target);
        }
    }

    public static void setNodeHeight(Object node, double h, Object target) {
        if(graph != null) {
            graph.setHeight(node, h, target);
        }
    }

    public static void setNodeRotation(Object node, double rotation, Object target) {
        if(graph != null) {
            graph.setRotation(node, rotation, target);
        }
    }

    public static void setNodeScaleX(Object node, double scale, Object target) {
        if(graph != null) {
            graph.setScaleX(node, scale, target);
        }
    }

    public static void setNodeScaleY(Object node, double scale, Object target) {
        if(graph != null) {
            graph.setScaleY(node, scale, target);
        }
    }

    public static void setNodeAlpha(Object node, double alpha, Object target) {
        if(graph != null) {
            graph.setAlpha(node, alpha, target);
        }
    }

    public static void setNodeCrop(Object node, double crop, Object target) {
        if(graph != null) {
            graph.setCrop(node, crop, target);
        }
    }

    /**
     * Sets the z order. Only layer 0 for a camera node tells the listener which camera is now the
     * base; other nodes or layers trigger no callback.
     */
    public static void setNodeLayer(Object node, int layer) {
        if(graph != null) {
            graph.setZOrder(node, layer);
            if(layer == 0) {
                if (node instanceof BuiltinCameraNode) {
                    notifyBuiltinCameraBase();
                } else if (node instanceof UsbCameraNode) {
                    notifyUsbCameraBase();
                }
            }
        }
    }

    public static void setNodeLocked(Object node, boolean locked, Object target) {
        if(graph != null) {
            graph.setLocked(node, locked, target);
        }
    }

    public static void setNodeHidden(Object node, boolean hidden, Object target) {
        if(graph != null) {
            graph.setHidden(node, hidden, target);
        }
    }

    public static void setNodeSelected(Object node, boolean selected, Object target) {
        if(graph != null) {
            graph.setSelected(node, selected, target);
        }
    }

    /**
     * Passes a queue of BoundsBox values to the graph for the node at the given target.
     */
    public static void setNodeQueue(Object node, Queue<BoundsBox> boxes, Object target) {
        if(graph != null) {
            graph.setQueue(node, boxes, target);
        }
    }

    /**
     * With no graph, the listener is dropped rather than kept for a later init.
     */
    public static void addPipelineListener(FrameEventListener listener) {
        if(graph != null) {
            graph.addListener(listener);
        }
    }

    /**
     * The getters below give null, -1, 0 or false when there is no graph, so a missing graph looks
     * the same as an absent or centred node.
     */
    public static Pair getNodePair(int i) {
        if(graph != null) {
            return graph.getPair(i);
        }
        return null;
    }

    /**
     * -1 with no graph; otherwise the graph's index for the node. hasBuiltinCam and hasUsbCam test
     * this against -1.
     */
    public static int getNodeIndex(Object node) {
        if(graph != null) {
            return graph.indexOf(node);
        }
        return -1;
    }

    public static EncoderSettings getNodeInfo(Object node, Object target) {
        if(graph != null) {
            return graph.getInfo(node, target);
        }
        return null;
    }

    public static Object getNodeAt(int i) {
        if(graph != null) {
            return graph.getNodeAt(i);
        }
        return null;
    }

    public static double getNodeX(Object node, int index, Object target) {
        if(graph != null) {
            return graph.getX(node, index, target);
        }
        return 0.0;
    }

    public static double getNodeY(Object node, int index, Object target) {
        if(graph != null) {
            return graph.getY(node, index, target);
        }
        return 0.0;
    }

    public static double getNodeWidth(Object node, int index, Object target) {
        if(graph != null) {
            return graph.getWidth(node, index, target);
        }
        return 0;
    }

    public static double getNodeHeight(Object node, int index, Object target) {
        if(graph != null) {
            return graph.getHeight(node, index, target);
        }
        return 0;
    }

    public static double getNodeRotation(Object node, int index, Object target) {
        if(graph != null) {
            return graph.getRotation(node, index, target);
        }
        return 0.0;
    }

    /**
     * Needs the graph from init; with a null graph this call throws NullPointerException.
     */
    public static boolean isNodeSelected(Object node, int index, Object target) {
        return graph.isSelected(node, index, target);
    }

    /**
     * Same precondition as isNodeSelected.
     */
    public static boolean isNodeVisible(Object node, int index, Object target) {
        return graph.isVisible(node, index, target);
    }

    public static boolean isNodeReady(Object node, int index, Object target) {
        if(graph != null) {
            return graph.isReady(node, index, target);
        }
        return false;
    }

    /**
     * Builds the web source once: full-frame at the root (position 0, size 1.0), z order 100,
     * captured at wpx by hpx pixels at 30, visible and started. It then places its view in a
     * window of w by h. Later calls do nothing until releaseWebSource clears the node.
     */
    public static void setWebSize(WindowManager wm, int wpx, int hpx, int w, int h) {
        if (webSource == null && graph != null) {
            webSource = new WebSourceNode(nodeContext, "web_source");
            webSource.setInteractive(false);
            graph.setX(webSource, 0.0, VideoNodeGraph.ROOT_NODE);
            graph.setY(webSource, 0.0, VideoNodeGraph.ROOT_NODE);
            graph.setWidth(webSource, 1.0, VideoNodeGraph.ROOT_NODE);
            graph.setHeight(webSource, 1.0, VideoNodeGraph.ROOT_NODE);
            webSource.setFormat(wpx, hpx, 30, VideoFormat.FORMAT_MJPEG);
            graph.setZOrder(webSource, 100);
            MediaNode.link(webSource, graph);
            setNodeVisible(webSource, true, VideoNodeGraph.ROOT_NODE);
            webSource.start();

            attachWebView(webSource, wm, w, h);
        }
    }

    /**
     * Creates one display for the web view, hides the root in it and sets the display as output
     * index 0; later calls do nothing until releaseWebDisplay.
     */
    public static void createWebDisplay(TextureView texture) {

        if (webDisplay == null && graph != null) {
            webDisplay = new DisplayNode(nodeContext, "web_source_display", texture);
            MediaNode.link(graph, webDisplay);
            setNodeVisible(VideoNodeGraph.ROOT_NODE, false, webDisplay);
            graph.setOutputIndex(webDisplay, 0);
        }

    }

    /**
     * Changes a node's visibility only in the web display, and only once that display exists.
     */
    public static void setWebDisplayEnabled(Object node, boolean enabled) {

        if (webDisplay != null) {
            setNodeVisible(node, enabled, webDisplay);
        }

    }

    /**
     * Unlinks and clears the web display so createWebDisplay can build it again.
     */
    public static void releaseWebDisplay() {

        if (webDisplay != null) {
            MediaNode.unlink(graph, webDisplay);
            webDisplay = null;
        }

    }

    /**
     * Adds the view straight to the WindowManager as a translucent phone-type window that takes no
     * focus and no touches. A failed addView is only logged.
     */
    private static void attachWebView(WebSourceNode webSource, WindowManager wm, int w, int h) {
        if(webSource != null) {
            final WindowManager.LayoutParams params = new WindowManager.LayoutParams(w, h, WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);

            try {
                wm.addView(webSource.getView(), params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Orders w and h by orientation before resizing the window: the landscape branch swaps when w
     * exceeds h, the portrait branch when h exceeds w. For example, landscape with 1920 and 1080
     * becomes w=1080, h=1920.
     */
    private static void resizeWebView(WebSourceNode webSource, WindowManager wm, boolean isLandscape, int w, int h) {
        if(webSource != null && webSource.getView() != null) {
            if(isLandscape) {
                if(w > h) {
                    // Swap without a temporary: w becomes the sum, h the old w, then w the old h;
                    // int wraparound cancels out, so it still works if the sum overflows.
                    w += h;
                    h = w - h;
                    w = w - h;
                }
            } else {
                if(h > w) {
                    w += h;
                    h = w - h;
                    w = w - h;
                }
            }
            final WindowManager.LayoutParams params = (WindowManager.LayoutParams) webSource.getView().getLayoutParams();
            params.width = w;
            params.height = h;
            wm.updateViewLayout(webSource.getView(), params);
        }
    }

    private static void detachWebView(WebSourceNode webSource, WindowManager wm) {
        if(webSource != null) {
            try {
                wm.removeView(webSource.getView());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the URL in the web source; this is ignored until setWebSize has built it.
     */
    public static void setWebUrl(String url) {
        if(webSource != null) {
            webSource.loadUrl(url);
        }
    }

    /**
     * Acts only while the web source runs and an encoder exists. The window is resized from
     * DisplayUtils.windowLong and windowShort, while the capture format uses w and h after the
     * same orientation swap as resizeWebView. The node is then stopped and started so it picks up
     * the new format.
     */
    public static void onWebSizeChanged(WindowManager wm, boolean isLandscape, int w, int h) {

        if(webSource != null && webSource.isRunning() && videoCodec != null) {
            resizeWebView(webSource, wm, isLandscape, DisplayUtils.windowLong, DisplayUtils.windowShort);

            if(isLandscape) {
                if(w > h) {
                    w += h;
                    h = w - h;
                    w = w - h;
                }
            } else {
                if(h > w) {
                    w += h;
                    h = w - h;
                    w = w - h;
                }
            }
            // The format is set before the stop and start, so the restart runs at the new size; an
            // exception from start is only printed.
            webSource.setFormat(w, h, 30, VideoFormat.FORMAT_MJPEG);
            webSource.stop();
            try {
                webSource.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes the window view first, then hides, stops and unlinks the node, and nulls it so
     * setWebSize can build it again.
     */
    public static void releaseWebSource(WindowManager wm) {

        if (webSource != null && graph != null) {

            detachWebView(webSource, wm);
            setNodeVisible(webSource, false, VideoNodeGraph.ROOT_NODE);
            webSource.stop();
            MediaNode.unlink(webSource, graph);
            webSource = null;

        }
    }

    /**
     * Takes an Android View visibility value such as View.GONE and applies it to the web view
     * only.
     */
    public static void setWebVisibility(int visibility) {
        if(webSource != null) {
            webSource.getView().setVisibility(visibility);
        }
    }

    /**
     * && binds tighter than ||, so this is true when the live output is running or the muxer is
     * running.
     */
    public static boolean isLiveOutputRunning() {
        return liveOutput != null && liveOutput.isRunning() || muxer != null && muxer.isRunning();
    }

    /**
     * The notify helpers do nothing when no listener is set.
     */
    private static void notifyBuiltinCameraBase() {
        if(statusListener != null)
            statusListener.onBuiltinCameraBase();
    }

    private static void notifyUsbCameraBase() {
        if(statusListener != null)
            statusListener.onUsbCameraBase();
    }

    private static void notifyBuiltinCameraRemoved() {
        if(statusListener != null)
            statusListener.onBuiltinCameraRemoved();
    }

    private static void notifyUsbCameraRemoved() {
        if(statusListener != null)
            statusListener.onUsbCameraRemoved();
    }

    /**
     * Mirrors the continuous flag last passed to startCodec or startCodecWithConfig.
     */
    public static boolean isEncodeEnabled() { return encodeEnabled; }

    /**
     * Unlocking switches the built-in camera to focus mode 1 and calls the callback; it does
     * nothing without a camera. Locking is recorded only when the camera is already in focus mode
     * 1, so it is ignored in mode 2 or with no camera.
     */
    public static void setFocusLocked(boolean locked) {
        Log.d("bmw", "setFocusLocked " + locked);
        if(!locked) {
            if(builtinCamera != null) {
                builtinCamera.setFocusMode(1);
                focusLocked = locked;

                if (focusCallback != null) {
                    focusCallback.onFocusUnlocked();
                }
            }
        } else {
            if (builtinCamera != null && builtinCamera.getFocusMode() == 1) {
                focusLocked = locked;
            }
        }
    }

    public static boolean isFocusLocked() {
        return focusLocked;
    }

    /**
     * Focuses at the touch only in focus mode 2, which setBuiltinCamMode(1) selects. The focus
     * point uses the camera's layout info in the preview display. In any other mode the mode is
     * logged, and with no camera the NullPointerException from getFocusMode is caught and printed.
     */
    public static void onTouchFocus(MotionEvent event, int width, int height) {
        CameraLog.log(CameraLog.getMethodName(), "touch s-->");

        touchX = event.getX();
        touchY = event.getY();

        if(graph != null && builtinCamera != null && builtinCamera.getFocusMode() == 2) {
            // Resets any earlier focus point before focusing at the new one.
            builtinCamera.resetFocus();

            EncoderSettings settings = graph.getInfo(builtinCamera, mainDisplay);
            builtinCamera.focusAt(event.getX(), event.getY(), width, height, settings);
        } else {
            try {
                CameraLog.log(CameraLog.getMethodName(), "error: other mode(%d)", builtinCamera.getFocusMode());
            } catch (Exception e) { e.printStackTrace(); }
        }

        CameraLog.log(CameraLog.getMethodName(), "touch e<--");
    }

    public static boolean isBuiltinCamRunning() {
        if(builtinCamera != null) {
            return builtinCamera.isRunning();
        }
        return false;
    }

    public static boolean isUsbCamRunning() {
        if(usbCamera != null) {
            return usbCamera.isRunning();
        }
        return false;
    }

    /**
     * True only when the node is found in the graph, not merely when the field is set.
     */
    public static boolean hasBuiltinCam() { return getNodeIndex(builtinCamera) != -1; }
    public static boolean hasUsbCam() {
        return getNodeIndex(usbCamera) != -1;
    }

    /**
     * First reads only the bounds, then decodes with a subsample. For 4000x3000, 4000/1280 = 3 and
     * 3000/720 = 4, so the minimum is 3, which the decoder rounds down to the power of two 2.
     * Images below 1280 or 720 give 0, which the decoder treats as 1 (no subsampling).
     */
    public static Bitmap decodeScaled(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int outWidth = options.outWidth;
        int outHeight = options.outHeight;
        // Integer division, so the factor only steps up once both sides reach a whole multiple of
        // 1280 and 720.
        int scaleFactor = Math.min(outWidth / 1280, outHeight / 720);
        Log.d("bmw", "scaleFactor: " + scaleFactor);
        options.inJustDecodeBounds = false;
        options.inSampleSize = scaleFactor;
        options.inPurgeable = true;
        return BitmapFactory.decodeFile(path, options);
    }

    // Places the source node at the bottom-right of the base node (z order 0), inset by the given margin ratios.
    public static void layoutSource(Object graphNode, Object sourceNode, float marginRatioRight, float marginRatioBottom,
                                    Object baseNode, Object target, int sinkWidth, int sinkHeight) throws Exception {
        // Turns graph ratios into pixels of the sink (the target's width and height), finds the
        // pixel centre that keeps the source inside the base's bottom-right corner with margins,
        // and converts that centre back to graph coordinates. Worked case: sink and base both
        // 1920x1080 fitting width at 1.0, and a 640x360 source fitting width at 0.25, give a
        // source of 480x270 and margins of 96 and 54. The centre is then x=1920-(96+240)=1584 and
        // y=1080-(54+135)=891, which yields x=0.65 and y=-0.65.
        VideoNodeGraph nodeGraph = (VideoNodeGraph) graphNode;
        MediaNode source = (MediaNode) sourceNode;
        MediaNode base = (MediaNode) baseNode;
        Log.d("oasess", String.format(". sinkW: %d", sinkWidth));
        Log.d("oasess", String.format(". sinkH: %d", sinkHeight));
        int srcWidth = source.getCurrentFormat().width;
        int srcHeight = source.getCurrentFormat().height;
        Log.d("oasess", String.format(". srcW: %d", srcWidth));
        Log.d("oasess", String.format(". srcH: %d", srcHeight));
        double srcRatioW = nodeGraph.getWidth(sourceNode, nodeGraph.indexOf(sourceNode), target);
        double srcRatioH = nodeGraph.getHeight(sourceNode, nodeGraph.indexOf(sourceNode), target);
        boolean srcFitW = nodeGraph.isFitWidth(sourceNode, nodeGraph.indexOf(sourceNode), target);
        boolean srcFitH = nodeGraph.isFitHeight(sourceNode, nodeGraph.indexOf(sourceNode), target);
        Log.d("oasess", String.format(". srcMarW: %b", srcFitW));
        Log.d("oasess", String.format(". srcMarH: %b", srcFitH));
        int calcSrcHeight;
        int calcSrcWidth;
        // A source that fits width takes its pixel width from the sink and its height from the
        // source aspect; one that fits height works the other way round. If neither is set, the
        // method returns without moving anything.
        if (srcFitW) {
            calcSrcWidth = (int) Math.round(sinkWidth * srcRatioW);
            calcSrcHeight = (int) Math.round(calcSrcWidth * ((double) srcHeight / srcWidth));
            Log.d("oasess", String.format(". calcSrcW(w): %d", calcSrcWidth));
            Log.d("oasess", String.format(". calcSrcH(w): %d", calcSrcHeight));
        } else {
            if (!srcFitH) {
                return;
            }
            calcSrcHeight = (int) Math.round(sinkHeight * srcRatioH);
            calcSrcWidth = (int) Math.round(calcSrcHeight * ((double) srcWidth / srcHeight));
            Log.d("oasess", String.format(". calcSrcW(h): %d", calcSrcWidth));
            Log.d("oasess", String.format(". calcSrcH(h): %d", calcSrcHeight));
        }
        // Throws when the base has no format, so a base that has not yet started blocks the
        // layout.
        if (base.getCurrentFormat() == null) {
            throw new Exception("The format of the lowest node(z order 0) is missing.");
        }
        int baseWidth = base.getCurrentFormat().width;
        int baseHeight = base.getCurrentFormat().height;
        double baseRatioW = nodeGraph.getWidth(base, nodeGraph.indexOf(baseNode), target);
        double baseRatioH = nodeGraph.getHeight(base, nodeGraph.indexOf(baseNode), target);
        Log.d("oasess", String.format(". baseRatioW: %f", baseRatioW));
        Log.d("oasess", String.format(". baseRatioH: %f", baseRatioH));
        boolean baseFitW = nodeGraph.isFitWidth(base, nodeGraph.indexOf(baseNode), target);
        boolean baseFitH = nodeGraph.isFitHeight(base, nodeGraph.indexOf(baseNode), target);
        Log.d("oasess", String.format(". baseMarW: %b", baseFitW));
        Log.d("oasess", String.format(". baseMarH: %b", baseFitH));
        int calcBaseWidth;
        int calcBaseHeight;
        // Same width-or-height fit rule for the base, with the same early return when neither
        // applies.
        if (baseFitW) {
            calcBaseWidth = (int) Math.round(sinkWidth * baseRatioW);
            calcBaseHeight = (int) Math.round(calcBaseWidth * ((double) baseHeight / baseWidth));
            Log.d("oasess", String.format(". calcBaseW(w): %d", calcBaseWidth));
            Log.d("oasess", String.format(". calcBaseH(w): %d", calcBaseHeight));
        } else {
            if (!baseFitH) {
                return;
            }
            calcBaseHeight = (int) Math.round(sinkHeight * baseRatioH);
            calcBaseWidth = (int) Math.round(calcBaseHeight * ((double) baseWidth / baseHeight));
            Log.d("oasess", String.format(". calcBaseW(h): %d", calcBaseWidth));
            Log.d("oasess", String.format(". calcBaseH(h): %d", calcBaseHeight));
        }
        // Returns unless the base spans the full sink in at least one dimension; a base smaller
        // than the sink both ways is left alone.
        if (calcBaseWidth != sinkWidth && calcBaseHeight != sinkHeight) {
            return;
        }
        double baseW = calcBaseWidth;
        double ratioW = baseW / sinkWidth;
        double baseH = calcBaseHeight;
        double ratioH = baseH / sinkHeight;
        // These limits are only logged.
        int rightLimit = (calcBaseWidth + sinkWidth) / 2;
        int bottomLimit = (calcBaseHeight + sinkHeight) / 2;
        Log.d("oasess", String.format(". rightLimit: %d", rightLimit));
        Log.d("oasess", String.format(". bottomLimit: %d", bottomLimit));
        int marginRight = Math.round(calcBaseWidth * marginRatioRight);
        int marginBottom = Math.round(calcBaseHeight * marginRatioBottom);
        Log.d("oasess", String.format(". marginR: %d", marginRight));
        Log.d("oasess", String.format(". marginB: %d", marginBottom));
        // Half the source size is taken with integer division, so odd sizes round down before the
        // margin is added.
        int calcX = calcBaseWidth - Math.round(marginRight + calcSrcWidth / 2);
        int calcY = calcBaseHeight - Math.round(marginBottom + calcSrcHeight / 2);
        Log.d("oasess", String.format(". calcX: %d", calcX));
        Log.d("oasess", String.format(". calcY: %d", calcY));
        // Maps pixels inside the base to -1..1; y is negated, so a centre near the bottom becomes
        // negative, matching the -0.75 used for watermark positions.
        double fX = calcX / baseW * 2.0 - 1.0;
        double fY = (calcY / baseH * 2.0 - 1.0) * -1.0;
        Log.d("oasess", String.format(". fX: %f", fX));
        Log.d("oasess", String.format(". fY: %f", fY));
        Log.d("oasess",
                String.format("ratioW: %f (%d / %d), ratioH: %f (%d / %d)", ratioW, calcBaseWidth,
                sinkWidth, ratioH, calcBaseHeight, sinkHeight));
        // Scaling by base size over sink size converts base-relative coordinates into sink
        // coordinates; with a base that fills the sink both ratios are 1 and the values pass
        // through unchanged.
        double newX = fX * ratioW;
        nodeGraph.setX(sourceNode, newX, target);
        double newY = fY * ratioH;
        nodeGraph.setY(sourceNode, newY, target);
        Log.d("oasess", String.format("-- new policy: x: %f", newX));
        Log.d("oasess", String.format("-- new policy: y: %f", newY));
    }

    /**
     * Default watermark centre as a fraction of the root: right of centre and below it.
     */
    private static final double WATERMARK_VIEW_X = 0.75;
    private static final double WATERMARK_VIEW_Y = -0.75;
    /**
     * Default watermark width and height, as fractions of the output.
     */
    private static final double WATERMARK_SIZE = 0.2;

    /**
     * Needs usbMonitor from setUsbCallback. Only builds the node and sets its flip and its format to
     * the ScreenDimensions output size; startUsbCam connects and starts it.
     */
    public static boolean openUsbCam(UsbDevice device, UsbDeviceMonitor.DeviceInfo info) {
        if(usbMonitor.isCamera(device)) {
            DisplayUtils.usbCameraName = UsbDeviceMonitor.getDeviceName(device);
            // Each call with a camera device replaces usbCamera without touching the previous
            // node.
            usbCamera = new UsbCameraNode(nodeContext, "usb_cam", info);
            setNodeFlip(usbCamera, true);
            usbCamera.setFormat(ScreenDimensions.WIDE_WIDTH, ScreenDimensions.WIDE_HEIGHT, 30, VideoFormat.FORMAT_MJPEG);
            return true;
        }
        return false;
    }

    /**
     * The monitor is created once; each call replaces the callback and calls start again.
     */
    public static void setUsbCallback(UsbDeviceMonitor.UsbCallback callback) {
        if(usbMonitor == null) {
            usbMonitor = UsbDeviceMonitor.create(nodeContext);
        }
        usbMonitor.setCallback(callback);
        usbMonitor.start();
    }

    /**
     * Creates the preview display once and links it to the graph; later calls only swap in the
     * TextureView. If init has not built the graph yet, the first call leaves the display unlinked
     * and later calls do not link it. Each call places the node at index 1 at (0.75, -0.75) in
     * this display.
     */
    public static void setMainDisplay(TextureView texture) {
        if(mainDisplay == null) {
            mainDisplay = new DisplayNode(nodeContext, "mainDisplay", texture);
            mainDisplay.setTextureView(texture);
            attachDisplay(mainDisplay);
        } else {
            mainDisplay.setTextureView(texture);
        }

        if(graph != null) {
            graph.setX(1, 0.75, mainDisplay);
            graph.setY(1, -0.75, mainDisplay);
        }
    }

    /**
     * Same as setMainDisplay for a second display node.
     */
    public static void setSubDisplay(TextureView texture) {
        if(subDisplay == null) {
            subDisplay = new DisplayNode(nodeContext, "subDisplay", texture);
            subDisplay.setTextureView(texture);
            attachDisplay(subDisplay);
        } else {
            subDisplay.setTextureView(texture);
        }

        if(graph != null) {
            graph.setX(1, 0.75, subDisplay);
            graph.setY(1, -0.75, subDisplay);
        }
    }

    /**
     * Repeatedly stops and detaches the node at index 0, and ends only when detaching leaves index
     * 0 empty; each camera removed this way triggers its listener callback. The audio graph is
     * emptied the same way, and a null audio graph ends in a caught exception.
     */
    public static void releaseAllNodes() {
        try {
            while (VLiveComp.getNodeAt(0) != null) {
                ((MediaNode) VLiveComp.getNodeAt(0)).stop();
                VLiveComp.detachNode(VLiveComp.getNodeAt(0));
            }

            while (audioGraph.getNodeAt(0) != null) {
                ((MediaNode) audioGraph.getNodeAt(0)).stop();
                MediaNode.unlink((MediaNode) audioGraph.getNodeAt(0), audioGraph);
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Sets the encoder size before starting both encoders, so layoutSource and later calls see the
     * new width and height. It does nothing unless init built both encoders.
     */
    public static void startCodec(int width, int height, boolean continuous) {
        if(videoCodec == null || audioCodec == null) {
            return;
        }

        Log.d("bmw", "startCodec S->");

        // The flag is recorded before the encoder gets the same value.
        encodeEnabled = continuous;
        videoCodec.setContinuousCapture(continuous);
        videoCodec.setWidth(width);
        videoCodec.setHeight(height);

        videoCodec.start();
        audioCodec.start();

        Log.d("bmw", "startCodec <-E");
    }

    /**
     * Orientation 1 swaps the ScreenDimensions output size, so 1920x1080 becomes 1080x1920.
     * EncoderPresets.applyQuality runs before the encoders start.
     */
    public static void startCodecWithConfig(AppFlags settings, boolean continuous) {
        if(videoCodec == null || audioCodec == null) {
            return;
        }

        Log.d("bmw", "startCodec S->");

        Log.d("bmw", "mNodeEncV.isRunning: " + videoCodec.isRunning());

        encodeEnabled = continuous;
        videoCodec.setContinuousCapture(continuous);
        int width = ScreenDimensions.WIDE_WIDTH;
        int height = ScreenDimensions.WIDE_HEIGHT;
        // Any other orientation value keeps the wide output size.
        if(settings.getScreenOrientation() == 1) {
            width = ScreenDimensions.WIDE_HEIGHT;
            height = ScreenDimensions.WIDE_WIDTH;
        }

        videoCodec.setWidth(width);
        videoCodec.setHeight(height);

        EncoderPresets.applyQuality(settings, false);

        videoCodec.start();
        audioCodec.start();

        Log.d("bmw", "startCodec <-E");
    }

    /**
     * Stops both encoders; muxer and live output are left as they are.
     */
    public static void stopCodec(boolean stopped) {
        if(videoCodec == null || audioCodec == null) {
            return;
        }

        Log.d("bmw", "stopCodec S->");

        codecStopped = stopped;
        videoCodec.stop();
        audioCodec.stop();

        Log.d("bmw", "stopCodec <-E");
    }

    /**
     * Resets both codec flags, then sets the file path and starts the muxer.
     */
    public static void setMuxOutputPath(String path) {
        if(muxer != null) {
            codecStopped = false;
            encodeEnabled = false;
            muxer.setOutputPath(path);
            muxer.start();
        }
    }

    /**
     * Stops only the muxer.
     */
    public static void stopMux(boolean broadcasting) {
        if(muxer != null) {
            muxer.stop();
        }
    }

    public static boolean isMuxActive() {
        if(muxer != null) {
            return muxer.isRunning();
        }
        return false;
    }

    public static boolean isVideoCodecRunning() {
        return videoCodec != null && videoCodec.isRunning();
    }

    public static void setBuiltinCamZoom(int zoom) {
        if(builtinCamera != null) {
            builtinCamera.setZoom(zoom);
        }
    }

    public static AuxSourceNode getAuxNode() {
        return auxNode;
    }

    /**
     * Sets the new capture size at 30; only a running camera is restarted, and an error on restart
     * is only printed.
     */
    public static void resizeUsbCam(int x, int y) {
        if(usbCamera != null) {
            usbCamera.setFormat(x, y, 30, VideoFormat.FORMAT_MJPEG);
            if(usbCamera.isRunning()) {
                usbCamera.stop();
                try {
                    usbCamera.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Throws when no USB camera was opened or it does not start. The other USB helpers swallow
     * every exception, including those from a null node, without logging.
     */
    public static void startUsbCam() {
        MediaNode.link(usbCamera, graph);
        if (!usbCamera.start()) throw new IllegalStateException("USB camera did not start");
    }

    /**
     * Links and starts the USB mic in the audio graph; openUsbMic must have created it.
     */
    public static void startUsbMic() {
        try {
            MediaNode.link(usbMic, audioGraph);
            usbMic.start();
        } catch (Exception e) {}
    }

    /**
     * Unlinks the camera from the graph and releases it with false, but leaves the field set.
     */
    public static void stopUsbCam() {
        try {
            MediaNode.unlink(usbCamera, graph);
            usbCamera.release(false);
        } catch (Exception e) {}
    }

    /**
     * Cuts the mic-to-speaker link made by openUsbMic and releases the speaker; the mic stays in
     * place.
     */
    public static void stopUsbSpeaker() {
        try {
            MediaNode.unlink(usbMic, usbSpeaker);
            usbSpeaker.release(false);
        } catch (Exception e) {}
    }

    /**
     * Unlinks and releases the mic, then nulls it so openUsbMic can open a new one.
     */
    public static void releaseUsbMic() {
        try {
            MediaNode.unlink(usbMic, audioGraph);
            usbMic.release(false);
            usbMic = null;
        } catch (Exception e) {}
    }

    /**
     * Releases the monitor and clears it, so the next setUsbCallback creates a new one.
     */
    public static void releaseUsbManager() {
        try {
            usbMonitor.release();
            usbMonitor = null;
        } catch (Exception e) {}
    }

    /**
     * True if any attached device is a camera, not only the open one. Needs usbMonitor.
     */
    public static boolean hasUsbCamDevice() {
        List list = usbMonitor.getDeviceList();
        for (int index = 0; index < list.size(); index++) {
            UsbDevice device = (UsbDevice) list.get(index);
            if (usbMonitor.isCamera(device)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Forwards a new Context to the SDK; before init the null context throws, and the exception is
     * logged.
     */
    public static void setContext(Context context) {
        try {
            nodeContext.updateContext(context);
        } catch (Exception e) {
            Log.d("bmw", "mNodeCtx.setContext e: " + e);
            e.printStackTrace();
        }
    }

    public static String getMuxOutputPath() {
        if(muxer != null) {
            return muxer.getOutputPath();
        }
        return null;
    }

    /**
     * Sets the clear colour on the graph that VideoNodeGraph.create returns for this context, not
     * through the field; errors are ignored.
     */
    public static void setGraphColor(int red, int green, int blue) {
        try {
            VideoNodeGraph.create(nodeContext).setClearColor(red, green, blue);
        } catch (Exception e) {}
    }

    /**
     * Registers the listener the same way as setGraphColor, ignoring errors.
     */
    public static void setGraphStateListener(GraphStateListener listener) {
        try {
            VideoNodeGraph.create(nodeContext).setStateListener(listener);
        } catch (Exception e) {}
    }

    /**
     * Unlinks, releases and nulls the camera, so startBuiltinCamera builds a new node; a null
     * camera ends silently in the catch.
     */
    public static void releaseBuiltinCamera() {
        try {
            MediaNode.unlink(builtinCamera, graph);
            builtinCamera.release(false);
            builtinCamera = null;
        } catch (Exception e) {}
    }

    /**
     * null when there is no camera, otherwise its supported sizes.
     */
    public static ArrayList<Size> getBuiltinCamSizes() {
        if(builtinCamera != null) {
            return builtinCamera.getSupportedSizes();
        }
        return null;
    }

    /**
     * These route through setNodeLayer, so layer 0 also reports the new base camera to the
     * listener.
     */
    public static void setBuiltinCamAsBase() {
        setNodeLayer(builtinCamera, 0);
    }

    public static void setUsbCamAsBase() {
        setNodeLayer(usbCamera, 0);
    }

    public static void setUsbCamAsOverlay() {
        setNodeLayer(usbCamera, 1);
    }

    /**
     * Saves the encoder's kept output to the path; this is ignored before init.
     */
    public static void saveCodecClip(String path) {
        if (videoCodec != null) {
            videoCodec.saveClip(path);
        }
    }

    public static boolean isCodecStopped() { return codecStopped; }

    /**
     * Logs whether the listener could be handed to the encoder.
     */
    public static void setContinuousCaptureCallback(ByteStatusListener listener) {
        if(videoCodec != null) {
            videoCodec.setContinuousCaptureCallback(listener);
            Log.d("bmw", "setContinuousCaptureCallback success");
        } else {
            Log.d("bmw", "setContinuousCaptureCallback fail");
        }
    }

    /**
     * Returns a new input-surface node bound to the shared context; it is not linked to any graph
     * here.
     */
    public static InputSurfaceStream createNode(String id) {
        return new InputSurfaceStream(nodeContext, id);
    }

    public static DisplayNode getMainDisplay() {
        return mainDisplay;
    }

    /**
     * setFocusLocked(false) calls onFocusUnlocked when a callback is set.
     */
    public interface FocusCallback {
        void onFocusUnlocked();

        void onFocusPoint(float x, float y);
    }

    /**
     * Adds an offset chosen by displayRot, but only to a rotation of 0 or 90; other rotations, and
     * any displayRot other than 1, 8 or 9, pass through unchanged. For example, displayRot 9 turns
     * 90 into 360, which is not wrapped.
     */
    private static int computeRotation(int rotation, int displayRot) {
        switch(displayRot) {
            case 0:
                break;
            case 1:
                if (rotation == 0) {
                    rotation = 90;
                } else if(rotation == 90) {
                    rotation = 180;
                }
                break;
            case 8:
                if (rotation == 0) {
                    rotation = 180;
                } else if(rotation == 90) {
                    rotation = 270;
                }
                break;
            case 9:
                if (rotation == 0) {
                    rotation = 270;
                } else if(rotation == 90) {
                    rotation = 360;
                }
                break;
        }

        return rotation;
    }

    /**
     * The extra angle is added only when rotation is 90 and extra is 180, and the sum is wrapped:
     * displayRot 1 gives 180, plus 180 is 360, which becomes 0. The result is set at the root.
     */
    public static void rotateBuiltinCam(int rotation, int extra, int displayRot) {
        if(builtinCamera != null) {
            int angle = computeRotation(rotation, displayRot);

            if(rotation == 90 && extra == 180) {
                angle = (angle + extra) % 360;
            }

            VLiveComp.setNodeRotation(builtinCamera, angle, VideoNodeGraph.ROOT_NODE);
        }
    }

    public static void rotateUsbCam(int rotation, int displayRot) {
        if(usbCamera != null) {
            int angle = computeRotation(rotation, displayRot);
            VLiveComp.setNodeRotation(usbCamera, angle, VideoNodeGraph.ROOT_NODE);
        }
    }

    /**
     * Makes the built-in camera the full-frame layer at the encoder centre. Mode 0 fills both the
     * encoder and the preview, and puts the USB camera at (0.75, -0.75) at 0.25 size. Mode 1 sets
     * encoder height 0.5625 (9/16), preview size 16/9 on both axes, and a 0.125 USB inset. The two
     * modes also swap which target gets the mirror and which gets the flip.
     */
    public static void layoutBuiltinCam(int layoutMode) {

        if(graph != null) {
            graph.setX(builtinCamera, 0.0, videoCodec);
            graph.setY(builtinCamera, 0.0, videoCodec);

            if(layoutMode == 0) {
                graph.setWidth(builtinCamera, 1.0, videoCodec);
                graph.setHeight(builtinCamera, 1.0, videoCodec);
                graph.setWidth(builtinCamera, 1.0, mainDisplay);
                graph.setHeight(builtinCamera, 1.0, mainDisplay);
                setNodeMirrorMain(builtinCamera, true);
                setNodeFlipAux(builtinCamera, true);
                if(usbCamera != null) {
                    graph.setX(usbCamera, 0.75, videoCodec);
                    graph.setY(usbCamera, -0.75, videoCodec);
                    graph.setWidth(usbCamera, 0.25, videoCodec);
                    graph.setHeight(usbCamera, 0.25, videoCodec);
                    graph.setWidth(usbCamera, 0.25, mainDisplay);
                    graph.setHeight(usbCamera, 0.25, mainDisplay);
                }
            } else if(layoutMode == 1) {
                graph.setWidth(builtinCamera, 1.0, videoCodec);
                graph.setHeight(builtinCamera, 0.5625, videoCodec);
                graph.setWidth(builtinCamera, 1.777777777777778, mainDisplay);
                graph.setHeight(builtinCamera, 1.777777777777778, mainDisplay);
                if(usbCamera != null) {
                    graph.setX(usbCamera, 0.75, videoCodec);
                    graph.setY(usbCamera, -0.75, videoCodec);
                    graph.setWidth(usbCamera, 0.125, videoCodec);
                    graph.setHeight(usbCamera, 0.125, videoCodec);
                    graph.setWidth(usbCamera, 0.125, mainDisplay);
                    graph.setHeight(usbCamera, 0.125, mainDisplay);
                }
                setNodeMirrorAux(builtinCamera, true);
                setNodeFlipMain(builtinCamera, true);
            }
        }
    }

    /**
     * Same pattern with the USB camera as the main layer and the built-in camera as the inset. Its
     * mode 1 keeps the preview at 0.5625 height and gives the inset 0.5 in the preview but 0.125
     * in the encoder.
     */
    public static void layoutUsbCam(int layoutMode) {

        if(graph != null) {
            graph.setX(usbCamera, 0.0, videoCodec);
            graph.setY(usbCamera, 0.0, videoCodec);

            if(layoutMode == 0) {
                graph.setWidth(usbCamera, 1.0, videoCodec);
                graph.setHeight(usbCamera, 1.0, videoCodec);
                graph.setWidth(usbCamera, 1.0, mainDisplay);
                graph.setHeight(usbCamera, 1.0, mainDisplay);
                graph.setX(builtinCamera, 0.75, videoCodec);
                graph.setY(builtinCamera, -0.75, videoCodec);
                graph.setWidth(builtinCamera, 0.25, videoCodec);
                graph.setHeight(builtinCamera, 0.25, videoCodec);
                graph.setWidth(builtinCamera, 0.25, mainDisplay);
                graph.setHeight(builtinCamera, 0.25, mainDisplay);
            } else if(layoutMode == 1) {
                graph.setWidth(usbCamera, 1.0, videoCodec);
                graph.setHeight(usbCamera, 0.5625, videoCodec);
                graph.setWidth(usbCamera, 1.0, mainDisplay);
                graph.setHeight(usbCamera, 0.5625, mainDisplay);
                graph.setX(builtinCamera, 0.75, videoCodec);
                graph.setY(builtinCamera, -0.75, videoCodec);
                graph.setWidth(builtinCamera, 0.125, videoCodec);
                graph.setHeight(builtinCamera, 0.125, videoCodec);
                graph.setWidth(builtinCamera, 0.5, mainDisplay);
                graph.setHeight(builtinCamera, 0.5, mainDisplay);
            }
        }
    }

    /**
     * Forwards the mask only after init has built the context.
     */
    public static void setDebugFilter(int mask) {
        if(nodeContext != null)
            nodeContext.setDebugFilter(mask);
    }

    /**
     * Mode 0 restores the defaults from addWatermark. Mode 1 moves the watermark to (0.6, -0.85)
     * and divides its size by 16/9: 0.2 / 1.7778 is 0.1125.
     */
    public static void setWatermarkLayout(int layoutMode) {

        if(watermark != null) {
            if(layoutMode == 0) {
                graph.setX(watermark, WATERMARK_VIEW_X, VideoNodeGraph.ROOT_NODE);
                graph.setY(watermark, WATERMARK_VIEW_Y, VideoNodeGraph.ROOT_NODE);
                graph.setWidth(watermark, WATERMARK_SIZE, VideoNodeGraph.ROOT_NODE);
                graph.setHeight(watermark, WATERMARK_SIZE, VideoNodeGraph.ROOT_NODE);
            } else if(layoutMode == 1) {
                graph.setX(watermark, 0.6, VideoNodeGraph.ROOT_NODE);
                graph.setY(watermark, -0.85, VideoNodeGraph.ROOT_NODE);
                graph.setWidth(watermark, WATERMARK_SIZE / 1.777777777777778, VideoNodeGraph.ROOT_NODE);
                graph.setHeight(watermark, WATERMARK_SIZE / 1.777777777777778, VideoNodeGraph.ROOT_NODE);
            }
        }
    }

    /**
     * Sets the preview size, which is separate from the capture format that resizeBuiltinCam sets.
     */
    public static void setBuiltinCamSize(int x, int y) {
        if(builtinCamera != null) {
            builtinCamera.setPreviewSize(x, y);
        }
    }

    /**
     * Sets the capture format at 30. A running camera is stopped and started again; an idle one is
     * started then stopped, so it ends idle with the new format applied once.
     */
    public static void resizeBuiltinCam(int x, int y) {
        if(builtinCamera != null) {
            builtinCamera.setFormat(x, y, 30, VideoFormat.FORMAT_MJPEG);

            if(builtinCamera.isRunning()) {
                builtinCamera.stop();
                try {
                    if(AppFlags.isVibrateEnabled) {
                        builtinCamera.start();
                    } else {
                        builtinCamera.start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    builtinCamera.start();
                    builtinCamera.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Mode 0 selects focus mode 1, the state setFocusLocked(true) needs; mode 1 selects focus mode
     * 2, the state onTouchFocus needs; other values are ignored.
     */
    public static void setBuiltinCamMode(int mode) {
        if(builtinCamera != null) {
            try {
                if (mode == 0) {
                    builtinCamera.setFocusMode(1);
                } else if (mode == 1) {
                    builtinCamera.setFocusMode(2);
                }
            } catch (Exception e) { e.printStackTrace(); }
        }
    }

    /**
     * Like resizeBuiltinCam, but an idle camera is left untouched.
     */
    public static void resizeBuiltinCamOnly(int x, int y) {
        if(builtinCamera != null) {
            builtinCamera.setFormat(x, y, 30, VideoFormat.FORMAT_MJPEG);

            if(builtinCamera.isRunning()) {
                builtinCamera.stop();
                try {
                    builtinCamera.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Whether recording to a file runs.
     */
    public static boolean isMuxRunning() {
        return isMuxActive();
    }

    /**
     * Reads the RTMP URL from AppFlags on every start, so a changed setting applies at the next
     * start.
     */
    public static void startLiveOutput() {
        if(liveOutput != null) {
            liveOutput.setUrl(new AppFlags(nodeContext.getAppContext()).getRtmpUrl());
            liveOutput.start();
        }
    }

    public static void stopLiveOutput() {
        if(liveOutput != null) {
            liveOutput.stop();
        }
    }

    /**
     * The video encoder's bit rate, in bits per second.
     */
    public static int getVideoCodecBitrate() {
        if(videoCodec != null) {
            return videoCodec.getBitrate();
        }
        return 0;
    }

    /**
     * Passes the frame rate straight to the encoder; this is ignored before init.
     */
    public static void setVideoCodecFps(int fps) {
        if(videoCodec != null) {
            videoCodec.setFps(fps);
        }
    }

    public static void setVideoCodecBitrate(int bitrate) {
        if(videoCodec != null) {
            videoCodec.setBitrate(bitrate);
        }
    }

    /**
     * Same cycle as resizeBuiltinCam: a running encoder is stopped and restarted, and an idle one
     * is started and stopped so it ends idle.
     */
    public static void restartVideoCodec() {
        if(videoCodec != null) {
            if(videoCodec.isRunning()) {
                videoCodec.stop();
                try {
                    videoCodec.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    videoCodec.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                videoCodec.stop();
            }
        }
    }

    /**
     * Raw access to the audio graph by index; null with no audio graph.
     */
    public static Object getAudioNode(int index) {
        if(audioGraph != null) {
            return audioGraph.getNodeAt(index);
        }
        return null;
    }

    public static float getAudioVolume(Object node, int index, Object target) {
        if(audioGraph != null) {
            return audioGraph.getVolume(node, index, target);
        }
        return 0.0f;
    }

    /**
     * From API level 28 the monitor's one-argument request is used; older levels pass 5000 as a
     * second argument. The interface count is only logged.
     */
    public static void requestUsbPermission(UsbDevice device) {
        int countInterface = device.getInterfaceCount();

        Log.d("requestPermission", String.format("android.os.Build.VERSION.SDK_INT:%d, countInterface:%d", Build.VERSION.SDK_INT, countInterface));
        if (usbMonitor != null) {
            if (Build.VERSION.SDK_INT >= 28) {
                usbMonitor.requestPermission(device);
            } else {
                usbMonitor.requestPermission(device, 5000);
            }
        }
    }

    /**
     * Opens at most one USB mic: when none is open and the device is a microphone, it creates the
     * mic and a USB speaker and links mic to speaker. startUsbMic adds the audio-graph link.
     */
    public static boolean openUsbMic(UsbDevice device, UsbDeviceMonitor.DeviceInfo info) {
        if (usbMic == null) {
            if (usbMonitor.isMicrophone(device)) {
                usbMic = new UsbMicNode(nodeContext, "usb_mic", info);
                usbSpeaker = new SpeakerNode(nodeContext, "usb_speaker");
                MediaNode.link(usbMic, usbSpeaker);
                return true;
            }
        }
        return false;
    }

    /**
     * Compares device references with ==, not by equals or device id.
     */
    public static boolean isUsbCamDevice(UsbDevice device) {
        if(usbCamera != null) {
            if(usbCamera.getDevice() == device) {
                return true;
            }
        }
        return false;
    }

    public static boolean isUsbMicDevice(UsbDevice device) {
        if(usbMic != null) {
            if(usbMic.getDevice() == device) {
                return true;
            }
        }
        return false;
    }

    /**
     * These act only when audioOutput has been set.
     */
    public static void startAudioOut() {
        if (audioOutput != null) {
            audioOutput.start();
        }
    }

    public static void stopAudioOut() {
        if (audioOutput != null) {
            audioOutput.stop();
        }
    }
}

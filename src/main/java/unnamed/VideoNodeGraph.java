/*
 * Holds per-target layout properties for each source through the NodeGraph put/get store, orders
 * source layers by z and by explicit placement, and gives every source with a surfaceListener an
 * ImageReader Surface whose images are taken and closed as they arrive. Layer order is changed
 * under the graph's lock: onSourceAdded places by z, setZOrder reinserts, placeNode moves by
 * index. Each tick builds, or reuses, one blank I420 frame of the clear colour for every running
 * VideoEncoderNode, tells the frame listeners its timestamp, then passes the ARGB clear colour to
 * every DisplayNode. The returned tick period follows the last running encoder's frame rate.
 */
package unnamed;

import android.graphics.PixelFormat;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.Surface;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The video graph: keeps the layout of each source node per target (x and y of its centre in
 * -1..1 with y up, width and height as fractions of the output, rotation, scale, alpha, crop,
 * flip, mirror, visibility and flags), their z-order, and gives each source that draws a Surface
 * to draw into. Compositing the layers with the GPU is left to a renderer; in its place, while the
 * graph runs, it hands each encoder among its sinks one I420 frame per tick, filled with the
 * clear colour, at the encoder's size and frame rate, and each display the clear colour.
 */
public class VideoNodeGraph extends NodeGraph {
    /**
     * The default target, whose layout applies to every output; also a node standing for the
     * whole picture.
     */
    public static final String ROOT_NODE = "root";

    public enum HorizontalMode { LINEAR }

    public enum VerticalMode { LINEAR }

    /**
     * Replaced when create is called with a different sdk; the old graph is then no longer handed
     * out.
     */
    private static VideoNodeGraph instance;

    /**
     * Keyed by node; nodes absent here count as z Integer.MAX_VALUE.
     */
    private final Map<Object, Integer> zOrders = new HashMap<>();
    /**
     * One reader per source that has a surfaceListener, closed in onSourceRemoved.
     */
    private final Map<MediaNode, ImageReader> readers = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Concurrent so listeners can be added while tick iterates them.
     */
    private final Queue<FrameEventListener> frameListeners = new ConcurrentLinkedQueue<>();
    private HorizontalMode horizontalMode;
    private VerticalMode verticalMode;
    private GraphStateListener stateListener;
    /**
     * Cached blank frame; cleared by setClearColor and rebuilt when the encoder size changes its
     * length.
     */
    private byte[] frame;
    /**
     * Defaults are black in limited-range YUV, matching the opaque black of clearColor.
     */
    private int clearY = 16, clearU = 128, clearV = 128;
    private int clearColor = 0xff000000;

    private VideoNodeGraph(CameraFiSdk sdk) {
        super(sdk, "video_graph", ROOT_NODE);
    }

    /**
     * The graph of sdk; one per context.
     */
    public static synchronized VideoNodeGraph create(CameraFiSdk sdk) {
        // Identity test on sdk: a different sdk replaces the singleton.
        if (instance == null || instance.sdk != sdk) instance = new VideoNodeGraph(sdk);
        return instance;
    }

    public void setHorizontalMode(HorizontalMode mode) {
        horizontalMode = mode;
    }

    public void setVerticalMode(VerticalMode mode) {
        verticalMode = mode;
    }

    public void setOutputIndex(Object node, int index) {
        // The output index is stored for the root target only, so it is the same on every output.
        put(node, "output", index, ROOT_NODE);
    }

    public void setX(Object node, double x, Object target) {
        put(node, "x", x, target);
    }

    public void setY(Object node, double y, Object target) {
        put(node, "y", y, target);
    }

    public void setWidth(Object node, double width, Object target) {
        put(node, "width", width, target);
    }

    public void setHeight(Object node, double height, Object target) {
        put(node, "height", height, target);
    }

    public void setRotation(Object node, double degrees, Object target) {
        put(node, "rotation", degrees, target);
    }

    public void setScaleX(Object node, double scale, Object target) {
        put(node, "scaleX", scale, target);
    }

    public void setScaleY(Object node, double scale, Object target) {
        put(node, "scaleY", scale, target);
    }

    public void setAlpha(Object node, double alpha, Object target) {
        put(node, "alpha", alpha, target);
    }

    public void setCrop(Object node, double crop, Object target) {
        put(node, "crop", crop, target);
    }

    public void setFlip(Object node, boolean flip, Object target) {
        put(node, "flip", flip, target);
    }

    public void setMirror(Object node, boolean mirror, Object target) {
        put(node, "mirror", mirror, target);
    }

    public void setVisible(Object node, boolean visible, Object target) {
        put(node, "visible", visible, target);
    }

    public void setLocked(Object node, boolean locked, Object target) {
        put(node, "locked", locked, target);
    }

    public void setHidden(Object node, boolean hidden, Object target) {
        put(node, "hidden", hidden, target);
    }

    public void setSelected(Object node, boolean selected, Object target) {
        put(node, "selected", selected, target);
    }

    /**
     * Boxes to draw over the node, returned by getInfo.
     */
    public void setQueue(Object node, Queue<BoundsBox> boxes, Object target) {
        put(node, "queue", boxes, target);
    }

    public void setLabel(Object node, String label) {
        put(node, "label", label, ROOT_NODE);
    }

    /**
     * Resets the node's layout to the defaults (centred, full size, visible).
     */
    public void clear(Object node) {
        clearProps(node);
    }

    /**
     * Moves node to a layer; higher z is drawn above. The node is placed below those of equal z.
     * A node not yet linked takes its z when linked; nodes linked without one go on top, in the
     * order linked.
     */
    public synchronized void setZOrder(Object node, int z) {
        zOrders.put(node, z);
        // A node not on a layer only has its z recorded; remove-then-insert moves one that is.
        if (layers.remove(node)) insertLayer((MediaNode) node);
    }

    /**
     * Moves node to the layer index at (an Integer), 0 being the base.
     */
    public synchronized void placeNode(Object at, Object node) {
        if (at instanceof Integer && layers.remove(node)) {
            // An index past the end puts the node on top; a negative index throws
            // IndexOutOfBoundsException.
            layers.add(Math.min((Integer) at, layers.size()), (MediaNode) node);
        }
    }

    private int zOf(Object node) {
        Integer z = zOrders.get(node);
        return z == null ? Integer.MAX_VALUE : z;
    }

    private void insertLayer(MediaNode node) {
        int i = 0;
        while (i < layers.size() && zOf(layers.get(i)) < zOf(node)) i++;
        layers.add(i, node);
    }

    /**
     * The node on layer index and its z-order.
     */
    public Pair getPair(int index) {
        Object node = getNodeAt(index);
        // The z returned is Integer.MAX_VALUE for a node that never had one.
        return node == null ? null : Pair.create(node, zOf(node));
    }

    /**
     * The node's picture size and frame rate, its mirroring and its boxes on target.
     */
    public EncoderSettings getInfo(Object node, Object target) {
        EncoderSettings info = new EncoderSettings();
        VideoFormat format = node instanceof MediaNode ? ((MediaNode) node).getCurrentFormat() : null;
        if (format != null) {
            info.width = format.width;
            info.height = format.height;
            info.frameRate = format.frameRate;
        }
        // The index is passed to get along with the node and target for the mirror and box
        // lookups.
        int index = indexOf(node);
        info.mirrored = (Boolean) get(node, index, "mirror", target, false);
        info.pendingFrames = (Queue) get(node, index, "queue", target, null);
        return info;
    }

    public double getX(Object node, int index, Object target) {
        return (Double) get(node, index, "x", target, 0.0);
    }

    public double getY(Object node, int index, Object target) {
        return (Double) get(node, index, "y", target, 0.0);
    }

    public double getWidth(Object node, int index, Object target) {
        return (Double) get(node, index, "width", target, 1.0);
    }

    public double getHeight(Object node, int index, Object target) {
        return (Double) get(node, index, "height", target, 1.0);
    }

    public double getRotation(Object node, int index, Object target) {
        return (Double) get(node, index, "rotation", target, 0.0);
    }

    /**
     * Whether the node is selected (setSelected).
     */
    public boolean isSelected(Object node, int index, Object target) {
        return (Boolean) get(node, index, "selected", target, false);
    }

    public boolean isVisible(Object node, int index, Object target) {
        return (Boolean) get(node, index, "visible", target, true);
    }

    /**
     * Whether the node is on a layer of the graph and running.
     */
    public boolean isReady(Object node, int index, Object target) {
        return layers.contains(node) && ((MediaNode) node).isRunning();
    }

    /**
     * Whether the node's picture, kept at its aspect ratio inside its box, fills the box's width
     * (else its height); a node with no format fills both.
     */
    public boolean isFitWidth(Object node, int index, Object target) {
        VideoFormat format = node instanceof MediaNode ? ((MediaNode) node).getCurrentFormat() : null;
        // A zero height would divide by zero, so that case counts as fitting the width.
        if (format == null || format.height == 0) return true;
        // Box aspect is its fractional width and height scaled by the output's width and height. A
        // 4:3 picture (1.33) in a box whose ratio works out to 1.78 fits the height.
        double box = getWidth(node, index, target) * ScreenDimensions.WIDE_WIDTH
                / (getHeight(node, index, target) * ScreenDimensions.WIDE_HEIGHT);
        return (double) format.width / format.height >= box;
    }

    public boolean isFitHeight(Object node, int index, Object target) {
        VideoFormat format = node instanceof MediaNode ? ((MediaNode) node).getCurrentFormat() : null;
        // With no format both isFitWidth and this return true.
        return format == null || !isFitWidth(node, index, target);
    }

    /**
     * The colour of the picture where no layer is drawn, as 0..255 components.
     */
    public void setClearColor(int red, int green, int blue) {
        // Components must be 0..255; larger values spill into the neighbouring channel bits.
        clearColor = 0xff000000 | red << 16 | green << 8 | blue;
        // Integer BT.601 limited-range conversion; + binds tighter than >>, so the sum is rounded
        // before the shift. White (255, 255, 255) gives Y 235, U 128, V 128.
        clearY = (66 * red + 129 * green + 25 * blue + 128 >> 8) + 16;
        clearU = (-38 * red - 74 * green + 112 * blue + 128 >> 8) + 128;
        clearV = (112 * red - 94 * green - 18 * blue + 128 >> 8) + 128;
        // Dropping the cached frame makes the next tick rebuild it in the new colour.
        frame = null;
    }

    public void setStateListener(GraphStateListener listener) {
        stateListener = listener;
    }

    public void addListener(FrameEventListener listener) {
        frameListeners.add(listener);
    }

    @Override
    protected synchronized void onSourceAdded(MediaNode source) {
        // With a z it is inserted by z; without one it goes on top, after earlier z-less sources.
        if (zOrders.containsKey(source)) insertLayer(source);
        else layers.add(source);
        if (source.surfaceListener == null) return;
        // Fixed at the wide output size, RGBA, with two images in flight.
        ImageReader reader = ImageReader.newInstance(ScreenDimensions.WIDE_WIDTH, ScreenDimensions.WIDE_HEIGHT, PixelFormat.RGBA_8888, 2);
        // The layer's pictures are taken as they come, so the source never waits for a buffer.
        reader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader r) {
                try {
                    // acquireLatestImage drops older queued images, so at most the newest is held,
                    // then closed at once.
                    Image image = r.acquireLatestImage();
                    if (image != null) image.close();
                } catch (IllegalStateException e) {
                    // announced before the layer was removed and its reader closed
                }
            }
        }, handler);
        readers.put(source, reader);
        // Created then changed, so VideoSourceNode's onSurfaceChanged sees the size and may
        // announce its format.
        source.surfaceListener.onSurfaceCreated(this, reader.getSurface());
        source.surfaceListener.onSurfaceChanged(this, reader.getSurface(), reader.getWidth(), reader.getHeight());
    }

    @Override
    protected synchronized void onSourceRemoved(MediaNode source) {
        super.onSourceRemoved(source);
        ImageReader reader = readers.remove(source);
        if (reader == null) return;
        Surface surface = reader.getSurface();
        // The source is told before the reader closes, so it stops drawing while the surface is
        // still valid.
        if (source.surfaceListener != null) source.surfaceListener.onSurfaceDestroyed(this, surface);
        reader.close();
    }

    @Override
    protected boolean onStart() {
        if (stateListener != null) stateListener.onStateChanged(true);
        return super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (stateListener != null) stateListener.onStateChanged(false);
    }

    @Override
    protected long tick() {
        // Default period when no encoder is running; otherwise the last running encoder's rate
        // wins.
        int fps = 30;
        for (MediaNode sink : sinks) {
            if (!(sink instanceof VideoEncoderNode) || !sink.isRunning()) continue;
            VideoEncoderNode encoder = (VideoEncoderNode) sink;
            // I420 layout: Y plane of width × height, then U and V of a quarter each. At 1280 ×
            // 720, Y is 0..921600, U to 1152000, V to 1382400.
            int size = encoder.getWidth() * encoder.getHeight();
            // Encoders of different sizes make the frame be rebuilt on each tick as the length
            // alternates.
            if (frame == null || frame.length != size * 3 / 2) {
                byte[] blank = new byte[size * 3 / 2];
                Arrays.fill(blank, 0, size, (byte) clearY);
                Arrays.fill(blank, size, size * 5 / 4, (byte) clearU);
                Arrays.fill(blank, size * 5 / 4, blank.length, (byte) clearV);
                frame = blank;
            }
            fps = encoder.getFps();
            CodecState state = obtainCodecState();
            state.setConfigWidth(encoder.getWidth());
            state.setConfigHeight(encoder.getHeight());
            state.setConfigFrameRate(fps);
            // Timestamp in microseconds, taken when the frame is handed over.
            state.setTimestamp(System.nanoTime() / 1000);
            encoder.onFrame(frame, frame.length, state, this);
            for (FrameEventListener listener : frameListeners) listener.onTimestamp(state.getTimestamp());
        }
        for (MediaNode sink : sinks) {
            // Displays get the ARGB clear colour as the frame object, with length 0.
            if (sink instanceof DisplayNode) sink.onFrame(clearColor, 0, obtainCodecState(), this);
        }
        // 1000000 / fps, e.g. 33333 at 30 fps; an encoder fps of 0 throws ArithmeticException
        // here.
        return 1000000 / fps;
    }
}

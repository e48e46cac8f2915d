/*
 * Gives every engine node the same lifecycle and wiring. start and stop flip the running flag
 * around the onStart and onStop hooks under the node's lock. link and unlink keep the two
 * copy-on-write lists in step, update the active flag and fire the add and remove hooks. emitFrame
 * walks the sink list and calls each sink's onFrame on the caller's thread, and dispatchEvent
 * forwards to the single observer. When a Listener is plugged in, the default hooks forward to it.
 */
package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of every node of the engine: a named unit that starts and stops, is linked to the nodes it
 * feeds (sinks) and is fed by (sources), hands frames to its sinks and reports events to one
 * observer. Subclasses override the on* hooks; SDK-layer classes plug in a {@link Listener} and a
 * {@link SurfaceCallback} instead, which the default hooks call.
 */
public abstract class MediaNode {
    protected final CameraFiSdk sdk;
    /**
     * This node, for the listeners of SDK-layer subclasses.
     */
    protected final MediaNode node = this;
    protected Listener sourceListener;
    /**
     * Told by a graph when it creates, resizes or drops the surface this node draws into.
     */
    protected SurfaceCallback surfaceListener;
    protected final List<MediaNode> sources = new CopyOnWriteArrayList<>();
    protected final List<MediaNode> sinks = new CopyOnWriteArrayList<>();
    /**
     * Once created, obtainCodecState always returns this same object.
     */
    protected CodecState codecState;

    private final String name;
    private final String label;
    /**
     * Volatile so that isRunning, which takes no lock, sees the latest value set by start or stop.
     */
    private volatile boolean running;
    private boolean active;
    private int flags;
    private EventCallback observer;

    protected MediaNode(CameraFiSdk sdk, String name, String label) {
        this.sdk = sdk;
        this.name = name;
        this.label = label;
    }

    public String getName() {
        return name;
    }

    public String getLogTag() {
        return label;
    }

    /**
     * Video sources report the format they deliver; other nodes have none.
     */
    public VideoFormat getCurrentFormat() {
        return null;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * True while the node feeds at least one sink (see {@link #link}) and is not hidden.
     */
    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void hide() {
        setActive(false);
    }

    public void setObserver(EventCallback observer) {
        this.observer = observer;
    }

    /**
     * Starts the node unless it runs already.
     * @return whether the node runs afterwards.
     */
    public synchronized boolean start() {
        // A false result from onStart leaves the node stopped, and start can be called again to
        // retry.
        if (!running) running = onStart();
        return running;
    }

    public synchronized void stop() {
        if (running) {
            // The flag is cleared before onStop runs, so isRunning already reads false inside the
            // hook and a second stop does nothing.
            running = false;
            onStop();
        }
    }

    /**
     * Stops the node and, unless keepLinks, unlinks it from all its sources and sinks.
     */
    public void release(boolean keepLinks) {
        stop();
        if (keepLinks) return;
        // The copy-on-write lists iterate over a snapshot, so removals by unlink during the loop
        // neither throw nor skip entries.
        for (MediaNode s : sources) unlink(s, this);
        for (MediaNode s : sinks) unlink(this, s);
    }

    /**
     * The state this node sends with its frames, created on first use.
     */
    protected CodecState obtainCodecState() {
        if (codecState == null) codecState = new CodecState(false);
        return codecState;
    }

    /**
     * Hands a frame with its state to every sink: a Surface the node draws into (size 0), raw
     * pixels or PCM in a byte[], or an encoded sample in a ByteBuffer.
     * @param size bytes of frame data.
     */
    protected void emitFrame(Object frame, int size, CodecState state) {
        // This call is synchronous: each sink's onFrame runs on the emitting thread in link order
        // before emitFrame returns.
        for (MediaNode s : sinks) s.onFrame(frame, size, state, this);
    }

    protected void dispatchEvent(int event, Object... args) {
        // With no observer set, the event is dropped.
        if (observer != null) observer.onEvent(this, event, args);
    }

    /**
     * Makes from feed to; does nothing if they are linked already or either is null.
     */
    public static void link(MediaNode from, MediaNode to) {
        if (from == null || to == null || from.sinks.contains(to)) return;
        // The lists are updated before the hooks run, so a hook already sees the new link.
        from.sinks.add(to);
        to.sources.add(from);
        // Linking always reactivates the source, even one hidden earlier.
        from.setActive(true);
        from.onChildAdded(to);
        to.onSourceAdded(from);
    }

    public static void unlink(MediaNode from, MediaNode to) {
        // If remove returns false the nodes were not linked, and no hook fires.
        if (from == null || to == null || !from.sinks.remove(to)) return;
        to.sources.remove(from);
        from.onChildRemoved(to);
        to.onSourceRemoved(from);
        // The node stays active until its last sink goes: with two sinks, removing one keeps it
        // active.
        if (from.sinks.isEmpty()) from.setActive(false);
    }

    /**
     * @return whether the node now runs.
     */
    protected boolean onStart() {
        // Without a listener the start succeeds; with one, the listener's answer decides.
        return sourceListener == null || sourceListener.onStart();
    }

    protected void onStop() {
        if (sourceListener != null) sourceListener.onStop();
    }

    protected void onFrame(Object frame, int size, CodecState state, MediaNode from) {
        if (sourceListener != null) sourceListener.onFrame(frame, size, state, from);
    }

    protected void onChildAdded(MediaNode child) {
        if (sourceListener != null) sourceListener.onChildAdded(child);
    }

    protected void onChildRemoved(MediaNode child) {
        if (sourceListener != null) sourceListener.onChildRemoved(child);
    }

    /**
     * Does nothing by default; subclasses override it to react.
     */
    protected void onSourceAdded(MediaNode source) {
    }

    protected void onSourceRemoved(MediaNode source) {
    }

    /**
     * Lifecycle and frame hooks of a node, for classes that plug them in instead of overriding.
     */
    public interface Listener {
        default boolean onStart() {
            // By default a start succeeds.
            return true;
        }

        default void onStop() {
        }

        /**
         * @param state the {@link CodecState} sent with the frame.
         * @param from the node that sent it.
         */
        default void onFrame(Object frame, int size, Object state, Object from) {
        }

        default void onChildAdded(Object child) {
        }

        default void onChildRemoved(Object child) {
        }
    }

    /**
     * Surface events from a graph: from is the graph, surface the Surface the node draws into.
     */
    public interface SurfaceCallback {
        void onSurfaceCreated(Object from, Object surface);

        void onSurfaceChanged(Object from, Object surface, int width, int height);

        void onSurfaceDestroyed(Object from, Object surface);
    }
}

/*
 * Keeps the graph's sources in attach order, which is the layer order, and a three-level property
 * table keyed by target, then node or layer index, then property name. It also runs a pump thread
 * that calls tick while the graph runs. Subclasses store properties with put and read them with
 * get, which falls back from node to layer and from the given target to the default. Subclasses
 * implement tick to push one frame.
 */
package unnamed;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Common part of the video and audio graphs: the nodes linked into the graph in layer order, the
 * properties set on each node per target (an output such as an encoder or a display, or the
 * graph's default target, which applies to every output), and the thread that, while the graph
 * runs, hands its sinks one frame per tick.
 */
public abstract class NodeGraph extends MediaNode {
    /**
     * Source nodes, lowest layer first.
     */
    protected final List<MediaNode> layers = new CopyOnWriteArrayList<>();
    private final Object defaultTarget;
    /**
     * target -> node or layer index -> property -> value
     */
    private final Map<Object, Map<Object, Map<String, Object>>> props = new HashMap<>();
    /**
     * The running pump thread. A pump loop exits once this no longer refers to it, which is how
     * stop and a restart retire an old thread.
     */
    private volatile Thread pump;

    protected NodeGraph(CameraFiSdk sdk, String name, Object defaultTarget) {
        super(sdk, name, name);
        this.defaultTarget = defaultTarget;
    }

    public Object getNodeAt(int index) {
        // Out-of-range indices, including negative ones, give null rather than throwing.
        return index >= 0 && index < layers.size() ? layers.get(index) : null;
    }

    public int indexOf(Object node) {
        return layers.indexOf(node);
    }

    /**
     * Sets a property of node (a node, or an Integer layer index standing for whichever node is
     * on that layer) for target; a null target means the default one.
     */
    protected synchronized void put(Object node, String prop, Object value, Object target) {
        // Inner maps are created on demand; a null target and the default target share one map.
        Map<Object, Map<String, Object>> nodes = props.get(target == null ? defaultTarget : target);
        if (nodes == null) props.put(target == null ? defaultTarget : target, nodes = new HashMap<>());
        Map<String, Object> values = nodes.get(node);
        if (values == null) nodes.put(node, values = new HashMap<>());
        values.put(prop, value);
    }

    /**
     * Reads a property of node on layer index for target: set on the node itself, else on its
     * layer index, first for target and then for the default target; else def.
     */
    protected synchronized Object get(Object node, int index, String prop, Object target, Object def) {
        // Example, get(nodeA, 2, "alpha", enc, 1f) checks in turn: enc for nodeA, enc for layer 2,
        // the default target for nodeA, the default target for layer 2, and finally returns 1f. So
        // a per-target value beats a default one, and within a target a per-node value beats a
        // per-layer one.
        for (Object t : new Object[] {target, defaultTarget}) {
            Map<Object, Map<String, Object>> nodes = props.get(t);
            // index is boxed to Integer, so it matches the Integer layer keys stored by put.
            for (Object key : new Object[] {node, index}) {
                Map<String, Object> values = nodes == null ? null : nodes.get(key);
                if (values != null && values.containsKey(prop)) return values.get(prop);
            }
        }
        return def;
    }

    /**
     * Drops every property set on node.
     */
    protected synchronized void clearProps(Object node) {
        // Only entries keyed by the node itself go. Values under its layer index stay and then
        // apply to whichever node takes that layer.
        for (Map<Object, Map<String, Object>> nodes : props.values()) nodes.remove(node);
    }

    @Override
    protected void onSourceAdded(MediaNode source) {
        // Appending puts a newly added source on the highest layer.
        layers.add(source);
    }

    @Override
    protected void onSourceRemoved(MediaNode source) {
        layers.remove(source);
    }

    @Override
    protected boolean onStart() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Times are in microseconds, and next is the absolute due time of the coming
                // frame.
                long next = System.nanoTime() / 1000;
                while (pump == Thread.currentThread()) {
                    // Adding to next, not to the current time, keeps the schedule from drifting. A
                    // late tick shortens the following sleep, down to 0, so frames run back to
                    // back until caught up. Example: tick returns 33333, and if the tick took no
                    // time the sleep is 33333/1000 = 33 ms, truncated.
                    next += tick();
                    try {
                        Thread.sleep(Math.max(0, next - System.nanoTime() / 1000) / 1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, getName());
        pump = thread;
        thread.start();
        return true;
    }

    @Override
    protected void onStop() {
        // The thread is not interrupted; it finishes its current tick and sleep, then leaves the
        // loop.
        pump = null;
    }

    /**
     * Hands the sinks one frame.
     * @return microseconds until the next frame is due.
     */
    protected abstract long tick();
}

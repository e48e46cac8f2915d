/*
 * Collects each source's PCM in a per-source one-second ring buffer as frames arrive, then on each
 * tick drains up to one frame from each ring. Each enabled, unmuted source is scaled by its volume
 * and summed into an int mix, which is clamped to 16 bits and sent to the sinks with a timestamp
 * derived from the count of samples sent. onStart resets the clock, onSourceRemoved drops a
 * source's ring, and one instance is kept per sdk.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * The audio graph: keeps the volume, mute and enabled state of each source node per target and,
 * while it runs, mixes the PCM its sources send (16-bit little-endian, stereo, 44.1 kHz) with the
 * default target's settings into one frame of 1024 samples per tick for its sinks; silence where
 * no source has data.
 */
public class AudioNodeGraph extends NodeGraph {
    public static final String DEFAULT_TARGET = "default";
    public static final int SAMPLE_RATE = 44100;
    public static final int CHANNELS = 2;
    private static final int FRAME_SAMPLES = 1024;

    private static AudioNodeGraph instance;

    /**
     * PCM each source has sent and the mix has not taken yet, up to one second.
     */
    private final Map<MediaNode, RingBuffer> pending = new HashMap<>();
    /**
     * Scratch buffer for one frame, 1024 × 2 channels × 2 bytes = 4096 bytes, reused for every
     * source on every tick.
     */
    private final byte[] chunk = new byte[FRAME_SAMPLES * CHANNELS * 2];
    private long startUs;
    private long samples;

    private AudioNodeGraph(CameraFiSdk sdk) {
        super(sdk, "audio_graph", DEFAULT_TARGET);
    }

    /**
     * The graph of sdk; one per context.
     */
    public static synchronized AudioNodeGraph create(CameraFiSdk sdk) {
        // A call with a different sdk replaces the instance, so the old graph's settings are no
        // longer reachable through create.
        if (instance == null || instance.sdk != sdk) instance = new AudioNodeGraph(sdk);
        return instance;
    }

    public void setVolume(Object node, float volume, Object target) {
        put(node, "volume", volume, target);
    }

    public float getVolume(Object node, int index, Object target) {
        // Returns 1 (full volume) when no volume has been set for the node.
        return (Float) get(node, index, "volume", target, 1f);
    }

    public void setParam(Object node, int value, Object target) {
        put(node, "param", value, target);
    }

    public void setEnabled(Object node, boolean enabled, Object target) {
        put(node, "enabled", enabled, target);
    }

    public void setMuted(Object node, boolean muted, Object target) {
        put(node, "muted", muted, target);
    }

    @Override
    protected void onFrame(Object frame, int size, CodecState state, MediaNode from) {
        if (!(frame instanceof byte[])) return;
        synchronized (pending) {
            RingBuffer ring = pending.get(from);
            // Created on a source's first frame, sized for one second: 44100 × 2 × 2 = 176400
            // bytes.
            if (ring == null) pending.put(from, ring = new RingBuffer(SAMPLE_RATE * CHANNELS * 2));
            ring.write((byte[]) frame, 0, size);
        }
    }

    @Override
    protected void onSourceRemoved(MediaNode source) {
        super.onSourceRemoved(source);
        synchronized (pending) {
            pending.remove(source);
        }
    }

    @Override
    protected boolean onStart() {
        startUs = System.nanoTime() / 1000;
        samples = 0;
        return super.onStart();
    }

    @Override
    protected long tick() {
        int[] mix = new int[FRAME_SAMPLES * CHANNELS];
        for (MediaNode source : layers) {
            int read;
            synchronized (pending) {
                RingBuffer ring = pending.get(source);
                // Reads under the same lock as onFrame, because sources write into their rings
                // from their own calls while the tick drains them.
                read = ring == null ? 0 : ring.read(chunk, 0, chunk.length);
            }
            int index = indexOf(source);
            // A source with no data, or one disabled or muted under the default target (null
            // target), adds nothing, so its share of the frame stays silent.
            if (read == 0 || !(Boolean) get(source, index, "enabled", null, true)
                    || (Boolean) get(source, index, "muted", null, false)) continue;
            float volume = getVolume(source, index, null);
            for (int i = 0; i < read / 2; i++) {
                // Decodes little-endian 16-bit samples; bytes 0x34, 0x12 give 0x1234 = 4660, and
                // at volume 0.5 this adds 2330. A short read mixes only its first read/2 samples,
                // so the rest of the frame stays zero.
                mix[i] += (int) ((short) (chunk[2 * i] & 0xff | chunk[2 * i + 1] << 8) * volume);
            }
        }
        byte[] pcm = new byte[mix.length * 2];
        for (int i = 0; i < mix.length; i++) {
            // Sums are kept in int and clamped only here; two sources at 30000 sum to 60000, which
            // is clamped to 32767.
            int sample = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, mix[i]));
            pcm[2 * i] = (byte) sample;
            pcm[2 * i + 1] = (byte) (sample >> 8);
        }
        CodecState state = obtainCodecState();
        // The timestamp follows the count of samples sent, not the wall clock; after one frame it
        // is startUs + 1024 × 1000000 / 44100 = startUs + 23219 µs.
        state.setTimestamp(startUs + samples * 1000000 / SAMPLE_RATE);
        samples += FRAME_SAMPLES;
        emitFrame(pcm, pcm.length, state);
        // Returns the frame's length, about 23219 µs, as the delay until the next tick.
        return (long) FRAME_SAMPLES * 1000000 / SAMPLE_RATE;
    }
}

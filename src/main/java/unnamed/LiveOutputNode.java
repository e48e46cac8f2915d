/*
 * A sink fed by encoder nodes. onStart connects an RtmpTransport with retries and keeps it only on
 * success. onFrame then forwards each ByteBuffer sample, sending that source's csd-0 and csd-1
 * buffers first on its first frame, and onStop closes the transport. The transport and the
 * configured set are shared by these synchronized methods and reset on each start.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;

/**
 * Sends the encoded streams of its sources (the video and audio encoders) to a live server over
 * RTMP: each stream's codec config first, then its samples. Starting connects and reports
 * EVENT_CONNECT (20481: code, message; code 0 when connected, the node runs only then); stopping
 * closes the connection and reports EVENT_CLOSED (20482: code, message). A failed send reports
 * EVENT_STATUS (20483: -1, errno), e.g. 62 timer expired or 32 broken pipe.
 */
public class LiveOutputNode extends MediaNode {
    private final int attempts;
    private String url;
    private RtmpTransport transport;
    /**
     * Sources whose codec config has already gone out on the current connection.
     */
    private final Set<MediaNode> configured = new HashSet<>();

    /**
     * @param attempts how many times to try connecting before reporting failure.
     * @param url the server's rtmp:// address with the stream key.
     */
    public LiveOutputNode(CameraFiSdk sdk, String name, int attempts, String url) {
        super(sdk, name, "sr-live");
        this.attempts = attempts;
        this.url = url;
    }

    /**
     * Applies from the next start.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    protected synchronized boolean onStart() {
        RtmpTransport connection = new RtmpTransport(url);
        int code = -1;
        // Stops at the first success: attempts 3 with results -1, -1, 0 connects on the third try,
        // while attempts 0 never tries and fails with -1.
        for (int i = 0; i < attempts && code != 0; i++) code = connection.connect();
        dispatchEvent(20481, code, code == 0 ? "connected" : "cannot connect to [" + url + "]");
        if (code != 0) return false;
        transport = connection;
        // A fresh connection needs the codec config again, so each source has its config resent
        // with its first frame.
        configured.clear();
        return true;
    }

    @Override
    protected synchronized void onFrame(Object frame, int size, CodecState state, MediaNode from) {
        // Surface and byte[] frames are ignored; only encoded samples go out, and only once
        // connected.
        if (transport == null || !(frame instanceof ByteBuffer)) return;
        // Any source that is not a VideoEncoderNode is sent as audio.
        boolean video = from instanceof VideoEncoderNode;
        if (configured.add(from)) {
            MediaFormat format = (MediaFormat) state.getExtra(CodecState.KEY_CODEC_MEDIA_FORMAT);
            for (String key : new String[] {"csd-0", "csd-1"}) {
                // A missing format or key just skips that config buffer.
                ByteBuffer config = format == null ? null : format.getByteBuffer(key);
                if (config != null) send(video, bytesOf(config, config.remaining()), state.getTimestamp(), MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
            }
        }
        send(video, bytesOf((ByteBuffer) frame, size), state.getTimestamp(), state.getBufferFlags());
    }

    private void send(boolean video, byte[] data, long timeUs, int flags) {
        int error = transport.send(video, data, timeUs, flags);
        if (error != 0) dispatchEvent(20483, -1, error);
    }

    private static byte[] bytesOf(ByteBuffer buffer, int size) {
        byte[] data = new byte[size];
        // duplicate leaves the source buffer's position untouched; the copy takes size bytes from
        // its current position.
        buffer.duplicate().get(data);
        return data;
    }

    @Override
    protected synchronized void onStop() {
        // onStop runs only after a successful onStart, so transport is set here.
        transport.close();
        transport = null;
        dispatchEvent(20482, 0, "closed");
    }
}

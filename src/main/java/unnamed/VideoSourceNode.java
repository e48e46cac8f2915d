package unnamed;

/**
 * Base of the nodes that deliver pictures to the video graph: keeps the format they are asked
 * to deliver, which the graph and the layout read back.
 */
public abstract class VideoSourceNode extends EventType {
    private VideoFormat format;

    protected VideoSourceNode(CameraFiSdk sdk, String name, String label) {
        super(sdk, name, label);
    }

    /**
     * @param format {@link VideoFormat#FORMAT_MJPEG} or {@link VideoFormat#FORMAT_YUYV}.
     */
    public void setFormat(int width, int height, int fps, int format) {
        VideoFormat requested = new VideoFormat();
        requested.width = width;
        requested.height = height;
        requested.frameRate = fps;
        requested.format = format;
        this.format = requested;
    }

    @Override
    public VideoFormat getCurrentFormat() {
        return format;
    }
}

package unnamed;

/**
 * The device screen as a source of the video graph. Still to be filled in (issue 7): for now it
 * keeps its format and start/stop state.
 */
public class ScreenCastNode extends VideoSourceNode {
    public ScreenCastNode(CameraFiSdk sdk, String name) {
        super(sdk, name, "sr-v-scr");
    }
}

/*
 * A Camera2Node fixed to the id "sr-v-cam2"; it adds nothing else.
 */
package unnamed;

/**
 * The built-in camera's first choice, through camera2 (see Camera2Node).
 */
public class PrimaryCameraNode extends Camera2Node {
    public PrimaryCameraNode(CameraFiSdk sdk, String name) {
        super(sdk, name, "sr-v-cam2");
    }
}

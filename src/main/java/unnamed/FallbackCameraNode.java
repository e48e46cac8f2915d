package unnamed;

/**
 * The built-in camera through the legacy camera API, for devices where camera2 cannot run.
 * Still to be filled in (issue 7).
 */
public class FallbackCameraNode extends BuiltinCameraNode {
    public FallbackCameraNode(CameraFiSdk sdk, String name) {
        super(sdk, name, "sr-v-cam1");
    }
}

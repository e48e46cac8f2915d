package unnamed;

/**
 * The built-in microphone as a source of the audio graph. Still to be filled in (issue 7): for now
 * it keeps its start/stop state and sends no PCM.
 */
public class BuiltinMicNode extends EventType {
    public BuiltinMicNode(CameraFiSdk sdk, String name) {
        super(sdk, name, "sr-a-mic");
    }
}

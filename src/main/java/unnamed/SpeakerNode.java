package unnamed;

/**
 * Plays the PCM its sources send. Still to be filled in (issue 7): for now it keeps its
 * start/stop state and plays nothing.
 */
public class SpeakerNode extends EventType {
    public SpeakerNode(CameraFiSdk sdk, String name) {
        super(sdk, name, "sr-a-spk");
    }
}

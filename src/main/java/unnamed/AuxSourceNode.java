package unnamed;

import android.view.MotionEvent;

/**
 * An extra source of the video graph that takes the preview's touches while active. Still to be
 * filled in (issue 7): for now it keeps its format and start/stop state and handles no touch.
 */
public class AuxSourceNode extends VideoSourceNode {
    public AuxSourceNode(CameraFiSdk sdk, String name) {
        super(sdk, name, "sr-v-aux");
    }

    /**
     * @return whether the touch was used.
     */
    public boolean handleTouch(MotionEvent event) {
        return false;
    }
}

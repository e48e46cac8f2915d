/*
 * Clears the engine's sub display by passing null, once the floating button's window is gone and
 * its preview must stop.
 */
package unnamed;

/**
 * The camera preview of screen mode's floating button: the engine draws its picture into the
 * button's TextureView (MainOverlayController sets it) until release takes that view back from
 * the engine, once the button's window is gone.
 */
public class CameraHolder {

    public static void release() {
        VLiveComp.setSubDisplay(null);
    }
}

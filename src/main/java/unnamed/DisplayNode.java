package unnamed;

import android.view.TextureView;

/**
 * Shows the video graph's picture in a TextureView. Still to be filled in (issue 7): for now it
 * keeps its view and start/stop state and draws nothing.
 */
public class DisplayNode extends EventType {
    private TextureView textureView;

    public DisplayNode(CameraFiSdk sdk, String name, TextureView textureView) {
        super(sdk, name, "sr-v-disp");
        this.textureView = textureView;
    }

    public void setTextureView(TextureView textureView) {
        this.textureView = textureView;
    }
}

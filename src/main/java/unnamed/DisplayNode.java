/*
 * Feeds pictures from the graph into whichever TextureView it is attached to. setTextureView moves
 * the listener and the Surface between views, the texture callbacks create and release the
 * Surface, and onFrame, which may run on another thread, reads the volatile Surface once and
 * paints the Integer colour into it through a locked canvas.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import com.dradalia.camerafi.CameraLog;

/**
 * Shows the video graph's picture in a TextureView: it keeps a Surface on the view's texture while
 * the view has one and draws each picture the graph hands it there. (The graph's renderer is a
 * stand-in that hands displays its clear colour, see VideoNodeGraph.)
 */
public class DisplayNode extends MediaNode implements TextureView.SurfaceTextureListener {
    private TextureView textureView;
    private volatile Surface surface;

    public DisplayNode(CameraFiSdk sdk, String name, TextureView textureView) {
        super(sdk, name, "sr-v-disp");
        setTextureView(textureView);
    }

    /**
     * Moves the display to another view (or none).
     */
    public void setTextureView(TextureView view) {
        if (view == textureView) return;
        // Unhooks the old view first, so its later texture callbacks cannot release the Surface
        // made for the new one.
        if (textureView != null) textureView.setSurfaceTextureListener(null);
        releaseSurface();
        textureView = view;
        if (view == null) return;
        view.setSurfaceTextureListener(this);
        // A view that already has its texture will not call onSurfaceTextureAvailable again, so
        // the Surface is made here.
        if (view.isAvailable()) onSurfaceTextureAvailable(view.getSurfaceTexture(), view.getWidth(), view.getHeight());
    }

    private void releaseSurface() {
        Surface old = surface;
        surface = null;
        if (old != null) old.release();
    }

    /**
     * Draws one picture; the stand-in renderer's picture is a colour, given as an Integer.
     */
    @Override
    protected void onFrame(Object frame, int size, CodecState state, MediaNode from) {
        // Read once into a local so a release on another thread between the null check and the
        // drawing cannot null it.
        Surface target = surface;
        if (target == null || !(frame instanceof Integer)) return;
        try {
            Canvas canvas = target.lockCanvas(null);
            canvas.drawColor((Integer) frame);
            target.unlockCanvasAndPost(canvas);
        } catch (Exception e) {
            CameraLog.err(CameraLog.getMethodName(getLogTag()), CameraLog.getStackTraceToString(e));
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // Drops any Surface left from an earlier texture before wrapping the new one.
        releaseSurface();
        surface = new Surface(texture);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        releaseSurface();
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}

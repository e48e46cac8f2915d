package unnamed;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import java.util.ArrayList;

/**
 * A generic video source that generate video raw data in the form of texture object.
 * Provides a primary interface to video-sources and its derived classes.
 *
 */
public abstract class TextureSource extends MediaNode {
    /* ********************************************************************
     * >>>>>>>>>> FIELD ATTRIBUTES
     * *******************************************************************/
    protected SurfaceTexture surfaceTexture;
    /**
     * releaseSurface() is the only place in this class that clears it.
     */
    protected Surface surface;

	/* ********************************************************************
     * >>>>>>>>>> METHODS
     * *******************************************************************/
   	/**
   	 * Constructs a new instance with an name and label.
   	 * @param name name of the instance.
   	 * @param label label of the instance.
   	 */
	protected TextureSource(CameraFiSdk ownerApp, String name, String label) {
		// Passes the owner, name and label straight to MediaNode.
		super(ownerApp, name, label);
	}
	
    /**
	 * Assigns a given surface texture.
	 * @param surfaceTexture an instance of SurfaceTexture class.
	 */
    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
    	// Only the reference is stored. The caller keeps ownership, and null is accepted.
    	this.surfaceTexture = surfaceTexture;
	}
    
    /// to release reference(s) to Android's object such as Surface or SurfaceTexture.
    protected final void releaseSurface() {
    	// Only the references are dropped. release() is never called on these objects, so whoever
    	// created them must release them.
    	surfaceTexture = null;
    	surface = null;
    }
    
    // get/set attributes ------------------------------------------------------------------------
    /**
	 * Gets a list of video formats that is acceptable by the class.
	 * @return - a list of formats.
	 */
	abstract public ArrayList getSupportedFormats();
    
    /**
     * Gets the current format.
     * @return - the current format.
     */
    @Override
    abstract public VideoFormat getCurrentFormat();
    
    /**
     * Sets format that will be used to receive video frames. <br/>
     * @param srcFormat - an instance of {@link VideoFormat} which acquired by {@link #getSupportedFormats()} method.
     */
    abstract public void setFormat(VideoFormat srcFormat);
    
    // methods to control threads/devices --------------------------------------------------------
    /**
     * Applies given parameters to generate video buffer that is composed of specified image width, height and video format.
     * @param width - desired image width in pixels.
     * @param height - desired image height in pixels.
     * @param fps - desired frame rate of the video frames in fps.
     * @param format - video format.
     */
    public abstract void configure(int width, int height, int fps, int format);
    
    
}

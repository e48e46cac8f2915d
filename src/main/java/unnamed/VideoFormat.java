package unnamed;

import com.dradalia.camerafi.CameraLog;

/**
 * <p>
 * Video format data object
 * </p>
 */
public class VideoFormat implements Cloneable {
    /** YUYV raw format.
     */
    public static final int FORMAT_YUYV = 0x00000014;
    
    /** MJPEG compressed format.
     */
    public static final int FORMAT_MJPEG = 0x00000100;

    /**
     * Retains an image frame rate. <br>In fps(frame per sec). <br>For example &quot;30&quot;, &quot;24&quot;.
     */
    public int frameRate;

    /**
     * Retains an image type and compression format, such as {@link #FORMAT_YUYV} or {@link #FORMAT_MJPEG}.
     */
    public int format;
    
    public int width;
    public int height;
    
    /* ********************************************************************
     * >>>>>>>>>> METHODS
     * *******************************************************************/
    
    @Override
    public Object clone() {
    	return copy();
    }
    /*
     *  Gets a format name of the frame.
     *  @return a string refers a format type.
     */
    public final String getFormatName() {
		// Any value other than the two constants yields "UNKNOWN".
		String fmt = "UNKNOWN";
		if (format == FORMAT_MJPEG) {
			fmt = "MJPEG";
		} else if (format == FORMAT_YUYV) {
			fmt = "YUYV";
		}
		
		return fmt;
    }
    public boolean equals(Object thatObj) {
    	if (thatObj instanceof VideoFormat) {
	    	VideoFormat that = (VideoFormat) thatObj;
	    	// All four fields must match; two formats of equal size but different frame rate are
	    	// not equal.
	    	return (this.format == that.format
	    			&& this.width == that.width
	    			&& this.height == that.height
	    			&& this.frameRate == that.frameRate);
    	} else {
    		return false;
    	}
    }
    public int hashCode() {
    	return java.util.Objects.hash(format, width, height, frameRate);
    }
    public String toString() {
    	return super.toString() + String.format(" (%dx%d@%d, %dfmt)", this.width, this.height, this.frameRate, this.format);
    }
    public VideoFormat copy() {
    	try {
    		// Every field is a primitive, so the field-by-field copy is fully independent of this
    		// object.
    		return (VideoFormat) super.clone();
    	} catch (CloneNotSupportedException e) {
			CameraLog.err(CameraLog.getMethodName(), CameraLog.getStackTraceToString(e));
		}
    	return new VideoFormat();
    }
}

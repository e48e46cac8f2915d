package unnamed;

import com.dradalia.camerafi.CameraLog;

/**
 * <p>
 * Audio format data object
 * </p>
 */
public class AudioFormat implements Cloneable{
    /**
     * Stores an audio's sampling rate. <br>
     * In Hz (samples per second). <br>
     * For example, 44100, 48000.
     */
    public int sampleRate;

    /**
     * Stores an audio's sampling size. <br> In bits (bits per sample). <br> For example, 8, 16.
     */
    public int bitDepth;

    /**
     * Stores an number of channels. <br> In unit. <br> For example, 1 for monaural, 2 for stereo.
     */
    public int channels;
    
    /* ********************************************************************
     * >>>>>>>>>> METHODS
     * *******************************************************************/
    @Override
    public Object clone() {
    	// Delegates to copy(), so it never throws CloneNotSupportedException.
    	return copy();
    }
    public boolean equals(Object thatObj) {
    	if (thatObj instanceof AudioFormat) {
    		AudioFormat that = (AudioFormat) thatObj;
        	return (this.sampleRate == that.sampleRate
        			&& this.bitDepth == that.bitDepth
        			&& this.channels == that.channels);
    	} else {
    		return false;
    	}
    }
    public int hashCode() {
    	return java.util.Objects.hash(sampleRate, bitDepth, channels);
    }
    public String toString() {
    	// Example: "AudioFormat@1b2c (48000hz, 16bit, 2ch)".
    	return super.toString() + String.format(" (%dhz, %dbit, %dch)", this.sampleRate, this.bitDepth, this.channels);
    }
    public AudioFormat copy() {
    	try {
    		return (AudioFormat) super.clone();
    	} catch (CloneNotSupportedException e) {
			CameraLog.err(CameraLog.getMethodName(), CameraLog.getStackTraceToString(e));
		}
    	// Only reached if super.clone() throws. This returns an all-zero format instead of null.
    	return new AudioFormat();
    }
}

/*
 * Mutable holder of video, audio, microphone and pause settings plus a queue of pending frames.
 * clone and copy both return a field-by-field copy made by Object.clone.
 */
package unnamed;

import com.dradalia.camerafi.CameraLog;

import java.util.Queue;

/**
 * Stores the settings for the current encoder
 */
public class EncoderSettings implements Cloneable {

    // Video settings
    public int width, height, frameRate, keyFrameInterval, bitrate, profile;

    public boolean mirrored;

    // Audio settings
    public int audioBitrate, sampleRate, channelCount;
    public boolean stereo;

    // Microphone settings
    public float volume;
    public boolean muted;

    // Active status
    public boolean paused;

    // Frame settings
    public Queue pendingFrames;

    public EncoderSettings() {}

    @Override
    public Object clone() {

        return copy();
    }

    public EncoderSettings copy() {

        EncoderSettings newSettings = null;
        try {
            // Object.clone is shallow, so the copy shares the same pendingFrames queue. If cloning
            // fails, the error is logged and a default instance is returned, with all fields zero,
            // false or null.
            newSettings = (EncoderSettings) super.clone();
        }
        catch (CloneNotSupportedException ex ) {
            CameraLog.err(CameraLog.getMethodName(), CameraLog.getStackTraceToString(ex));
            newSettings = new EncoderSettings();
        }

        return newSettings;
    }

}

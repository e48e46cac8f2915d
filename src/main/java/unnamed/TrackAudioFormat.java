/*
 * Holds two public ints that toString prints, e.g. AudioFormat(sampleRate:44100, channelCount:2).
 */
package unnamed;

/**
 * Both fields stay 0 until assigned, and isValid accepts every value.
 */
public class TrackAudioFormat {

	public int sampleRate;
	public int channelCount;
	
	public boolean isValid(){
		return true;
	}
	
	@Override
	public String toString() {
		return String.format("AudioFormat(sampleRate:%d, channelCount:%d)", sampleRate, channelCount);
	}
}

package unnamed;

public interface PlayerCallback {
	
	void onMessage(String type, String object);
	
	int getVolume();
	
	boolean isPlaying();

	void onVolumeChanged(int gain);

	String getSource();

	void stop();

	/**
	 * An int is passed, so progress arrives as whole numbers only.
	 */
	void onProgress(final int percent);

	void onResult2(final boolean result, final String object);

	void onSourceChanged(String url);

}

/*
 * Operations the recording code asks of its host screen: starting and stopping recordings, camera
 * mode and switching, save location, speed unit, menu visibility and error reports.
 */
package unnamed;

public interface RecordingHost {
	
	void startRecording(String path, String name);
	
	int getCameraMode();
	
	boolean isSaveLocationExternal();

	void setCameraMode(int mode);

	String getSpeedUnit();

	void switchCamera();

	/**
	 * visibility is a View visibility value (VISIBLE, INVISIBLE or GONE).
	 */
	void setMenuVisibility(final int visibility);

	void stopRecording(final boolean error, final String path);

	void onRecordingError(String message);

}

/*
 * Shares a first-start flag and the two handlers the decoder reports to through static fields: an
 * event sink for its event codes, and the session whose stream it resets.
 */
package unnamed;

/**
 * Process-wide app state: whether the app has already started in this process, and the handlers
 * the H.264 decoder reports to.
 */
public class AppState {
	/**
	 * The live session whose stream the decoder restarts when no picture comes out.
	 */
	public interface StreamSession {
		void resetStream();
	}

	/**
	 * False until the first start has finished; MainUiActivity shows the splash only while false.
	 */
	public static boolean appIsRun;

	/**
	 * Receives the decoder's events.
	 */
	public interface EventSink {
		void handleEvent(int event);
	}

	/**
	 * Static and null until assigned, so it keeps the last object set for as long as the process
	 * lives.
	 */
	public static EventSink eventHandler;

	public static StreamSession serverSession;
}

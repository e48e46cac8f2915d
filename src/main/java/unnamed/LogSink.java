/*
 * Implementations decide where messages go; each level takes a message with or without a
 * throwable.
 */
package unnamed;

/**
 * Logging contract with error and debug levels, each optionally taking a throwable.
 */
public interface LogSink {
	public void error(String message);
	public void error(String message, Throwable throwable);
	public void debug(String message);
	public void debug(String message, Throwable throwable);
}

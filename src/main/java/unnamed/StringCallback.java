/*
 * Callback through which a single String result is passed back.
 */
package unnamed;

public interface StringCallback {
	void onResult(String msg);
}

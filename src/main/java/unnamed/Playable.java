/*
 * Lifecycle contract for media that can start, stop, pause and resume.
 */
package unnamed;

interface Playable {
	void start();
	void stop();
	void pause();
	void resume();
}

/*
 * A single callback, given each new page address as a string.
 */
package unnamed;

/**
 * Told the address of each page a viewer tab loads.
 */
public interface UrlListener {
    void onUrlChanged(String url);
}

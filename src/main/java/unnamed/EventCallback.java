/*
 * Callback for an integer event from a MediaNode, with variable extra arguments.
 */
package unnamed;

public interface EventCallback
{
  public void onEvent(MediaNode node, int event, Object ...args);
}

/*
 * Callback contract reporting a count of bytes sent and integer status changes.
 */
package unnamed;

public interface ByteStatusListener
{
  public void onBytesSent(long bytes);
  
  public void onStatusChanged(int status);
}

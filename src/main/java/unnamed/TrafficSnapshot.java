/*
 * Captures the bytes sent and received by one app uid at construction time.
 */
package unnamed;

import android.net.TrafficStats;

public class TrafficSnapshot
{
  public long txBytes = 0;
  public long rxBytes = 0;
  
  public TrafficSnapshot(int uid)
  {
    this.txBytes = TrafficStats.getUidTxBytes(uid);
    this.rxBytes = TrafficStats.getUidRxBytes(uid);
  }  
}

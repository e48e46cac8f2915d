/*
 * Media node base that gathers per-slot statistics between periodic reads by a statistics
 * collector. recordStat updates a slot: the frames slot keeps the largest Integer reported, and
 * any other slot counts calls. On a slot's first record it also stamps the start time in
 * microseconds. takeStat hands back the count with the microseconds elapsed since that start or
 * the previous take, then zeroes the count and restarts the interval.
 */
package unnamed;

import android.util.Pair;

import com.dradalia.camerafi.CameraLog;

public abstract class TimedCounter extends MediaNode {
    /* ********************************************************************
     * >>>>>>>>>> PUBLIC CONSTANTS and TYPES
     * *******************************************************************/
    
    public static final int STAT_FRAMES = 0;
	private static final int STAT_SLOTS = 2;

    /* ********************************************************************
     * >>>>>>>>>> FIELDS ATTRIBUTES
     * *******************************************************************/
	private int counts[] = new int[STAT_SLOTS];
	private long timestamps[] = new long[STAT_SLOTS];
	
    /* ********************************************************************
     * >>>>>>>>>> METHODS
     * *******************************************************************/
	protected TimedCounter(CameraFiSdk ownerApp, String name, String label) {
		super(ownerApp, name, label);
	}
	
    /**
     * Status recording method.
     */
    protected final void recordStat(int index, Object... v) {
    	//-- save a retrieved value
    	if (STAT_FRAMES == index) {
    		//-- check the value is valid
			if (v[0] instanceof Integer) {
	    		// The frames slot keeps the maximum, so reports of 3, 7 and 5 leave 7.
	    		if (counts[index] < (Integer) v[0]) counts[index] = (Integer) v[0];
			} else {
				CameraLog.log(CameraLog.getMethodName(getLogTag()), "error - invalid type of value(allow Integer only) : " + v[0]);
			}
    	} else {
    		++counts[index];
    	}
		
		//-- init the timestamp if first
		if (0 == timestamps[index]) timestamps[index] = System.nanoTime() / 1000;
    }

	// ---------------------------------------------------------------------------------------------
    // stat taker for statistic collector
    public Pair takeStat(int index) {
    	// sanity check
    	if (index < 0 || index >= STAT_SLOTS) {
    		CameraLog.err(CameraLog.getMethodName(getLogTag()), "error - invalid parameter#1");
    		return null;
    	}
    	
    	int outCount = counts[index];
		long timenow = System.nanoTime() / 1000;
		// Example: a previous take at 1,000,000 µs and now at 1,500,000 µs give an interval of
		// 500,000 µs.
		long outTime = timenow - timestamps[index];
		
		//-- reset member and time.
		counts[index] = 0;
		// Restarting from now rather than zero keeps the next interval contiguous and stops
		// recordStat from stamping it again.
		timestamps[index] = timenow;
    	
    	return Pair.create(outCount, outTime);
    }
}

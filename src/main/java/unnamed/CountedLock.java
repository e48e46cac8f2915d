package unnamed;

/**
 * The inner lock guards refCount. The global lock is held while refCount is above zero: the first
 * lock() takes it and the last unlock() releases it.
 */
public class CountedLock {
	// members -----------------------
	private String name;
	private NamedSemaphore lock;
	private NamedSemaphore globalLock;
	private int refCount = 0;
    private String label;
    private boolean ready;
	
	// methods & accessors -----------
	public CountedLock(String lockName) {
		name = lockName;
		lock = new NamedSemaphore(lockName);
		globalLock = new NamedSemaphore(lockName + "(g)");
	}
	
	public boolean lock(String lockMOd) {
		boolean stat = true;
		try {
			// The inner lock stays held while waiting for the global lock, so other lock() and
			// unlock() calls wait as well.
			lock.acquire(lockMOd);
			// the first holder also takes the global lock
			if (++refCount == 1) {
				globalLock.acquire(lockMOd);
			}
		} catch (InterruptedException e) {
			stat = false;
			e.printStackTrace();
		} finally {
			lock.release();
		}
		
		return stat;
	}
	
	public boolean tryLock(String lockMod, int timeoutMS) {
		boolean stat = false;
		try {
			// Each of the two waits may use the full timeout, so the total can reach twice
			// timeoutMS, e.g. 1000 ms for 500.
			stat = lock.tryAcquire(lockMod, timeoutMS);
			if (stat) {
				if (++refCount == 1) {
					stat = globalLock.tryAcquire(lockMod, timeoutMS);
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			lock.release();
		}
		
		return stat;
	}
	
	/**
	 * Must be paired with an earlier successful lock() or tryLock().
	 */
	public void unlock() {
		try {
			lock.acquire();
			// the last holder releases the global lock
			if (--refCount == 0) {
				globalLock.release();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			lock.release();
		}
	}
	
	/**
	 * Bypasses refCount; pair each call with releaseGlobal().
	 */
	public boolean acquireGlobal() {
		boolean stat;
		try {
			globalLock.acquire();
			stat = true;
		} catch (InterruptedException e) {
			stat = false;
			e.printStackTrace();
		}
		
		return stat;
	}
	
	public boolean lockGlobal(String lockMode) {
		boolean stat;
		try {
			globalLock.acquire(lockMode);
			stat = true;
		} catch (InterruptedException e) {
			stat = false;
			e.printStackTrace();
		}
		
		return stat;
	}
	
	public void releaseGlobal() {
		globalLock.release();
	}
	
	public String getName() {
		return name;
	}
}

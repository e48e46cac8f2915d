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
	
	public boolean lock(String holder) {
		boolean stat = true;
		boolean held = false;
		try {
			// The inner lock stays held while waiting for the global lock, so other lock() and
			// unlock() calls wait as well.
			lock.acquire(holder);
			held = true;
			// the first holder also takes the global lock
			if (++refCount == 1) {
				globalLock.acquire(holder);
			}
		} catch (InterruptedException e) {
			stat = false;
			e.printStackTrace();
		} finally {
			// A failed first holder does not count, as it has no global lock.
			if (held) {
				if (!stat) refCount--;
				lock.release();
			}
		}
		
		return stat;
	}
	
	public boolean tryLock(String holder, int timeoutMS) {
		boolean stat = false;
		boolean held = false;
		try {
			// Each of the two waits may use the full timeout, so the total can reach twice
			// timeoutMS, e.g. 1000 ms for 500.
			stat = held = lock.tryAcquire(holder, timeoutMS);
			if (stat) {
				if (++refCount == 1) {
					stat = globalLock.tryAcquire(holder, timeoutMS);
				}
			}
		} catch (InterruptedException e) {
			stat = false;
			e.printStackTrace();
		} finally {
			// A failed first holder does not count, as it has no global lock.
			if (held) {
				if (!stat) refCount--;
				lock.release();
			}
		}
		
		return stat;
	}
	
	/**
	 * Must be paired with an earlier successful lock() or tryLock().
	 */
	public void unlock() {
		// An interrupt must not lose the unlock, which would keep refCount raised and the global
		// lock held.
		lock.acquireUninterruptibly();
		try {
			// the last holder releases the global lock
			if (--refCount == 0) {
				globalLock.release();
			}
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
	
	public boolean lockGlobal(String holder) {
		boolean stat;
		try {
			globalLock.acquire(holder);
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

/*
 * A one-permit Semaphore that remembers, in a volatile field, the label given by the last named
 * acquire, so toString can show who holds it. The plain acquire and tryAcquire overloads leave
 * that label unchanged.
 */
package unnamed;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * A one-permit semaphore with a name, used by CountedLock. The acquire overloads taking a String
 * record who holds it, which toString shows.
 */
public class NamedSemaphore extends Semaphore {
	private final String name;
	private volatile String holder;

	public NamedSemaphore(String name) {
		super(1);
		this.name = name;
	}

	public void acquire(String who) throws InterruptedException {
		acquire();
		holder = who;
	}

	public boolean tryAcquire(String who, int timeoutMs) throws InterruptedException {
		boolean acquired = tryAcquire(timeoutMs, TimeUnit.MILLISECONDS);
		if (acquired) {
			holder = who;
		}
		return acquired;
	}

	@Override
	public void release() {
		// Cleared before the permit goes back, so the name set by a thread that acquires
		// immediately afterwards is not wiped.
		holder = null;
		super.release();
	}

	@Override
	public String toString() {
		return "NamedSemaphore(" + name + ", holder:" + holder + ", permits:" + availablePermits() + ")";
	}
}

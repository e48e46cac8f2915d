/*
 * Exercises CountedLock from the test thread and short-lived daemon threads. It checks that lock
 * attempts that time out or are interrupted while the global lock is held leave no hold behind,
 * and that an unlock made while interrupted still frees the lock.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CountedLockTest {

    @Test
    public void whileTheGlobalLockIsHeldTimedOutAndInterruptedLockersLeaveNoWayIn() throws Exception {
        CountedLock lock = new CountedLock("t");
        assertTrue(lock.acquireGlobal());
        assertFalse(lock.tryLock("timed out", 50));
        Thread.currentThread().interrupt();
        assertFalse(lock.lock("interrupted"));

        // the next locker is the first holder again: it waits for the global lock
        Thread waiting = new Thread(() -> lock.lock("waiting"));
        // Daemon, so a thread still blocked after a failed assertion does not keep the test JVM
        // alive.
        waiting.setDaemon(true);
        waiting.start();
        // WAITING rather than RUNNABLE shows the thread is parked on the lock and not merely still
        // starting.
        assertTrue(EngineTestSupport.waitFor(5000, () -> waiting.getState() == Thread.State.WAITING));
        assertFalse(lock.tryLock("second", 50));
        assertFalse(lock.tryLock("third", 50));

        lock.releaseGlobal();
        waiting.join(5000);
        assertFalse(waiting.isAlive());
        // Releases, from the test thread, the hold the waiting thread took, so the lock is left
        // free.
        lock.unlock();
    }

    @Test
    public void anInterruptedUnlockStillLetsTheGlobalLockGo() throws Exception {
        CountedLock lock = new CountedLock("t");
        assertTrue(lock.lock("a"));
        Thread.currentThread().interrupt();
        lock.unlock();
        // Thread.interrupted clears the flag as it reads it, so the join below is not cut short by
        // an InterruptedException.
        assertTrue(Thread.interrupted());

        Thread writer = new Thread(lock::acquireGlobal);
        writer.setDaemon(true);
        writer.start();
        writer.join(5000);
        assertFalse(writer.isAlive());
        lock.releaseGlobal();
    }
}

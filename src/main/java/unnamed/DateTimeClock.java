/*
 * Runs one shared clock per process that posts a tick to the main looper and reschedules itself to
 * land on each whole second. setListener starts it and resets the tick count; stop removes the
 * pending tick, and a later setListener starts again from index 0. The listener stays in the
 * instance between calls.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Clock of the overlay's date-time stamp. While running it tells its listener the time as
 * "yyyy-MM-dd HH:mm:ss" on the main thread at each change of second.
 */
public class DateTimeClock {
	public interface Listener {
		/**
		 * @param timeIndex ticks since the clock started, 0 first
		 * @param value     the current time in seconds since the epoch
		 * @param text      the same time formatted as "yyyy-MM-dd HH:mm:ss"
		 */
		void onTimeUpdate(int timeIndex, double value, String text);
	}

	private static DateTimeClock instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	private Listener listener;
	private boolean running;
	private int timeIndex;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			long now = System.currentTimeMillis();
			// Runs on the main thread; the value keeps the milliseconds, so a now of 5250 ms gives
			// 5.25, and the next tick then waits 1000 - 250 = 750 ms.
			listener.onTimeUpdate(timeIndex++, now / 1000.0, format.format(new Date(now)));
			// The next tick falls on the next whole second.
			handler.postDelayed(this, 1000 - now % 1000);
		}
	};

	public static synchronized DateTimeClock getInstance() {
		if (instance == null) {
			instance = new DateTimeClock();
		}
		return instance;
	}

	/**
	 * Replaces the listener and starts the clock if it is stopped; the first tick comes at once.
	 */
	public synchronized void setListener(Listener listener) {
		this.listener = listener;
		// A call while running only swaps the listener, so the tick count carries on.
		if (!running) {
			running = true;
			timeIndex = 0;
			handler.post(tick);
		}
	}

	public synchronized void stop() {
		running = false;
		handler.removeCallbacks(tick);
	}
}

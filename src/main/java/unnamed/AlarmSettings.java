/*
 * A lazily made, process-wide singleton holding one alarm flag; getInstance is synchronized, so
 * concurrent first calls share one instance.
 */
package unnamed;

/**
 * Process-wide alarm settings, read by AlarmBraodCastReciever before it handles an alarm. Alarms
 * start disabled.
 */
public class AlarmSettings {
	private static AlarmSettings instance;

	private boolean alarmEnabled;

	public static synchronized AlarmSettings getInstance() {
		if (instance == null) {
			instance = new AlarmSettings();
		}
		return instance;
	}

	public boolean isAlarmEnabled() {
		return alarmEnabled;
	}
}

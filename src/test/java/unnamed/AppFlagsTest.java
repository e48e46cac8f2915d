/*
 * Checks two things: that AppFlags keeps a value beyond the instance that wrote it, and that
 * AppConfig compares dotted versions part by part as numbers.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppFlagsTest {

    @Test
    public void timerStartTimeOutlivesTheInstanceThatSetIt() {
        // MainUiActivity's elapsed timer and the screen-mode service read the same start time
        new AppFlags(RuntimeEnvironment.getApplication()).setTimerStartTime(1234L);
        assertEquals(1234L, new AppFlags(RuntimeEnvironment.getApplication()).getTimerStartTime());
    }

    @Test
    public void versionsCompareByTheNumberOfEachPart() {
        // the update check's offered version, and the effect catalogue's against the stored one
        AppConfig config = new AppConfig();
        config.setNewVersion("10.0.0.0");
        assertTrue(config.compareNewVersion("9.0.0.0") > 0);
        config.setAfterEffectVersion("1.0.0.9");
        // Slot 0 is compared with the after-effect version just set. In the last part, 9 against
        // 10 gives a negative result.
        assertTrue(config.compareToVersionSlot("1.0.0.10", 0) < 0);
    }
}

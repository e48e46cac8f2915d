package unnamed;

import static org.junit.Assert.assertEquals;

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
}

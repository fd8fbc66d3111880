/*
 * Checks that Throttle admits one call per interval, that the interval restarts from
 * markCompleted, and that reset lifts the block at once.
 */
package com.nornera.android.core.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThrottleTest {

    @Test
    public void admitsOneCallPerIntervalCountedFromCompletion() {
        // A one-hour interval cannot pass during the test, so any later admission must come from
        // reset.
        Throttle throttle = new Throttle(3_600_000L);

        assertTrue(throttle.tryAcquire());
        assertFalse(throttle.tryAcquire());
        throttle.markCompleted();
        // markCompleted restarts the interval from completion instead of releasing the throttle.
        assertFalse(throttle.tryAcquire());
        throttle.reset();
        assertTrue(throttle.tryAcquire());
    }

}

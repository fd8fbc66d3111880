/*
 * Checks that ExceptionLogger passes the tag and throwable to the sink it was built with, marked
 * ERROR. It also checks that a logger built with a null sink can be called without failing and
 * without recording anything.
 */
package com.nornera.android.core.private_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.nornera.android.core.CoreLogConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExceptionLoggerTest {

    @Test
    public void handsTheThrowableToTheSinkAtErrorLevel() {
        List<Object> received = new ArrayList<>();
        Throwable boom = new IllegalStateException("boom");

        new ExceptionLogger((tag, t, level) -> {
            received.add(tag);
            received.add(t);
            received.add(level);
        }).logException("Bus", boom);
        // With a null sink this call must neither throw nor reach the list, which is why the list
        // below holds exactly three items from the first logger.
        new ExceptionLogger(null).logException("Bus", boom);

        assertEquals(3, received.size());
        assertEquals("Bus", received.get(0));
        assertSame(boom, received.get(1));
        assertEquals(CoreLogConfig.Level.ERROR, received.get(2));
    }

}

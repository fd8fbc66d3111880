/*
 * Checks that LogConfig.Builder copies each set field into the built config, keeping the very same
 * endpoint instance. It also checks that build throws ValidationException when the db version was
 * never set. A version of 0 is accepted, so the check is about an unset version, not a zero one.
 */
package com.nornera.android.core.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.nornera.android.core.private_.HttpRequest;
import com.nornera.android.core.private_.ValidationException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogConfigTest {

    @Test
    public void builderBuildsACompleteConfigAndRefusesAMissingField() {
        HttpRequest endpoint = HttpRequest.post("http://127.0.0.1/logs");
        LogConfig config = new LogConfig.Builder()
                .setDataControllerId("controller")
                .setDbName("logs.db")
                .setEndpoint(endpoint)
                .setDbVersion(0)
                .build();
        assertEquals("controller", config.getDataControllerId());
        assertEquals("logs.db", config.getDbName());
        assertSame(endpoint, config.getEndpoint());
        assertEquals(0, config.getDbVersion());

        try {
            new LogConfig.Builder()
                    .setDataControllerId("controller")
                    .setDbName("logs.db")
                    .setEndpoint(endpoint)
                    .build();
            fail("a config without a version was built");
        } catch (ValidationException expected) {
            // The message is compared word for word, so changing the builder's wording breaks this
            // test.
            assertEquals("Db version must not be null", expected.getMessage());
        }
    }

}

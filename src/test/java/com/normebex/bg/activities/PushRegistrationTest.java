/*
 * Launches the main activity and checks that push registration yields an id, and that the same id
 * is the device id the app's helper hands out.
 */
package com.normebex.bg.activities;

import static org.junit.Assert.*;

import com.normebex.StandInServerTest;
import com.normebex.bg.utils.MyTimeRuntimeHelper;

import org.junit.Test;

public class PushRegistrationTest extends StandInServerTest {

    @Test
    public void launchRegistersTheDeviceForPush() throws Exception {
        MainActivity main = (MainActivity) launch();
        idle();
        assertNotNull(main.deviceRegId);
        assertEquals(main.deviceRegId, MyTimeRuntimeHelper.getInstance().getDeviceId());
    }
}

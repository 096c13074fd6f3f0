package com.normebex.mytime.sdk;

import static org.junit.Assert.*;

import com.normebex.StandInServerTest;
import com.normebex.bg.activities.LoginActivity;
import com.normebex.mytime.sdk.common.MyTimeRuntimeData;
import com.normebex.mytime.sdk.service.MyTimeSDKService;

import org.junit.Test;

public class SessionTest extends StandInServerTest {

    @Test
    public void knownSubscriberStartsASession() {
        assertTrue(loginSubscriber(LoginActivity.class));
        assertNotNull(MyTimeRuntimeData.getInstance().getSessionGuid());
        assertNotNull(MyTimeRuntimeData.getInstance().getUserGuid());
        assertTrue(MyTimeSDKService.getInstance().checkSession());
    }
}

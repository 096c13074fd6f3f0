package com.normebex.bg.activities;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.cs.mobile.mytime_1_6.R;
import com.normebex.StandInServerTest;
import com.normebex.bg.tasks.AutoLoginAsyncTask;
import com.normebex.bg.utils.MyTimeRuntimeHelper;
import com.normebex.bg.utils.SharedPreferencesHelper;
import com.normebex.gcm.GCMDeviceRegistration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushRegistrationTest extends StandInServerTest {

    @Test
    public void launchRegistersTheDeviceForPush() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        idle();
        assertNotNull(main.deviceRegId);
        assertEquals(main.deviceRegId, MyTimeRuntimeHelper.getInstance().getDeviceId());
    }

    @Test
    public void loginSendsTheRegisteredId() {
        Application app = RuntimeEnvironment.getApplication();
        String regId = GCMDeviceRegistration.registerDevice(app);
        LoginActivity.savePreferences(app, "Pat Reader", "pat.reader@example.com", "4000123456", "12", true, true);
        SharedPreferencesHelper.setValue(app, app.getString(R.string.sdk_enterprise_prefs_first_login), true);
        boolean[] loggedIn = new boolean[1];
        new AutoLoginAsyncTask(Robolectric.buildActivity(Activity.class).setup().get())
                .setAutoLoginAsyncListener(in -> loggedIn[0] = in).execute();
        idle();
        assertTrue(loggedIn[0]);
        assertEquals(regId, server.lastDeviceId());
    }
}

package com.belbero.g4dmjhcn;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import org.briviro.core.BriviroApplication;
import org.briviro.core.BriviroService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplicationTest.HostedApplication.class)
public class AppApplicationTest {

    /** Robolectric starts no service on bind: this hands it the running service first, as Android would. */
    public static class HostedApplication extends BriviroApplication {
        static BriviroService running;

        @Override
        public void onCreate() {
            running = Robolectric.buildService(BriviroService.class).create().get();
            shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, BriviroService.class), running.onBind(new Intent()));
            super.onCreate();
        }
    }

    @Test
    public void applicationBindsItsService() {
        BriviroApplication app = (BriviroApplication) RuntimeEnvironment.getApplication();
        ShadowLooper.idleMainLooper();
        assertSame(HostedApplication.running, app.service);
    }
}

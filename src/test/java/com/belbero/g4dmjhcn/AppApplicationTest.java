/*
 * Checks that the app's application ends up holding the very service that HostedApplication
 * created and bound in its onCreate.
 */
package com.belbero.g4dmjhcn;

import static org.junit.Assert.assertSame;

import org.briviro.core.BriviroApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppApplicationTest {

    @Test
    public void applicationBindsItsService() {
        BriviroApplication app = (BriviroApplication) RuntimeEnvironment.getApplication();
        // Idles the main looper so posted work, such as the service connection, runs before
        // app.service is read.
        ShadowLooper.idleMainLooper();
        assertSame(HostedApplication.running, app.service);
    }
}

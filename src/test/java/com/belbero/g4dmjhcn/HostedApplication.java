package com.belbero.g4dmjhcn;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.briviro.core.BriviroService;
import org.robolectric.Robolectric;
import org.robolectric.TestLifecycleApplication;

import unnamed.GameMain;

/**
 * The app's own application, as every test runs it (robolectric.properties). Robolectric starts no
 * service on bind and would hand the connection a null binder: this hands it the running service
 * first, as Android would. After each test it ends the game threads that the test started and
 * clears the game's running flag that an exit leaves false: on a phone the app's process ends with
 * them, and the next start is a new process.
 */
public class HostedApplication extends AppApplication implements TestLifecycleApplication {
    static BriviroService running;

    @Override
    public void onCreate() {
        // The service must exist before super.onCreate binds to it; otherwise Robolectric would
        // hand the connection a null binder.
        running = Robolectric.buildService(BriviroService.class).create().get();
        shadowOf(this).setComponentNameAndServiceForBindService(
            new ComponentName(this, BriviroService.class), running.onBind(new Intent()));
        super.onCreate();
    }

    /**
     * Nothing to do before a test; the work is in onCreate and afterTest.
     */
    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    @SuppressWarnings("removal")
    public void afterTest(Method method) {
        // Game threads are found by a GameMain.run frame on their stack.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().equals("unnamed.GameMain") && frame.getMethodName().equals("run")) {
                    // The game catches Throwable around its resource loads and then waits in its
                    // error screen, so one stop can be swallowed: stop again until it has ended.
                    for (int i = 0; i < 20 && thread.isAlive(); i++) {
                        thread.stop();
                        try {
                            // Waits up to 100 ms per try and makes at most 20 tries, about 2 s per
                            // thread.
                            thread.join(100);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                    }
                    // One matching frame is enough; the rest of that thread's stack is skipped.
                    break;
                }
            }
        }
        try {
            // Set back to true by reflection, so the next test starts the game as a new process
            // would.
            Field running = GameMain.class.getDeclaredField("running");
            running.setAccessible(true);
            running.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            // A missing field fails the run rather than leaving the flag false for later tests.
            throw new AssertionError(e);
        }
    }
}

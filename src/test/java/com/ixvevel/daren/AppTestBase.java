package com.ixvevel.daren;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.daldarix.upsdk.UpsMainActivity;
import com.daldarix.upsdk.tasks.MyTaskManager;
import com.ixvevel.daren.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

/** Starts the stub server for each test and drives the main looper while background work runs. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public abstract class AppTestBase {
    protected StubServer mServer;

    @Before
    public void startServer() throws Exception {
        mServer = StubServer.startDefault().useAsProxy();
    }

    @After
    public void stopServer() {
        mServer.stop();
        // A task service started by the test schedules a reload that must not run into a later test,
        // which starts with a new task manager as a new app process would.
        Object tasks = ReflectionHelpers.getStaticField(MyTaskManager.class, "mInstance");
        if (tasks != null) {
            ReflectionHelpers.<ExecutorService>getField(tasks, "mAdTaskAutoLoaderExecutor").shutdownNow();
            ReflectionHelpers.setStaticField(MyTaskManager.class, "mInstance", null);
        }
        // Nor may the points watch of a task-list screen the test left open.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("ups_point_task".equals(thread.getName())) {
                thread.interrupt();
            }
        }
    }

    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper (and lets background threads run) until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            idle(10);
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** The next activity the app started whose class is the given one (waits for it). */
    protected static Intent started(Class<?> activity) throws InterruptedException {
        final Intent[] found = new Intent[1];
        waitFor(activity.getSimpleName() + " to start", () -> {
            Intent next;
            while (found[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && activity.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Starts the app as the launcher does and returns the home screen it reaches. */
    protected UpsMainActivity startHome() throws InterruptedException {
        Robolectric.buildActivity(SplashActivity.class).setup();
        idle(1100);
        Intent home = started(UpsMainActivity.class);
        return Robolectric.buildActivity(UpsMainActivity.class, home).setup().get();
    }
}

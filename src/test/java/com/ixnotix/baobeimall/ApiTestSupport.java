package com.ixnotix.baobeimall;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixnotix.baobeimall.stub.ApiServer;
import com.ixnotix.baobeimall.utils.SPUtils;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests that talk to the API stand-in. */
public final class ApiTestSupport {

    private ApiTestSupport() {
    }

    /** The stand-in runs with its seed, and the app is signed in as the given seeded member. */
    public static void signIn(int memberId) {
        // Started before reset, so each test begins from the seeded data.
        ApiServer.start();
        ApiServer.reset();
        // Both values are saved as Strings, so readers must pass a String default to
        // SPUtils.getValue or getting them throws ClassCastException.
        SPUtils.putValue(RuntimeEnvironment.getApplication(), "access_token", "token" + memberId);
        SPUtils.putValue(RuntimeEnvironment.getApplication(), "member_id", String.valueOf(memberId));
    }

    /** Runs the steps while the stand-in's answers wait (on the lock of its state), as on a slow network. */
    public static void whileAnswersWait(Runnable steps) throws Exception {
        ApiServer.calls("");
        // The field must be static, as it is read with a null instance. Renaming it breaks this
        // with NoSuchFieldException.
        Field db = ApiServer.class.getDeclaredField("db");
        db.setAccessible(true);
        // Any ApiServer code synchronized on this object blocks until the steps return.
        synchronized (db.get(null)) {
            steps.run();
        }
    }

    /** Runs the main looper until the condition holds (answers arrive on OkHttp's threads). */
    public static void idleUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs callbacks posted to the main looper, such as ToastUtils toasts, before the
            // condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws, ending the loop after about 10 seconds.
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

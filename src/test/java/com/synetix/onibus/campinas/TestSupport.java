package com.synetix.onibus.campinas;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.synetix.onibus.campinas.util.Utils;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** What the tests share: a fresh Utils singleton, and waiting for work that ends on the main thread. */
public final class TestSupport {

    private TestSupport() {
    }

    public static void resetUtils() throws Exception {
        Field f = Utils.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
            Thread.sleep(25);
        }
        fail("timed out");
    }
}

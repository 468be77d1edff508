package com.meltavex.meltavex2;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.meltavex.meltavex2.stubserver.StubServer;

import java.io.IOException;
import java.net.URI;
import java.util.function.BooleanSupplier;

/**
 * What the app tests share: the stub server on the port BuildConfig.SERVER_HOST names (the build
 * setting -Dstub.server.url), started once per test run, and waiting for work the app does on other
 * threads.
 */
public final class AppTestSupport {

    static {
        // Retrofit posts its callbacks to the main looper only when it sees Android's VM; under
        // Robolectric it would run them on OkHttp's threads, which no Android app does.
        System.setProperty("java.vm.name", "Dalvik");
    }

    private static StubServer server;

    private AppTestSupport() {
    }

    public static synchronized StubServer server() throws IOException {
        if (server == null) {
            server = StubServer.start(URI.create(BuildConfig.SERVER_HOST).getPort());
        }
        return server;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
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

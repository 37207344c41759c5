package com.tx.saleapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/** The server stand-in, started once in-process on a free loopback port, and waiting helpers. */
public class TestServer {

    private static StubServer server;

    /** Starts the server (once per sandbox) and points the app at it; call before any app class reads the address. */
    public static synchronized StubServer get() {
        if (server == null) {
            try {
                server = new StubServer(0, "stubs/server/library.json");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        // Each Robolectric sandbox (one per graphics mode) has its own server: point the app at this one.
        System.setProperty("saleapp.server", server.url());
        System.setProperty("saleapp.pay", server.url() + "/pay/unifiedorder");
        System.setProperty("saleapp.oss", server.url());
        return server;
    }

    /** Runs the main looper until the condition holds (answers arrive from RxJava's io thread). */
    public static void waitFor(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 1200; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(25);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        fail("timed out waiting");
    }
}

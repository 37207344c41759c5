/*
 * Keeps one StubServer per class loader, together with the steps the tests share. get starts the
 * server from the library stub data and sets the system properties that give the app its API,
 * payment and OSS addresses. login, pull, crashes and waitFor then drive the app as a user or the
 * main thread would. Call get before any app code reads those properties.
 */
package com.tx.saleapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.tx.saleapp.util.SharedUtil;

import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.Store;
import stubserver.StubServer;

/** The server stand-in, started once in-process on a free loopback port, and the tests' shared steps. */
public class TestServer {

    private static StubServer server;

    /** Starts the server (once per sandbox) and points the app at it; call before any app class reads the address. */
    public static synchronized StubServer get() {
        // Because get is synchronized, the server is created only once even when two threads call
        // it at the same time.
        if (server == null) {
            try {
                server = new StubServer(0, "stubs/server/library.json");
            } catch (Exception e) {
                // A failed start, such as a missing stub file, is rethrown unchecked so callers
                // need no throws clause. server stays null, and the next call tries again.
                throw new RuntimeException(e);
            }
        }
        // Each Robolectric sandbox (one per graphics mode) has its own server: point the app at this one.
        System.setProperty("saleapp.server", server.url());
        // The payment endpoint is a path on the same server, and OSS uses the server's root.
        System.setProperty("saleapp.pay", server.url() + "/pay/unifiedorder");
        System.setProperty("saleapp.oss", server.url());
        return server;
    }

    /** Logs the phone's user in as the login screen does: its userID, phonenumber and artifact stored. */
    public static Store.User login(String phone) {
        // This writes the same three SharedUtil keys as LoginActivity's success branch, so screens
        // see a logged-in user without going through that screen.
        Store.User u = get().store.userByPhone(phone);
        SharedUtil.putString("userID", u.userID);
        SharedUtil.putString("phonenumber", u.phone);
        SharedUtil.putString("artifact", u.artifact);
        return u;
    }

    /**
     * A pull let go on the SwipeRefreshLayout: the refresh it starts. The spinner's coming in ends in a drawn
     * frame, which doesn't run here, so its listener is called as that frame would.
     */
    public static void pull(View refreshLayout) {
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refreshLayout, "mListener")).onRefresh();
    }

    /**
     * What would end the app while the steps run: the exceptions thrown in callbacks on the main
     * thread, which RxJava hands to the thread's uncaught-exception handler.
     */
    public static List<Throwable> crashes(Runnable steps) {
        Thread main = Thread.currentThread();
        Thread.UncaughtExceptionHandler app = main.getUncaughtExceptionHandler();
        List<Throwable> thrown = new ArrayList<>();
        // The handler is swapped on the calling thread, which must be the main thread the steps'
        // callbacks run on. The finally block restores the app's handler even when the steps
        // throw, and such an exception propagates rather than being collected.
        main.setUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        try {
            steps.run();
        } finally {
            main.setUncaughtExceptionHandler(app);
        }
        // An empty list means nothing escaped, and tests compare its toString with "[]".
        return thrown;
    }

    /** Runs the main looper until the condition holds (answers arrive from RxJava's io thread). */
    public static void waitFor(Callable<Boolean> condition) {
        try {
            // 1200 rounds with a 25 ms sleep each allow about 30 seconds, plus idle time, before
            // the wait fails.
            for (int i = 0; i < 1200; i++) {
                // idle runs everything posted to the main looper so far, including answers that
                // observeOn moved there from the io thread.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(25);
            }
        } catch (Exception e) {
            // An exception from the condition or an interrupted sleep is rethrown unchecked. The
            // timeout's AssertionError is raised outside the try block, so it is not wrapped.
            throw new RuntimeException(e);
        }
        fail("timed out waiting");
    }
}

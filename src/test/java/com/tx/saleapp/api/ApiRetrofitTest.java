/*
 * Checks that, with no active network, the API still gives the last answer it received. A first
 * call gets a real answer, then connectivity is removed and the route is made to throw, and a
 * second call must return the same number of categories. The finally block registers the library
 * routes again, so later tests see the normal server.
 */
package com.tx.saleapp.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.tx.saleapp.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.LibraryRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ApiRetrofitTest {

    @Test
    public void withNoNetworkTheLastAnswerIsUsed() {
        StubServer server = TestServer.get();
        ApiService api = ApiRetrofit.getInstance().getApiService();
        // toBlocking().first() waits on this thread for the first item, so the answer has arrived
        // before the network is cut.
        int categories = api.getClassification().toBlocking().first().getInfo().size();
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // The route now throws, so a matching count cannot have come from the server.
        server.route("/Api/Article/getClassification", req -> {
            throw new IllegalStateException("unreachable");
        });
        try {
            assertEquals(categories, api.getClassification().toBlocking().first().getInfo().size());
        } finally {
            LibraryRoutes.register(server);
        }
    }
}

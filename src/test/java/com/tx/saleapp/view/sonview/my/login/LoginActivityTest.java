/*
 * Drives the login flow through real activities against the shared stub server. The first test
 * follows a fresh start from MainActivity into LoginActivity, requests a code, reads that code
 * back from the server's store, logs in, and checks the session saved in SharedUtil. It then shows
 * that a saved session lets MainActivity stay open. The other tests check that a wrong code or an
 * empty field stores nothing and starts no screen.
 */
package com.tx.saleapp.view.sonview.my.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.tx.saleapp.R;
import com.tx.saleapp.TestServer;
import com.tx.saleapp.util.SharedUtil;
import com.tx.saleapp.view.main.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = TestServer.get();
    }

    @Test
    public void startWithoutUserOpensLoginAndCodeLogsIn() {
        // With no user saved, MainActivity starts LoginActivity at once and finishes itself. The
        // Intent it started is passed on to build the login screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.phone)).setText("13800000001");
        login.findViewById(R.id.getcode).performClick();
        // The code is not known in advance. The test waits until the stub server has issued one
        // for this phone, then types exactly that value.
        TestServer.waitFor(() -> server.store.codes.containsKey("13800000001"));
        ((EditText) login.findViewById(R.id.code)).setText(server.store.codes.get("13800000001"));
        login.findViewById(R.id.login).performClick();
        TestServer.waitFor(login::isFinishing);

        // A login is proven by what SharedUtil holds afterwards: the server's userID and artifact
        // for the phone, and the phone number itself.
        assertEquals(server.store.userByPhone("13800000001").userID, SharedUtil.getString("userID"));
        assertEquals("13800000001", SharedUtil.getString("phonenumber"));
        assertEquals(server.store.userByPhone("13800000001").artifact, SharedUtil.getString("artifact"));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // The next start skips login.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
        assertTrue(!again.isFinishing());
    }

    @Test
    public void wrongCodeIsRefused() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phone)).setText("13800000002");
        ((EditText) login.findViewById(R.id.code)).setText("000000x");
        login.findViewById(R.id.login).performClick();
        TestServer.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(SharedUtil.getString("userID"));
    }

    @Test
    public void emptyPhoneOrCodeSendsNothing() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The getcode click comes before any phone is typed, so the only result is the prompt
        // toast.
        login.findViewById(R.id.getcode).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.phone)).setText("13800000003");
        login.findViewById(R.id.login).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // The login with an empty code sends no request. The server holds no code for this phone,
        // and no screen was started.
        assertTrue(!server.store.codes.containsKey("13800000003"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}

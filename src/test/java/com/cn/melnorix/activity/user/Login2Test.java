/*
 * Tests Login2, which logs in with a name, the phone twice and an ID number, and is opened through
 * the portal bridge. A successful login writes the name, the phone, the ID number as cookie and
 * the account type to the "user" preferences by the time the success toast shows. userId appears
 * only after the server answers. The input test shows that the success toast appears even for an
 * account the server then refuses.
 */
package com.cn.melnorix.activity.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.cn.melnorix.AppTest;
import com.cn.melnorix.R;
import com.cn.melnorix.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.AccountServer;

import static com.cn.melnorix.activity.registerLogin.Screens.clickExpecting;
import static com.cn.melnorix.activity.registerLogin.Screens.httpsOnly;
import static com.cn.melnorix.activity.registerLogin.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class Login2Test extends AppTest {

    private Login2 login;

    @Before
    public void setUp() {
        TestSupport.startServer();
        login = TestSupport.openFromPortal(Login2.class, bridge -> bridge.toDetailPage("", "", "登录", "", "", "user.Login2"));
    }

    private void fill(String name, String phone, String confirm, String pid) {
        type(login, R.id.login_edit_name, name);
        type(login, R.id.login_edit_phone, phone);
        type(login, R.id.login_edit_phoneconfirm, confirm);
        type(login, R.id.login_edit_pid, pid);
    }

    @Test
    public void storesTheLoginAndThenLogsInWithTheServer() {
        String id = AccountServer.addUser("13900000961", "周九", "440606199003031234", "mainland");
        fill("周九", "13900000961", "13900000961", "440606199003031234");
        // Every step, including the wait for userId, runs under httpsOnly, so the server reply
        // that sets userId must come over https.
        httpsOnly(() -> {
            clickExpecting(login, R.id.login_btn_login, R.string.login_success);
            assertTrue(login.isFinishing());
            SharedPreferences user = login.getSharedPreferences("user", Context.MODE_PRIVATE);
            assertEquals("周九", user.getString("loginName", ""));
            assertEquals("13900000961", user.getString("phone", ""));
            // The cookie key holds the ID number that was typed in.
            assertEquals("440606199003031234", user.getString("cookie", ""));
            assertEquals("phone", user.getString("accountType", ""));
            // userId comes from the server reply, later than the other keys, so it is awaited
            // rather than asserted at once.
            TestSupport.waitFor(() -> id.equals(user.getString("userId", "")));
        });
    }

    @Test
    public void checksItsInputByIdTypeAndShowsTheServersRefusal() {
        clickExpecting(login, R.id.login_btn_login, R.string.name_empty);
        fill("吴十", "", "", "");
        clickExpecting(login, R.id.login_btn_login, R.string.empty_phone);
        // Two well-formed but different numbers report diff_phone.
        fill("吴十", "13900000962", "13900000963", "");
        clickExpecting(login, R.id.login_btn_login, R.string.diff_phone);
        // Matching numbers of only 10 digits report wrong_phone.
        fill("吴十", "1390000096", "1390000096", "");
        clickExpecting(login, R.id.login_btn_login, R.string.wrong_phone);
        fill("吴十", "13900000962", "13900000962", "");
        clickExpecting(login, R.id.login_btn_login, R.string.empty_pid);
        fill("吴十", "13900000962", "13900000962", "440606199003");
        clickExpecting(login, R.id.login_btn_login, R.string.wrong_pid);
        assertFalse(login.isFinishing());

        // Under rb2 the 12-digit number passes the local check.
        login.findViewById(R.id.rb2).performClick();
        // The success toast appears before the server answers; the account was never added, so the
        // refusal toast follows and is awaited below.
        clickExpecting(login, R.id.login_btn_login, R.string.login_success);
        TestSupport.waitFor(() -> "手机号码或证件号码不正确".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void goesBack() {
        // The back arrow finishes the screen.
        login.findViewById(R.id.iv_gobackp).performClick();
        assertTrue(login.isFinishing());
    }
}

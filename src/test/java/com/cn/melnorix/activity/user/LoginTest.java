/*
 * Tests the Login screen, opened through the portal bridge. Tab 0 logs in by SMS code against
 * AccountServer, and tab 1 logs in by account and password against OldAccountServer. The static
 * helpers tab and logIn are shared with ForgetPwdTest, and a tab switch needs the main looper
 * idled before fields on the new tab can be used. Other tests cover remembered credentials,
 * leaving the screen while a request is pending, empty and wrong input, the links to ForgetPwd and
 * Register, and the warning shown only when another app covers the screen.
 */
package com.cn.melnorix.activity.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;

import com.cn.melnorix.AppTest;
import com.cn.melnorix.R;
import com.cn.melnorix.TestSupport;
import com.cn.melnorix.tool.AES;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.AccountServer;
import standin.OldAccountServer;

import static com.cn.melnorix.activity.registerLogin.Screens.clickExpecting;
import static com.cn.melnorix.activity.registerLogin.Screens.httpsOnly;
import static com.cn.melnorix.activity.registerLogin.Screens.smsCode;
import static com.cn.melnorix.activity.registerLogin.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTest {

    private Login login;

    @Before
    public void setUp() {
        TestSupport.startServer();
        login = TestSupport.openFromPortal(Login.class, bridge -> bridge.toDetailPage("", "", "用户登陆", "", "", "user.Login"));
    }

    /** The tab the user picks (0: SMS, 1: account and password). */
    static void tab(Login login, int index) {
        ((FragmentTabHost) login.findViewById(R.id.tab_host)).setCurrentTab(index);
        // Idling the main looper runs the queued fragment work of the tab change, so the new tab's
        // views exist before anything is typed into them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in on the account tab, expecting the toast. */
    static void logIn(Login login, String name, String password, Object toast) {
        // Switches to tab 1 first, so callers may start on either tab.
        tab(login, 1);
        type(login, R.id.login_edit_account, name);
        type(login, R.id.login_edit_pwd, password);
        clickExpecting(login, R.id.login_btn_login, toast);
    }

    private SharedPreferences user() {
        return login.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    @Test
    public void logsInWithAnSmsCodeAndStoresTheUser() {
        AccountServer.addUser("13900000901", "郑一", null, null);
        // The screen starts on tab 0, so the phone goes into login_edit_account without a tab
        // switch.
        type(login, R.id.login_edit_pwd, smsCode(login, R.id.login_edit_account, "13900000901"));
        httpsOnly(() -> clickExpecting(login, R.id.login_btn_login, R.string.login_success));
        assertTrue(login.isFinishing());
        assertEquals("13900000901", user().getString("phone", ""));
        assertEquals("郑一", user().getString("loginName", ""));
        // The phone is also stored encrypted under enCodePhone; decrypting it with the key passed
        // here gives the plain number back.
        assertEquals("13900000901", AES.decrypt(user().getString("enCodePhone", ""), "YOUR_AES_KEY_16B"));
        assertFalse(user().getString("cookie", "").isEmpty());
        assertEquals("phone", user().getString("accountType", ""));
    }

    @Test
    public void logsInWithAccountAndPassword() {
        OldAccountServer.addAccount("wang02", "13900000902", "abc123");
        httpsOnly(() -> logIn(login, "wang02", "abc123", R.string.login_success));
        assertTrue(login.isFinishing());
        assertEquals("wang02", user().getString("loginName", ""));
        assertEquals("13900000902", user().getString("phone", ""));
        // Account login stores "namenpword" as the account type, where SMS login stores "phone".
        assertEquals("namenpword", user().getString("accountType", ""));
    }

    @Test
    public void fillsInTheAccountAndPasswordRemembered() {
        // commit writes the remembered values synchronously, before tab 1 is shown and reads them
        // into its fields.
        login.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putBoolean("mRememberCheck", true)
                .putString("USER_NAME", "sun05").putString("PASSWORD", "abc123").commit();
        tab(login, 1);
        assertEquals("sun05", ((TextView) login.findViewById(R.id.login_edit_account)).getText().toString());
        assertEquals("abc123", ((TextView) login.findViewById(R.id.login_edit_pwd)).getText().toString());
    }

    /** Opens the screen anew as login, does the steps (a request sent) and leaves the screen before the reply. */
    private void leaveDuring(Runnable steps) {
        // Builds a separate Login with buildActivity and replaces the field, so the steps act on
        // this instance.
        ActivityController<Login> controller = Robolectric.buildActivity(Login.class).setup();
        login = controller.get();
        steps.run();
        // Destroys the activity while the reply may still be pending; settle then lets that
        // pending work run, and the test passes if none of it throws.
        controller.pause().stop().destroy();
        TestSupport.settle();
    }

    @Test
    public void leavingBeforeARequestIsAnsweredCrashesNothing() {
        OldAccountServer.addAccount("sun04", "13900000904", "abc123");
        leaveDuring(() -> {
            type(login, R.id.login_edit_account, "13900000904");
            clickExpecting(login, R.id.iv_getcode, null);
        });
        // The code sent in the first round is read so that the second round can send a login
        // request with it.
        String code = AccountServer.lastCode("13900000904");
        leaveDuring(() -> {
            type(login, R.id.login_edit_account, "13900000904");
            type(login, R.id.login_edit_pwd, code);
            clickExpecting(login, R.id.login_btn_login, null);
        });
        // The third round leaves an account-and-password login before its reply arrives.
        leaveDuring(() -> logIn(login, "sun04", "abc123", null));
    }

    @Test
    public void refusesAWrongCodeOrPasswordAndChecksEmptyFields() {
        AccountServer.addUser("13900000903", "钱三", null, null);
        clickExpecting(login, R.id.login_btn_login, R.string.account_empty);
        String code = smsCode(login, R.id.login_edit_account, "13900000903");
        // After a code is sent but before one is typed, the button reports pwd_empty.
        clickExpecting(login, R.id.login_btn_login, R.string.pwd_empty);
        // Types a code that cannot match: "000001" if the server sent "000000", otherwise
        // "000000".
        type(login, R.id.login_edit_pwd, code.equals("000000") ? "000001" : "000000");
        clickExpecting(login, R.id.login_btn_login, "验证码错误");

        // The same phone also gets an account on OldAccountServer, whose wrong password brings
        // that server's refusal.
        OldAccountServer.addAccount("qian03", "13900000903", "abc123");
        logIn(login, "qian03", "abc124", "用户名或密码错误");
        assertFalse(login.isFinishing());
    }

    @Test
    public void linksToForgottenPasswordAndRegistration() {
        login.findViewById(R.id.forget).performClick();
        assertEquals(ForgetPwd.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The reg link is on tab 1, so the test switches tabs before clicking it.
        tab(login, 1);
        login.findViewById(R.id.reg).performClick();
        assertEquals(Register.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void warnsWhenAnotherAppCoversTheScreenOnly() {
        ActivityController<Login> controller = Robolectric.buildActivity(Login.class).setup();
        ShadowToast.reset();
        // A pause without another app covering the screen must show no toast within the next
        // second of looper time.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(ShadowToast.getTextOfLatestToast());

        // The activity is resumed first so that the later pause is a new transition after
        // anotherAppCovers.
        controller.resume();
        ResetpwdTest.anotherAppCovers();
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Once ResetpwdTest.anotherAppCovers has run, the same kind of pause shows the background
        // security warning.
        assertEquals("应用已切换到后台运行，请注意账号安全", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Drives the Register screen under Robolectric through two ways of signing up. One way is a phone
 * number with an SMS code typed into the password field. The other is the account tab, filled with
 * name, password, confirmation and phone. Each test starts the test server and opens the screen
 * through the portal bridge in setUp. It then fills fields with the Screens helpers, clicks the
 * login button and checks the expected message, whether the screen finishes, and what lands in the
 * "user" shared preferences. leaveDuring rebuilds the screen and destroys it while a request is in
 * flight, so replies arrive at a screen that is gone.
 */
package com.cn.melnorix.activity.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.fragment.app.FragmentTabHost;

import com.cn.melnorix.AppTest;
import com.cn.melnorix.R;
import com.cn.melnorix.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.AccountServer;
import standin.OldAccountServer;

import static com.cn.melnorix.activity.registerLogin.Screens.clickExpecting;
import static com.cn.melnorix.activity.registerLogin.Screens.httpsOnly;
import static com.cn.melnorix.activity.registerLogin.Screens.smsCode;
import static com.cn.melnorix.activity.registerLogin.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AppTest {

    /**
     * The screen under test; leaveDuring replaces it, so fill, type and user() always act on the
     * most recently opened instance.
     */
    private Register register;

    @Before
    public void setUp() {
        // The server is started before the screen opens so the requests the screen sends during a
        // test are answered.
        TestSupport.startServer();
        // Opened the way the portal opens a detail page, with "user.Register" as the target,
        // rather than built directly.
        register = TestSupport.openFromPortal(Register.class,
                bridge -> bridge.toDetailPage("", "", "注册新用户", "", "", "user.Register"));
    }

    private SharedPreferences user() {
        // Registration results are read back from this private "user" file of the current screen.
        return register.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    /** Fills the account tab: name, password, its confirmation, phone. */
    private void fill(String name, String password, String confirm, String phone) {
        ((FragmentTabHost) register.findViewById(R.id.tab_host)).setCurrentTab(1);
        // Idling the main looper lets the tab switch finish, so the account tab's fields exist
        // before type looks them up.
        shadowOf(Looper.getMainLooper()).idle();
        type(register, R.id.account, name);
        type(register, R.id.login_edit_pwd, password);
        type(register, R.id.login_edit_pwd_check, confirm);
        type(register, R.id.tel, phone);
    }

    @Test
    public void registersByPhoneAndCodeThenLogsIn() {
        // smsCode requests a code for the number typed into the account field and returns it; on
        // the tab shown by default the code goes into the password field.
        type(register, R.id.login_edit_pwd, smsCode(register, R.id.account, "13900000911"));
        httpsOnly(() -> clickExpecting(register, R.id.login_btn_login, R.string.login_success));
        // On success the screen closes itself. When registering by phone, the number is stored as
        // both loginName and phone, and a non-empty cookie is kept.
        assertTrue(register.isFinishing());
        assertEquals("13900000911", user().getString("loginName", ""));
        assertEquals("13900000911", user().getString("phone", ""));
        assertFalse(user().getString("cookie", "").isEmpty());
    }

    @Test
    public void registersAnAccountWithPasswordThenLogsIn() {
        fill("li12", "abc123", "abc123", "13900000912");
        httpsOnly(() -> clickExpecting(register, R.id.login_btn_login, R.string.login_success));
        assertTrue(register.isFinishing());
        // On the account path the chosen name becomes loginName, while the phone typed on the form
        // is stored separately.
        assertEquals("li12", user().getString("loginName", ""));
        assertEquals("13900000912", user().getString("phone", ""));
    }

    /** Opens the screen anew as register, does the steps (a request sent) and leaves the screen before the reply. */
    private void leaveDuring(Runnable steps) {
        // Built directly, not through the portal, and assigned to the field so the shared helpers
        // act on this instance.
        ActivityController<Register> controller = Robolectric.buildActivity(Register.class).setup();
        register = controller.get();
        steps.run();
        // The screen is paused, stopped and destroyed before any reply is handled; settle then
        // lets the pending replies arrive, and the test passes if nothing throws.
        controller.pause().stop().destroy();
        TestSupport.settle();
    }

    @Test
    public void leavingBeforeARequestIsAnsweredCrashesNothing() {
        leaveDuring(() -> {
            type(register, R.id.account, "13900000915");
            // A null expectation means the click is only used to send the code request.
            clickExpecting(register, R.id.iv_getcode, null);
        });
        // The code sent for the first, already destroyed screen is read from the server, so the
        // second screen can try registering with it.
        String code = AccountServer.lastCode("13900000915");
        leaveDuring(() -> {
            type(register, R.id.account, "13900000915");
            type(register, R.id.login_edit_pwd, code);
            clickExpecting(register, R.id.login_btn_login, null);
        });
        // The third pass covers the account-tab request in the same way.
        leaveDuring(() -> {
            fill("he16", "abc123", "abc123", "13900000916");
            clickExpecting(register, R.id.login_btn_login, null);
        });
    }

    @Test
    public void checksTheFieldsThePasswordRuleAndTakenNames() {
        // Each step fills just enough to pass the earlier checks, so the order is account,
        // password, confirmation, phone format, password rule, match, then taken name.
        fill("", "", "", "");
        clickExpecting(register, R.id.login_btn_login, R.string.account_empty);
        fill("zhou13", "", "", "");
        clickExpecting(register, R.id.login_btn_login, R.string.pwd_empty);
        fill("zhou13", "abc123", "", "");
        clickExpecting(register, R.id.login_btn_login, R.string.pwd_check_empty);
        // A number starting with 12 is rejected here, while 139 numbers pass in the steps that
        // follow.
        fill("zhou13", "abc123", "abc123", "12900000913");
        clickExpecting(register, R.id.login_btn_login, "手机号码格式不正确！");
        // Digits only, letters only, only four characters, and one with an underscore; each goes
        // into both password fields so only the password rule can fail.
        for (String badPassword : new String[]{"123456", "abcdef", "ab12", "abc_123"}) {
            fill("zhou13", badPassword, badPassword, "13900000913");
            clickExpecting(register, R.id.login_btn_login, "密码格式不正确，由6-20位数字和字母组成！");
        }
        // Everything is valid except that the confirmation differs in its last character.
        fill("zhou13", "abc123", "abc124", "13900000913");
        clickExpecting(register, R.id.login_btn_login, "两次输入的密码不一致");
        // The name is registered with a different phone and password, so the name alone makes the
        // account taken.
        OldAccountServer.addAccount("zhou13", "13900000914", "xyz789");
        fill("zhou13", "abc123", "abc123", "13900000913");
        clickExpecting(register, R.id.login_btn_login, "该账号已注册");
        // After every rejected attempt the screen stays open.
        assertFalse(register.isFinishing());
    }
}

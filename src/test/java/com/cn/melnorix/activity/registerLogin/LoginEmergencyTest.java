/*
 * Drives the emergency login screen, which takes a phone number twice and an ID number instead of
 * an SMS code. Each test starts the server and builds a fresh LoginEmergency activity. One test
 * logs in an account added to AccountServer and checks the account fields written to preferences.
 * The other walks the input checks in the order the screen reports them and ends at the server's
 * refusal.
 */
package com.cn.melnorix.activity.registerLogin;

import com.cn.melnorix.AppTest;
import com.cn.melnorix.R;
import com.cn.melnorix.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.AccountServer;

import static com.cn.melnorix.activity.registerLogin.Screens.clickExpecting;
import static com.cn.melnorix.activity.registerLogin.Screens.assertStored;
import static com.cn.melnorix.activity.registerLogin.Screens.httpsOnly;
import static com.cn.melnorix.activity.registerLogin.Screens.type;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class LoginEmergencyTest extends AppTest {

    private LoginEmergency login;

    @Before
    public void setUp() {
        TestSupport.startServer();
        login = Robolectric.buildActivity(LoginEmergency.class).setup().get();
    }

    /**
     * Sets all three fields on every call, so each later call replaces what an earlier one typed,
     * including with empty text.
     */
    private void fill(String phone, String confirm, String pid) {
        type(login, R.id.login_edit_phone, phone);
        type(login, R.id.login_edit_phoneconfirm, confirm);
        type(login, R.id.login_edit_pid, pid);
    }

    @Test
    public void logsInWithPhoneTwiceAndIdNumber() {
        String id = AccountServer.addUser("13800000201", "孙八", "440606199002021234", "mainland");
        fill("13800000201", "13800000201", "440606199002021234");
        // The click runs under httpsOnly, so the success toast arrives only if the login request
        // goes over https.
        httpsOnly(() -> clickExpecting(login, R.id.login_btn, R.string.login_success));
        // Preferences are compared only once the activity is finishing, after the reply has been
        // handled.
        TestSupport.waitFor(login::isFinishing);
        assertStored(login, id, "孙八", "440606199002021234", "mainland", "13800000201");
    }

    @Test
    public void checksItsInputAndRefusesAnUnknownAccount() {
        clickExpecting(login, R.id.login_btn, R.string.empty_phone);
        fill("1380000020", "", "");
        clickExpecting(login, R.id.login_btn, R.string.wrong_phone);
        fill("13800000202", "13800000203", "");
        clickExpecting(login, R.id.login_btn, R.string.diff_phone);
        fill("13800000202", "13800000202", "");
        clickExpecting(login, R.id.login_btn, R.string.empty_info);
        // A 12-digit number fails the ID check under the identity type the screen starts with.
        fill("13800000202", "13800000202", "440606199002");
        clickExpecting(login, R.id.login_btn, R.string.wrong_pid);
        // Here the click on chosen leaves the privacy agreement unticked, and rb2 switches to an
        // identity type under which the 12-digit number passes, so the next refusal is
        // agree_privacy.
        login.findViewById(R.id.chosen).performClick();
        login.findViewById(R.id.rb2).performClick();
        clickExpecting(login, R.id.login_btn, R.string.agree_privacy);
        login.findViewById(R.id.chosen).performClick();
        // Phone 13800000202 was never added to AccountServer, so once every local check passes,
        // the server's own refusal toast appears and the screen stays open.
        clickExpecting(login, R.id.login_btn, "手机号码或证件号码不正确");
        assertFalse(login.isFinishing());
    }
}

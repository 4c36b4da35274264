/*
 * Tests registration on the emergency screen, which takes a name, the phone twice and an ID
 * number, with no SMS code. A successful registration also logs the user in: the new id is read
 * back from preferences, matched against the server's record and checked with the other stored
 * fields. The second test steps through each input check in turn until only the privacy agreement
 * is missing.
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

import static com.cn.melnorix.activity.registerLogin.Screens.assertStored;
import static com.cn.melnorix.activity.registerLogin.Screens.clickExpecting;
import static com.cn.melnorix.activity.registerLogin.Screens.httpsOnly;
import static com.cn.melnorix.activity.registerLogin.Screens.pref;
import static com.cn.melnorix.activity.registerLogin.Screens.type;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RegisterEmergencyTest extends AppTest {

    private RegisterEmergency register;

    @Before
    public void setUp() {
        TestSupport.startServer();
        register = Robolectric.buildActivity(RegisterEmergency.class).setup().get();
    }

    /**
     * Sets all four fields on each call, replacing anything typed before.
     */
    private void fill(String name, String phone, String confirm, String pid) {
        type(register, R.id.login_edit_name, name);
        type(register, R.id.login_edit_phone, phone);
        type(register, R.id.login_edit_phoneconfirm, confirm);
        type(register, R.id.login_edit_pid, pid);
    }

    @Test
    public void registersAndIsLoggedIn() {
        fill("郑十一", "13800000401", "13800000401", "440606199004041234");
        // Ticks the privacy agreement, without which the register button stops at agree_privacy.
        register.findViewById(R.id.chosen).performClick();
        httpsOnly(() -> clickExpecting(register, R.id.login_btn_register, "注册成功"));
        TestSupport.waitFor(register::isFinishing);
        // The id is created by the server, so the test takes it from preferences and confirms
        // through AccountServer that it belongs to the registered phone.
        String id = pref(register, "userId");
        assertEquals("13800000401", AccountServer.user(id).getString("phone"));
        // No radio button is clicked, so the stored identity type is the one the screen starts
        // with, "mainland".
        assertStored(register, id, "郑十一", "440606199004041234", "mainland", "13800000401");
    }

    @Test
    public void checksItsInput() {
        clickExpecting(register, R.id.login_btn_register, R.string.name_empty);
        fill("王十二", "", "", "");
        clickExpecting(register, R.id.login_btn_register, R.string.empty_phone);
        fill("王十二", "1380000040", "", "");
        clickExpecting(register, R.id.login_btn_register, R.string.wrong_phone);
        fill("王十二", "13800000402", "13800000403", "");
        clickExpecting(register, R.id.login_btn_register, R.string.diff_phone);
        fill("王十二", "13800000402", "13800000402", "");
        clickExpecting(register, R.id.login_btn_register, R.string.empty_info);
        // A 14-digit number fails the ID check under the starting identity type.
        fill("王十二", "13800000402", "13800000402", "44060619900404");
        clickExpecting(register, R.id.login_btn_register, R.string.wrong_pid);
        // Under rb3 the same number passes, leaving only the unticked privacy box.
        register.findViewById(R.id.rb3).performClick();
        clickExpecting(register, R.id.login_btn_register, R.string.agree_privacy);
    }
}

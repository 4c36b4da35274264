/*
 * Tests registration with an SMS code. The name, identity type and number are typed, the code is
 * fetched through Screens.smsCode, and after registering, the user is logged in with the account
 * stored in preferences. The second test checks each input rule in order until a form that passes
 * every local check is refused by the server for its code.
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
import static com.cn.melnorix.activity.registerLogin.Screens.pref;
import static com.cn.melnorix.activity.registerLogin.Screens.smsCode;
import static com.cn.melnorix.activity.registerLogin.Screens.type;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RegisterNormalTest extends AppTest {

    private RegisterNormal register;

    @Before
    public void setUp() {
        TestSupport.startServer();
        register = Robolectric.buildActivity(RegisterNormal.class).setup().get();
    }

    @Test
    public void registersWithTheSmsCodeAndIsLoggedIn() {
        type(register, R.id.login_edit_name, "周九");
        // rb2 selects the type stored as "gangaotai", under which "M7654321" is accepted.
        register.findViewById(R.id.rb2).performClick();
        type(register, R.id.login_edit_pid, "M7654321");
        type(register, R.id.login_edit_pwd, smsCode(register, R.id.login_edit_phone, "13800000301"));
        // Ticks the privacy agreement, needed before the register request is sent.
        register.findViewById(R.id.chosen).performClick();
        clickExpecting(register, R.id.login_btn_register, "注册成功");
        TestSupport.waitFor(register::isFinishing);
        String id = pref(register, "userId");
        assertEquals("13800000301", AccountServer.user(id).getString("phone"));
        assertStored(register, id, "周九", "M7654321", "gangaotai", "13800000301");
    }

    @Test
    public void checksItsInputAndTheCode() {
        // The getcode button checks only the phone, so it reports empty_phone even while the name
        // is still empty.
        clickExpecting(register, R.id.iv_getcode, R.string.empty_phone);
        clickExpecting(register, R.id.login_btn_register, R.string.name_empty);
        type(register, R.id.login_edit_name, "吴十");
        clickExpecting(register, R.id.login_btn_register, R.string.empty_phone);
        // An 11-digit number starting with 2 fails the phone format check for both buttons.
        type(register, R.id.login_edit_phone, "23800000302");
        clickExpecting(register, R.id.iv_getcode, R.string.wrong_phone);
        clickExpecting(register, R.id.login_btn_register, R.string.wrong_phone);
        type(register, R.id.login_edit_phone, "13800000302");
        clickExpecting(register, R.id.login_btn_register, R.string.wrong_code);
        type(register, R.id.login_edit_pwd, "1");
        clickExpecting(register, R.id.login_btn_register, R.string.empty_info);
        // 15 digits fail the ID check; the 18-digit number below passes.
        type(register, R.id.login_edit_pid, "440606199003031");
        clickExpecting(register, R.id.login_btn_register, R.string.wrong_pid);
        type(register, R.id.login_edit_pid, "440606199003031234");
        clickExpecting(register, R.id.login_btn_register, R.string.agree_privacy);
        register.findViewById(R.id.chosen).performClick();
        // Every local check passes now, so the server refuses the code "1".
        clickExpecting(register, R.id.login_btn_register, "验证码错误");
    }
}

/*
 * Tests the password reset screen, opened through the portal bridge's toDetailPage, against
 * accounts held by OldAccountServer. A reset needs the account name, an SMS code for the phone and
 * a new password. Afterwards the screen finishes and opens Login, where LoginTest.logIn shows the
 * old password refused and the new one accepted. The second test covers the messages for the name,
 * the phone format and the password rule.
 */
package com.cn.melnorix.activity.user;

import android.content.Intent;

import com.cn.melnorix.AppTest;
import com.cn.melnorix.R;
import com.cn.melnorix.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.OldAccountServer;

import static com.cn.melnorix.activity.registerLogin.Screens.clickExpecting;
import static com.cn.melnorix.activity.registerLogin.Screens.smsCode;
import static com.cn.melnorix.activity.registerLogin.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForgetPwdTest extends AppTest {

    private ForgetPwd forget;

    @Before
    public void setUp() {
        TestSupport.startServer();
        forget = TestSupport.openFromPortal(ForgetPwd.class,
                bridge -> bridge.toDetailPage("", "", "修改密码", "", "", "user.ForgetPwd"));
    }

    @Test
    public void changesThePasswordWithACodeAndTheNewOneLogsIn() {
        OldAccountServer.addAccount("sun21", "13900000921", "abc123");
        type(forget, R.id.account, "sun21");
        type(forget, R.id.yzm, smsCode(forget, R.id.tel, "13900000921"));
        type(forget, R.id.login_edit_pwd, "new456");
        clickExpecting(forget, R.id.login_btn_login, "密码修改成功");
        // The reset finishes the screen and starts Login, whose intent is used below to build the
        // next activity.
        assertTrue(forget.isFinishing());
        Intent next = shadowOf(forget).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());

        Login login = Robolectric.buildActivity(Login.class, next).setup().get();
        // The old password must now fail, showing that the change reached the server.
        LoginTest.logIn(login, "sun21", "abc123", "用户名或密码错误");
        LoginTest.logIn(login, "sun21", "new456", R.string.login_success);
    }

    @Test
    public void checksTheNameThePhoneAndThePasswordRule() {
        type(forget, R.id.tel, "13900000922");
        // A valid phone with an empty account name is refused before any code is sent.
        clickExpecting(forget, R.id.iv_getcode, "用户名不能为空!");
        type(forget, R.id.account, "sun22");
        type(forget, R.id.tel, "1390000092");
        clickExpecting(forget, R.id.iv_getcode, "手机号码格式不正确！");
        type(forget, R.id.login_edit_pwd, "123456");
        // "123456" has no letters, so it breaks the rule of 6 to 20 digits and letters.
        clickExpecting(forget, R.id.login_btn_login, "密码格式不正确，由6-20位数字和字母组成！");
        assertFalse(forget.isFinishing());
    }
}

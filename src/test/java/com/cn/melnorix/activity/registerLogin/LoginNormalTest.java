/*
 * Covers the SMS-code login screen end to end against AccountServer. A single account logs
 * straight in, several accounts on one phone go through IdentityActivity, and an account with no
 * identity number must be completed in IdentityModifyDialog before login succeeds. Codes come from
 * Screens.smsCode, which asks the screen for a code and reads back what the server sent. The
 * refusals test tries a wrong code and an unregistered phone, and the last test walks the local
 * input checks without reaching the server.
 */
package com.cn.melnorix.activity.registerLogin;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.cn.melnorix.AppTest;
import com.cn.melnorix.R;
import com.cn.melnorix.TestSupport;
import com.cn.melnorix.weight.IdentityModifyDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.AccountServer;

import static com.cn.melnorix.activity.registerLogin.Screens.assertStored;
import static com.cn.melnorix.activity.registerLogin.Screens.clickExpecting;
import static com.cn.melnorix.activity.registerLogin.Screens.httpsOnly;
import static com.cn.melnorix.activity.registerLogin.Screens.pref;
import static com.cn.melnorix.activity.registerLogin.Screens.smsCode;
import static com.cn.melnorix.activity.registerLogin.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginNormalTest extends AppTest {

    private LoginNormal login;

    @Before
    public void setUp() {
        TestSupport.startServer();
        login = Robolectric.buildActivity(LoginNormal.class).setup().get();
    }

    /** Gets a code for the phone and logs in with it, expecting the toast (null: none). */
    private void logIn(String phone, String toast) {
        type(login, R.id.login_edit_pwd, smsCode(login, R.id.login_edit_phone, phone));
        clickExpecting(login, R.id.login_btn, toast);
    }

    @Test
    public void oneAccountLogsInWithTheSmsCodeAndIsStored() {
        String id = AccountServer.addUser("13800000101", "张三丰", "440606199001011234", "mainland");
        type(login, R.id.login_edit_pwd, smsCode(login, R.id.login_edit_phone, "13800000101"));
        Button getCode = login.findViewById(R.id.iv_getcode);
        // The getcode button counts down once a code is sent; text such as "57s" matches while
        // "60s" or "9s" do not, so login is pressed only while the countdown is running.
        TestSupport.waitFor(() -> getCode.getText().toString().matches("5\\ds"));
        httpsOnly(() -> clickExpecting(login, R.id.login_btn, R.string.login_success));
        TestSupport.waitFor(login::isFinishing);
        assertStored(login, id, "张三丰", "440606199001011234", "mainland", "13800000101");
    }

    @Test
    public void severalAccountsArePickedInIdentityActivity() {
        AccountServer.addUser("13800000102", "王五", "440606199001015678", "mainland");
        String second = AccountServer.addUser("13800000102", "王小五", "H12345678", "gangaotai");
        // No toast is awaited, because with two accounts the screen opens IdentityActivity instead
        // of finishing.
        logIn("13800000102", null);
        // IdentityActivity is started only after the server reply, so the test waits until a
        // started-for-result intent is queued.
        TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult next = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(IdentityActivity.class.getName(), next.intent.getComponent().getClassName());
        // The identityList extra carries both accounts added for 13800000102.
        assertEquals(2, ((List<?>) next.intent.getSerializableExtra("identityList")).size());

        IdentityActivity identity = Robolectric.buildActivity(IdentityActivity.class, next.intent).setup().get();
        ListView list = identity.findViewById(R.id.lv_identity);
        // Row 1 is the second entry in the list; the assertion below confirms that its id is the
        // second added account's.
        list.performItemClick(list.getChildAt(1), 1, 1);
        identity.findViewById(R.id.confirm_btn).performClick();
        // IdentityActivity returns result code 3, with the picked account's id in the result
        // intent.
        assertEquals(3, shadowOf(identity).getResultCode());
        Intent chosen = shadowOf(identity).getResultIntent();
        assertEquals(second, chosen.getStringExtra("id"));

        // Hands that result back to LoginNormal as if IdentityActivity had returned, which is
        // expected to finish the login and store the picked account.
        shadowOf(login).receiveResult(next.intent, 3, chosen);
        TestSupport.waitFor(login::isFinishing);
        assertStored(login, second, "王小五", "H12345678", "gangaotai", "13800000102");
    }

    @Test
    public void anAccountWithoutIdNumberIsCompletedInTheDialogFirst() {
        // A null identity number and type make the login stop at the completion dialog with the
        // toast below.
        String id = AccountServer.addUser("13800000103", "赵六", null, null);
        logIn("13800000103", "请先完善身份信息");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof IdentityModifyDialog);
        View root = dialog.getWindow().getDecorView();
        // rb3 in the dialog selects the type that the server then stores as "foreign".
        root.findViewById(R.id.rb3).performClick();
        type(root, R.id.et_identityNumber, "E98765432");
        httpsOnly(() -> clickExpecting(root, R.id.confirm_btn, "修改成功"));
        // A successful change closes the dialog, and the server record now holds the new number
        // and type.
        assertFalse(dialog.isShowing());
        assertEquals("E98765432", AccountServer.user(id).getString("identityNumber"));
        assertEquals("foreign", AccountServer.user(id).getString("identityType"));

        // The code typed by logIn is still in the field, so clicking login again without asking
        // for a new code is expected to succeed.
        clickExpecting(login, R.id.login_btn, R.string.login_success);
        TestSupport.waitFor(login::isFinishing);
        assertStored(login, id, "赵六", "E98765432", "foreign", "13800000103");
    }

    @Test
    public void aWrongCodeOrAnUnknownPhoneIsRefused() {
        AccountServer.addUser("13800000104", "钱七", "440606199001019999", "mainland");
        String code = smsCode(login, R.id.login_edit_phone, "13800000104");
        // Types a code that cannot be the one sent: "111111" if the server sent "000000",
        // otherwise "000000".
        type(login, R.id.login_edit_pwd, code.equals("000000") ? "111111" : "000000");
        clickExpecting(login, R.id.login_btn, "验证码错误");
        logIn("13800000105", "该手机号码未注册");
        assertFalse(login.isFinishing());
        // Neither refused attempt stores a user, so the userId key is still unset and pref gives
        // an empty string.
        assertEquals("", pref(login, "userId"));
    }

    @Test
    public void checksItsInput() {
        clickExpecting(login, R.id.iv_getcode, R.string.empty_phone);
        clickExpecting(login, R.id.login_btn, R.string.empty_phone);
        // An 11-digit number starting with 12 fails the phone format check, while the 13 prefix
        // below passes.
        type(login, R.id.login_edit_phone, "12800000106");
        clickExpecting(login, R.id.iv_getcode, R.string.wrong_phone);
        clickExpecting(login, R.id.login_btn, R.string.wrong_phone);
        type(login, R.id.login_edit_phone, "13800000106");
        // With a valid phone but an empty code field, the login button reports wrong_code.
        clickExpecting(login, R.id.login_btn, R.string.wrong_code);
        type(login, R.id.login_edit_pwd, "123456");
        ((CheckBox) login.findViewById(R.id.chosen)).performClick();
        clickExpecting(login, R.id.login_btn, R.string.agree_privacy);
    }
}

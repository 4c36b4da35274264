/*
 * Tests the profile screen for a logged-in user. setUp writes the preference keys that the logins
 * store and seeds matching data in AccountServer, then opens ModifyUserInfoActivity, which shows
 * those values in its fields. One test saves a new name together with a new phone confirmed by SMS
 * code, then checks both the preferences and the server record. The other walks the validation
 * order and shows that closing the new-phone section lets a save skip the phone and code checks.
 */
package com.cn.melnorix.activity.registerLogin;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cn.melnorix.AppTest;
import com.cn.melnorix.R;
import com.cn.melnorix.TestSupport;
import com.cn.melnorix.utils.SharedPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AccountServer;

import static com.cn.melnorix.activity.registerLogin.Screens.clickExpecting;
import static com.cn.melnorix.activity.registerLogin.Screens.pref;
import static com.cn.melnorix.activity.registerLogin.Screens.smsCode;
import static com.cn.melnorix.activity.registerLogin.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ModifyUserInfoActivityTest extends AppTest {

    private String id;
    private ModifyUserInfoActivity modify;

    /** A logged-in user, as the logins store it. */
    @Before
    public void setUp() {
        TestSupport.startServer();
        id = AccountServer.addUser("13800000701", "黄七", "H11112222", "gangaotai");
        String[][] prefs = {{"loginName", "黄七"}, {"identityNumber", "H11112222"}, {"identityType", "gangaotai"},
                {"phone", "13800000701"}, {"userId", id}};
        // These preferences must be written before the activity is built, since the fields are
        // expected to be filled straight after setup.
        for (String[] pref : prefs) {
            SharedPreferenceUtil.setPreference(RuntimeEnvironment.getApplication(), pref[0], pref[1]);
        }
        modify = Robolectric.buildActivity(ModifyUserInfoActivity.class).setup().get();
    }

    @Test
    public void showsTheProfileAndSavesItWithANewPhone() {
        assertEquals("黄七", ((EditText) modify.findViewById(R.id.et_name)).getText().toString());
        assertEquals("H11112222", ((EditText) modify.findViewById(R.id.et_identity)).getText().toString());
        assertEquals("13800000701", ((TextView) modify.findViewById(R.id.tv_phone)).getText().toString());
        // identityType "gangaotai" shows up as rb2 being checked.
        assertTrue(((RadioButton) modify.findViewById(R.id.rb2)).isChecked());

        type(modify, R.id.et_name, "黄小七");
        // edit_info toggles the new-phone section: the first click shows ll_new_phone and relabels
        // the button, and a second click closes it again.
        modify.findViewById(R.id.edit_info).performClick();
        assertEquals(View.VISIBLE, modify.findViewById(R.id.ll_new_phone).getVisibility());
        assertEquals("取消修改", ((Button) modify.findViewById(R.id.edit_info)).getText().toString());
        type(modify, R.id.et_code, smsCode(modify, R.id.et_phone, "13900000702"));
        clickExpecting(modify, R.id.submit_btn, "修改成功");
        // Preferences are read only once the screen finishes, after the save reply has been
        // handled.
        TestSupport.waitFor(modify::isFinishing);
        assertEquals("黄小七", pref(modify, "loginName"));
        assertEquals("13900000702", pref(modify, "phone"));
        assertEquals("13900000702", AccountServer.user(id).getString("phone"));
        assertEquals("黄小七", AccountServer.user(id).getString("loginName"));
    }

    @Test
    public void checksItsInputAndTheCode() {
        type(modify, R.id.et_name, "");
        clickExpecting(modify, R.id.submit_btn, R.string.name_empty);
        type(modify, R.id.et_name, "黄七");
        modify.findViewById(R.id.edit_info).performClick();
        clickExpecting(modify, R.id.iv_getcode, R.string.empty_phone);
        clickExpecting(modify, R.id.submit_btn, R.string.empty_phone);
        type(modify, R.id.et_phone, "1390000070");
        clickExpecting(modify, R.id.submit_btn, R.string.wrong_phone);
        type(modify, R.id.et_phone, "13900000703");
        // A valid 11-digit phone with an empty code field reports wrong_code before the identity
        // field is checked.
        clickExpecting(modify, R.id.submit_btn, R.string.wrong_code);
        type(modify, R.id.et_code, "1");
        type(modify, R.id.et_identity, "");
        clickExpecting(modify, R.id.submit_btn, R.string.empty_info);
        // Under rb1, H11112222 fails the ID format check; switching back to rb2 below lets it
        // pass.
        modify.findViewById(R.id.rb1).performClick();
        type(modify, R.id.et_identity, "H11112222");
        clickExpecting(modify, R.id.submit_btn, R.string.wrong_pid);
        modify.findViewById(R.id.rb2).performClick();
        // With every local check now passing, the server rejects the code "1".
        clickExpecting(modify, R.id.submit_btn, "验证码错误");
        // Closing the new-phone section leaves the phone and code out of the save, so it succeeds
        // and the stored phone stays the original one.
        modify.findViewById(R.id.edit_info).performClick();
        clickExpecting(modify, R.id.submit_btn, "修改成功");
        assertEquals("13800000701", AccountServer.user(id).getString("phone"));
    }
}

/*
 * Walks the ID edit screen through its checks. First comes an empty number, then a
 * thirteen-character mainland number, then an empty number after switching to the third document
 * type, and finally a valid number for that type, which is saved to the account server. After the
 * save the screen finishes with result code 3 and returns the number, id and login name.
 */
package com.cn.melnorix.activity.registerLogin;

import android.content.Intent;

import com.cn.melnorix.AppTest;
import com.cn.melnorix.R;
import com.cn.melnorix.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.AccountServer;

import static com.cn.melnorix.activity.registerLogin.Screens.clickExpecting;
import static com.cn.melnorix.activity.registerLogin.Screens.httpsOnly;
import static com.cn.melnorix.activity.registerLogin.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditIdentityActivityTest extends AppTest {

    @Test
    public void checksAndSavesTheIdThenReturnsIt() {
        TestSupport.startServer();
        // The user is created with no ID number or type; the returned id is passed to the screen
        // as an extra.
        String id = AccountServer.addUser("13800000601", "林六", null, null);
        Intent intent = new Intent().putExtra("identityNumber", "").putExtra("id", id).putExtra("loginName", "林六");
        EditIdentityActivity edit = Robolectric.buildActivity(EditIdentityActivity.class, intent).setup().get();
        clickExpecting(edit, R.id.confirm_btn, R.string.empty_pid);
        type(edit, R.id.et_identityNumber, "4406061990060");
        clickExpecting(edit, R.id.confirm_btn, R.string.wrong_pid);
        edit.findViewById(R.id.rb3).performClick();
        type(edit, R.id.et_identityNumber, "");
        clickExpecting(edit, R.id.confirm_btn, "证件信息不能为空，请重新输入");
        type(edit, R.id.et_identityNumber, "P1234567");
        // The success toast is awaited inside httpsOnly, around the click that sends the save.
        httpsOnly(() -> clickExpecting(edit, R.id.confirm_btn, "修改成功"));
        TestSupport.waitFor(edit::isFinishing);
        assertEquals("P1234567", AccountServer.user(id).getString("identityNumber"));
        // Choosing rb3 stores the type as "foreign" along with the new number.
        assertEquals("foreign", AccountServer.user(id).getString("identityType"));
        // Result code 3 comes with an intent echoing the saved number and the incoming id and
        // login name.
        assertEquals(3, shadowOf(edit).getResultCode());
        Intent result = shadowOf(edit).getResultIntent();
        assertEquals("P1234567", result.getStringExtra("identityNumber"));
        assertEquals(id, result.getStringExtra("id"));
        assertEquals("林六", result.getStringExtra("loginName"));
    }
}

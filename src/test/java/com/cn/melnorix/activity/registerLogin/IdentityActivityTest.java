/*
 * Tests the identity picker, which receives an identityList extra of maps holding id, loginName
 * and identityNumber. Rows show masked names and numbers. Tapping a row checks it, and tapping it
 * again clears it. Confirming a row with no ID opens IdentityModifyDialog, which validates like
 * the edit screen and saves to the account server before the list shows the new number. Confirming
 * a complete row finishes with result code 3 and returns that row's id and number. A second test
 * picks a row that is only reachable after scrolling.
 */
package com.cn.melnorix.activity.registerLogin;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.melnorix.AppTest;
import com.cn.melnorix.R;
import com.cn.melnorix.TestSupport;
import com.cn.melnorix.weight.IdentityModifyDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import standin.AccountServer;

import static com.cn.melnorix.activity.registerLogin.Screens.clickExpecting;
import static com.cn.melnorix.activity.registerLogin.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IdentityActivityTest extends AppTest {

    /**
     * identityNumber may be null for an account not yet completed. HashMap is Serializable, so an
     * ArrayList of these rows can travel as an intent extra.
     */
    private static Map<String, String> row(String id, String loginName, String identityNumber) {
        Map<String, String> row = new HashMap<>();
        row.put("id", id);
        row.put("loginName", loginName);
        row.put("identityNumber", identityNumber);
        return row;
    }

    @Test
    public void anAccountWithoutIdIsCompletedInTheDialogThenChosen() {
        TestSupport.startServer();
        String first = AccountServer.addUser("13800000501", "陈一", "440606199005051234", "mainland");
        String second = AccountServer.addUser("13800000501", "陈二二", null, null);
        ArrayList<Map<String, String>> rows = new ArrayList<>();
        rows.add(row(first, "陈一", "440606199005051234"));
        rows.add(row(second, "陈二二", null));
        Intent intent = new Intent().putExtra("identityList", rows);
        IdentityActivity identity = Robolectric.buildActivity(IdentityActivity.class, intent).setup().get();
        ListView list = identity.findViewById(R.id.lv_identity);
        // A two-character name keeps its first character and masks the rest. An 18-digit ID keeps
        // the first 8 and last 4 digits around 6 stars: 8 + 6 + 4 = 18.
        assertEquals("陈*", ((TextView) list.getChildAt(0).findViewById(R.id.loginName)).getText().toString());
        assertEquals("44060619******1234", ((TextView) list.getChildAt(0).findViewById(R.id.identity)).getText().toString());
        // A three-character name keeps its first and last characters and masks the middle one.
        assertEquals("陈*二", ((TextView) list.getChildAt(1).findViewById(R.id.loginName)).getText().toString());

        // The second tap on the same row clears it, so nothing is chosen and both buttons only
        // warn.
        list.performItemClick(list.getChildAt(1), 1, 1);
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertFalse(((CheckBox) list.getChildAt(1).findViewById(R.id.checkbox_btn)).isChecked());
        clickExpecting(identity, R.id.confirm_btn, "请选择一个证件号进行登录");
        clickExpecting(identity, R.id.edit_btn, "请选择一个证件号进行修改");
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.checkbox_btn)).isChecked());
        // The chosen row has no ID, so confirm opens the dialog instead of returning a result.
        clickExpecting(identity, R.id.confirm_btn, "请先完善身份信息");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof IdentityModifyDialog);

        // The dialog's views are found from its window's decor view, which the Screens helpers
        // accept as a root.
        View root = dialog.getWindow().getDecorView();
        clickExpecting(root, R.id.confirm_btn, R.string.empty_pid);
        // A fifteen-digit number is refused as wrong_pid.
        type(root, R.id.et_identityNumber, "440606199005055");
        clickExpecting(root, R.id.confirm_btn, R.string.wrong_pid);
        // rb2 switches the document type, which is saved as "gangaotai".
        root.findViewById(R.id.rb2).performClick();
        type(root, R.id.et_identityNumber, "");
        clickExpecting(root, R.id.confirm_btn, "证件信息不能为空，请重新输入");
        type(root, R.id.et_identityNumber, "H87654321");
        clickExpecting(root, R.id.confirm_btn, "修改成功");
        assertFalse(dialog.isShowing());
        assertEquals("gangaotai", AccountServer.user(second).getString("identityType"));
        // The row updates after the dialog closes and shows this number in full, so the test polls
        // for it.
        TestSupport.waitFor(() -> "H87654321".equals(
                ((TextView) list.getChildAt(1).findViewById(R.id.identity)).getText().toString()));

        // The row now has a number, so confirm returns it instead of opening the dialog again.
        identity.findViewById(R.id.confirm_btn).performClick();
        assertEquals(3, shadowOf(identity).getResultCode());
        assertEquals(second, shadowOf(identity).getResultIntent().getStringExtra("id"));
        assertEquals("H87654321", shadowOf(identity).getResultIntent().getStringExtra("identityNumber"));
    }

    @Test
    public void aRowBelowTheFirstScreenIsChosenAfterScrolling() {
        ArrayList<Map<String, String>> rows = new ArrayList<>();
        // Thirty rows are more than one screen, so row 25 has no child view until the list scrolls
        // to it. Each ID is 14 digits plus 1000 + i, which makes 18 digits.
        for (int i = 0; i < 30; i++) {
            rows.add(row("id" + i, "用户" + i, "44060619900505" + (1000 + i)));
        }
        IdentityActivity identity = Robolectric.buildActivity(IdentityActivity.class,
                new Intent().putExtra("identityList", rows)).setup().get();
        ListView list = identity.findViewById(R.id.lv_identity);
        // setSelection scrolls the list, and idling the looper lets the layout pass create the
        // visible rows.
        list.setSelection(25);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The ListView only holds children for visible rows, so position 25 maps to child index 25
        // minus the first visible position.
        View row = list.getChildAt(25 - list.getFirstVisiblePosition());
        // Position and id are both 25, matching the row's place in the list.
        list.performItemClick(row, 25, 25);
        assertTrue(((CheckBox) row.findViewById(R.id.checkbox_btn)).isChecked());
        identity.findViewById(R.id.confirm_btn).performClick();
        // The result carries the id of the row at position 25, which shows that the tap was mapped
        // to the right row after scrolling.
        assertEquals("id25", shadowOf(identity).getResultIntent().getStringExtra("id"));
    }
}

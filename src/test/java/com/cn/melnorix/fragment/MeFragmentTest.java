/*
 * Tests the "me" tab of FristActivity: where the login entries lead under each app mode and login
 * state, the page entries and share, clearing the cache, and logout. started() clicks an entry and
 * reports the started screen as a short class name plus its URL. logIn() writes the three
 * preferences that make the tab treat someone as logged in. The first test starts the tabs anew
 * after logIn, while the logout test logs in with the tab already open.
 */
package com.cn.melnorix.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cn.melnorix.AppTest;
import com.cn.melnorix.R;
import com.cn.melnorix.activity.BaseActivity;
import com.cn.melnorix.activity.FristActivity;
import com.cn.melnorix.utils.SharedPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import standin.AppServer;

import static com.cn.melnorix.activity.FristActivityTest.resetTabs;
import static com.cn.melnorix.activity.FristActivityTest.startTabs;
import static com.cn.melnorix.activity.FristActivityTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest extends AppTest {

    @Before
    public void setUp() {
        resetTabs();
    }

    /**
     * Returns ".activity.Name" alone when the intent has no URL, or ".activity.Name url" when it
     * does, as in the three page entries checked later.
     */
    private static String started(FristActivity tabs, View me, int id) {
        me.findViewById(id).performClick();
        Intent intent = shadowOf(tabs).getNextStartedActivity();
        String url = intent.getStringExtra("url");
        return intent.getComponent().getShortClassName() + (url == null ? "" : " " + url);
    }

    /**
     * The phone saved here becomes the label the tab shows after login.
     */
    private static void logIn() {
        SharedPreferenceUtil.setPreference(RuntimeEnvironment.getApplication(), "identityNumber", "440000199001010000");
        SharedPreferenceUtil.setPreference(RuntimeEnvironment.getApplication(), "userId", "u1");
        SharedPreferenceUtil.setPreference(RuntimeEnvironment.getApplication(), "phone", "13800138000");
    }

    @Test
    public void theLoginEntryFollowsTheServersAppModeUntilSomeoneIsLoggedIn() {
        FristActivity tabs = startTabs();
        View me = tab(tabs, R.id.settings_tab).getView();
        // With nobody logged in and normal mode, both the login entry and the message entry lead
        // to LoginNormal.
        assertEquals(".activity.registerLogin.LoginNormal", started(tabs, me, R.id.ly_tologin));
        assertEquals(".activity.registerLogin.LoginNormal", started(tabs, me, R.id.ly_mymessage));

        // In emergency mode the customisation entry leads to LoginEmergency; the finally block
        // restores normal mode even if the assertion fails.
        AppServer.setAppMode("emergency");
        try {
            tabs = startTabs();
            me = tab(tabs, R.id.settings_tab).getView();
            assertEquals(".activity.registerLogin.LoginEmergency", started(tabs, me, R.id.ly_dingzhi));
        } finally {
            AppServer.setAppMode("normal");
        }

        logIn();
        tabs = startTabs();
        me = tab(tabs, R.id.settings_tab).getView();
        assertEquals("13800138000", ((TextView) me.findViewById(R.id.tv_login)).getText().toString());
        me.findViewById(R.id.ly_tologin).performClick();
        // Once logged in, the login entry starts no screen and only shows a message, so started()
        // is not used here.
        assertEquals("您已登录", ShadowToast.getTextOfLatestToast());
        assertEquals(".activity.registerLogin.ModifyUserInfoActivity", started(tabs, me, R.id.ly_mymessage));
        assertEquals(".activity.PersonalCustomizationActivity", started(tabs, me, R.id.ly_dingzhi));
    }

    @Test
    public void thePagesShareAndClearingTheCache() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FristActivity tabs = startTabs();
        // Writes 1024 * 1024 = 1048576 bytes into the cache directory, which the label shows as
        // 1.00M.
        try (FileOutputStream out = new FileOutputStream(new File(tabs.getCacheDir(), "page.bin"))) {
            out.write(new byte[1024 * 1024]);
        }
        View me = tab(tabs, R.id.settings_tab).getView();
        assertEquals(".activity.DetailActivity http://portal.example/app/survey/page", started(tabs, me, R.id.rl_myddc));
        assertEquals(".activity.DetailActivity http://portal.example/app/personal/advice", started(tabs, me, R.id.rl_tsjy));
        assertEquals(".activity.DetailActivity http://portal.example/app/personal/about", started(tabs, me, R.id.rl_about));
        assertEquals("关于软件(版本:1.0)", ((TextView) me.findViewById(R.id.version)).getText().toString());
        // The static flag is cleared first so that the share click alone must set it.
        BaseActivity.safejump = false;
        me.findViewById(R.id.share).performClick();
        assertTrue(BaseActivity.safejump);

        TextView size = me.findViewById(R.id.tv_hc);
        assertEquals("清除缓存(1.00M)", size.getText().toString());
        me.findViewById(R.id.clear_cache).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Clearing waits for the dialog's positive button; idling the looper then lets the
        // clearing finish before the message, label and file are checked.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("清除缓存", size.getText().toString());
        assertFalse(new File(tabs.getCacheDir(), "page.bin").exists());
    }

    @Test
    public void logoutNeedsSomeoneLoggedIn() {
        FristActivity tabs = startTabs();
        View me = tab(tabs, R.id.settings_tab).getView();
        // With nobody logged in, logout only reports that nobody is; logging in on the same open
        // tab then lets logout succeed.
        me.findViewById(R.id.rl_logout).performClick();
        assertEquals("未登陆", ShadowToast.getTextOfLatestToast());

        logIn();
        me.findViewById(R.id.rl_logout).performClick();
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        assertEquals("立即登录", ((TextView) me.findViewById(R.id.tv_login)).getText().toString());
        // Logout resets the label and empties the stored phone.
        assertEquals("", SharedPreferenceUtil.getPreference(tabs, "phone"));
    }
}

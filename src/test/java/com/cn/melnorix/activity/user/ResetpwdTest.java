/*
 * Tests the Resetpwd screen: sending a verification code to the phone already stored in
 * preferences, and warning only when another app is in front as the screen stops. open() starts
 * the server and opens the screen through the portal bridge. anotherAppCovers rewrites the process
 * list that the shadowed ActivityManager reports, and the cover check reads that list. It is
 * package-visible and static so other tests in the package can set up the same state.
 */
package com.cn.melnorix.activity.user;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;

import com.cn.melnorix.AppTest;
import com.cn.melnorix.R;
import com.cn.melnorix.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.AccountServer;

import static com.cn.melnorix.activity.registerLogin.Screens.clickExpecting;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResetpwdTest extends AppTest {

    /**
     * Each test that needs the server calls this itself; the cover test builds the screen directly
     * instead.
     */
    private static Resetpwd open() {
        TestSupport.startServer();
        return TestSupport.openFromPortal(Resetpwd.class,
                bridge -> bridge.toDetailPage("", "", "修改密码", "", "", "user.Resetpwd"));
    }

    /** Another app (WeChat) in front, this app behind it: what the anti-hijacking checks read. */
    static void anotherAppCovers() {
        Context app = RuntimeEnvironment.getApplication();
        // The other process is marked foreground and this app's own process is marked background;
        // together they form the covered state.
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo();
        other.processName = "com.tencent.mm";
        other.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        ActivityManager.RunningAppProcessInfo own = new ActivityManager.RunningAppProcessInfo();
        own.processName = app.getPackageName();
        own.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        // This replaces the whole process list, so only these two processes are reported
        // afterwards.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(other, own));
    }

    @Test
    public void sendsACodeToTheStoredPhone() {
        // commit() writes synchronously, so the phone is stored before the screen opens; no phone
        // is typed, so the code must go to this stored number.
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("phone", "13900000951").commit();
        clickExpecting(open(), R.id.iv_getcode, "验证码已发送");
        // The server holds a code for exactly the stored number.
        assertNotNull(AccountServer.lastCode("13900000951"));
    }

    @Test
    public void warnsWhenAnotherAppCoversTheScreenOnly() {
        // The first stop happens with the default process list, where nothing covers the app, so
        // no warning is expected.
        ActivityController<Resetpwd> controller = Robolectric.buildActivity(Resetpwd.class).setup();
        // Clears any message shown during setup, so the null check below sees only what the stop
        // produced.
        ShadowToast.reset();
        controller.pause().stop();
        // Idling the looper runs anything posted by pause and stop before the null check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());

        // The screen comes back to the front, the cover is set up, and only then is it stopped
        // again.
        controller.restart().resume();
        anotherAppCovers();
        controller.pause().stop();
        // waitFor is used because the warning may be shown after the stop returns.
        TestSupport.waitFor(() -> "您的登陆界面被覆盖，请确认登陆环境是否安全.".equals(ShadowToast.getTextOfLatestToast()));
    }
}

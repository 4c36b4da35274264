/*
 * Robolectric tests for the tab screen FristActivity and for how the portal bridge reaches it.
 * resetTabs runs before each test and undoes shared state: it starts the server, clears
 * TabsServer's down flag and visit list, and drops the static menuJson. The public helpers
 * startTabs and tab can be used outside this class. startTabs returns once the home grid holds
 * image menus, and tab taps a tab button and returns the one fragment left visible.
 */
package com.cn.melnorix.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.cn.melnorix.AppTest;
import com.cn.melnorix.R;
import com.cn.melnorix.TestSupport;
import com.cn.melnorix.fragment.AffairsFragment;
import com.cn.melnorix.fragment.LifeFragment;
import com.cn.melnorix.fragment.MainFragment;
import com.cn.melnorix.fragment.MeFragment;
import com.cn.melnorix.fragment.WorkFragment;
import com.cn.melnorix.x5.X5WebView;
import com.google.zxing.activity.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.TabsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FristActivityTest extends AppTest {

    @Before
    public void setUp() {
        resetTabs();
    }

    /** The server up and no menu in memory (FristActivity.menuJson lives as long as the process). */
    public static void resetTabs() {
        TestSupport.startServer();
        // down and visits live on the shared server, so an earlier test's values are reset here.
        TabsServer.down = false;
        TabsServer.visits.clear();
        FristActivity.menuJson = null;
    }

    /** The tab screen, once its home page shows its image menus. */
    public static FristActivity startTabs() {
        FristActivity tabs = Robolectric.buildActivity(FristActivity.class).setup().get();
        ViewGroup ibGrid = tabs.findViewById(R.id.ib_grid);
        // The grid fills only after the menu data arrives, so its child count is what marks the
        // screen ready.
        TestSupport.waitFor(() -> ibGrid.getChildCount() > 0);
        return tabs;
    }

    /** Selects a tab as a tap does and returns the fragment shown. */
    public static Fragment tab(FristActivity tabs, int tabId) {
        tabs.findViewById(tabId).performClick();
        // Idling runs the fragment transaction that the click queued; without it, getFragments
        // could still show the earlier state.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment shown = null;
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            // Exactly one fragment may be visible: a second visible fragment fails the assertion,
            // and null comes back if all are hidden.
            if (!f.isHidden()) {
                assertNull("one tab shown", shown);
                shown = f;
            }
        }
        return shown;
    }

    @Test
    public void thePortalOpensTheTabsWhereEachTabKeepsItsOwnFragment() {
        MainActivity portal = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity.WebYuYueAppInterface bridge = (MainActivity.WebYuYueAppInterface)
                TestSupport.web((X5WebView) portal.findViewById(R.id.wv_detail)).getJavascriptInterface("myobj");
        // The last argument names FristActivity, so the bridge starts that screen instead of a web
        // page.
        bridge.toDetailPage("", "", "服务", "", "", "FristActivity");
        Intent intent = shadowOf(portal).getNextStartedActivity();
        assertEquals(FristActivity.class.getName(), intent.getComponent().getClassName());

        FristActivity tabs = Robolectric.buildActivity(FristActivity.class, intent).setup().get();
        Fragment home = tab(tabs, R.id.today_tab);
        assertTrue(home instanceof MainFragment);
        assertTrue(tab(tabs, R.id.record_tab) instanceof WorkFragment);
        assertTrue(tab(tabs, R.id.contact_tab) instanceof AffairsFragment);
        assertTrue(tab(tabs, R.id.contact_tab1) instanceof LifeFragment);
        assertTrue(tab(tabs, R.id.settings_tab) instanceof MeFragment);
        // Going back to the home tab returns the same instance and the count stays at five, one
        // per tab, so tabs hide and show their fragments rather than create new ones.
        assertSame(home, tab(tabs, R.id.today_tab));
        assertEquals(5, tabs.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void backWarnsOnceAndAgainAfterTwoSeconds() throws InterruptedException {
        FristActivity tabs = Robolectric.buildActivity(FristActivity.class).setup().get();
        // The first press is consumed (true) and only warns with a toast.
        assertTrue(tabs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        Thread.sleep(2100); // the screen reads the wall clock; a second press within 2 s would end the JVM
        // More than two seconds later the press counts as a first press again, so it warns a
        // second time and the screen does not finish.
        assertTrue(tabs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(tabs.isFinishing());
    }

    @Test
    public void theScanIconScansAndTheResultGoesToTheScanService() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        FristActivity tabs = startTabs();
        tabs.findViewById(R.id.iv_notice).performClick();
        // The scan icon starts CaptureActivity for a result, which the test then answers with a
        // url in qr_scan_result.
        ShadowActivity.IntentForResult scan = shadowOf(tabs).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // Clearing drops the CaptureActivity entry, so the next started activity is the one that
        // the result causes.
        shadowOf(tabs).clearNextStartedActivities();
        shadowOf(tabs).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("qr_scan_result", "http://pages.example/qr"));
        // The detail screen starts asynchronously after the result, hence the wait; it must be
        // DetailActivity2 carrying the scanned url.
        TestSupport.waitFor(() -> shadowOf(tabs).peekNextStartedActivity() != null);
        Intent page = shadowOf(tabs).getNextStartedActivity();
        assertEquals(DetailActivity2.class.getName(), page.getComponent().getClassName());
        assertEquals("http://pages.example/qr", page.getStringExtra("url"));
    }

    @Test
    public void theCameraRequestIsNotTakenForTheHotlineCall() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        FristActivity tabs = startTabs();
        tabs.findViewById(R.id.iv_notice).performClick();
        // With CAMERA denied, the click asks for it. The test replays that request's code as
        // granted and then expects no activity at all, so the camera answer is not handled as a
        // call permission result.
        ShadowActivity.PermissionsRequest camera = shadowOf(tabs).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, camera.requestedPermissions[0]);
        shadowOf(tabs).clearNextStartedActivities();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE);
        tabs.onRequestPermissionsResult(camera.requestCode, camera.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNull(shadowOf(tabs).getNextStartedActivity());

        // the hotline's dial button opens the dialer, which needs no call permission
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        ViewGroup hotline = tabs.findViewById(R.id.ib_grid);
        // The first grid child is the hotline item, and its dial button starts ACTION_DIAL with
        // the tel data while CALL_PHONE is denied.
        hotline.getChildAt(0).findViewById(R.id.sjrxdial).performClick();
        Intent dial = shadowOf(tabs).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:12345678", dial.getDataString());
    }
}

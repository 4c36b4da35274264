/*
 * Tests the home page inside FristActivity, fed by AppServer and TabsServer. setUp resets the tab
 * state through FristActivityTest.resetTabs. tearDown puts AppServer back to normal mode and
 * version 1, so changes made by one test do not carry into the next. home() condenses the visible
 * page into one string, so an online and a cached page can be compared whole. Clicks are checked
 * by the next started intent, and recorded visits are checked on TabsServer.visits.
 */
package com.cn.melnorix.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.cn.melnorix.AppTest;
import com.cn.melnorix.R;
import com.cn.melnorix.TestSupport;
import com.cn.melnorix.activity.DetailActivity2;
import com.cn.melnorix.activity.FristActivity;
import com.cn.melnorix.utils.SharedPreferenceUtil;
import com.youth.banner.Banner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.AppServer;
import standin.TabsServer;

import static com.cn.melnorix.activity.FristActivityTest.resetTabs;
import static com.cn.melnorix.activity.FristActivityTest.startTabs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest extends AppTest {

    @Before
    public void setUp() {
        resetTabs();
    }

    @After
    public void tearDown() {
        AppServer.setAppMode("normal");
        AppServer.publishVersion("android", 1, "当前为最新版本", "http://gov-app.example/download/app.apk");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** What the home page shows: slide titles, the image menus, the hot menu, the column and its sections. */
    private static String home(FristActivity tabs) {
        // The result reads "second banner child's text|image-menu count:visibility of rl_sjrx in
        // the first cell|name of the fourth hot menu|column title|second title in the column's
        // second cell".
        Banner banner = tabs.findViewById(R.id.banner);
        GridView ibGrid = tabs.findViewById(R.id.ib_grid);
        GridView hot = tabs.findViewById(R.id.gv_hotMenu);
        GridView column = tabs.findViewById(R.id.gv_fyzl);
        // For example, "2:0" in the expected string means two image menus, with the first cell's
        // rl_sjrx at visibility 0, which is View.VISIBLE.
        return ((TextView) banner.getChildAt(1)).getText() + "|" + ibGrid.getCount() + ":" + ibGrid.getChildAt(0).findViewById(R.id.rl_sjrx).getVisibility()
                + "|" + text(hot.getChildAt(3), R.id.tv_name) + "|" + text(tabs.getWindow().getDecorView(), R.id.tv_fyzl)
                + "|" + text(column.getChildAt(1), R.id.tv_second_title);
    }

    @Test
    public void theHomePageComesFromTheServerAndItsMenusOpenAndAreRecorded() {
        // The mode is set before the tabs start, so the first load is in emergency mode; the page
        // then keeps it under the "appMode" preference.
        AppServer.setAppMode("emergency");
        FristActivity tabs = startTabs();
        // Two column sections are taken as the sign that the page has finished loading.
        TestSupport.waitFor(() -> ((GridView) tabs.findViewById(R.id.gv_fyzl)).getChildCount() == 2);
        assertEquals("emergency", SharedPreferenceUtil.getPreference(tabs, "appMode"));
        assertEquals("政务服务中心延长办公时间|2:0|政务通|疫情防控专栏|便民服务", home(tabs));
        GridView ibGrid = tabs.findViewById(R.id.ib_grid);
        // The second image menu's picture arrives after the text, so it is waited for separately.
        TestSupport.waitFor(() -> ((ImageView) ibGrid.getChildAt(1).findViewById(R.id.iv_logo)).getDrawable() != null);

        Banner banner = tabs.findViewById(R.id.banner);
        banner.getChildAt(0).performClick();
        Intent slide = shadowOf(tabs).getNextStartedActivity();
        assertEquals("http://pages.example/home/news1", slide.getStringExtra("url"));

        GridView hot = tabs.findViewById(R.id.gv_hotMenu);
        // The click is at position 1 with id 1, the second hot menu; it opens DetailActivity2 and
        // reports a visit with its URL and "Android" as the app type.
        hot.performItemClick(hot.getChildAt(1), 1, 1);
        Intent gjj = shadowOf(tabs).getNextStartedActivity();
        assertEquals(DetailActivity2.class.getName(), gjj.getComponent().getClassName());
        assertEquals("公积金", gjj.getStringExtra("name"));
        // Visits are reported in the background, so the test waits for the count before reading
        // them.
        TestSupport.waitFor(() -> TabsServer.visits.size() == 1);
        assertEquals("http://pages.example/service/gjj", TabsServer.visits.get(0).getString("mUrl"));
        assertEquals("Android", TabsServer.visits.get(0).getString("appTypes"));

        // The first column section holds its own grid, and that grid's second item is clicked.
        GridView section = tabs.<GridView>findViewById(R.id.gv_fyzl).getChildAt(0).findViewById(R.id.grid);
        section.performItemClick(section.getChildAt(1), 1, 1);
        assertEquals("隔离政策", shadowOf(tabs).getNextStartedActivity().getStringExtra("name"));
    }

    @Test
    public void theNewsPicturesAndThePagesOpenAndThePagesAreRecorded() {
        FristActivity tabs = startTabs();
        tabs.findViewById(R.id.iv_hot2).performClick();
        Intent news = shadowOf(tabs).getNextStartedActivity();
        assertEquals("com.cn.melnorix.activity.NewsListActivity", news.getComponent().getClassName());
        assertEquals("54a17cdc33e04c01a18202919b525475", news.getStringExtra("param1"));
        assertEquals("周边资讯", news.getStringExtra("name"));

        tabs.findViewById(R.id.iv_cg).performClick();
        assertEquals("http://pages.example/cff/sd_website/", shadowOf(tabs).getNextStartedActivity().getStringExtra("url"));
        tabs.findViewById(R.id.ly_sdms).performClick();
        Intent food = shadowOf(tabs).getNextStartedActivity();
        assertEquals(DetailActivity2.class.getName(), food.getComponent().getClassName());
        assertEquals("http://pages.example/qzj/19_04sdTrip/", food.getStringExtra("url"));
        // Only the two page clicks are recorded, in click order; the news picture click before
        // them adds no visit.
        TestSupport.waitFor(() -> TabsServer.visits.size() == 2);
        assertEquals("村改动态", TabsServer.visits.get(0).getString("mName"));
        assertEquals("美食地图", TabsServer.visits.get(1).getString("mName"));

        tabs.findViewById(R.id.et_searh).performClick();
        Intent search = shadowOf(tabs).getNextStartedActivity();
        assertEquals("com.cn.melnorix.activity.SearchActivity", search.getComponent().getClassName());
        assertEquals("http://gov-app.example/govapp/search.html", search.getStringExtra("url"));
        // Only the presence of a name is required for the search page.
        assertNotNull(search.getStringExtra("name"));
    }

    @Test
    public void withTheServerDownALoggedInUserSeesTheCachedHomePage() {
        // An identity number and user id make the user logged in, which is the case where the home
        // page is kept for offline use.
        SharedPreferenceUtil.setPreference(RuntimeEnvironment.getApplication(), "identityNumber", "440000199001010000");
        SharedPreferenceUtil.setPreference(RuntimeEnvironment.getApplication(), "userId", "u1");
        FristActivity online = startTabs();
        TestSupport.waitFor(() -> ((GridView) online.findViewById(R.id.gv_fyzl)).getChildCount() == 2);
        // This snapshot of the online page must match the page shown after the server goes down.
        String shown = home(online);

        TabsServer.down = true;
        FristActivity offline = startTabs();
        TestSupport.waitFor(() -> ((GridView) offline.findViewById(R.id.gv_fyzl)).getChildCount() == 2);
        assertEquals(shown, home(offline));
    }

    @Test
    public void aHomePageThatLeavesBeforeItsAnswersArriveLeavesThemAlone() {
        // Version 2 is published first, so the fragment would offer an update if its answers were
        // still handled after removal.
        AppServer.publishVersion("android", 2, "修复问题", "http://gov-app.example/download/app2.apk");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MainFragment home = new MainFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        // Removed right after being added, before any answer arrives; settle then lets the answers
        // come in, and no dialog may appear.
        activity.getSupportFragmentManager().beginTransaction().remove(home).commitNow();
        TestSupport.settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aNewerVersionOnTheServerOffersTheUpdate() {
        FristActivity tabs = startTabs();
        TestSupport.waitFor(() -> ((GridView) tabs.findViewById(R.id.gv_fyzl)).getChildCount() == 2);
        // With version 1 on the server no update is offered; after version 2 is published, a newly
        // started tab shows its notes as the dialog message.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        AppServer.publishVersion("android", 2, "修复问题", "http://gov-app.example/download/app2.apk");
        FristActivity again = startTabs();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("修复问题", shadowOf(dialog).getMessage().toString());
    }
}

/*
 * Tests the three menu tabs of FristActivity (record_tab, contact_tab and contact_tab1), whose
 * menus come from TabsServer or from FristActivity.menuJson when that is set. rows() turns a tab's
 * RecyclerView into one line of text, picking each row's kind by which views it holds. The tests
 * cover grouping under headers and clicks that open pages and are recorded. They also cover menu
 * JSON with other banner and icon values, a failed request retried by the next tab, tabs removed
 * before their answer arrives, and cached menus shown after a failure.
 */
package com.cn.melnorix.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cn.melnorix.AppTest;
import com.cn.melnorix.R;
import com.cn.melnorix.TestSupport;
import com.cn.melnorix.activity.DetailActivity;
import com.cn.melnorix.activity.FristActivity;
import com.cn.melnorix.activity.registerLogin.Screens;
import com.cn.melnorix.utils.SharedPreferenceUtil;
import com.youth.banner.Banner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

import standin.TabsServer;

import static com.cn.melnorix.activity.FristActivityTest.resetTabs;
import static com.cn.melnorix.activity.FristActivityTest.startTabs;
import static com.cn.melnorix.activity.FristActivityTest.tab;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tall screen lets every row be laid out, since rows() asks for the holder at each adapter
 * position and a row that is not laid out has none.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class MenuTabsTest extends AppTest {

    @Before
    public void setUp() {
        resetTabs();
    }

    /** The rows of a tab's grid as text: "[header (count)]", "cell", "<picture>", "<banner: titles>". */
    private static String rows(View tab) {
        RecyclerView recycler = tab.findViewById(R.id.recycler);
        // Waits until the adapter is set and at least one row is laid out before reading.
        TestSupport.waitFor(() -> recycler.getAdapter() != null && recycler.getChildCount() > 0);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            View row = recycler.findViewHolderForAdapterPosition(i).itemView;
            // The kinds are checked in this order: a header holding tv_tabname, a cell holding
            // text, a bare ImageView as a picture, and anything else as a banner.
            if (row.findViewById(R.id.tv_tabname) != null) {
                rows.append("[").append(text(row, R.id.tv_tabname)).append(" ").append(text(row, R.id.tv_tabnum)).append("]");
            } else if (row.findViewById(R.id.text) != null) {
                rows.append(text(row, R.id.text));
            } else if (row instanceof ImageView) {
                rows.append("<picture>");
            } else {
                rows.append("<banner>");
            }
            rows.append(" ");
        }
        // Each row adds a trailing space, which trim removes from the end.
        return rows.toString().trim();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void eachTabGroupsTheMenusUnderItsHeadAndACellOpensAndIsRecorded() {
        FristActivity tabs = startTabs();
        // The work tab is first read inside httpsOnly and that text is dropped; the assertions
        // below read the tab again.
        Screens.httpsOnly(() -> rows(tab(tabs, R.id.record_tab).getView()));
        View work = tab(tabs, R.id.record_tab).getView();
        assertEquals("[个人办事 共3项服务] 社保查询 公积金 出入境预约 [企业办事 共8项服务] 企业开办 <picture> <banner>", rows(work));
        assertEquals("[政务公开 共2项服务] 政府信息公开 政策文件 [互动交流 共1项服务] 领导信箱", rows(tab(tabs, R.id.contact_tab).getView()));
        assertEquals("[便民生活 共2项服务] 水费缴纳 公交查询 [医疗健康 共1项服务] 预约挂号", rows(tab(tabs, R.id.contact_tab1).getView()));

        RecyclerView recycler = work.findViewById(R.id.recycler);
        // Position 1 is the first cell after the header; clicking its cv_item opens DetailActivity
        // with that menu's URL.
        recycler.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cv_item).performClick();
        Intent shebao = shadowOf(tabs).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), shebao.getComponent().getClassName());
        assertEquals("http://pages.example/service/shebao", shebao.getStringExtra("url"));
        // Position 7 is the banner: header 0, cells 1 to 3, header 4, cell 5, picture 6, banner 7.
        Banner banner = recycler.findViewHolderForAdapterPosition(7).itemView.findViewById(R.id.banner);
        banner.getChildAt(0).performClick();
        assertEquals("办事指南", shadowOf(tabs).getNextStartedActivity().getStringExtra("name"));
        TestSupport.waitFor(() -> TabsServer.visits.size() == 2);
        // Compared as a set because the two visits may be recorded in either order.
        assertEquals(Set.of("社保查询", "办事指南"), Set.of(TabsServer.visits.get(0).getString("mName"), TabsServer.visits.get(1).getString("mName")));

        work.findViewById(R.id.et_searh).performClick();
        assertEquals("http://gov-app.example/govapp/search.html", shadowOf(tabs).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void aMenuWithAnotherBannerOrIconValueIsACellAndABannerWithoutIdsOpens() {
        // Set before the tabs start. An empty banner value (c1) and an icon value (c2) still give
        // plain cells, while the value "banner" (c3) gives a banner row built from the list
        // fields, so the header counts three.
        FristActivity.menuJson = "[{\"id\":\"h\",\"name\":\"便民生活\",\"parentId\":\"5f374d2fb2a446718294611fcbbdfb8a\"},"
                + "{\"id\":\"c1\",\"name\":\"水费缴纳\",\"parentId\":\"h\",\"banner\":\"\",\"href\":\"http://pages.example/service/water\"},"
                + "{\"id\":\"c2\",\"name\":\"公交查询\",\"parentId\":\"h\",\"icon\":\"bus\",\"href\":\"http://pages.example/service/bus\"},"
                + "{\"id\":\"c3\",\"name\":\"专题\",\"parentId\":\"h\",\"banner\":\"banner\",\"mobileIconList\":\"guide1.png\","
                + "\"nameList\":\"专题\",\"hrefList\":\"http://pages.example/service/topic\",\"openwayList\":\"2\"}]";
        FristActivity tabs = startTabs();
        View life = tab(tabs, R.id.contact_tab1).getView();
        assertEquals("[便民生活 共3项服务] 水费缴纳 公交查询 <banner>", rows(life));
        // Position 3 is c3's banner, after header 0 and cells 1 and 2; it has no id yet still
        // opens its href.
        Banner banner = ((RecyclerView) life.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.banner);
        banner.getChildAt(0).performClick();
        assertEquals("http://pages.example/service/topic", shadowOf(tabs).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void aMenuRequestThatFailedWithNothingCachedIsMadeAgainByTheNextTab() {
        // The server is down before the activity starts and, after the reset in setUp, nothing is
        // cached, so the first tab can only fail.
        TabsServer.down = true;
        FristActivity tabs = Robolectric.buildActivity(FristActivity.class).setup().get();
        tab(tabs, R.id.record_tab);
        TestSupport.waitFor(() -> tabs.getString(R.string.error).equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.settle();
        // After settling, the server is back and a different tab must still show its menus, so the
        // failed request is made again.
        TabsServer.down = false;
        assertEquals("[便民生活 共2项服务] 水费缴纳 公交查询 [医疗健康 共1项服务] 预约挂号", rows(tab(tabs, R.id.contact_tab1).getView()));
    }

    @Test
    public void tabsThatLeaveBeforeTheirMenuArrivesLeaveItAlone() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Each tab is added and removed at once, before its menu request is answered.
        Fragment[] tabs = {new WorkFragment(), new AffairsFragment(), new LifeFragment()};
        for (Fragment tab : tabs) {
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
            activity.getSupportFragmentManager().beginTransaction().remove(tab).commitNow();
        }
        TestSupport.settle(); // the answers come back to fragments that are gone
    }

    @Test
    public void aFailedMenuRequestSaysSoAndShowsTheCachedMenus() {
        // Logged-in ids let the menus be cached; the first online run records what the life tab
        // shows.
        SharedPreferenceUtil.setPreference(RuntimeEnvironment.getApplication(), "identityNumber", "440000199001010000");
        SharedPreferenceUtil.setPreference(RuntimeEnvironment.getApplication(), "userId", "u1");
        String online = rows(tab(startTabs(), R.id.contact_tab1).getView());

        // menuJson is cleared and the server taken down, so the rows can only come from what the
        // first run stored.
        FristActivity.menuJson = null;
        TabsServer.down = true;
        FristActivity tabs = startTabs();
        View life = tab(tabs, R.id.contact_tab1).getView();
        // The failure message appears, and the rows still match the online run.
        TestSupport.waitFor(() -> tabs.getString(R.string.error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(online, rows(life));
    }
}

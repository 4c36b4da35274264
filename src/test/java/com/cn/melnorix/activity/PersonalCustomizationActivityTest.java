/*
 * Robolectric tests for the menu customisation screen. Each test stores a user id in preferences,
 * starts the screen against the test server, and waits until the shown grid and four category
 * grids have children. Assertions read channel names from each child's ChannelEntity tag, in
 * on-screen order. Clicking a shown item sends it back to its category grid, and clicking a
 * category item adds it to the shown grid, up to seven. Saving stores the shown order, and a fresh
 * open for the same user reads that order back.
 */
package com.cn.melnorix.activity;

import android.content.Intent;
import android.view.DragEvent;
import android.view.View;
import android.widget.TextView;

import com.cn.melnorix.AppTest;
import com.cn.melnorix.R;
import com.cn.melnorix.TestSupport;
import com.cn.melnorix.activity.registerLogin.Screens;
import com.cn.melnorix.entity.ChannelEntity;
import com.cn.melnorix.utils.SharedPreferenceUtil;
import com.cn.melnorix.weight.gridview.DragGridLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PersonalCustomizationActivityTest extends AppTest {

    /** Opens the screen for a logged-in user, as "为你订制" does, and waits for the five grids. */
    private PersonalCustomizationActivity open(String userId) {
        // The grids fill from the server's answer, so the server has to be running before setup;
        // waitFor then polls because the grids fill after setup has returned.
        TestSupport.startServer();
        // userId is written before the activity is built so that setup loads that user's menus;
        // each test uses its own id.
        SharedPreferenceUtil.setPreference(RuntimeEnvironment.getApplication(), "userId", userId);
        PersonalCustomizationActivity activity = Robolectric.buildActivity(PersonalCustomizationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PersonalCustomizationActivity.class)).setup().get();
        TestSupport.waitFor(() -> grid(activity, R.id.dgl_main_show).getChildCount() > 0
                && grid(activity, R.id.dgl_main_bottom).getChildCount() > 0
                && grid(activity, R.id.dgl_main_bottom1).getChildCount() > 0
                && grid(activity, R.id.dgl_main_bottom2).getChildCount() > 0
                && grid(activity, R.id.dgl_main_bottom4).getChildCount() > 0);
        return activity;
    }

    private static DragGridLayout grid(PersonalCustomizationActivity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * Reads each child's tag as a ChannelEntity in child index order, so the list mirrors what is
     * on screen; a child with a null tag ends in a NullPointerException at getName.
     */
    private static List<String> names(DragGridLayout grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((ChannelEntity) grid.getChildAt(i).getTag()).getName());
        }
        return names;
    }

    /**
     * indexOf gives -1 for a name not in the grid, and getChildAt(-1) returns null, so a missing
     * item fails at the caller's click with a NullPointerException.
     */
    private static View item(DragGridLayout grid, String name) {
        return grid.getChildAt(names(grid).indexOf(name));
    }

    /**
     * Events arrive in the order of a real drag: STARTED, one LOCATION at the target's centre in
     * grid coordinates, then ENDED. For example, a target with left 0, width 200, top 0 and height
     * 100 is hit at (100, 50).
     */
    private static void drag(DragGridLayout grid, View from, View to) {
        from.performLongClick();
        grid.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).build());
        grid.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_LOCATION)
                .setX(to.getLeft() + to.getWidth() / 2f).setY(to.getTop() + to.getHeight() / 2f).build());
        grid.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENDED).build());
    }

    @Test
    public void loadsMovesReordersAndSavesTheUsersMenus() {
        PersonalCustomizationActivity activity = open("u100");
        DragGridLayout shown = grid(activity, R.id.dgl_main_show);
        assertEquals(Arrays.asList("政策文件", "公交查询", "水费缴纳", "社保查询"), names(shown));
        assertEquals("政务", ((TextView) activity.findViewById(R.id.tv_pd_1)).getText().toString());
        assertEquals("办事", ((TextView) activity.findViewById(R.id.tv_pd_4)).getText().toString());
        assertEquals(Arrays.asList("违章查询", "停车场"), names(grid(activity, R.id.dgl_main_bottom1)));

        // Clicking a shown item removes it from the shown grid and appends it to its category
        // grid, which grows from two items to three.
        item(shown, "公交查询").performClick();
        assertEquals(Arrays.asList("违章查询", "停车场", "公交查询"), names(grid(activity, R.id.dgl_main_bottom1)));
        // Clicking a category item moves it into the shown grid: bottom2 drops to one item, and
        // the shown grid, which fell to three, is back at four with the new item at index 3.
        item(grid(activity, R.id.dgl_main_bottom2), "电费缴纳").performClick();
        assertEquals(Arrays.asList("燃气缴纳"), names(grid(activity, R.id.dgl_main_bottom2)));
        // Waits until the appended fourth child has been laid out; before layout the positions and
        // sizes that drag reads are all zero.
        TestSupport.waitFor(() -> shown.getChildAt(3).getWidth() > 0);
        // Dropping the item on child 0 puts it first and shifts the other three right by one.
        drag(shown, item(shown, "电费缴纳"), shown.getChildAt(0));
        assertEquals(Arrays.asList("电费缴纳", "政策文件", "水费缴纳", "社保查询"), names(shown));

        // The success toast is polled for because the save's answer arrives after the click
        // returns.
        Screens.httpsOnly(() -> {
            activity.findViewById(R.id.tv_btn_edit).performClick();
            TestSupport.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        });
        // A second open builds a new activity, so this order can only come from what the save
        // stored.
        assertEquals(Arrays.asList("电费缴纳", "政策文件", "水费缴纳", "社保查询"),
                names(grid(open("u100"), R.id.dgl_main_show)));
    }

    @Test
    public void atMostSevenModulesCanBeChosen() {
        PersonalCustomizationActivity activity = open("u101");
        DragGridLayout shown = grid(activity, R.id.dgl_main_show);
        DragGridLayout affairs = grid(activity, R.id.dgl_main_bottom);
        DragGridLayout work = grid(activity, R.id.dgl_main_bottom4);
        // Each click moves child 0 out of the grid and shifts the next item to index 0, so the
        // same index is clicked twice. Four shown plus three added makes seven.
        affairs.getChildAt(0).performClick();
        affairs.getChildAt(0).performClick();
        work.getChildAt(0).performClick();
        assertEquals(7, shown.getChildCount());
        // The eighth choice is refused with a toast. The shown grid stays at seven, and the
        // refused item stays in its category grid as its only child.
        work.getChildAt(0).performClick();
        assertEquals("最多能选择7个模块!", ShadowToast.getTextOfLatestToast());
        assertEquals(7, shown.getChildCount());
        assertEquals(Arrays.asList("户籍办理"), names(work));
    }

    @Test
    public void aSaveThatCannotReachTheServerSaysSo() throws Exception {
        PersonalCustomizationActivity activity = open("u102");
        // Keeps the current proxy port so the finally block can put it back.
        String port = System.getProperty("https.proxyPort");
        // Port 0 makes the system assign a free port. Closing the socket leaves that port with no
        // listener, so HTTPS requests sent through the proxy on it are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            activity.findViewById(R.id.tv_btn_edit).performClick();
            // String.valueOf turns a missing toast into "null" rather than throwing, and only the
            // failure prefix is checked.
            TestSupport.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("保存失败"));
        } finally {
            // Restored in finally so that later tests still reach the server through the proxy,
            // even if the wait fails.
            System.setProperty("https.proxyPort", port);
        }
    }
}

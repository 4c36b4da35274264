/*
 * Hosts DepartmenetFragment in a plain FragmentActivity against the test server. The test waits
 * for the department to load into its introduce page, then checks tab switching, the text of the
 * three child pages, a service row opening DetailActivity with its URL, and a phone row that asks
 * for CALL_PHONE and dials after the grant. It also recreates the activity and looks up the
 * restored introduce page among the restored fragments, since the old fragment fields belong to
 * the destroyed instance. A second test shows OrginFragment alone in two activities one after the
 * other.
 */
package com.cn.melnorix.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cn.melnorix.AppTest;
import com.cn.melnorix.R;
import com.cn.melnorix.TestSupport;
import com.cn.melnorix.activity.DetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DepartmenetFragmentTest extends AppTest {

    @Test
    public void showsTheDepartmentOnItsThreeTabsAndDialsItsPhones() {
        TestSupport.startServer();
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = screen.get();
        // The child pages are reached through the fragment's fields introduceFragment,
        // orginFragment and leaderFragment, which this same-package test can read.
        DepartmenetFragment department = DepartmenetFragment.newInstance(activity);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, department).commitNow();
        // The view must exist before it can be searched; the next wait then covers the department
        // data, which arrives later.
        TestSupport.waitFor(() -> department.introduceFragment.getView() != null);
        TextView name = department.introduceFragment.getView().findViewById(R.id.tv_department);
        TestSupport.waitFor(() -> "区公安局".equals(name.getText().toString()));

        ArrayList<View> tab = new ArrayList<>();
        // The tab is found by its visible label; clicking it moves the pager to page index 2, the
        // third page.
        activity.findViewById(R.id.xTablayout).findViewsWithText(tab, "领导分工", View.FIND_VIEWS_WITH_TEXT);
        tab.get(0).performClick();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.vp_department)).getCurrentItem());
        View intro = department.introduceFragment.getView();
        assertTrue(((TextView) intro.findViewById(R.id.expand_text_view)).getText().toString().startsWith("区公安局是"));
        assertEquals("示例区示例大道 1 号", ((TextView) intro.findViewById(R.id.tv_location)).getText().toString());
        assertTrue(((TextView) department.orginFragment.getView().findViewById(R.id.tv_headline_content))
                .getText().toString().contains("户政科：负责户籍管理。"));
        assertTrue(((TextView) department.leaderFragment.getView().findViewById(R.id.tv_headline_content))
                .getText().toString().startsWith("张三（局长）：主持全面工作；"));

        RecyclerView services = intro.findViewById(R.id.rv_service);
        // Two service rows must be present; the second one (index 1) is clicked.
        TestSupport.waitFor(() -> services.getChildCount() == 2);
        services.getChildAt(1).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("http://portal.example/app/traffic/violation", detail.getStringExtra("url"));

        ((RecyclerView) intro.findViewById(R.id.rv_tel)).getChildAt(1).performClick();
        // Clicking a phone row asks for CALL_PHONE instead of calling; the test grants it and
        // passes the result to the activity by hand.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        shadowOf(activity).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dialed number comes from the second phone row.
        assertEquals("tel:55501120", call.getDataString());

        // recreated (e.g. turned): the pages the screen restores show the department
        screen.recreate();
        // After recreate, the new activity's first fragment is the restored department, and its
        // introduce page is found among that fragment's child fragments by type.
        Fragment restored = screen.get().getSupportFragmentManager().getFragments().get(0);
        View page = restored.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof IntroduceFragment).findFirst().get().getView();
        TestSupport.waitFor(() -> "区公安局".equals(((TextView) page.findViewById(R.id.tv_department)).getText().toString()));
    }

    @Test
    public void anOrganisationPageCanShowOnTwoScreensAtOnce() {
        // Two separate activities each get a new page, and its headline content must be shown in
        // both.
        for (int i = 0; i < 2; i++) {
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, OrginFragment.newInstance()).commitNow();
            assertTrue(activity.findViewById(R.id.tv_headline_content).isShown());
        }
    }
}

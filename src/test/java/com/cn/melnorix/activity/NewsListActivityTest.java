/*
 * Tests NewsListActivity, opened with a category id in "param1" and a title in "name", against
 * pages from NewsServer. The tests wait for the adapter's row count and lay the RecyclerView out
 * by hand to read its rows. They drive SmartRefreshLayout's load-more and refresh to check that
 * pages are appended, that page one is reloaded, and that failures still end the loading.
 * offline() makes the requests made during a step fail by pointing the proxy ports at port 1.
 */
package com.cn.melnorix.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cn.melnorix.AppTest;
import com.cn.melnorix.R;
import com.cn.melnorix.TestSupport;
import com.cn.melnorix.adapter.NewListAdapter;
import com.cn.melnorix.bean.NewsListBean;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.NewsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsListActivityTest extends AppTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    /** As MainFragment's hot-news pictures open it. */
    private static NewsListActivity open(String category, String name) {
        Intent intent = new Intent().putExtra("param1", category).putExtra("name", name);
        return Robolectric.buildActivity(NewsListActivity.class, intent).setup().get();
    }

    private static RecyclerView list(NewsListActivity activity) {
        return activity.findViewById(R.id.rv_news);
    }

    /**
     * Returns -1 while no adapter is set, which tells a list that never loaded apart from an empty
     * one.
     */
    private static int rows(NewsListActivity activity) {
        RecyclerView.Adapter<?> adapter = list(activity).getAdapter();
        return adapter == null ? -1 : adapter.getItemCount();
    }

    private static String rowTitle(NewsListActivity activity, int position) {
        RecyclerView rv = list(activity);
        // Measures and lays out the list at an exact 480 by 4000, so view holders exist for the
        // positions that fit; without a layout, findViewHolderForAdapterPosition returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void showsTheCategoryPageInRowsByTypeAndOpensANews() {
        NewsListActivity activity = open("fe154dd344474611bd6ca9ed056af730", "政策动态");
        // This category's page holds 5 news items.
        TestSupport.waitFor(() -> rows(activity) == 5);
        assertEquals("政策动态", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("个体工商户登记便利化措施", rowTitle(activity, 0));
        // One item of each kind, so positions 0 to 4 each get a different view holder class, in
        // this order.
        String[] rows = {"LeftPicViewHolder", "NoPicViewHolder", "RightPicViewHolder", "LargeViewHolder", "MultiViewHolder"};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i], list(activity).findViewHolderForAdapterPosition(i).getClass().getSimpleName());
        }
        View row = list(activity).findViewHolderForAdapterPosition(1).itemView;
        assertEquals("2020-02-02", ((TextView) row.findViewById(R.id.create_time)).getText().toString());
        // Clicking a row opens DetailActivity with the news link and a fixed title.
        row.findViewById(R.id.ll_news).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("http://portal.example/news/17.html", detail.getStringExtra("url"));
        assertEquals("新闻详情", detail.getStringExtra("name"));
    }

    @Test
    public void loadMoreAppendsTheNextPageAndRefreshReloadsPageOne() {
        NewsListActivity activity = open("23d90414ae2e426c97ea5f75774e7f05", "顺德热点");
        SmartRefreshLayout refresh = activity.findViewById(R.id.refreshLayout);
        // Page one holds 10 rows; one load-more appends the 2 on the next page, so the count is 12
        // and the last row is at index 11.
        TestSupport.waitFor(() -> rows(activity) == 10);
        refresh.autoLoadMore();
        TestSupport.waitFor(() -> !refresh.isLoading());
        assertEquals(12, rows(activity));
        assertEquals("便民服务热线升级说明", rowTitle(activity, 11));

        // A newly published item is fetched by the refresh, which replaces the list with page one
        // (10 rows) headed by that item instead of appending it.
        NewsServer.publish("23d90414ae2e426c97ea5f75774e7f05", "区政务服务中心新增夜间窗口", "1", "http://portal.example/news/new.html");
        refresh.autoRefresh();
        TestSupport.waitFor(() -> !refresh.isRefreshing());
        assertEquals(10, rows(activity));
        assertEquals("区政务服务中心新增夜间窗口", rowTitle(activity, 0));
    }

    /** Runs the step, and waits for its requests, with the network gone (the proxy to the servers shut). */
    private static void offline(Runnable step) {
        // The current ports are saved and put back in finally, even if the step throws.
        String http = System.getProperty("http.proxyPort");
        String https = System.getProperty("https.proxyPort");
        System.setProperty("http.proxyPort", "1");
        System.setProperty("https.proxyPort", "1");
        try {
            step.run();
            // Lets the step's failing requests finish before the ports are restored, so none of
            // them reaches the server.
            TestSupport.settle();
        } finally {
            System.setProperty("http.proxyPort", http);
            System.setProperty("https.proxyPort", https);
        }
    }

    @Test
    public void aRefreshAfterAFailedFirstPageShowsThePage() {
        NewsListActivity[] activity = new NewsListActivity[1];
        // The activity is opened inside offline, so its first page fails; the array lets the
        // lambda hand the activity out.
        offline(() -> activity[0] = open("23d90414ae2e426c97ea5f75774e7f05", "顺德热点"));
        // After the failed first page no adapter is set.
        assertEquals(-1, rows(activity[0]));
        SmartRefreshLayout refresh = activity[0].findViewById(R.id.refreshLayout);
        refresh.autoRefresh();
        TestSupport.waitFor(() -> !refresh.isRefreshing());
        // A later refresh loads the full first page of 10 rows.
        assertEquals(10, rows(activity[0]));
    }

    @Test
    public void aLoadMoreThatFailedAsksForTheSamePageAgain() {
        NewsListActivity activity = open("23d90414ae2e426c97ea5f75774e7f05", "顺德热点");
        SmartRefreshLayout refresh = activity.findViewById(R.id.refreshLayout);
        TestSupport.waitFor(() -> rows(activity) == 10);
        offline(refresh::autoLoadMore);
        // A failed load-more must still end the loading state.
        assertFalse(refresh.isLoading());
        refresh.autoLoadMore();
        TestSupport.waitFor(() -> !refresh.isLoading());
        // The retried load-more must ask for the page that failed, so the failure did not advance
        // the page number.
        assertTrue(rows(activity) > 10); // page 2, not the empty page 3
    }

    @Test
    public void aNewsWithoutPublishTimeShowsNoDate() {
        NewsListActivity activity = open("fe154dd344474611bd6ca9ed056af730", "政策动态");
        TestSupport.waitFor(() -> rows(activity) == 5);
        // Builds a one-item page with no publish time through Gson and puts it in a new adapter,
        // without any request.
        NewsListBean page = new Gson().fromJson("{\"obj\":[{\"title\":\"无日期\",\"type\":\"1\",\"link\":\"http://portal.example/news/1.html\"}]}", NewsListBean.class);
        list(activity).setAdapter(new NewListAdapter(page.getObj(), activity));
        assertEquals("无日期", rowTitle(activity, 0));
        // A missing publish time shows as an empty date.
        assertEquals("", ((TextView) list(activity).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.create_time)).getText().toString());
    }

    @Test
    public void aFailedRequestStillEndsTheRefreshAndTheLoadMore() {
        // An unknown category makes the requests fail; refresh and load-more must both still end,
        // and no adapter is ever set.
        NewsListActivity activity = open("no-such-category", "无");
        SmartRefreshLayout refresh = activity.findViewById(R.id.refreshLayout);
        refresh.autoRefresh();
        TestSupport.waitFor(() -> !refresh.isRefreshing());
        refresh.autoLoadMore();
        TestSupport.waitFor(() -> !refresh.isLoading());
        assertEquals(-1, rows(activity));
    }
}

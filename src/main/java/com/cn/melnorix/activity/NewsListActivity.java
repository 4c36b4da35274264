/*
 * Shows a paged, pull-to-refresh list of news items for the category in the param1 extra, titled
 * with the name extra. Each request goes through NewsListService with a page number, a page size
 * of 10 and a mode. getNewsLiseSuccess gets that mode back with the page and uses it to build the
 * adapter for the first page, replace the list on refresh, or append on load-more. pageIndex, the
 * last page shown, is shared by both listeners and that callback.
 */
package com.cn.melnorix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cn.melnorix.R;
import com.cn.melnorix.adapter.NewListAdapter;
import com.cn.melnorix.bean.NewsListBean;
import com.cn.melnorix.service.NewsListService;
import com.dorbeno.logger.Logger;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class NewsListActivity extends BaseActivity implements ActvityContract.NewList {
    static Logger logger = Logger.getLogger(NewsListActivity.class);

    Context context;
    String param1;
    TextView tv_title;
    private GridLayoutManager mLayoutManager;

    List<NewsListBean.ObjBean> newslist = new ArrayList<NewsListBean.ObjBean>();

    private RecyclerView rv_news;
    private ImageView iv_goback;
    private FrameLayout iv_gobackp;
    private SmartRefreshLayout refreshLayout;

    NewsListService service;

    /**
     * Mode tags sent with each request and handed back with its result, so the callback knows
     * whether to build, replace or append.
     */
    private int REFRESH = 0;
    private int NORMAL = 1;
    private int LOADMORE = 2;
    private int mode = NORMAL;
    private int pageIndex = 1;
    NewListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_list);
        context = this;
        service = new NewsListService(NewsListActivity.this, this);

        init_view();

        // The first load uses NORMAL mode, which is what creates the adapter; a refresh or
        // load-more that arrives first creates it from an empty list.
        service.getNewsList(param1, String.valueOf(pageIndex), "10", mode, null);

    }

    private void init_view() {
        Intent intent = getIntent();
        // Without an intent, no views are looked up and no listeners are set, and param1 stays
        // null for the first request.
        if (intent == null) {
            logger.error("intent = null");
            return;
        }
        param1 = intent.getStringExtra("param1");

        refreshLayout = findViewById(R.id.refreshLayout);
        rv_news = findViewById(R.id.rv_news);
        tv_title = findViewById(R.id.tv_title);

        String name = intent.getStringExtra("name");
        tv_title.setText(name);


        iv_goback = findViewById(R.id.iv_goback);
        iv_gobackp = findViewById(R.id.iv_gobackp);


        mLayoutManager = new GridLayoutManager(this, 1);
        rv_news.setLayoutManager(mLayoutManager);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A refresh starts over at page 1. After pages 1 to 3 have loaded, pageIndex drops
                // back to 1 and the next load-more asks for "2".
                mode = REFRESH;
                pageIndex = 1;
                service.getNewsList(param1, String.valueOf(pageIndex), "10", mode, refreshlayout);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                mode = LOADMORE;
                // Asks for the next page; the page number advances only when that page arrives,
                // so after a failure the same page is asked for again.
                service.getNewsList(param1, String.valueOf(pageIndex + 1), "10", mode, refreshlayout);
            }
        });
        iv_gobackp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }


    /**
     * Closes the screen, the same as tapping iv_gobackp.
     */
    public void back(View view) {
        finish();
    }

    @Override
    public void getNewsLiseSuccess(NewsListBean newsListBean, int mode, RefreshLayout refreshlayout) {
        // A refresh or load-more that comes back while no page has been shown yet (the first
        // request failed) starts from an empty list.
        if (mode != NORMAL && adapter == null) {
            adapter = new NewListAdapter(newslist, this);
            rv_news.setAdapter(adapter);
        }
        // The new page replaces the adapter's data, and finishRefresh ends the refresh state of
        // the layout that started it.
        if (mode == REFRESH) {
            newslist = newsListBean.getObj();
            adapter.setData(newslist);
            if (refreshlayout != null) {
                refreshlayout.finishRefresh();
            }
        } else if (mode == LOADMORE) {
            // pageIndex grows only here: with pageIndex at 2, load-more asked for "3", and this
            // success sets pageIndex to 3.
            newslist = newsListBean.getObj();
            adapter.addData(newslist);
            pageIndex = pageIndex + 1;
            if (refreshlayout != null) {
                refreshlayout.finishLoadMore();
            }
        } else if (mode == NORMAL) {
            // The first page builds a fresh adapter around its list; NORMAL requests pass no
            // refresh layout, so there is nothing to finish.
            newslist = newsListBean.getObj();
            adapter = new NewListAdapter(newslist, this);
            rv_news.setAdapter(adapter);
        }
    }
}

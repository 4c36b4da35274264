/*
 * Fetches one page of a news category over the session-cookie GET and returns it to the NewList
 * view through WaitAsyncTask. The caller's mode and RefreshLayout are handed back with the result
 * unchanged. On failure the view is not called, and only the refresh indicators are closed.
 */
package com.cn.melnorix.service;

import android.content.Context;

import com.cn.melnorix.activity.ActvityContract;
import com.cn.melnorix.bean.NewsListBean;
import com.cn.melnorix.tool.HttpRequest;
import com.cn.melnorix.tool.WaitAsyncTask;
import com.dorbeno.logger.Logger;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * 新闻列表：按频道分页取新闻，交给页面 getNewsLiseSuccess
 */
public class NewsListService {
    static Logger logger = Logger.getLogger(NewsListService.class);

    public static final String NEWS_LIST = "http://portal.example/app/article/list";

    private final Context mContext;
    private final ActvityContract.NewList view;

    public NewsListService(Context context, ActvityContract.NewList view) {
        this.mContext = context;
        this.view = view;
    }

    /**
     * 取一页新闻；失败时不回调页面，只结束刷新或加载更多
     */
    public void getNewsList(final String categoryId, final String pageNo, final String pageSize, final int mode,
                            final RefreshLayout refreshLayout) {
        WaitAsyncTask.doWaitTask(mContext, -1, new WaitAsyncTask.IWaitting() {
            NewsListBean bean;

            @Override
            public void doWaitting() {
                try {
                    // Parameters are appended as given and are not URL-encoded.
                    String json = HttpRequest.requestCookieGet(mContext, NEWS_LIST + "?categoryId=" + categoryId
                            + "&pageNo=" + pageNo + "&pageSize=" + pageSize);
                    bean = new Gson().fromJson(json, NewsListBean.class);
                } catch (Exception e) {
                    logger.error(e);
                }
            }

            @Override
            public void doPreUISomething() {
            }

            @Override
            public void doPostUISomething() {
                // A null obj counts as failure even when the JSON parsed.
                if (bean != null && bean.getObj() != null) {
                    view.getNewsLiseSuccess(bean, mode, refreshLayout);
                } else if (refreshLayout != null) {
                    logger.error("新闻列表获取失败: {} 第{}页", categoryId, pageNo);
                    // Both are finished because mode is not checked here, so the failed call may
                    // have been either a refresh or a load-more.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
            }
        });
    }
}

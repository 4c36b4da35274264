/*
 * Loads the home page banner articles through WaitAsyncTask. doWaitting fetches the home menu data
 * and maps data.articleMap onto a BannerBean, then doPostUISomething passes that bean to
 * view.bannerSuccess.
 */
package com.cn.melnorix.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cn.melnorix.activity.ActvityContract;
import com.cn.melnorix.bean.BannerBean;
import com.cn.melnorix.tool.HttpRequest;
import com.cn.melnorix.tool.WaitAsyncTask;
import com.dorbeno.logger.Logger;

/**
 * 首页数据：轮播文章（首页数据接口的 articleMap）
 */
public class HomepageService {
    static Logger logger = Logger.getLogger(HomepageService.class);

    private Context mContext;
    private ActvityContract.HomePage view;

    public HomepageService(Context context, ActvityContract.HomePage view) {
        this.mContext = context;
        this.view = view;
    }

    /** 取轮播文章，交给 bannerSuccess；失败时交给它一个 success 为 false 的结果 */
    public void getBanner(final String pageIndex, final String posid, final String pageSize) {
        WaitAsyncTask.doWaitTask(mContext, -1, new WaitAsyncTask.IWaitting() {
            // Built in advance so that, when the request or the parsing fails, this untouched
            // default instance is what bannerSuccess receives, and the view is called either way.
            BannerBean bannerBean = new BannerBean();

            @Override
            public void doWaitting() {
                try {
                    String response = HttpRequest.requestCookieGet(mContext, "http://portal.example/app/menu/homeMenuData?pageIndex="
                            + pageIndex + "&article.posid=" + posid + "&pageSize=" + pageSize);
                    // A missing data or articleMap key gives null here, and the
                    // NullPointerException from the next call is caught below like any other
                    // failure.
                    JSONObject articleMap = JSON.parseObject(response).getJSONObject("data").getJSONObject("articleMap");
                    bannerBean = articleMap.toJavaObject(BannerBean.class);
                } catch (Exception e) {
                    logger.error(e);
                }
            }

            @Override
            public void doPreUISomething() {
            }

            @Override
            public void doPostUISomething() {
                view.bannerSuccess(bannerBean);
            }
        });
    }
}

package com.cn.melnorix.activity;

import com.cn.melnorix.bean.BannerBean;
import com.cn.melnorix.bean.DepartmenInfo;
import com.cn.melnorix.bean.MenuBean;
import com.cn.melnorix.bean.NewsListBean;
import com.cn.melnorix.bean.ServiceBean;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * 页面与数据服务之间的回调
 */
public interface ActvityContract {

    /** 首页 */
    interface HomePage {
        /**
         * Each of the three home page results arrives through its own callback, and nothing here
         * fixes their order.
         */
        void bannerSuccess(BannerBean bannerBean);

        void getOneKeyServiceSuccess(ServiceBean serviceBean);

        void getPersonMenuSuccess(MenuBean menuBean);
    }

    /** 新闻列表 */
    interface NewList {
        /**
         * @param mode 加载方式：首次、刷新、加载更多
         */
        void getNewsLiseSuccess(NewsListBean newsListBean, int mode, RefreshLayout refreshLayout);
    }

    /** 部门信息 */
    interface Department {
        /**
         * Despite the get prefix, this is a callback that receives the parsed department details.
         */
        void getDepartmentInfo(DepartmenInfo data);
    }
}

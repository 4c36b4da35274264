/*
 * Fetches one department's details over the session-cookie GET and hands them to the Department
 * view through WaitAsyncTask. doWaitting performs the request and parse, then doPostUISomething
 * either calls view.getDepartmentInfo or logs a miss. The parsed object lives in a field of the
 * anonymous task so that both steps share it.
 */
package com.cn.melnorix.service;

import android.content.Context;

import com.cn.melnorix.activity.ActvityContract;
import com.cn.melnorix.bean.DepartmenInfo;
import com.cn.melnorix.tool.HttpRequest;
import com.cn.melnorix.tool.WaitAsyncTask;
import com.dorbeno.logger.Logger;
import com.google.gson.Gson;

import java.net.URLEncoder;

/**
 * 部门信息
 */
public class DepartmentService {
    static Logger logger = Logger.getLogger(DepartmentService.class);
    private Context context;
    private ActvityContract.Department view;

    public DepartmentService(Context context, ActvityContract.Department view) {
        this.context = context;
        this.view = view;
    }

    /**
     * 按部门名称取部门信息，取到后交给 view；出错时只记日志
     */
    public void getDepartmentInfoByDepName(final String depId, final String depName) {
        WaitAsyncTask.doWaitTask(context, -1, new WaitAsyncTask.IWaitting() {
            DepartmenInfo info;

            @Override
            public void doWaitting() {
                try {
                    // Only depName is URL-encoded. A null depName makes encode throw, and that
                    // lands in the catch like request or parse failures, leaving info null.
                    String response = HttpRequest.requestCookieGet(context, "http://portal.example/app/department/info?depId="
                            + depId + "&depName=" + URLEncoder.encode(depName, "utf-8"));
                    info = new Gson().fromJson(response, DepartmenInfo.class);
                } catch (Exception e) {
                    logger.error(e);
                }
            }

            @Override
            public void doPreUISomething() {
            }

            @Override
            public void doPostUISomething() {
                // A response without data counts as a miss too, so the view is only called with
                // usable data.
                if (info != null && info.getData() != null) {
                    view.getDepartmentInfo(info);
                } else {
                    logger.error("没有取到部门信息: {}", depName);
                }
            }
        });
    }
}

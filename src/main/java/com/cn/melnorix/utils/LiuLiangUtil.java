/*
 * Sends usage statistics, held in a string map, to the saveBrowse endpoint in two ways.
 * sendLiuLiang tags the map with the app version, turns it into JSON, AES-encrypts it and sends it
 * as the data query parameter of a GET that runs through WaitAsyncTask. sendFlowRate does the same
 * tagging on a CPU-pool thread and POSTs the map as JSON through OkHttpUtil. Both methods change
 * the caller's map by adding curVersions when that key is missing.
 */
package com.cn.melnorix.utils;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ThreadUtils;
import com.cn.melnorix.tool.AES;
import com.cn.melnorix.tool.HttpRequest;
import com.cn.melnorix.tool.WaitAsyncTask;
import com.dorbeno.io.OkHttpUtil;
import com.dorbeno.logger.Logger;
import com.dorbeno.thread.TaskNotReturn;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;

/**
 * 统计流量工具类
 */
public class LiuLiangUtil {

    static Logger logger = Logger.getLogger(LiuLiangUtil.class);

    /**
     * 发送统计请求, json格式
     *
     */
    public static void sendLiuLiang(Context context, Map<String, String> map) {
        // The version tag is added before the task starts, so the background work sees it. A
        // curVersions value the caller already put in the map is kept. If the package lookup
        // fails, the error is logged and the map is sent without the tag.
        if(map != null){
            try {
                String curVersion = "(版本:" +
                        context.getPackageManager().getPackageInfo(context.getPackageName(),0).versionName + ")";
                if(map.get("curVersions") == null){
                    map.put("curVersions", curVersion);
                }
            } catch (Exception e) {
                logger.error(e);
            }
        }
        // Serialising, encrypting and the request all happen in doWaitting. The pre-UI and post-UI
        // hooks do nothing.
        WaitAsyncTask.doWaitTask(context, -1, new WaitAsyncTask.IWaitting() {
                    @Override
                    public void doWaitting() {
                        try {
                            String json = JSON.toJSONString(map);
                            logger.error(json);
                            // The encrypted text goes straight into the data query parameter of
                            // the saveBrowse URL.
                            String param = AES.encrypt(json, "YOUR_AES_KEY");
                            String url = "http://govapp-server.example/rest/govapp/saveBrowse?data=" + param;
                            // Any failure in serialising, encrypting or requesting is logged and
                            // dropped, and the caller is never told.
                            HttpRequest.requestCookieGet(context, url);
                        } catch (Exception e) {
                            logger.error(e);
                        }
                    }

                    @Override
                    public void doPreUISomething() {

                    }

                    @Override
                    public void doPostUISomething() {

                    }
                }
        );
    }

    /** 在后台线程以POST JSON方式发送统计 */
    public static void sendFlowRate(Context context, Map<String, String> map){
        // Everything below, including the version tagging, runs on the CPU pool instead of the
        // caller's thread.
        ThreadUtils.executeByCpu(new TaskNotReturn<Object>(){
            @Override
            public void run() {
                if(map != null){
                    try {
                        String curVersion = "(版本:" +
                                context.getPackageManager().getPackageInfo(context.getPackageName(),0).versionName + ")";
                        if(map.get("curVersions") == null){
                            map.put("curVersions", curVersion);
                        }
                    } catch (Exception e) {
                        logger.error(e);
                    }
                }
                HashMap<String, String> param = new HashMap<>();
                // The entries are copied into a new HashMap, so the body is the map as it stands
                // here, version tag included.
                param.putAll(map);
                HashMap<String, String> headerMap = null;
                boolean sync = false;
                String url = "http://govapp-server.example/rest/govapp/saveBrowse";
                // The call passes no headers and sync set to false, and it sends the body as UTF-8
                // JSON.
                MediaType mediaType = MediaType.get("application/json; charset=utf-8");
                OkHttpUtil.post(url, param, headerMap, sync, null, mediaType);
            }
        });
    }

}

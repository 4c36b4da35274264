package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the app's own server (gov-app.example and its other names): the portal page, the version check
 * and its download, the visit log and the app mode. State starts from data/app.json and lives in memory.
 */
public final class AppServer {

    /** The visit-log records received (userId, deviceId). */
    public static final List<JSONObject> visitLogs = new CopyOnWriteArrayList<>();
    static JSONObject state;

    private AppServer() {
    }

    static void register() throws Exception {
        state = JSON.parseObject(StandInServer.data("app.json"));
        StandInServer.route("/govapp/index.html", call -> StandInServer.data("portal.html"));
        StandInServer.route("/rest/govapp/getAppVersion", AppServer::appVersion);
        StandInServer.route("/rest/govapp/saveLog", call -> {
            JSONObject log = JSON.parseObject(call.body);
            visitLogs.add(log);
            return ok(null);
        });
        StandInServer.route("/mess/public.jsp?action=getAppMode", call -> state.getString("appMode"));
        StandInServer.route("/download/app.apk", call -> "package com.cn.melnorix, version "
                + state.getJSONObject("versions").getJSONObject("android").getString("VersionName"));
    }

    /**
     * The version of the app type that is asked for (JSON body "appTypes", or the query; android by
     * default), under "data" and, for XUpdate's own reader, at the top level too.
     */
    private static Object appVersion(StandInServer.Call call) {
        String type = call.param("appTypes");
        if (type == null && call.body.startsWith("{")) {
            type = JSON.parseObject(call.body).getString("appTypes");
        }
        JSONObject version = state.getJSONObject("versions").getJSONObject(type == null ? "android" : type);
        if (version == null) {
            return error(404, "没有该类型的版本");
        }
        JSONObject reply = ok(version);
        reply.putAll(version);
        return reply;
    }

    /** Publishes a new version of an app type (what an administrator would do on the server). */
    public static void publishVersion(String appType, int versionCode, String modifyContent, String downloadUrl) {
        JSONObject version = new JSONObject();
        version.put("VersionCode", versionCode);
        version.put("VersionName", versionCode + ".0");
        version.put("ModifyContent", modifyContent);
        version.put("DownloadUrl", downloadUrl);
        version.put("UpdateStatus", 0);
        state.getJSONObject("versions").put(appType, version);
    }

    /** Withdraws the version of an app type: the server then has none to report. */
    public static void withdrawVersion(String appType) {
        state.getJSONObject("versions").remove(appType);
    }

    /** Sets the mode the server reports: normal or emergency. */
    public static void setAppMode(String mode) {
        state.put("appMode", mode);
    }

    static JSONObject ok(Object data) {
        JSONObject reply = new JSONObject(true);
        reply.put("code", 200);
        reply.put("msg", "成功");
        if (data != null) {
            reply.put("data", data);
        }
        return reply;
    }

    static JSONObject error(int code, String msg) {
        JSONObject reply = new JSONObject(true);
        reply.put("code", code);
        reply.put("msg", msg);
        return reply;
    }
}

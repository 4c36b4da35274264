/*
 * Routes navigation requests. The loadUrl pair decides, for links inside a web view, whether the
 * view loads them or the system opens them. The seven-argument startActivityByOpenWay first tries
 * a named in-app activity and otherwise packs its arguments into a map for the map overload. That
 * overload branches on openWay to a mini program via toWx, an external download link, or one of
 * the two detail pages.
 */
package com.cn.melnorix.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cn.melnorix.activity.BaseActivity;
import com.cn.melnorix.activity.DetailActivity;
import com.cn.melnorix.activity.DetailActivity2;
import com.cn.melnorix.x5.X5WebView;
import com.dorbeno.logger.Logger;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 按菜单的打开方式打开页面：openWay 6 微信小程序（userName、path），13 第三方应用下载（androidDownload），
 * 其他为网页（openWay 1 时 useX5 为 "1" 用 X5 内核）。
 */
public class OpenWayUtil {
    static Logger logger = Logger.getLogger(OpenWayUtil.class);

    /**
     * 网页内跳转：http(s) 交给浏览器控件自己加载（返回 false），其他协议交给系统打开
     */
    public static boolean loadUrl(Activity activity, X5WebView webView, String url) {
        return openOutside(activity, url);
    }

    public static boolean loadUrl(Activity activity, android.webkit.WebView webView, String url) {
        return openOutside(activity, url);
    }

    /**
     * Returns true even when no app handles the scheme, so the web view never loads a non-http
     * link itself; for example, a tel: link is handed to the system and consumed.
     */
    private static boolean openOutside(Activity activity, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            logger.error("没有可以打开的应用: {}", url);
        }
        return true;
    }

    /**
     * 页面（JS）指定的打开方式：activityName 为本应用页面名（如 "FristActivity"、"user.Login" 或完整类名）时打开该页面，
     * 否则按 openWay 打开 url（小程序时 userName 为小程序原始 id，page 为路径）
     */
    public static void startActivityByOpenWay(Context context, String url, String page, String name, String openWay,
                                              String userName, String activityName) {
        // A blank activityName, or one that resolves to no Activity class, is logged and then
        // falls through to the open-way routing below.
        if (!StringUtil.isBlank(activityName)) {
            Class<?> target = activityClass(context, activityName);
            if (target != null) {
                Intent intent = new Intent(context, target);
                intent.putExtra("url", url);
                intent.putExtra("name", name);
                context.startActivity(intent);
                return;
            }
            logger.error("页面不存在: {}", activityName);
        }
        // The url is stored under both href and androidDownload, so the web branch and the
        // download branch each find it, whichever one openWay selects.
        Map<String, String> map = new HashMap<>();
        map.put("openWay", openWay);
        map.put("href", url);
        map.put("name", name);
        map.put("userName", userName);
        map.put("path", page);
        map.put("androidDownload", url);
        startActivityByOpenWay(context, map);
    }

    /**
     * 菜单的打开方式，键：openWay, href, name, id, useX5, userName, path, appName, androidDownload, iosDownload（值可为 null）
     */
    public static void startActivityByOpenWay(Context context, Map<String, String> map) {
        String openWay = map.get("openWay");
        String name = map.get("name") == null ? "" : map.get("name");
        logger.debug("打开方式: {} {}", openWay, map.get("href"));
        if ("6".equals(openWay)) {
            toWx(context, map.get("userName"), map.get("path"));
        } else if ("13".equals(openWay)) {
            String download = map.get("androidDownload");
            if (!StringUtil.isBlank(download)) {
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(download)));
                } catch (ActivityNotFoundException e) {
                    logger.error("没有可以打开下载地址的应用: {}", download);
                }
            }
        } else if (!StringUtil.isBlank(map.get("href"))) {
            // This branch is reached only with a non-blank href; otherwise nothing opens. The X5
            // page needs both openWay 1 and useX5 1, so openWay 1 with useX5 missing, or openWay 2
            // with useX5 1, opens DetailActivity.
            boolean x5 = "1".equals(openWay) && "1".equals(map.get("useX5"));
            Intent intent = new Intent(context, x5 ? DetailActivity2.class : DetailActivity.class);
            intent.putExtra("url", map.get("href"));
            intent.putExtra("name", name);
            context.startActivity(intent);
        }
    }

    /**
     * 打开微信小程序
     */
    public static void toWx(Context context, String userName, String path) {
        // Raising safejump makes the next Util.antiHiJacking call skip its warning and reset the
        // flag, because leaving for WeChat is expected here.
        BaseActivity.safejump = true;
        IWXAPI api = WXAPIFactory.createWXAPI(context, Constant.WX_APP_ID);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName;
        req.path = path;
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        api.sendReq(req);
    }

    private static Class<?> activityClass(Context context, String activityName) {
        String pkg = context.getPackageName();
        // Candidates are tried in order: the name as a full class name, the package name directly
        // followed by the name, and the name under the package's activity subpackage. With package
        // com.cn.melnorix, FristActivity resolves on the third as
        // com.cn.melnorix.activity.FristActivity.
        String[] candidates = {activityName, pkg + activityName, pkg + ".activity." + activityName};
        for (String candidate : candidates) {
            try {
                Class<?> c = Class.forName(candidate);
                // A class that loads but is not an Activity is skipped like a missing one. Null
                // comes back when no candidate qualifies.
                if (Activity.class.isAssignableFrom(c)) {
                    return c;
                }
            } catch (ClassNotFoundException e) {
                // try the next form
            }
        }
        return null;
    }
}

/*
 * Posts work to the main thread through one shared Handler. The loadURL overloads queue web view
 * loads, and antiHiJacking schedules a foreground check after the app leaves a screen.
 */
package com.cn.melnorix.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.cn.melnorix.activity.BaseActivity;
import com.cn.melnorix.x5.X5WebView;
import com.dorbeno.logger.Logger;

import java.util.Map;

public class Util {
    static Logger logger = Logger.getLogger(Util.class);

    /**
     * Bound to the main looper, so posted loads run on the UI thread whichever thread calls
     * loadURL.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 加载地址（含 javascript:），可在 JS 桥线程调用
     */
    public static void loadURL(X5WebView webView, String url) {
        mainHandler.post(() -> webView.loadUrl(url));
    }

    public static void loadURL(X5WebView webView, String url, Map<String, String> headers) {
        mainHandler.post(() -> webView.loadUrl(url, headers));
    }

    public static void loadURL(android.webkit.WebView webView, String url) {
        mainHandler.post(() -> webView.loadUrl(url));
    }

    /**
     * 防劫持：页面被切到后台时，若前台不是本应用、桌面或投屏，提示用户。
     * 有意跳转其他应用（BaseActivity.safejump）时不提示。
     */
    public static void antiHiJacking(Activity activity) {
        // safejump is one-shot: the first call after it is raised consumes it and skips the check.
        if (BaseActivity.safejump) {
            BaseActivity.safejump = false;
            return;
        }
        Context context = activity.getApplicationContext();
        // The half-second delay lets the switch settle before the foreground is inspected. The
        // task holds only the application context, not the activity.
        mainHandler.postDelayed(() -> {
            if (!(AntiHijackingUtil.checkActivity(context) || AntiHijackingUtil.isHome(context)
                    || AntiHijackingUtil.isReflectScreen(context))) {
                logger.info("应用已切换到后台");
                Toast.makeText(context, "应用已切换到后台运行，请注意账号安全", Toast.LENGTH_LONG).show();
            }
        }, 500);
    }
}

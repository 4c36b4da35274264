/*
 * Sends the parameters that the web page supplies to the verification code endpoint and reports
 * the outcome twice, as a toast and through the page's getCodeCallback. The request runs in
 * doWaitting and stores the parsed reply in the anonymous task's jsonObject field.
 * doPostUISomething then reads that field, and its view update goes through Util.loadURL.
 */
package com.cn.melnorix.utils;

import android.content.Context;
import android.widget.Toast;

import com.cn.melnorix.tool.AES;
import com.cn.melnorix.tool.ConnectParams;
import com.cn.melnorix.tool.HttpRequest;
import com.cn.melnorix.tool.WaitAsyncTask;
import com.cn.melnorix.x5.X5WebView;
import com.dorbeno.logger.Logger;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 网页里的接口调用：发送短信验证码，结果提示用户并交给网页 getCodeCallback(code, msg)
 */
public class CallApiUtil {
    static Logger logger = Logger.getLogger(CallApiUtil.class);

    private final Context mContext;
    private final X5WebView webView;

    public CallApiUtil(Context context, X5WebView webView) {
        mContext = context;
        this.webView = webView;
    }

    public void sendMessage(Map<String, String> params) {
        WaitAsyncTask.doWaitTask(mContext, -1, new WaitAsyncTask.IWaitting() {
            JSONObject jsonObject = null;

            @Override
            public void doWaitting() {
                try {
                    Map<String, String> map = new HashMap<>();
                    // The whole parameter map is sent as one field, info, which holds its JSON
                    // form encrypted with AES under a fixed key.
                    map.put("info", AES.encrypt(new Gson().toJson(params), "AES_KEY_PLACEHOLDER"));
                    String response = HttpRequest.submitCookiePostData(mContext, ConnectParams.getCode, map, "utf-8");
                    jsonObject = new JSONObject(response);
                } catch (Exception e) {
                    logger.error(e);
                }
            }

            @Override
            public void doPreUISomething() {
            }

            @Override
            public void doPostUISomething() {
                int code = jsonObject == null ? -1 : jsonObject.optInt("code");
                // No reply gives code -1 and 网络异常. Code 200 gives the fixed success text. Any
                // other code shows the server's msg, and a missing code reads as 0.
                String msg = code == 200 ? "验证码已发送" : jsonObject == null ? "网络异常" : jsonObject.optString("msg");
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                // Single quotes in msg are backslash-escaped so they cannot close the JS string
                // literal; for example, it's becomes it\'s.
                Util.loadURL(webView, "javascript:getCodeCallback('" + code + "','" + msg.replace("'", "\\'") + "')");
            }
        });
    }
}

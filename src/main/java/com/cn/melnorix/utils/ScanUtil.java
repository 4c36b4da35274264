/*
 * Sends scanned text to the scan-result endpoint and acts on the reply. The request runs in
 * doWaitting and stores the parsed JSON in the task's field. doPostUISomething then either shows
 * an error toast or opens the returned page in DetailActivity2 with its url and name.
 */
package com.cn.melnorix.utils;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.cn.melnorix.activity.DetailActivity2;
import com.cn.melnorix.tool.ConnectParams;
import com.cn.melnorix.tool.HttpRequest;
import com.cn.melnorix.tool.WaitAsyncTask;
import com.dorbeno.logger.Logger;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * 扫码结果交给服务器识别，识别出的页面在浏览器页打开
 */
public class ScanUtil {
    static Logger logger = Logger.getLogger(ScanUtil.class);

    public static void doScanResult(String result, Context context) {
        WaitAsyncTask.doWaitTask(context, -1, new WaitAsyncTask.IWaitting() {
            JSONObject jsonObject = null;

            @Override
            public void doWaitting() {
                try {
                    String response = HttpRequest.requestCookieGet(context,
                            ConnectParams.DEAL_SCAN_RESULT + "&result=" + URLEncoder.encode(result, "utf-8"));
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
                // No parsed reply means the request or the parsing failed. Any code other than 200
                // shows the server's msg instead.
                if (jsonObject == null) {
                    Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
                } else if (jsonObject.optInt("code") != 200) {
                    Toast.makeText(context, jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject data = jsonObject.optJSONObject("data");
                    Intent intent = new Intent(context, DetailActivity2.class);
                    intent.putExtra("url", data.optString("url"));
                    intent.putExtra("name", data.optString("name"));
                    context.startActivity(intent);
                }
            }
        });
    }
}

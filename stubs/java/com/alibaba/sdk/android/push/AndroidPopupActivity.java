package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Aliyun push's popup activity (opened when a vendor-channel notification is tapped).
 * It reads the notification from the starting Intent (extras "title", "summary" and "extParameters",
 * a JSON object string) and hands it to {@link #onSysNoticeOpened} on the UI thread, after the
 * subclass's onCreate has built its screen.
 */
public abstract class AndroidPopupActivity extends Activity {

    private static final String TAG = "AndroidPopupActivity";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected abstract void onSysNoticeOpened(String title, String summary, Map<String, String> extMap);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null || !(intent.hasExtra("title") || intent.hasExtra("summary")
                || intent.hasExtra("extParameters"))) {
            return;
        }
        String title = intent.getStringExtra("title");
        String summary = intent.getStringExtra("summary");
        Map<String, String> extMap = parseExtras(intent.getStringExtra("extParameters"));
        mainHandler.post(() -> {
            if (!isFinishing() && !isDestroyed()) {
                onSysNoticeOpened(title, summary, extMap);
            }
        });
    }

    private static Map<String, String> parseExtras(String json) {
        Map<String, String> map = new LinkedHashMap<>();
        if (json == null || json.trim().isEmpty()) {
            return map;
        }
        try {
            JSONObject object = JSON.parseObject(json, Feature.OrderedField);
            if (object != null) {
                for (Map.Entry<String, Object> e : object.entrySet()) {
                    map.put(e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
                }
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "bad extParameters: " + json, e);
        }
        return map;
    }
}

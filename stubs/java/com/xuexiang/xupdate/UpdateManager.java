/*
 * Does the HTTP request, JSON parsing, dialog and download itself, with no init step or pluggable
 * HTTP service. XUpdate needs XUpdate.get().init and an IUpdateHttpService before it can check.
 * This stub shows a plain AlertDialog with no download progress and checks no MD5 of the APK.
 */
package com.xuexiang.xupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.FileUriExposedException;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for XUpdate's update manager: asks the version server (POST of {"appTypes":"android"}),
 * reads VersionCode, ModifyContent, DownloadUrl and UpdateStatus (at the top level or under "data"),
 * and, when the server's version is newer than the installed one, offers to download and install the APK.
 * UpdateStatus 2 means a forced update: the dialog then has no cancel button.
 */
public class UpdateManager {

    private static final String TAG = "XUpdate";
    private static final int TIMEOUT_MS = 15000;
    private static final int FORCED_UPDATE = 2;

    private final Context context;
    private final String updateUrl;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    UpdateManager(Context context, String updateUrl) {
        this.context = context;
        this.updateUrl = updateUrl;
    }

    /** Builder returned by {@link XUpdate#newBuild(Context)}. */
    public static class Builder {
        private final Context context;
        private String updateUrl;

        Builder(Context context) {
            this.context = context;
        }

        public Builder updateUrl(String updateUrl) {
            this.updateUrl = updateUrl;
            return this;
        }

        /** Starts the check on a background thread. */
        public void update() {
            if (context == null || updateUrl == null || updateUrl.isEmpty()) {
                Log.w(TAG, "update: no context or url");
                return;
            }
            new UpdateManager(context, updateUrl).check();
        }
    }

    void check() {
        new Thread(() -> {
            try {
                String body = post(updateUrl, "{\"appTypes\":\"android\"}");
                JSONObject root = new JSONObject(body);
                JSONObject info = root.optJSONObject("data");
                if (info == null) {
                    info = root;
                }
                int versionCode = info.optInt("VersionCode", 0);
                String content = info.optString("ModifyContent", "");
                String downloadUrl = info.optString("DownloadUrl", "");
                // Any UpdateStatus other than 2 counts as optional here, and 0 does not stop the
                // dialog, whereas the library's default parser treats 0 as no new version.
                boolean forced = info.optInt("UpdateStatus", 0) == FORCED_UPDATE;
                int installed = installedVersionCode();
                Log.d(TAG, "server VersionCode " + versionCode + ", installed " + installed);
                if (versionCode > installed && !downloadUrl.isEmpty()) {
                    mainHandler.post(() -> showDialog(content, downloadUrl, forced));
                }
            } catch (Exception e) {
                Log.e(TAG, "update check failed: " + updateUrl, e);
            }
        }, "xupdate-check").start();
    }

    @SuppressWarnings("deprecation")
    private int installedVersionCode() throws PackageManager.NameNotFoundException {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        return info.versionCode;
    }

    private void showDialog(String content, String downloadUrl, boolean forced) {
        if (!(context instanceof Activity)) {
            Log.w(TAG, "no activity to show the update dialog");
            return;
        }
        Activity activity = (Activity) context;
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("发现新版本")
                .setMessage(content)
                .setCancelable(!forced)
                .setPositiveButton("更新", (dialog, which) -> download(downloadUrl));
        if (!forced) {
            builder.setNegativeButton("取消", null);
        }
        builder.show();
    }

    private void download(String downloadUrl) {
        new Thread(() -> {
            File dir = context.getExternalCacheDir();
            if (dir == null) {
                dir = context.getCacheDir();
            }
            File apk = new File(dir, "update.apk");
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
                conn.setConnectTimeout(TIMEOUT_MS);
                conn.setReadTimeout(TIMEOUT_MS);
                try {
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + conn.getResponseCode());
                    }
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                        copy(in, out);
                    }
                } finally {
                    conn.disconnect();
                }
                Log.d(TAG, "downloaded " + apk + " (" + apk.length() + " bytes)");
                mainHandler.post(() -> install(apk));
            } catch (IOException e) {
                Log.e(TAG, "download failed: " + downloadUrl, e);
            }
        }, "xupdate-download").start();
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException | FileUriExposedException e) {
            Log.w(TAG, "no installer for " + apk, e);
            Toast.makeText(context, "下载完成", Toast.LENGTH_SHORT).show();
        }
    }

    private static String post(String url, String json) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try {
            try (OutputStream out = conn.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                copy(in, buf);
                return new String(buf.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            conn.disconnect();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }
}

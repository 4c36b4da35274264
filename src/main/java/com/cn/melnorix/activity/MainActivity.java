/*
 * Hosts the app's web pages in an embedded browser view and links them to device features.
 * onCreate sets up the view through initData and starts three background calls: a version check, a
 * visit-log post and an app-mode fetch. initData installs two clients on the view. One sends each
 * requested URL to an outside app, a confirm dialog, a dial intent or the view itself; the other
 * hands file choosing to a camera helper. The nested bridge class gives page script access to step
 * counts, weather, cache, user data, payments and phone calls, mostly through shared preferences.
 * A step-sensor listener keeps a dated "healthStep" preference that the bridge reads back, and
 * back presses go to the view's history, then to page script, before the activity closes.
 */
package com.cn.melnorix.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.sdk.android.tbrest.utils.StringUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.cn.melnorix.JavaScriptInterface;
import com.cn.melnorix.R;
import com.cn.melnorix.iat.manager.RecognizeActivity;
import com.cn.melnorix.iat.util.SpeechRecognizeUtil;
import com.cn.melnorix.tool.CustomDialog;
import com.cn.melnorix.tool.FileUtil;
import com.cn.melnorix.tool.HttpRequest;
import com.cn.melnorix.tool.WaitAsyncTask;
import com.cn.melnorix.tool.X5WebCameraHelper;
import com.cn.melnorix.utils.CleanMessageUtil;
import com.cn.melnorix.utils.DateUtil;
import com.cn.melnorix.utils.GPS;
import com.cn.melnorix.utils.LivingPay;
import com.cn.melnorix.utils.NetworkUtil;
import com.cn.melnorix.utils.OpenWayUtil;
import com.cn.melnorix.utils.ScanUtil;
import com.cn.melnorix.utils.SharedPreferenceUtil;
import com.cn.melnorix.utils.StringUtil;
import com.cn.melnorix.utils.Util;
import com.cn.melnorix.utils.WechatShareManager;
import com.cn.melnorix.x5.X5WebView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.zxing.activity.CaptureActivity;
import com.dorbeno.io.OkHttpUtil;
import com.dorbeno.logger.Logger;
import com.dorbeno.thread.TaskNotReturn;
import com.dorbeno.utils.ConstUtil;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.xuexiang.xupdate.XUpdate;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import okhttp3.MediaType;

import org.json.JSONObject;

public class MainActivity extends BaseActivity {
    private static final int REQUEST_CODE_FILE_CHOOSER = 0x01;
    static Logger logger = Logger.getLogger(MainActivity.class);
    private static final String[] ACTIVITY_RECOGNITION_PERMISSION = {Manifest.permission.ACTIVITY_RECOGNITION};
    /**
     * Set to this activity in onCreate, together with mcontext, so anonymous tasks and the nested
     * bridge can reach the activity without qualifying this.
     */
    Activity activity;
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener listener;
    /**
     * Registered for both step sensors in onResume and unregistered in onPause, so step events
     * only arrive while the activity is in the foreground.
     */
    private MySensorEventListener mListener;
    private SensorManager mSensorManager;
    private WechatShareManager mShareManager;
    private ValueCallback<Uri[]> mUploadCallbackForHighApi;
    private ValueCallback<Uri> mUploadCallbackForLowApi;
    /**
     * The single web view of this screen; settings, clients, the bridge, script evaluation and
     * back navigation all act on it.
     */
    private X5WebView wv_detail;
    String tag = "x5 webview";
    /**
     * Re-entry guard for nonTaxPay. It is set on entry, and every path that gets past the guard
     * sets it back to false, including the exception path.
     */
    private boolean clickSearch = false;
    Context mcontext;
    /**
     * Stays null until the bridge's getWeather assigns it, and getLastKnownLocation dereferences
     * it, so that method only works after getWeather has run at least once.
     */
    LocationManager locationManager = null;
    /**
     * Time in milliseconds of the last back press that showed the exit hint; a second press within
     * 2000 ms of it finishes the activity.
     */
    private long mExitTime;
    /**
     * Filled from the DownloadUrl field of the version-check reply while that task runs on its
     * worker thread.
     */
    private String appUrl;

    /**
     * Sampled once in initData; it chooses the cache mode and decides whether upload-file requests
     * to the app host are blanked in shouldInterceptRequest.
     */
    private boolean networkActive = false;
    /**
     * Counts detector events since this activity instance was created, one per reported step; it
     * starts again from 0 with each new instance.
     */
    private int mStepDetector = 0;
    /**
     * Last raw value from the step-counter sensor, which counts from device boot; it stays 0 until
     * the first counter event arrives.
     */
    private int mStepCounter = 0;
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before findViewById, and wv_detail must be found before
        // initData configures it. mcontext must be set before the background tasks below use it.
        super.onCreate(savedInstanceState);
        logger.error("dbg", "X5浏览器 main");
        mcontext = this;
        activity = this;
        setContentView(R.layout.activity_main);
        wv_detail = (X5WebView) findViewById(R.id.wv_detail);
        wv_detail.setVerticalScrollBarEnabled(true);
        wv_detail.setHorizontalScrollBarEnabled(true);
        mShareManager = WechatShareManager.getInstance(this);
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mListener = new MySensorEventListener();
        // checkVersion, sendVisitLog and getAppMode do their network work off the UI thread, so
        // the first page load started in initData is not held up by them.
        checkVersion();
        initData();
        sendVisitLog();
        getAppMode();
    }

    /**
     * Fetches the app mode string with a cookie GET on a worker thread and stores it under the
     * "appMode" preference on the UI side. The bridge's setAppMode writes the same key, so
     * whichever runs last wins.
     */
    private void getAppMode() {

        WaitAsyncTask.IWaitting waitTask = new WaitAsyncTask.IWaitting() {
            // Kept as a field of the task so the value set in doWaitting is still there when
            // doPostUISomething stores it; "normal" remains only if the request returns without
            // throwing.
            String result = "normal";

            @Override
            public void doWaitting() {
                try {
                    result = HttpRequest.requestCookieGet(mcontext, "http://gov-app.example/mess/public.jsp?action=getAppMode");
                    logger.error("dbg appMode", result);
                } catch (Exception e) {
                    // Any failure of the request stores "emergency" rather than leaving the
                    // previous mode in place.
                    result = "emergency";
                }
            }

            @Override
            public void doPostUISomething() {
                SharedPreferenceUtil.setPreference(mcontext, "appMode", result);
            }

            @Override
            public void doPreUISomething() {
            }
        };
        WaitAsyncTask.doWaitTask(mcontext, -1, waitTask);
    }

    /**
     * Fire-and-forget GET to the log endpoint on a worker thread; any exception is swallowed and
     * nothing is done on the UI side.
     */
    private void visitLog() {
        logger.error("dbg saveLog", "");
        WaitAsyncTask.IWaitting waitTask = new WaitAsyncTask.IWaitting() {
            @Override
            public void doWaitting() {
                try {
                    HttpRequest.requestCookieGet(mcontext, "http://gov-app.example/rest/govapp/saveLog");
                } catch (Exception e) {
                }
            }

            @Override
            public void doPostUISomething() {
            }

            @Override
            public void doPreUISomething() {
            }
        };
        WaitAsyncTask.doWaitTask(mcontext, -1, waitTask);
    }

    private void sendVisitLog() {
        // Runs on a CPU pool thread, so the preference read, the device-id lookup and the blocking
        // post all stay off the UI thread.
        ThreadUtils.executeByCpu(new TaskNotReturn<java.lang.Object>() {
            @Override
            public void run() {
                String userId = SharedPreferenceUtil.getPreference(Utils.getApp(), "userId");
                // Stays "" if reading ANDROID_ID throws, so the log is still posted, just without
                // a device id.
                String deviceId = "";
                try {
                    deviceId = Settings.System.getString(Utils.getApp().getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                } catch (Exception e) {
                    logger.error(e);
                }
                // Initial capacity 2 matches the two entries put into the map.
                Map<String, java.lang.Object> pams = new HashMap<>(2);
                pams.put("userId", userId);
                pams.put("deviceId", deviceId);
                // The map is sent with a JSON media type, so the server receives userId and
                // deviceId as a JSON body; the reply is not read.
                OkHttpUtil.post("http://gov-app.example/rest/govapp/saveLog"
                        , pams, null, false, null
                        , MediaType.parse("application/json; charset=utf-8"));
            }
        });
    }

    /**
     * Posts appTypes=android to the version endpoint on a worker thread and reads VersionCode,
     * ModifyContent, DownloadUrl and UpdateStatus from the reply's "data" object. On the UI side
     * the installed versionCode is compared with the server's, and only a strictly higher server
     * value starts the update flow. For example, server 12 and installed 10 gives 10 < 12, so
     * updateApp runs; server 10 and installed 10 does nothing.
     */
    public void checkVersion() {
        WaitAsyncTask.IWaitting waitTask = new WaitAsyncTask.IWaitting() {
            boolean succeeded = true;
            String url = "";
            JSONObject jsonObject = null;
            // Stays 0 when the request or parsing fails. Since the installed code is 0 or more, 0
            // < 0 is false and a failed check never starts an update.
            private int version;
            private String remarks;
            private int updateStatus;
            private String modifyContent;

            @Override
            public void doWaitting() {
                try {
                    String data = OkHttpUtil.post("http://gov-app.example/rest/govapp/getAppVersion"
                            , new HashMap<String, java.lang.Object>() {{
                                put("appTypes", "android");
                            }}, null, true, null, MediaType.get("application/json; charset=utf-8"));
                    logger.debug("检查更新: {}", data);
                    // Throws if the reply is not JSON or lacks "data" or any of the read keys; the
                    // catch then shows the "check update failed" toast, and fields read before the
                    // throw keep their values.
                    jsonObject = new JSONObject(data);
                    JSONObject appInfo = jsonObject.getJSONObject("data");
                    version = appInfo.getInt("VersionCode");
                    remarks = appInfo.getString("ModifyContent");
                    appUrl = appInfo.getString("DownloadUrl");
                    updateStatus = appInfo.getInt("UpdateStatus");
                    modifyContent = appInfo.getString("ModifyContent");
                    logger.debug("VersionCode: {}, ModifyContent: {}, DownloadUrl: {}, UpdateStatus: {}",
                            version, modifyContent, appUrl, updateStatus);
                } catch (Exception e) {
                    succeeded = false;
                    logger.error(e);
                    ToastUtils.showLong("检查更新异常");
                }


            }

            @Override
            public void doPostUISomething() {
                // Runs on the UI thread after doWaitting, so version already holds the parsed
                // value or 0.
                int currentVersonCode = getCurrentVersonCode();
                logger.error(" --version-- ", version + " " + currentVersonCode);
                if (currentVersonCode < version) {
                    // The same version endpoint is passed on, so XUpdate fetches and interprets it
                    // again on its own rather than reusing the values parsed here.
                    updateApp("http://gov-app.example/rest/govapp/getAppVersion");
                }
            }

            @Override
            public void doPreUISomething() {
            }
        };
        WaitAsyncTask.doWaitTask(mcontext, -1, waitTask);
    }

    /**
     * Reads versionCode of this package from the package manager; if the package is not found it
     * shows a short toast and returns 0.
     */
    private int getCurrentVersonCode() {
        try {
            PackageManager pkManager = Objects.requireNonNull(mcontext).getPackageManager();
            PackageInfo packageInfo;
            packageInfo = pkManager.getPackageInfo(mcontext.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(this, "获取版本号失败", Toast.LENGTH_SHORT).show();
            return 0;
        }
    }

    /**
     * 升级应用
     */
    private void updateApp(String updateUrl) {
        XUpdate.newBuild(mcontext)
                .updateUrl(updateUrl).update();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);


        if (requestCode == 111 && resultCode == RESULT_OK) {
            Bundle bundle = intent.getExtras();
            String result = bundle.getString("qr_scan_result");
            ScanUtil.doScanResult(result, mcontext);
        }

    }

    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 321) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                logger.error("dbg grantResults --", "" + grantResults.length);
                // An empty results array, which happens when the request is interrupted, is
                // treated the same as a denial and still shows the dialog.
                if (grantResults != null && (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
                    new AlertDialog.Builder(this)
                            .setTitle("健康运动权限")
                            .setMessage("健康运动权限不可用")
                            .setPositiveButton("立即开启", (di, i) -> {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", getPackageName(), null));
                                // Opens this app's system settings page with code 321; when the
                                // user returns, onActivityResult ignores that code.
                                startActivityForResult(intent, 321);
                            })
                            .setNegativeButton("取消", (di, i) -> {
                            })
                            .setCancelable(false)
                            .show();
                }
            }
        } else if (requestCode == SpeechRecognizeUtil.GET_RECODE_AUDIO) {
            SpeechRecognizeUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            X5WebCameraHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // 在主线程里面处理消息
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(mcontext, "开始保存图片", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Toast.makeText(mcontext, "图片保存成功", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(mcontext, "图片保存失败...", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };


    @SuppressLint({"JavascriptInterface", "NewApi", "WrongConstant"})
    private void initData() {
        getIntent();
        String url = ConstUtil.govappUrl;

        logger.error("dbg mainactivity targetDir", getFilesDir().getAbsolutePath());

        WebSettings settings = wv_detail.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setJavaScriptEnabled(true);

        settings.setDefaultTextEncodingName("utf-8");
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setLoadWithOverviewMode(true);
        // The page script has to call the bridge under this global name: "myobj" by default, or
        // "NonTaxSdk" when the base URL contains "nonTax".
        String jsInterfaceName = "myobj";
        if (url.indexOf("nonTax") > -1) {
            jsInterfaceName = "NonTaxSdk";
        }
        wv_detail.addJavascriptInterface(new WebYuYueAppInterface(this, wv_detail), jsInterfaceName);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        // 1024 * 1024 * 8 = 8,388,608 bytes, an 8 MiB limit for the application cache stored in
        // the private "cache" directory.
        settings.setAppCacheMaxSize(1024 * 1024 * 8);
        String appCachePath = this.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        settings.setAppCachePath(appCachePath);
        networkActive = NetworkUtil.isActive(activity);
        logger.error("dbg networkActive", networkActive + "");
        // When online, every load bypasses the cache so pages are always fresh. When offline,
        // cached copies are used when present so earlier pages can still show, and a "network
        // unavailable" toast appears.
        if (networkActive) {
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            Toast.makeText(this.getApplicationContext(), "网络连接不可用", Toast.LENGTH_SHORT).show();
        }
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 设置定位相关
        settings.setDatabaseEnabled(true);
        // Geolocation permission data is kept in the app-private "database" directory, which the
        // chrome client's geolocation handling below relies on.
        String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        settings.setGeolocationEnabled(true);
        settings.setGeolocationDatabasePath(dir);

        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setDisplayZoomControls(false);

        settings.setAllowContentAccess(true); // 是否可访问Content Provider的资源
        settings.setAllowFileAccess(true);    // 是否可访问本地文件
        // 是否允许通过file url加载的Javascript读取本地文件
        settings.setAllowFileAccessFromFileURLs(false);
        // 是否允许通过file url加载的Javascript读取全部资源(包括文件,http,https)
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setLoadsImagesAutomatically(true);//支持自动加载图片
        // This setting only exists from API 17 on; with it false, page media can autoplay without
        // a tap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        // 设置WebViewClient
        wv_detail.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {

                if (url.contains("http://gov-app.example") && !networkActive) {
                    if (url.contains("uploadfile")) {
                        return super.shouldInterceptRequest(webView, "");
                    }
                }
                if (url.contains("favicon.ico")) {
                    return super.shouldInterceptRequest(webView, "");
                }
                return super.shouldInterceptRequest(webView, url);
            }

            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
            }

            // 根据协议的参数，判断是否是所需要的url
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // This one http listing page is switched to https before any other check, and the
                // rewritten URL then continues through the http/https branch below.
                if (url.equals("http://agri-portal.example/sdnx/list.asp?id=10")) {
                    url = "https://agri-portal.example/sdnx/list.asp?id=10";
                }
                // These exact map-related URLs return false right away, so the view loads them
                // itself without reaching OpenWayUtil or any other branch.
                if (url.equals("https://wap.amap.com/?from=m&type=m")) {
                    return false;
                }
                if (url.equals("http://down2.uc.cn/amap/down.php?id=201&CustomID=C02110001348")) {
                    return false;
                }

                if (url.equals("http://amapdownload.autonavi.com/down6/C02110001348/Amap_V10.15.0.2593_android_C02110001348_(Build1911122202).apk")) {
                    return false;
                }
                logger.error("trace", url);
                // Payment URLs are handed to the system. If no app can handle them, startActivity
                // throws and the toast names the missing app, based on whether the URL contains
                // the weixin pay scheme. The view never loads them either way.
                if (LivingPay.wxOrzfbUrl(url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        logger.error(e);
                        Toast.makeText(getApplicationContext(), url.indexOf("weixin://wap/pay") > -1 ? "未安装微信" : "未安装支付宝", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                } else if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("tel:")) {
                    // checkFileEnd tests only the part before '?', while the apk test uses the
                    // whole lower-cased URL. For example ".../a.PDF?x=1" matches, but
                    // ".../a.apk?x=1" does not match the apk test. A match is opened by another
                    // app through ACTION_VIEW, and super's result is then returned.
                    if (checkFileEnd(url) || url.toLowerCase().endsWith("apk")) {//意味着打开pdf会跳到浏览器打开
                        Uri uri = Uri.parse(url);
                        //跳转到系统的打开方式界面
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        return super.shouldOverrideUrlLoading(view, url);
                    } else if (checkPicEnd(url)) { //保存图片
                        AlertDialog.Builder dialog = new AlertDialog.Builder(mcontext);
                        dialog.setTitle("提示");
                        dialog.setMessage("保存图片到本地");

                        final String finalUrl1 = url;
                        dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 直接在线程中创建bitmap
                                        Bitmap bitmap = returnBitMap(finalUrl1);
                                        saveImageToPhotos(mcontext, bitmap);
                                    }
                                }).start();
                            }
                        });
                        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        dialog.create().show();
                        return true;
                    } else if (url.startsWith("tel:") && !url.contains("maphotel")
                            && !url.contains("http://mainten.televehicle.com/highwaystatus/getSpeedRoadRYG.action")
                            && !url.contains("http://gdjtwx.televehicle.com/web/intercity/travelindex/Detail.aspx")) {  // 拨号
                        // Everything after the last '/' is taken as the number. "tel:12345" has no
                        // '/', so lastIndexOf gives -1, substring(0) keeps the whole "tel:12345",
                        // and it parses as a tel URI.
                        String phoneNumber = url.substring(url.lastIndexOf("/") + 1);
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        Uri data = Uri.parse(phoneNumber);
                        intent.setData(data);
                        if (ActivityCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                            startActivity(intent);
                        } else {
                            // Without CALL_PHONE the permission is requested with code 1 and this
                            // URL is not dialed. The result goes to the camera helper branch of
                            // onRequestPermissionsResult, and true is still returned.
                            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                        }
                        return true;
                    } else if (url.startsWith("ddjsscheme://")) {
                        return true;
                    } else if (url.indexOf("https://mp.weixin.qq.com") > -1 ||
                            url.indexOf("https://wx.tenpay.com") > -1) { //处理微信支付和公众号
                        // Pages on these two hosts are reloaded through Util.loadURL with a fixed
                        // Referer header instead of by the view's default navigation.
                        HashMap<String, String> extraHeaders = new HashMap<>();
                        extraHeaders.put("Referer", "https://mp.weixin.qq.com");
                        Util.loadURL(wv_detail, url, extraHeaders);
                        return true;
                    } else {         // 其他协议
                        logger.info("加载地址 " + url);
                        // OpenWayUtil decides how the remaining http(s) URLs are opened, and its
                        // return value becomes this method's answer.
                        return OpenWayUtil.loadUrl(activity, wv_detail, url);
                    }
                } else if (url.startsWith("file:///")) {
                    logger.error("dbg file url", url.endsWith("/") + "");
                    if (url.endsWith("/")) {  //去掉最后的/
                        url = url.substring(0, url.lastIndexOf("/"));
                    }
                    logger.info("加载地址 " + url);
                    Util.loadURL(wv_detail, url);
                    return false;

                } else if (url.startsWith("baidumap://")) {
                    CustomDialog dialog = new CustomDialog(mcontext);
                    dialog.setTitle("打开百度地图");
                    dialog.setContent("是否跳转到百度地图?");
                    final String finalUrl = url;
                    dialog.setOKButton("跳转", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent3 = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl));
                            try {
                                startActivity(intent3);
                            } catch (Exception e) {
                                logger.error(e);
                                Toast.makeText(getApplicationContext(), "未安装百度地图", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    dialog.show();


                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                        }
                    });
                    return true;
                } else if (url.startsWith("androidamap://route?sourceApplication=mo")) {
                    // 高德地图路径规划
                    CustomDialog dialog = new CustomDialog(mcontext);
                    dialog.setTitle("打开高德");
                    dialog.setContent("是否跳转到高德地图?");
                    final String finalUrl = url;
                    dialog.setOKButton("跳转", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent3 = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl));
                            try {
                                startActivity(intent3);
                            } catch (Exception e) {
                                logger.error(e);
                                Toast.makeText(getApplicationContext(), "未安装高德地图", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    dialog.show();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                        }
                    });
                    return true;

                } else {
                    logger.info("加载地址 " + url);
                    // Any scheme not matched above is passed to OpenWayUtil, the same way as the
                    // remaining http(s) URLs.
                    return OpenWayUtil.loadUrl(activity, wv_detail, url);
                }
            }


            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                String title = null;
                if (!url.startsWith("http") || !url.endsWith(webView.getTitle())) {
                    title = webView.getTitle();
                    if (title != null && title.length() > 9) {
                        title = title.substring(0, 9);
                    }
                }
            }
        });


        // WEBVIEW CHROME CLIENT
        wv_detail.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin,
                                                           GeolocationPermissionsCallback callback) {
                // Grants geolocation to every origin that asks; the third argument false means the
                // grant is not kept for later visits.
                callback.invoke(origin, true, false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {

                logger.error("trace", "onShowFileChooser");
                // The upload callback is stored on the shared camera-helper instance, which shows
                // the source options and later delivers the chosen URIs. Returning true tells the
                // view that the app owns the callback.
                X5WebCameraHelper.getInstance().mUploadCallbackAboveL = filePathCallback;
                X5WebCameraHelper.getInstance().showOptions(MainActivity.this);
                return true;

            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView webView, String pageTitle) {
                super.onReceivedTitle(webView, pageTitle);
                String title = null;
                if (pageTitle != null && pageTitle.length() > 9) {
                    title = pageTitle.substring(0, 9);
                } else {
                    title = pageTitle;
                }
            }
        });
        logger.info("加载地址 " + url);
        // Loading happens last so the settings, bridge and both clients apply to the very first
        // page.
        Util.loadURL(wv_detail, url);
    }


    /**
     * 获取bitmap
     *
     * @param url url
     * @return bitmap
     */
    public final Bitmap returnBitMap(String url) {
        handler.obtainMessage(0).sendToTarget();
        Bitmap bitmap = null;
        try {
            URL myFileUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) myFileUrl
                    .openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
        } catch (MalformedURLException e) {
            logger.error(e);
        } catch (IOException e) {
            logger.error(e);
        }
        return bitmap;
    }

    /**
     * A null bitmap, meaning the download failed, posts message 2 and returns. Otherwise the image
     * is written as a quality-100 JPEG named after the current time in milliseconds, for example
     * "<millis>.jpg", in a webViewCache folder at the external storage root. It is then registered
     * in MediaStore, a media scan is broadcast, and message 1 is posted.
     */
    private void saveImageToPhotos(Context context, Bitmap bmp) {
        // 下载失败时没有图片可保存
        if (bmp == null) {
            handler.obtainMessage(2).sendToTarget();
            return;
        }

        String path = Environment.getExternalStorageDirectory().getPath();
        File appDir = new File(path + File.separator + "webViewCache");

        if (!appDir.exists()) {
            // mkdir creates only this one folder level, which is enough because its parent is the
            // storage root itself.
            appDir.mkdir();
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        } catch (FileNotFoundException e) {
            logger.error(e);
            handler.obtainMessage(2).sendToTarget();
            // On a write failure the method returns before the scan broadcast and the success
            // message, so the user sees only the failure toast.
            return;
        } catch (IOException e) {
            logger.error(e);
            handler.obtainMessage(2).sendToTarget();
            return;
        }
        // 最后通知图库更新
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        context.sendBroadcast(intent);
        handler.obtainMessage(1).sendToTarget();
    }

    /**
     * Returns versionName of this package; NameNotFoundException is passed on to the caller
     * instead of being handled here.
     */
    private String getVersionName() throws Exception {
        // getPackageName()是你当前类的包名，0代表是获取版本信息
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        return packInfo.versionName;
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns lowercase hex. Each
     * byte is masked with 0xff and padded to two digits: byte 0x0a gives "a", padded to "0a", and
     * byte -1 gives 255, which is "ff". The result is 32 characters long.
     */
    private String toMD5(String pwd) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        byte[] buf = digest.digest(pwd.getBytes());
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < buf.length; i++) {
            String tempStr = Integer.toHexString(buf[i] & 0xff);
            if (tempStr.length() < 2)
                sb.append(0);
            sb.append(tempStr);
        }
        return sb.toString();
    }

    /**
     * Walks the interfaces and their addresses in enumeration order and returns the first IPv4
     * address that is not loopback. It returns null when there is none or when listing the
     * interfaces throws.
     */
    public static String getIP(Context context) {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                 en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }

    @SuppressLint("NewApi")
    @Override
    public void onPause() {
        // Step listening stops here and restarts in onResume, so step counts only change while the
        // activity is visible.
        super.onPause();
        mSensorManager.unregisterListener(mListener);
        wv_detail.onPause();
        Util.antiHiJacking(this);
    }

    @SuppressLint("NewApi")
    @Override
    public void onResume() {
        super.onResume();
        if (audioManager != null) {
            audioManager.abandonAudioFocus(listener);
            audioManager = null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mSensorManager.registerListener(mListener, mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR),
                    SensorManager.SENSOR_DELAY_NORMAL);
            mSensorManager.registerListener(mListener, mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER),
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
        logger.error("dbg main resume", "");
        wv_detail.evaluateJavascript("javascript:checkLoginState()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                logger.debug("返回值: {}", s);
            }
        });
        wv_detail.onResume();
    }

    // check the file end
    private boolean checkFileEnd(String url) {
        // '?' is a regex metacharacter, so it must be escaped for split. A URL without '?' gives a
        // one-element array holding the whole URL.
        String[] splitedUrl = url.split("\\?");
        String[] fileEnds = {".doc", ".docx", ".pdf", ".xls", ".xlsx", ".wps"};
        if (splitedUrl[0] != null) {
            for (String fileEnd : fileEnds) {
                if (splitedUrl[0].toLowerCase().endsWith(fileEnd)) {
                    return true;
                }
            }
        }
        return false;
    }

    // check the pic end
    private boolean checkPicEnd(String url) {
        String[] picEnds = {".jpg", ".png", ".jpeg", ".gif"};
        if (url != null) {
            for (String picEnd : picEnds) {
                if (url.toLowerCase().endsWith(picEnd)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 监听返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        logger.debug("返回键处理");
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return this.onBackPressedHandler();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 后退
     *
     * @return true 已处理
     */
    public boolean onBackPressedHandler() {
        if (wv_detail.canGoBack()) {
            logger.debug("[MainActivity]可以后退:{}", wv_detail.canGoBack());
            logger.debug("可以返回, 原始路径: {}", wv_detail.getUrl());
            wv_detail.goBack();
            logger.debug("返回后路径: {}", wv_detail.getUrl());
        } else {
            String backNotify = SPUtils.getInstance("SETTING_Infos").getString("backNotify");
            // Any value other than "yes", including a missing setting, takes the page-notification
            // path.
            if (!"yes".equals(backNotify)) {
                // 当webview 已经无法后退了, 由前端决定是否处理
                logger.debug("webview 已经无法返回，通知前端处理");
                wv_detail.evaluateJavascript("javascript:eval(backNotify())", s -> {
                            logger.info("返回通知 = 【" + s + "】");
                            // 1, 前端处理
                            if ("1".equals(s)) {
                                return;
                            }
                            // 2, 后台策略 2s内点击两次退出系统
                            if (System.currentTimeMillis() - mExitTime > 2000) {
                                ToastUtils.showLong("再按一次退出程序");
                                mExitTime = System.currentTimeMillis();
                            } else {
                                finish();
                            }
                        }
                );
                return true;
            }
            wv_detail.evaluateJavascript("javascript:eval('history.state')", s -> {
                        logger.info("返回通知 = 【" + s + "】");
                        try {
                            com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(s);
                            // A null state, a missing "back" key or the text "null" falls through
                            // to the default back handling of the superclass; any other value
                            // makes the page run history.back(). A parse failure is only logged,
                            // and nothing navigates.
                            if (jsonObject == null || jsonObject.getString("back") == null || "null".equals(jsonObject.getString("back"))) {
                                super.onBackPressed();
                            } else {
                                wv_detail.evaluateJavascript("javascript:eval('history.back()')", s2 -> logger.info("返回通知 = 【" + s2 + "】"));
                            }
                        } catch (Exception e) {
                            logger.error(e);
                        }
                    }
            );
        }
        return true;
    }

    /**
     * Keeps the "healthStep" preference in the form "date&detectorSteps&counterValue", with the
     * date as yyyy-MM-dd. On the same day the stored counts seed step1 and step2; on a new day, or
     * with nothing stored, the in-memory counts are used.
     */
    class MySensorEventListener implements SensorEventListener {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                String healthStep = SharedPreferenceUtil.getPreference(mcontext, "healthStep");
                String nowDate = DateUtil.formatDate(new Date(), "yyyy-MM-dd");
                int step1 = mStepDetector;
                int step2 = mStepCounter;
                if (!StringUtil.isBlank(healthStep)) {
                    String[] split = healthStep.split("&");
                    String date = split[0];
                    if (nowDate.equals(date)) { //同一天
                        step1 = Integer.valueOf(split[1]);
                        step2 = Integer.valueOf(split[2]);
                    }
                }
                // Detector events report 1.0 for each step, so each such event adds one to both
                // the in-memory count and the count that is written back.
                if (sensorEvent.sensor.getType() == Sensor.TYPE_STEP_DETECTOR) {  //每走一步触发一次，记步数
                    if (sensorEvent.values[0] == 1.0f) {
                        mStepDetector += 1;
                        step1 += 1;
                    }
                } else if (sensorEvent.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {//The total number of steps taken by the user since the last reboot while activated.计步器
                    // The counter value is a float counting from boot; the cast truncates it to an
                    // int.
                    mStepCounter = (int) sensorEvent.values[0];

                }
                // step2 is always replaced by the latest raw counter value, so the stored third
                // field mirrors mStepCounter. That is 0 until the first counter event. For
                // example, stored "D&40&5000" on day D followed by one detector event before any
                // counter event writes "D&41&0".
                step2 = mStepCounter;
                StringBuilder sb = new StringBuilder();
                sb.append(String.format("设备检测到您当前走了%d步，自开机以来总数为%d步", mStepDetector, mStepCounter));
                logger.error("dbg bushu ", sb.toString());
                logger.error("dbg step1 step2 ", step1 + " -- " + step2);
                SharedPreferenceUtil.setPreference(mcontext, "healthStep", nowDate + "&" + step1 + "&" + step2);
            }

        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

    }

    /**
     * Among enabled providers, returns the last fix with the smallest accuracy radius; a smaller
     * value means a more precise fix. It returns null when no provider has a fix, and it relies on
     * locationManager having been set by getWeather.
     */
    private Location getLastKnownLocation() {
        Location bestLocation = null;
        List<String> providers = locationManager.getProviders(true);
        for (String provider : providers) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                if (bestLocation == null || location.getAccuracy() < bestLocation.getAccuracy()) {
                    bestLocation = location;
                }
            }
        }
        return bestLocation;
    }

    public class WebYuYueAppInterface extends JavaScriptInterface {

        WebYuYueAppInterface(Context c, X5WebView x) {
            super(c, x);
        }


        @JavascriptInterface
        public String getHealthStep() {
            String healthStep = SharedPreferenceUtil.getPreference(this.mContext, "healthStep");
            if (StringUtil.isBlank(healthStep)) {
                return "";
            }
            logger.error("dbg getHealhStep", healthStep);
            return healthStep.split("&")[1] + "&" + healthStep.split("&")[2];
        }

        @JavascriptInterface
        public void openMap() {
            Intent intent = new Intent(mContext, BankMapActivity.class);
            intent.putExtra("name", "门口办查询");
            mContext.startActivity(intent);
        }

        @JavascriptInterface
        public void scan() {
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                //申请CAMERA权限
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 1);
            } else {
                Intent intent = new Intent(mContext, CaptureActivity.class);
                activity.startActivityForResult(intent, 111);
            }
        }

        @JavascriptInterface
        public void openVoice() {
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED) {
                //申请RECORD_AUDIO权限
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
            } else {
                Intent intent = new Intent(mContext, RecognizeActivity.class);
                activity.startActivity(intent);
            }
        }

        @JavascriptInterface
        public void getWeather() {
            logger.error("dbg", "getWeather");
            WaitAsyncTask.IWaitting waitTask = new WaitAsyncTask.IWaitting() {
                String result = "";
                String district = "";

                @Override
                public void doWaitting() {
                    try {
                        String locationProvider = "";
                        // This assigns the activity field that getLastKnownLocation reads, so it
                        // has to happen before that call.
                        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                        //获取所有可用的位置提供器
                        List<String> providers = locationManager.getProviders(true);
                        if (providers.contains(LocationManager.GPS_PROVIDER)) {
                            //如果是GPS
                            locationProvider = LocationManager.GPS_PROVIDER;
                        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                            //如果是Network
                            locationProvider = LocationManager.NETWORK_PROVIDER;
                        }

                        // Reverse geocoding is skipped when neither provider is enabled; district
                        // then stays "", and the observation list is still fetched.
                        if (StringUtils.isNotBlank(locationProvider)) {
                            // 权限检查结果未被使用
                            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            }
                            Location location = getLastKnownLocation();
                            logger.error("dbg location ", String.valueOf(location));
                            double latitude = location.getLatitude();
                            double longitude = location.getLongitude();
                            logger.error("dbg lat lng ", latitude + " " + longitude);
                            String geocoderReply = HttpRequest.requestCookieGet(mContext, "http://api.map.baidu.com/geocoder/v2/"
                                    + "?ak=YOUR_BAIDU_AK&location=" + latitude + "," + longitude + "&output=json&pois=1");
                            if (StringUtils.isNotBlank(geocoderReply)) {
                                // The district is read from result.addressComponent.district in
                                // the JSON reply; a missing level throws into the outer catch, and
                                // result is then never fetched.
                                com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(geocoderReply);
                                district = (String) jsonObject.getJSONObject("result").getJSONObject("addressComponent").get("district");
                                logger.error("dbg district", district);
                                if (StringUtils.isBlank(district)) {
                                    district = "顺德区";
                                }
                            }
                        }

                        result = HttpRequest.requestCookieGet(mContext, "https://www.fs121.com/pub/1/fohrs.js");
                    } catch (Exception e) {
                    }
                }

                @Override
                public void doPostUISomething() {
                    try {
                        logger.error("dbg weather result", result);
                        String weatherStr = "";
                        if (StringUtils.isNotBlank(result)) {
                            JSONArray jsonArray = com.alibaba.fastjson.JSONObject.parseArray(result);
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                            Date now = new Date();
                            int hours = now.getHours();
                            logger.error("dbg hours", hours + "");
                            // The match window covers the current hour and the two hours before
                            // it, for example 14 accepts entries at 14, 13 or 12. At hour 1 it is
                            // moved to 23, so the window becomes 23, 22 and 21.
                            if (hours == 1) {
                                hours = 23;
                            }
                            if (!jsonArray.isEmpty()) {
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    com.alibaba.fastjson.JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    String stationid = jsonObject.getString("stationid");
                                    String dataTime = jsonObject.getString("datetime");
                                    // An entry counts when its stationid appears as a substring of
                                    // the district name. The first such entry whose hour falls in
                                    // the window is serialized, and the loop stops there.
                                    if (district.contains(stationid)) {
                                        logger.error("dbg stationid datetime", stationid + " " + dataTime);
                                        try {
                                            Date date = sdf.parse(dataTime);
                                            int hours1 = date.getHours();
                                            logger.error("dbg hours1", hours1 + "");
                                            if (hours == hours1 || hours - 1 == hours1 || hours - 2 == hours1) {
                                                weatherStr = JSON.toJSONString(jsonObject);
                                                break;
                                            }
                                        } catch (ParseException throwables) {
                                            logger.error(throwables);
                                        }
                                    }
                                }
                            }

                        }
                        logger.error("dbg weather ", weatherStr);
                        // The serialized entry is placed inside a single-quoted script string
                        // literal and run through the view.
                        String url = "javascript:setWeather('" + weatherStr + "')";
                        Util.loadURL(wv_detail, url);
                    } catch (Exception e) {

                    }

                }

                @Override
                public void doPreUISomething() {
                }
            };
            WaitAsyncTask.doWaitTask(mContext, -1, waitTask);


        }

        @JavascriptInterface
        public void setAppMode(String appMode) {
            logger.error("---appMode -- ", appMode);
            SharedPreferenceUtil.setPreference(mContext, "appMode", appMode);
        }

        @JavascriptInterface
        public String getCacheSize() {
            String totalCacheSize = "";
            long fileSize = 0;
            String cacheSize = "";
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                try {
                    fileSize += FileUtil.getFolderSize(mContext.getCacheDir());
                    fileSize += FileUtil.getFolderSize(mContext.getExternalCacheDir());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            totalCacheSize += FileUtil.getFormatSize(fileSize);

            String url = "javascript:setCacheSizeValue('" + "(" + totalCacheSize + ")" + "')";
            Util.loadURL(wv_detail, url);

            return "";
        }

        @JavascriptInterface
        public String clearCache() {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("提示").setMessage("确定要清空缓存吗？").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    try {
                        CleanMessageUtil.clearAllCache(mContext.getApplicationContext());
                        Toast.makeText(mContext, "清除成功", Toast.LENGTH_SHORT).show();
                        Util.loadURL(wv_detail, "javascript:setCacheSizeValue('')");
                    } catch (Exception e) {
                        logger.error("", e);
                    }
                }
            }).show();
            return "";
        }

        @JavascriptInterface
        public String logout() {

            String userInfo = this.getUserInfo();
            try {
                JSONObject obj = new JSONObject(userInfo);
                if (!StringUtil.isEmpty(obj.getString("phone"))) {
                    SharedPreferenceUtil.clearUserReferencr(mContext);
                    Toast.makeText(mContext, "退出成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, "未登陆", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                logger.error(e);
            }
            return "success";

        }

        @Override
        @JavascriptInterface
        public void toDetailPage(String url, String page, String name, String openWay, String userName, String activityName) {
            logger.error("dbg main toDetailPage", page);
            OpenWayUtil.startActivityByOpenWay(mcontext, url, page, name, openWay, userName, activityName);
        }

        @JavascriptInterface
        public String getUserInfo() {
            String phone = SharedPreferenceUtil.getPreference(mContext, "phone");
            String identityNumber = SharedPreferenceUtil.getPreference(mContext, "identityNumber");
            String loginName = SharedPreferenceUtil.getPreference(mContext, "loginName");
            String userId = SharedPreferenceUtil.getPreference(mContext, "userId");
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("identityNumber", identityNumber);
            jsonObject.addProperty("phone", phone);
            jsonObject.addProperty("loginName", loginName);
            jsonObject.addProperty("userId", userId);
            logger.error("dbg getUserInfo ", jsonObject.toString());
            return jsonObject.toString();
        }

        @JavascriptInterface
        public void closePage() {
            runOnUiThread(() -> {
                try {
                    boolean canGoBack = wv_detail.canGoBack();
                    logger.debug("[MainActivity]可以后退:{}", canGoBack);
                    if (canGoBack) {
                        wv_detail.goBack();
                    } else {
                        MainActivity.this.finish();
                    }
                } catch (Exception e) {
                    logger.error(e);
                }
            });
        }

        @JavascriptInterface
        public String getPayFee(String msg) {
            try {
                Gson gson = new Gson();
                HashMap<String, String> jgys = gson.fromJson(msg, HashMap.class);
                if (jgys != null) {
                    String ddbh = jgys.get("ddbh").trim();
                    ddbh = LivingPay.replaceBlank(ddbh);
                    if (StringUtil.isEmpty(ddbh)) {
                        return "";
                    }
                    logger.debug("dbg getPayFee ddbh", ddbh);
                    String result = new LivingPay(mContext).getPayFee(jgys);
                    if (!StringUtil.isEmpty(result)) {
                        MainActivity.this.finish();
                    }
                }
            } catch (Exception e) {

            }
            return "";
        }

        @JavascriptInterface
        public void getResult(String orderStr, String order) {
            logger.debug("getResult", orderStr + "   ----   " + order);
        }

        @JavascriptInterface
        public String nonTaxPay(String message) {
            if (clickSearch) {

                logger.debug("clickSearch", "已经查询");
                return "";
            }
            clickSearch = true;
            Gson gson = new Gson();
            try {
                HashMap<String, String> jgys = gson.fromJson(message, HashMap.class);
                if (jgys != null) {
                    String tzsbh = LivingPay.replaceBlank(jgys.get("tzsbh").trim());
                    String zxdwbh = LivingPay.replaceBlank(jgys.get("zxdwbh").trim());
                    String jylx = jgys.get("jylx");

                    if (StringUtil.isEmpty(tzsbh)) {
                        Toast.makeText(mContext, "请输入通知书号", Toast.LENGTH_SHORT).show();
                        clickSearch = false;
                        return "";
                    }
                    jgys.put("tzsbh", tzsbh);
                    if (StringUtil.isEmpty(zxdwbh)) {
                        Toast.makeText(mContext, "请输入执行单位编号", Toast.LENGTH_SHORT).show();
                        clickSearch = false;
                        return "";
                    }
                    jgys.put("zxdwbh", zxdwbh);
                    if (StringUtil.isEmpty(jylx)) {
                        Toast.makeText(mContext, "请选择缴费类型", Toast.LENGTH_SHORT).show();
                        clickSearch = false;
                        return "";
                    }

                    String result = new LivingPay(mContext).nonTaxPay(jgys);
                    clickSearch = false;
                    if (result.indexOf("error") > -1) {
                        Toast.makeText(mContext, "网络错误，请稍候再试", Toast.LENGTH_SHORT).show();
                        return "";
                    }
                    return result;
                } else {
                    Toast.makeText(mContext, "请填写内容", Toast.LENGTH_SHORT).show();
                    clickSearch = false;
                }
            } catch (Exception e) {
                logger.error(e);
                clickSearch = false;
            }
            return "";
        }

        @JavascriptInterface
        public String show() {
            // The permission request does not block, and its callbacks are empty, so the location
            // read below happens right away whether or not the request has been answered.
            PermissionUtils.permission(Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .callback(new PermissionUtils.FullCallback() {
                        @Override
                        public void onGranted(List<String> permissionsGranted) {
                        }

                        @Override
                        public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                        }
                    })
                    .request();

            String result = null;
            Location location = GPS.getInstance(getApplicationContext()).getLastKnowLocation(MainActivity.this);
            // Returns "latitude,longitude" joined by a comma, or null when no last known location
            // is available.
            if (location != null) {
                result = location.getLatitude() + "," + location.getLongitude();
            }
            logger.error("trace", result);
            return result;
        }

        @JavascriptInterface
        public void goBackPage() {
            // Posted to the UI thread; unlike closePage, it never finishes the activity when there
            // is no history.
            runOnUiThread(() -> wv_detail.goBack());
        }

        @SuppressLint("WrongConstant")
        @JavascriptInterface
        public void callServerPhone(String phoneStr) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.CALL_PHONE}, 123);

                } else {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    Uri data = Uri.parse("tel:" + phoneStr);
                    intent.setData(data);
                    mContext.startActivity(intent);
                }
            } else {
                Intent intent = new Intent(Intent.ACTION_CALL);
                Uri data = Uri.parse("tel:" + phoneStr);
                intent.setData(data);
                mContext.startActivity(intent);
            }
        }

        @JavascriptInterface
        public void backNotifyHandler() {
            logger.debug("前端已经没有");
        }
    }
}

/*
 * Hosts one X5 web view that opens the URL and title passed in the launching intent, and decides
 * for each link whether it loads in place or goes to another app, a dialog, a download or an image
 * save. initData configures the settings, installs the routing client, the title and file-chooser
 * chrome client and the JavaScript bridge, then loads the start URL; after that everything runs
 * from callbacks. The bridge class lets page scripts log users in and out, read stored user data,
 * query payments, call a phone, read the last location and manage the cache. It keeps its results
 * in shared preferences or pushes them back into the page through javascript: calls. Image saving
 * runs on a worker thread and reports to the UI through the handler's message codes 0, 1 and 2,
 * while clickSearch and mExitTime are shared by the bridge, the back button and the back key.
 */
package com.cn.melnorix.activity;

import android.Manifest;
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
import android.location.Location;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.StringUtils;
import com.cn.melnorix.JavaScriptInterface;
import com.cn.melnorix.R;
import com.cn.melnorix.ready.permission.PermissionOverview;
import com.cn.melnorix.tool.AES;
import com.cn.melnorix.tool.CustomDialog;
import com.cn.melnorix.tool.FileUtil;
import com.cn.melnorix.tool.X5WebCameraHelper;
import com.cn.melnorix.utils.AliyunBindUtil;
import com.cn.melnorix.utils.CallApiUtil;
import com.cn.melnorix.utils.CleanMessageUtil;
import com.cn.melnorix.utils.GPS;
import com.cn.melnorix.utils.LivingPay;
import com.cn.melnorix.utils.OpenWayUtil;
import com.cn.melnorix.utils.SharedPreferenceUtil;
import com.cn.melnorix.utils.StringUtil;
import com.cn.melnorix.utils.Util;
import com.cn.melnorix.utils.WechatShareManager;
import com.cn.melnorix.x5.X5WebView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.dorbeno.logger.Logger;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 详情页（X5内核）
 */
public class DetailActivity4 extends BaseActivity {
    static Logger logger = Logger.getLogger(DetailActivity4.class);
    /**
     * Set to this activity in onCreate and used as the context for dialogs and toasts, including
     * the toasts the handler shows for the image-saving worker thread.
     */
    Context mcontext;
    private X5WebView wv_detail;
    private TextView tv_title;
    String tag = "x5 webview";
    private FrameLayout iv_gobackp, iv_closep;
    private ImageView iv_goback;
    private WechatShareManager mShareManager;
    /**
     * Used when a tel: link needs the CALL_PHONE permission; callServerPhone in the bridge
     * requests the same permission with its own code, 123.
     */
    private static final int REQUEST_CODE_CALL_PHONE = 1;
    /**
     * Guards nonTaxPay against a second query while one is in progress or already done; it is
     * cleared on each failed query and whenever the user navigates back.
     */
    private boolean clickSearch = false;
    /**
     * Sent as the Referer header when one of the two payment hosts checked in
     * shouldOverrideUrlLoading is loaded; it switches permanently to the parking origin once a URL
     * containing that host is routed, and keeps that value for the rest of the activity's life.
     */
    private String referer = "https://mp.weixin.qq.com";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.error("tjh", "X5浏览器 detail4");
        this.mcontext = this;
        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.activity_detail4);
        wv_detail = findViewById(R.id.wv_detail);
        tv_title = findViewById(R.id.tv_title);
        iv_gobackp = findViewById(R.id.iv_gobackp);
        iv_closep = findViewById(R.id.iv_closep);
        iv_goback = findViewById(R.id.iv_goback);
        mShareManager = WechatShareManager.getInstance(this);
        // initData writes the title and attaches listeners to the views bound above, so it has to
        // run after them.
        initData();
        PermissionOverview.detailActivity4Permission(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from the camera or gallery picker opened in onShowFileChooser come back here,
        // and the helper singleton passes them to the upload callback stored there.
        X5WebCameraHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are passed only to the camera helper, including those for the
        // CALL_PHONE requests made in this class.
        X5WebCameraHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Created with the no-argument constructor during activity construction, so it is bound to the
     * main looper; the worker thread that saves images posts codes here and the toasts run on the
     * UI thread. Code 0 means the download started, 1 means it was saved, 2 means it failed, and
     * any other code is ignored.
     */
    Handler handler = new Handler() {
        @Override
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
                default:
                    break;
            }
        }
    };

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // Both extras are read without checks, so the launching intent must carry a bundle
            // with "url" and "name".
            String url = intent.getExtras().getString("url");
            String name = intent.getExtras().getString("name");
            logger.error("4 url", url);
            logger.error("4 name", name);
            // Long names are cut to nine characters plus an ellipsis; for example a
            // twelve-character name shows its first nine characters followed by "...". The page
            // title gets the same rule later.
            if (name.length() > 9) {
                name = name.substring(0, 9) + "...";
            }

            tv_title.setText(name);
            WebSettings settings = wv_detail.getSettings();
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//自适应屏幕方式
            settings.setJavaScriptEnabled(true); // 是否启用JavaScript,
            // 使html页面里通过js给出的交互有效
            settings.setDefaultTextEncodingName("utf-8");

            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
            settings.setLoadWithOverviewMode(true);

            // Page scripts reach the bridge as window.myobj, except on start URLs containing
            // "nonTax", which get the name NonTaxSdk; the name is chosen once, from the start URL
            // only.
            String objName = "myobj";
            if (url.indexOf("nonTax") > -1) {//非税专用
                objName = "NonTaxSdk";
            }
            wv_detail.addJavascriptInterface(new WebYuYueAppInterface(this, wv_detail), objName);

            settings.setDomStorageEnabled(true); // 启用本地存储功能

            // With no cache every load goes to the network, so pages always show current content
            // at the cost of reloading resources.
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

            settings.setDatabaseEnabled(true);
            // The geolocation database lives in the app-private "database" directory, created by
            // getDir if it does not exist.
            String databasePath = this.getApplicationContext()
                    .getDir("database", Context.MODE_PRIVATE).getPath();

            // 开启 Geolocation 后，定位系统可以用在不同的地方：如，搜索，
            // Google 地图，天气频道，Twitter ，您的位置和附近的事情

            settings.setGeolocationEnabled(true);
            settings.setGeolocationDatabasePath(databasePath);

            settings.setDomStorageEnabled(true);
            settings.setUseWideViewPort(true); // 设置自适应屏幕 两者合用
            // 不显示缩放控件
            settings.setDisplayZoomControls(false);

            settings.setAllowContentAccess(true); // 是否可访问Content Provider的资源，默认值 true
            settings.setAllowFileAccess(true); // 是否可访问本地文件，默认值 true
            // 是否允许通过file url加载的Javascript读取本地文件，默认值 false
            settings.setAllowFileAccessFromFileURLs(false);
            // 是否允许通过file url加载的Javascript读取全部资源(包括文件,http,https)，默认值 false
            settings.setAllowUniversalAccessFromFileURLs(false);

            settings.setLoadsImagesAutomatically(true); // 支持自动加载图片
            // 媒体播放无需用户手势触发
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Lets page audio and video start without a tap; the call is skipped below API 17.
                settings.setMediaPlaybackRequiresUserGesture(false);
            }

            // The already truncated name is copied into a final local so that the anonymous
            // clients below can use it as the fallback title when a page has no title.
            String finalName = StringUtils.null2Length0(name);
            wv_detail.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // The placeholder stays until onReceivedTitle or onPageFinished replaces it
                    // with the page title or the fallback name.
                    tv_title.setText("正在打开...");
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Only this one exact URL is switched to https; the new value goes through the
                    // rest of the routing below.
                    if (url.equals("http://sdny.shundeagri.com.cn/sdnx/list.asp?id=10")) {
                        url = "https://sdny.shundeagri.com.cn/sdnx/list.asp?id=10";
                    }
                    // Returning false for these exact URLs lets the web view load them itself,
                    // skipping the payment, download and header handling below.
                    if (url.equals("https://wap.amap.com/?from=m&type=m")) {
                        return false;
                    }
                    if (url.equals("http://down2.uc.cn/amap/down.php?id=201&CustomID=C02110001348")) {
                        return false;
                    }
                    if (url.equals("http://amapdownload.autonavi.com/down6/C02110001348/Amap_V10.15.0.2593_android_C02110001348_(Build1911122202).apk")) {
                        return false;
                    }
                    logger.error("tjh", url);
                    // Payment app URLs are given to the system as ACTION_VIEW. If no app can take
                    // them, the toast says WeChat is missing when the URL contains the WeChat pay
                    // scheme and Alipay otherwise. The web view never loads them.
                    if (LivingPay.wxOrzfbUrl(url)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            logger.error(e);
                            Toast.makeText(getApplicationContext(), url.contains("weixin://wap/pay") ? "未安装微信" : "未安装支付宝", Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    }
                    // tel: links enter this branch as well as web links; a web link that matches
                    // none of the inner cases falls through to the Referer handling after the
                    // if/else.
                    if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("tel:")) {
                        // Document and .apk links go to an external viewer or the download manager
                        // through ACTION_VIEW, and the method returns whatever the base client
                        // returns for the URL.
                        if (checkFileEnd(url) || url.toLowerCase().endsWith("apk")) {
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                            return super.shouldOverrideUrlLoading(view, url);
                        } else if (checkPicEnd(url)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
                            builder.setTitle("提示");
                            builder.setMessage("保存图片到本地");
                            final String picUrl = url;
                            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The download runs on a new thread because the platform
                                    // forbids network access on the main thread; progress and
                                    // results reach the UI only through the handler.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Bitmap bitmap = returnBitMap(picUrl);
                                            saveImageToPhotos(mcontext, bitmap);
                                        }
                                    }).start();
                                }
                            });
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            builder.create().show();
                            return true;
                        } else if (url.startsWith("tel:")) {
                            // Links containing any of these three substrings are not dialled; they
                            // fall through to the Referer handling and the default loader.
                            if (!url.contains("maphotel") && !url.contains("http://mainten.televehicle.com/highwaystatus/getSpeedRoadRYG.action") && !url.contains("http://gdjtwx.televehicle.com/web/intercity/travelindex/Detail.aspx")) {
                                // The number is the text after the last slash. For "tel:10086"
                                // there is no slash, lastIndexOf returns -1 and the whole
                                // "tel:10086" is kept, which Uri.parse turns back into a tel: URI.
                                String phoneNumber = url.substring(url.lastIndexOf("/") + 1);
                                Intent intent = new Intent(Intent.ACTION_CALL);
                                Uri data = Uri.parse(phoneNumber);
                                intent.setData(data);
                                // Without CALL_PHONE the permission is requested and the link is
                                // consumed without dialling; the user has to tap the link again
                                // after granting.
                                if (ActivityCompat.checkSelfPermission(DetailActivity4.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(DetailActivity4.this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CODE_CALL_PHONE);
                                    return true;
                                }
                                startActivity(intent);
                                return true;
                            }
                        } else if (url.startsWith("ddjsscheme://")) {
                            return true;
                        }
                    } else {
                        // Non-web schemes never reach the Referer code: the two map schemes get a
                        // confirm dialog and every other scheme is passed to OpenWayUtil.
                        if (url.startsWith("baidumap://")) {
                            CustomDialog dialog = new CustomDialog(mcontext);
                            dialog.setTitle("打开百度地图");
                            dialog.setContent("是否跳转到百度地图?");
                            final String finalUrl = url;
                            // The map app opens only when the user confirms; if none is installed,
                            // startActivity throws and a toast explains why.
                            dialog.setOKButton("跳转", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent it = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse(finalUrl));
                                    try {
                                        startActivity(it);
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
                            CustomDialog dialog = new CustomDialog(mcontext);
                            dialog.setTitle("打开高德");
                            dialog.setContent("是否跳转到高德地图?");
                            final String finalUrl = url;
                            dialog.setOKButton("跳转", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent it = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse(finalUrl));
                                    try {
                                        startActivity(it);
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
                        }
                        // OpenWayUtil decides what happens to any other custom scheme, and its
                        // return value becomes this method's result.
                        return OpenWayUtil.loadUrl(DetailActivity4.this, wv_detail, url);
                    }
                    // Changes the shared referer field for every later load, not only for this
                    // URL.
                    if (url.contains("https://isd.clouparking.cn")) {
                        referer = "https://isd.clouparking.cn";
                    }
                    // The two payment hosts are loaded by hand so that the Referer header can be
                    // attached; returning true stops the web view from loading the URL a second
                    // time without the header.
                    if (url.indexOf("https://mp.weixin.qq.com") > -1 || url.indexOf("https://wx.tenpay.com") > -1) {
                        HashMap<String, String> headerMap = new HashMap<>();
                        headerMap.put("Referer", referer);
                        Util.loadURL(wv_detail, url, headerMap);
                        return true;
                    }
                    // Ordinary web links end here, and OpenWayUtil decides how to load them.
                    return OpenWayUtil.loadUrl(DetailActivity4.this, wv_detail, url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    logger.debug("加载完 title: {}, url: {}", view.getTitle(), url);
                    String title = view.getTitle();
                    if (!StringUtils.isSpace(title)) {
                        if (title.length() > 9) {
                            title = title.substring(0, 9) + "...";
                        }
                        tv_title.setText(title);
                    } else {
                        logger.debug("默认标题: {}", finalName);
                        tv_title.setText(finalName);
                    }
                }
            });

            wv_detail.setWebChromeClient(new WebChromeClient() {

                @Override
                public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback geolocationPermissionsCallback) {
                    // Every origin is granted location access at once, and retain=false means the
                    // grant is not remembered, so each request comes back through this method.
                    geolocationPermissionsCallback.invoke(origin, true, false);
                    super.onGeolocationPermissionsShowPrompt(origin, geolocationPermissionsCallback);
                }

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // 进度变化时触发
                    super.onProgressChanged(view, newProgress);
                }

                @Override
                public void onReceivedTitle(WebView view, String title) {
                    // 标题变化时触发
                    super.onReceivedTitle(view, title);

                    logger.debug("接收 title: {}", view.getTitle());
                    if (!StringUtils.isSpace(title)) {
                        if (title.length() > 9) {
                            title = title.substring(0, 9) + "...";
                        }
                        tv_title.setText(title);
                    } else {
                        tv_title.setText(finalName);
                    }
                }

                @Override
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                    logger.error("tjh", "onShowFileChooser");
                    X5WebCameraHelper.getInstance().mUploadCallbackAboveL = valueCallback;
                    X5WebCameraHelper.getInstance().showOptions(DetailActivity4.this);
                    return true;
                }

                @Override
                public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                    WebView newWebView = new WebView(view.getContext());
                    newWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, final String finalUrl) {
                            logger.error("ljs onCreateWindow", finalUrl);
                            // Uses the same routing as the main client, with two differences:
                            // other non-web schemes are consumed without action, and plain web
                            // links load into wv_detail instead of going through OpenWayUtil.
                            if (finalUrl.startsWith("http://") || finalUrl.startsWith("https://") || finalUrl.startsWith("tel:")) {
                                if (checkFileEnd(finalUrl) || finalUrl.toLowerCase().endsWith("apk")) {
                                    Uri uri = Uri.parse(finalUrl);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(intent);
                                    return super.shouldOverrideUrlLoading(view, finalUrl);
                                } else if (checkPicEnd(finalUrl)) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
                                    builder.setTitle("提示");
                                    builder.setMessage("保存图片到本地");
                                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Bitmap bitmap = returnBitMap(finalUrl);
                                                    saveImageToPhotos(mcontext, bitmap);
                                                }
                                            }).start();
                                        }
                                    });
                                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                                    builder.create().show();
                                    return true;
                                } else if (finalUrl.startsWith("tel:")) {
                                    if (!finalUrl.contains("maphotel") && !finalUrl.contains("http://mainten.televehicle.com/highwaystatus/getSpeedRoadRYG.action") && !finalUrl.contains("http://gdjtwx.televehicle.com/web/intercity/travelindex/Detail.aspx")) {
                                        String phoneNumber = finalUrl.substring(finalUrl.lastIndexOf("/") + 1);
                                        Intent intent = new Intent(Intent.ACTION_CALL);
                                        Uri data = Uri.parse(phoneNumber);
                                        intent.setData(data);
                                        if (ActivityCompat.checkSelfPermission(DetailActivity4.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                            ActivityCompat.requestPermissions(DetailActivity4.this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CODE_CALL_PHONE);
                                            return true;
                                        }
                                        startActivity(intent);
                                        return true;
                                    }
                                } else if (finalUrl.startsWith("ddjsscheme://")) {
                                    return true;
                                }
                            } else {
                                if (finalUrl.startsWith("baidumap://")) {
                                    CustomDialog dialog = new CustomDialog(mcontext);
                                    dialog.setTitle("打开百度地图");
                                    dialog.setContent("是否跳转到百度地图?");
                                    dialog.setOKButton("跳转", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent it = new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse(finalUrl));
                                            try {
                                                startActivity(it);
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
                                } else if (finalUrl.startsWith("androidamap://route?sourceApplication=mo")) {
                                    CustomDialog dialog = new CustomDialog(mcontext);
                                    dialog.setTitle("打开高德");
                                    dialog.setContent("是否跳转到高德地图?");
                                    dialog.setOKButton("跳转", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent it = new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse(finalUrl));
                                            try {
                                                startActivity(it);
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
                                }
                                // Unknown custom schemes in a popup are consumed and nothing is
                                // opened.
                                return true;
                            }
                            Intent intent = new Intent(view.getContext(), DetailActivity4.class);
                            intent.putExtra("url", finalUrl);
                            intent.putExtra("name", "");
                            logger.info("加载地址 " + finalUrl);
                            // Loads the popup's target into the main view; the Intent built above
                            // is never started.
                            Util.loadURL(wv_detail, finalUrl);
                            return true;
                        }
                    });
                    // The platform waits for the new WebView through the transport in resultMsg;
                    // sendToTarget completes the handoff, and returning true confirms that a
                    // window was created.
                    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                    transport.setWebView(newWebView);
                    resultMsg.sendToTarget();
                    return true;
                }
            });

            logger.info("加载地址 " + url);
            // Starts the first load only after the settings, clients and bridge are all in place,
            // so the first page already gets the routing and the JavaScript object.
            Util.loadURL(wv_detail, url);

            // 返回事件
            iv_gobackp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Steps back through history when it can and closes the activity otherwise.
                    // After going back it shows the close button, so the user can leave in one
                    // tap, and it clears clickSearch so the non-tax query can run again.
                    boolean canGoBack = wv_detail.canGoBack();
                    logger.debug("[DetailActivity4]可以后退:{}", canGoBack);
                    if (canGoBack) {
                        wv_detail.goBack();
                        iv_closep.setVisibility(View.VISIBLE);
                        clickSearch = false;
                    } else {
                        finish();
                    }
                }
            });

            // 关闭带p的X事件
            iv_closep.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the activity at once, whatever history the web view holds.
                    finish();
                }
            });
        }
    }

    /**
     * 获取网络图片
     */
    public final Bitmap returnBitMap(String url) {
        // Code 0 tells the UI that the download has started. This runs on the caller's thread, the
        // worker thread started by the save dialog.
        handler.obtainMessage(0).sendToTarget();

        try {
            URL myFileUrl = new URL(url);

            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();

            conn.setDoInput(true);

            conn.connect();

            // The stream is decoded directly into a Bitmap; decodeStream returns null for data it
            // cannot decode, and that null reaches the caller just like a network failure.
            return BitmapFactory.decodeStream(conn.getInputStream());

        } catch (MalformedURLException e) {
            logger.error(e);
        } catch (IOException e) {
            logger.error(e);
        }

        // Callers get null after a malformed URL or an I/O error; saveImageToPhotos turns that
        // into failure code 2.
        return null;
    }

    /**
     * Writes the bitmap as a JPEG into a webViewCache folder on external storage, registers it in
     * MediaStore, then asks the media scanner to index it. Every failure ends with code 2 and
     * success with code 1, so the user always sees exactly one result toast.
     */
    private void saveImageToPhotos(Context context, Bitmap bmp) {
        // 下载失败时没有可保存的图片
        if (bmp == null) {
            handler.obtainMessage(2).sendToTarget();
            return;
        }
        // 获取内置SD卡路径
        String sdCardPath = Environment.getExternalStorageDirectory().getPath();
        // 图片文件路径
        File dir = new File(sdCardPath + File.separator + "webViewCache");
        // mkdir creates only this one folder level, which is enough because its parent is the
        // storage root.
        if (!dir.exists())
            dir.mkdir();
        // Files are named after the current time in milliseconds, for example "<millis>.jpg", so
        // two saves in the same millisecond would write the same file.
        String picName = System.currentTimeMillis() + ".jpg";
        File file = new File(dir, picName);
        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(file);
            // 格式为 JPEG
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            // The stream is flushed and closed before MediaStore is told about the file, so the
            // gallery entry points at complete data.
            outStream.flush();
            outStream.close();

            // 插入图库
            ContentValues values = new ContentValues();
            // The row is keyed by the absolute file path through the DATA column, with the MIME
            // type set so the gallery treats it as a JPEG.
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (FileNotFoundException e) {
            logger.error(e);
            handler.obtainMessage(2).sendToTarget();
            return;
        } catch (IOException e) {
            logger.error(e);
            handler.obtainMessage(2).sendToTarget();
            return;

        }
        // 发送广播，通知刷新图库的显示
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // The scan broadcast and the success code run only when no exception was caught above,
        // because every catch returns first.
        intent.setData(Uri.fromFile(file));
        context.sendBroadcast(intent);

        handler.obtainMessage(1).sendToTarget();
    }

    /**
     * 获取当前版本号
     */
    private String getVersionName() throws Exception {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // 读取当前应用包的信息
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
                0);
        // Returns the versionName of this package; getPackageInfo throws NameNotFoundException if
        // the package cannot be found, and callers must handle it.
        return packInfo.versionName;
    }

    /**
     * Hashes the platform-default bytes of key with MD5 and returns 32 lowercase hex characters,
     * two for each of the 16 digest bytes.
     */
    private String toMD5(String key) throws NoSuchAlgorithmException {
        StringBuilder hexString = null;
        MessageDigest digest = MessageDigest.getInstance("MD5"); // 获得MD5摘要算法的 MessageDigest对象
        byte[] result = digest.digest(key.getBytes()); // 计算摘要
        hexString = new StringBuilder();
        for (int i = 0; i < result.length; i++) { // 字节数组转换为 十六进制 数
            // Masking with 0xFF turns the signed byte into 0–255; for a one-digit result the zero
            // is added first, so byte 0x0a becomes "0a" rather than "a" and every byte keeps two
            // characters.
            String hex = Integer.toHexString(0xFF & result[i]);
            if (hex.length() < 2) {
                hexString.append(0);
            }
            hexString.append(hex);
        }
        return hexString.toString();

    }

    /**
     * 获取手机IP
     */
    public static String getIP(Context context) {
        // Walks the interfaces in the order the system lists them and returns the first IPv4
        // address that is not loopback; it returns null when there is none or when the interface
        // list cannot be read.
        try {
            for (Enumeration<NetworkInterface> networks = NetworkInterface.getNetworkInterfaces(); networks.hasMoreElements(); ) {
                NetworkInterface networkInterface = networks.nextElement();
                for (Enumeration<InetAddress> address = networkInterface.getInetAddresses(); address.hasMoreElements(); ) {
                    InetAddress ip = address.nextElement();
                    if (!ip.isLoopbackAddress() && ip instanceof Inet4Address) {
                        return ip.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Pauses the web view together with the activity, so page timers and media stop while it
        // is not in front.
        wv_detail.onPause();
        Util.antiHiJacking(this);
    }

    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener listener;

    @Override
    public void onResume() {
        super.onResume();
        if (audioManager != null) {
            audioManager.abandonAudioFocus(listener);
            audioManager = null;
        }
        // Calls the page's global onResume() on every return to the foreground and only logs the
        // returned value; if the page has no such function the script fails inside the page.
        wv_detail.evaluateJavascript("javascript:onResume()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                logger.debug("返回值: {}", s);
            }
        });
        wv_detail.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys the web view only after super.onDestroy has run; the view must not be used
        // after this.
        wv_detail.destroy();
    }

    /**
     * Time in milliseconds of the last back press that navigated history; it starts at 0, so the
     * first press always counts as slow.
     */
    private long mExitTime; // 点击时间

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean canGoBack = wv_detail.canGoBack();
            logger.debug("[DetailActivity4]可以后退:{}", canGoBack);
            long sinceLastBack = System.currentTimeMillis() - mExitTime;
            // A back press within 500 ms of the last history step closes the activity instead of
            // going back further. With presses at 1000 ms and 1300 ms, the first goes back and the
            // second, 300 ms later, finishes.
            if (canGoBack && sinceLastBack > 500) {
                mExitTime = System.currentTimeMillis();
                wv_detail.goBack();
                iv_closep.setVisibility(View.VISIBLE);
                clickSearch = false;
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only the part before the first "?" is tested, case-insensitively. "files/Report.PDF?id=3"
     * becomes "files/Report.PDF" and matches ".pdf", while ".apk" is checked by the callers and
     * not here.
     */
    private boolean checkFileEnd(String url) {
        String[] array = url.split("\\?");
        String[] ends = {".doc", ".docx", ".pdf", ".xls", ".xlsx", ".wps"};
        boolean found = false;
        if (array[0] != null) {
            for (String s : ends) {
                if (array[0].toLowerCase().endsWith(s)) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Unlike checkFileEnd, the whole URL is tested with its query string, so "a.jpg?x=1" does not
     * count as an image and is routed as a normal link.
     */
    private boolean checkPicEnd(String url) {
        String[] ends = {".jpg", ".png", ".jpeg", ".gif"};
        boolean found = false;
        if (url != null) {
            for (String s : ends) {
                if (url.toLowerCase().endsWith(s)) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Bridge object exposed to page scripts under the name chosen in initData. Its methods act on
     * the outer activity's web view, preferences and flags, and they hand UI work to runOnUiThread
     * where the code needs the UI thread.
     */
    public class WebYuYueAppInterface extends JavaScriptInterface {

        WebYuYueAppInterface(Context context, X5WebView wv_detail) {
            super(context, wv_detail);
        }

        /**
         * 企业登录：解密用户信息并保存，随后打开目标页面
         */
        @JavascriptInterface
        public void qyLogin(String userInfo, String url, String name) {
            // Runs only when both userInfo and url are non-blank; a blank name becomes an empty
            // page title.
            if (!anet.channel.util.StringUtils.isBlank(userInfo) && !StringUtil.isBlank(url)) {
                String pageName = anet.channel.util.StringUtils.isBlank(name) ? "" : name;
                try {
                    // All fields are read with getString, which throws on a missing key. Every
                    // read, including "id", comes before the first preference write, so a
                    // malformed payload saves nothing and is only logged.
                    String decrypted = AES.decrypt(userInfo, "AES_KEY_16_BYTES");
                    JSONObject jsonObject = new JSONObject(decrypted);
                    String linkPersonName = jsonObject.getString("linkPersonName");
                    String linkPersonCid = jsonObject.getString("linkPersonCid");
                    String loginName = jsonObject.getString("loginName");
                    String identityNumber = jsonObject.getString("identityNumber");
                    String identityType = jsonObject.getString("identityType");
                    String phone = jsonObject.getString("phone");
                    String clevel = jsonObject.getString("clevel");
                    // Builds the company record; fields not supplied by the payload are stored as
                    // empty strings, and the account type is fixed to "corp".
                    com.alibaba.fastjson.JSONObject corpData = new com.alibaba.fastjson.JSONObject();
                    corpData.put("account", "");
                    corpData.put("account_type", "corp");
                    corpData.put("cid", identityNumber);
                    corpData.put("ctype", "");
                    corpData.put("legal_person", "");
                    corpData.put("legal_person_cid", "");
                    corpData.put("legal_person_ctype", "");
                    corpData.put("level", clevel);
                    corpData.put("link_person_cid", linkPersonCid);
                    corpData.put("link_person_ctype", "");
                    corpData.put("link_person_name", linkPersonName);
                    corpData.put("login_type", "");
                    corpData.put("mobile", phone);
                    corpData.put("name", loginName);
                    corpData.put("origin", "");
                    corpData.put("times", "");
                    logger.error("ljs uid", jsonObject.getString("id"));
                    corpData.put("uid", jsonObject.getString("id"));
                    corpData.put("uversion", "");
                    logger.error("ljs coreData", JSON.toJSONString(corpData));
                    // Stores the serialized record plus the individual fields; finishLogin later
                    // reads none of these, but it overwrites the shared keys and removes the two
                    // link_person keys.
                    SharedPreferenceUtil.setPreference(mContext, "corpData", JSON.toJSONString(corpData));
                    SharedPreferenceUtil.setPreference(mContext, "accountType", "corp");
                    SharedPreferenceUtil.setPreference(mContext, "link_person_name", linkPersonName);
                    SharedPreferenceUtil.setPreference(mContext, "link_person_cid", linkPersonCid);
                    SharedPreferenceUtil.setPreference(mContext, "loginName", loginName);
                    SharedPreferenceUtil.setPreference(mContext, "identityNumber", identityNumber);
                    SharedPreferenceUtil.setPreference(mContext, "identityType", identityType);
                    SharedPreferenceUtil.setPreference(mContext, "phone", phone);
                    SharedPreferenceUtil.setPreference(mContext, "userId", jsonObject.getString("id"));
                    //绑定阿里云push
                    AliyunBindUtil.bindAccount(phone);
                    // This activity is finished before the target page opens in DetailActivity2
                    // with the given url and name, so back does not return here.
                    DetailActivity4.this.finish();
                    Intent intent = new Intent(mContext, DetailActivity2.class);
                    intent.putExtra("url", url);
                    intent.putExtra("name", pageName);
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    logger.error(e);
                }
            }
        }

        @Override
        @JavascriptInterface
        public void toDetailPage(String url, String page, String name, String openWay, String userName, String activityName) {
            // Opens the target through OpenWayUtil, which picks the screen from openWay and the
            // other arguments, using the outer activity as context.
            OpenWayUtil.startActivityByOpenWay(DetailActivity4.this.mcontext, url, page, name, openWay, userName, activityName);
        }

        /**
         * 获取支付金额
         */
        @JavascriptInterface
        public String getPayFee(String json) {
            // Always returns an empty string; any amount from LivingPay.getPayFee is not returned
            // through this call. A missing "ddbh" key throws inside the try and is dropped without
            // logging.
            Gson gson = new Gson();
            try {
                HashMap<String, String> map = gson.fromJson(json, HashMap.class);
                if (map != null) {
                    // The order number is trimmed and stripped of blanks by LivingPay before the
                    // empty check; the unchanged map is what gets passed on.
                    String ddbh = LivingPay.replaceBlank(map.get("ddbh").trim());
                    if (StringUtil.isEmpty(ddbh)) {
                        return "";
                    }
                    logger.debug("ljs getPayFee ddbh", ddbh);
                    LivingPay livingPay = new LivingPay(mContext);
                    livingPay.getPayFee(map);
                }
            } catch (Exception e) {
            }
            return "";
        }

        /**
         * 获取支付结果
         */
        @JavascriptInterface
        public void getResult(String result, String data) {
            logger.debug("getResult", result + "   ----   " + data);
        }

        /**
         * 非税专用
         */
        @JavascriptInterface
        public String nonTaxPay(String json) {
            // While clickSearch is set, repeated calls return "" at once. After a successful query
            // the flag stays set until the user navigates back, so the page cannot run the query
            // again before that.
            if (clickSearch) {
                logger.debug("clickSearch", "已经查询");
                return "";
            }
            clickSearch = true;
            Gson gson = new Gson();
            try {
                HashMap<String, String> map = gson.fromJson(json, HashMap.class);
                if (map != null) {
                    // The notice number and the unit number are trimmed, cleaned and written back
                    // into the map before the request, while the payment type jylx is only checked
                    // for emptiness.
                    String tzsbh = LivingPay.replaceBlank(map.get("tzsbh").trim());
                    String zxdwbh = LivingPay.replaceBlank(map.get("zxdwbh").trim());
                    String jylx = map.get("jylx");
                    if (StringUtil.isEmpty(tzsbh)) {
                        Toast.makeText(mContext, "请输入通知书号", Toast.LENGTH_SHORT).show();
                        clickSearch = false;
                        return "";
                    }
                    map.put("tzsbh", tzsbh);
                    if (StringUtil.isEmpty(zxdwbh)) {
                        Toast.makeText(mContext, "请输入执行单位编号", Toast.LENGTH_SHORT).show();
                        clickSearch = false;
                        return "";
                    }
                    map.put("zxdwbh", zxdwbh);
                    if (StringUtil.isEmpty(jylx)) {
                        Toast.makeText(mContext, "请选择缴费类型", Toast.LENGTH_SHORT).show();
                        clickSearch = false;
                        return "";
                    }
                    LivingPay livingPay = new LivingPay(mContext);
                    String result = livingPay.nonTaxPay(map);
                    // Any result containing "error" counts as a network failure: it shows a toast,
                    // releases the guard and returns "".
                    if (result.indexOf("error") > -1) {
                        Toast.makeText(mContext, "网络错误，请稍候再试", Toast.LENGTH_SHORT).show();
                        clickSearch = false;
                        return "";
                    }
                    // Only a successful query keeps clickSearch set; every other path above clears
                    // it so the user can try again.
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

        /**
         * 关闭当前页面或返回上一个页面
         **/
        @JavascriptInterface
        public void closePage() {
            // Web view calls are posted to the UI thread; the lambda goes back one history step if
            // it can and otherwise closes the activity.
            runOnUiThread(() -> {
                try {
                    boolean canGoBack = wv_detail.canGoBack();
                    logger.debug("[DetailActivity4]可以后退:{}", canGoBack);
                    if (canGoBack) {
                        wv_detail.goBack();
                    } else {
                        finish();
                    }
                } catch (Exception e) {
                    logger.error(e);
                }
            });
        }

        /**
         * 获取最后已知位置，格式为 "纬度,经度"
         */
        @JavascriptInterface
        public String show() {
            // Returns "latitude,longitude" from the last known fix, for example "22.8,113.2", or
            // null when GPS has no stored location; it does not wait for a fresh fix.
            GPS gps = GPS.getInstance(getApplicationContext());
            Location location = gps.getLastKnowLocation(DetailActivity4.this);
            String latLng = null;
            if (location != null) {
                latLng = location.getLatitude() + "," + location.getLongitude();
            }
            logger.error("tjh", latLng);
            return latLng;
        }

        @JavascriptInterface
        public void goBackPage() {
            // Posted to the UI thread like closePage, but it never closes the activity, even when
            // there is no history.
            runOnUiThread(() -> wv_detail.goBack());
        }

        @JavascriptInterface
        public void callServerPhone(String phone) {
            // Below API 23 the call is placed at once. From API 23 on, a missing permission only
            // triggers a request with code 123 and no call is made in that invocation. mContext
            // must be an Activity for the cast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions((Activity) mContext,
                            new String[]{Manifest.permission.CALL_PHONE}, 123);
                } else {
                    Intent intent = new Intent(Intent.ACTION_CALL);//直接拨打电话的动作
                    intent.setData(Uri.parse("tel:" + phone));//拨打电话
                    mContext.startActivity(intent);
                }
            } else {
                Intent intent = new Intent(Intent.ACTION_CALL);//直接拨打电话的动作
                intent.setData(Uri.parse("tel:" + phone));//拨打电话
                mContext.startActivity(intent);
            }
        }

        @JavascriptInterface
        public String getUserInfo() {
            // Returns a JSON object with identityNumber, phone, loginName and userId taken from
            // preferences; logout reads the phone from this output.
            String phone = SharedPreferenceUtil.getPreference(mContext, "phone");
            String identityNumber = SharedPreferenceUtil.getPreference(mContext, "identityNumber");
            String loginName = SharedPreferenceUtil.getPreference(mContext, "loginName");
            String userId = SharedPreferenceUtil.getPreference(mContext, "userId");
            logger.error("ljs userinfo loginName", loginName);
            JsonObject userInfo = new JsonObject();
            userInfo.addProperty("identityNumber", identityNumber);
            userInfo.addProperty("phone", phone);
            userInfo.addProperty("loginName", loginName);
            userInfo.addProperty("userId", userId);
            return userInfo.toString();
        }

        @JavascriptInterface
        public String logout() {
            // Clears the stored user data and unbinds push only when a phone number is stored,
            // otherwise it shows a not-logged-in toast. The script always gets "success", even
            // when parsing fails.
            String userInfo = getUserInfo();
            try {
                JSONObject jsonObject = new JSONObject(userInfo);
                String loginPhone = jsonObject.getString("phone");
                if (!StringUtil.isEmpty(loginPhone)) {
                    SharedPreferenceUtil.clearUserReferencr(mContext);
                    AliyunBindUtil.unBindAccount();
                    Toast.makeText(mContext, "退出成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, "未登陆", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                logger.error(e);
            }

            return "success";
        }

        @JavascriptInterface
        public void getCurrentVCode() {
            String versionCode = "";
            try {
                // Builds a label such as "(版本：2.1.0)" from the package's versionName; if the
                // package info cannot be read, the label stays empty.
                versionCode = "(版本：" + DetailActivity4.this.mcontext.getPackageManager().getPackageInfo(DetailActivity4.this.mcontext.getPackageName(), 0).versionName + ")";
            } catch (PackageManager.NameNotFoundException e) {
                logger.error(e);
            }
            logger.error("ljs versionCode 4", versionCode);
            // The label goes back through the page's setVCode function because this method returns
            // nothing to the script.
            Util.loadURL(wv_detail, "javascript:setVCode('" + versionCode + "')");
        }

        /**
         * 清空缓存
         */
        @JavascriptInterface
        public String clearCache() {
            // The dialog is shown on the UI thread and the method returns "" at once, before the
            // user answers; on confirm the caches are cleared and the page's size display is reset
            // to an empty value.
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("提示").setMessage("确定要清空缓存吗？")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                CleanMessageUtil.clearAllCache(mContext.getApplicationContext());
                                Toast.makeText(mContext, "清除成功", Toast.LENGTH_SHORT).show();
                                Util.loadURL(wv_detail, "javascript:setCacheSizeValue('')");
                            } catch (Exception e) {
                                logger.error("", e);
                            }
                        }
                    });
            runOnUiThread(builder::show);
            return "";
        }

        /**
         * 获取缓存大小
         */
        @JavascriptInterface
        public String getCacheSize() {
            long cacheSize = 0;
            // Cache size is summed only while external storage is mounted, otherwise it stays 0.
            // It counts the internal cache directory plus the external one.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                try {
                    cacheSize = FileUtil.getFolderSize(mContext.getCacheDir()) + FileUtil.getFolderSize(mContext.getExternalCacheDir());
                } catch (Exception e) {
                    // A failure while measuring is rethrown as an unchecked exception instead of
                    // being logged.
                    throw new RuntimeException(e);
                }
            }
            String resultSize = FileUtil.getFormatSize(cacheSize);
            // The formatted size is passed back by calling the page's setCacheSizeValue; the
            // string return value is always empty.
            runOnUiThread(() -> wv_detail.evaluateJavascript("javascript:setCacheSizeValue('(" + resultSize + ")')", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    logger.debug("返回值: {}", s);
                }
            }));
            return "";
        }

        @JavascriptInterface
        public void getCode(String phone) {
            // Whitespace is trimmed first, so " 13812345678 " is accepted; an empty result stops
            // with the empty-phone message.
            phone = phone.trim();
            if (StringUtil.isEmpty(phone)) {
                Toast.makeText(mContext, getString(R.string.empty_phone), Toast.LENGTH_SHORT).show();
                return;
            }
            // Allows 11 digits only: a prefix from the listed groups followed by eight digits.
            // "13812345678" matches with "138" plus "12345678", while "12012345678" is rejected.
            String phoneReg = "^(13[0-9]|14[579]|15[0-3,5-9]|16[6]|17[0135678]|18[0-9]|19[89])\\d{8}$";
            if (!phone.matches(phoneReg)) {
                Toast.makeText(mContext, getString(R.string.wrong_phone), Toast.LENGTH_SHORT).show();
                return;
            }
            HashMap<String, String> query = new HashMap<>();
            query.put("phone", phone);
            // Only a number that passed validation reaches CallApiUtil, which sends the
            // verification code request.
            new CallApiUtil(mContext, wv_detail).sendMessage(query);
        }

        @Override
        @JavascriptInterface
        public void finishLogin(String jsonStr, String isClose) {
            logger.error("ljs ", jsonStr);
            try {
                // loginName, identityNumber, identityType, phone and id are required; a missing
                // one throws JSONException and nothing is saved, though the isClose check below
                // still runs.
                JSONObject jsonObject = new JSONObject(jsonStr);
                String loginName = jsonObject.getString("loginName");
                String identityNumber = jsonObject.getString("identityNumber");
                String identityType = jsonObject.getString("identityType");
                String telePhone = jsonObject.getString("phone");
                String userId = jsonObject.getString("id");
                String accountType = "";
                // accountType is optional. When it is absent or blank the account is stored as
                // "phone" and no company record is written.
                if (jsonObject.has("accountType")) {
                    accountType = jsonObject.getString("accountType");
                }
                logger.error("ljs accountType : ", accountType);
                if (StringUtil.isBlank(accountType)) {
                    accountType = "phone";
                } else {
                    try {
                        com.alibaba.fastjson.JSONObject corpData = new com.alibaba.fastjson.JSONObject();
                        // Company fields are read with optString, so missing keys are stored as
                        // empty strings, and a failure while building the record does not stop the
                        // common fields below from being saved.
                        corpData.put("account",jsonObject.optString("account"));
                        corpData.put("account_type",jsonObject.optString("accountType"));
                        corpData.put("cid",identityNumber);
                        corpData.put("ctype",jsonObject.optString("ctype"));
                        corpData.put("level",jsonObject.optString("clevel"));
                        corpData.put("login_type",jsonObject.optString("logintype"));
                        corpData.put("name",loginName);
                        corpData.put("mobile",telePhone);
                        corpData.put("origin",jsonObject.optString("origin"));
                        corpData.put("uid",jsonObject.optString("uid"));
                        corpData.put("uversion",jsonObject.optString("uversion"));
                        SharedPreferenceUtil.setPreference(mContext,"corpData", JSON.toJSONString(corpData));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                SharedPreferenceUtil.setPreference(mContext, "loginName", loginName);
                SharedPreferenceUtil.setPreference(mContext, "identityNumber", identityNumber);
                SharedPreferenceUtil.setPreference(mContext, "identityType", identityType);
                SharedPreferenceUtil.setPreference(mContext, "phone", telePhone);
                SharedPreferenceUtil.setPreference(mContext, "accountType", accountType);
                SharedPreferenceUtil.setPreference(mContext, "userId", userId);
                // Removes the contact-person entries that qyLogin stores, so values from an
                // earlier company login do not stay behind after this login.
                SharedPreferenceUtil.clearReferencrByName(mContext, "link_person_name");
                SharedPreferenceUtil.clearReferencrByName(mContext, "link_person_cid");
                //绑定阿里云push
                AliyunBindUtil.bindAccount(telePhone);
            } catch (JSONException e) {
                logger.error(e);
            }
            // The activity closes only when the page passes exactly "1", whether or not the login
            // data was parsed and saved.
            if ("1".equals(isClose)) {
                finish();
            }
        }
    }
}

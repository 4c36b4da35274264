/*
 * Hosts one web page in an X5 WebView, with the URL and a fallback title taken from the intent
 * extras, and routes each navigation the page makes. Payment schemes and map schemes go to outside
 * apps, the map ones after a confirm dialog. Document and APK links go to the system viewer, and
 * image links offer to download the picture into the gallery. Phone links place a call once
 * CALL_PHONE is granted, and other web loads go through OpenWayUtil or Util.loadURL. The page
 * calls back through an inner JavaScript bridge that stores login data in shared preferences,
 * reports cache size and version, runs payment queries and closes the page. The clickSearch flag
 * is shared between back navigation and the bridge's nonTaxPay guard, and the Handler carries
 * toasts from the image-saving thread to the UI thread.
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
import com.cn.melnorix.tool.WebCameraHelper;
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
import java.util.Enumeration;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single-WebView screen; every other member exists to configure that WebView, answer its callbacks
 * or serve the JavaScript bridge below.
 */
public class DetailActivity2 extends BaseActivity {
    /**
     * One static logger shared by all instances of this screen and by the inner bridge.
     */
    static Logger logger = Logger.getLogger(DetailActivity2.class);

    /**
     * The WebView that all settings, both clients and the bridge are attached to; it is destroyed
     * in onDestroy.
     */
    private X5WebView wv_detail;//详情

    private ImageView iv_goback;//返回
    private TextView tv_title;
    /**
     * iv_closep is made visible after any back step inside the page, so the user can still leave
     * in one tap once history exists.
     */
    private FrameLayout iv_gobackp, iv_closep;//返回,关闭
    /**
     * Time of the last back-key step inside the page. A second back press within 500 ms of it
     * closes the screen instead of going back again.
     */
    private long mExitTime;//退出时长
    private WechatShareManager mShareManager;

    /**
     * Set to this activity in onCreate before initData runs, because the dialogs, the clients and
     * the Handler toasts all read it.
     */
    Context mcontext;

    String tag = "x5 webview";


    /**
     * Only read in onResume, where any audio focus it holds is given up and the field is cleared.
     */
    private AudioManager audioManager;

    /**
     * Passed to abandonAudioFocus in onResume so that the same listener registration is released.
     */
    private AudioManager.OnAudioFocusChangeListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be inflated and the views found before initData, because initData writes
        // the title and sets listeners on these views.
        super.onCreate(savedInstanceState);
        logger.error("rnb", "X5浏览器 detail2");
        mcontext = DetailActivity2.this;
        // The layout supplies the WebView and the title bar views that are looked up by id just
        // below.
        setContentView(R.layout.activity_details2);
        wv_detail = this.findViewById(R.id.wv_detail);

        tv_title = this.findViewById(R.id.tv_title);
        iv_gobackp = this.findViewById(R.id.iv_gobackp);
        iv_closep = this.findViewById(R.id.iv_closep);

        iv_goback = this.findViewById(R.id.iv_goback);
        mShareManager = WechatShareManager.getInstance(this);
        // Configures the WebView, installs its clients and starts the first load. Every setup step
        // it needs must already be done by this point.
        initData();

        // Runs the screen's permission requests after the first page load has already been
        // started.
        PermissionOverview.detailActivity2Permission(this);


    }

    @Override
    protected void onDestroy() {
        // The WebView is torn down after the superclass teardown and is not touched afterwards.
        super.onDestroy();

        wv_detail.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key: step back in page history when possible, otherwise close. A fast double press
        // always closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean canGoBack = wv_detail.canGoBack();
            logger.debug("[DetailActivity2]可以后退:{}", canGoBack);
            long sinceLastBack = System.currentTimeMillis() - mExitTime;
            // Example: a press at t=1000 with history steps back and sets mExitTime=1000. A second
            // press at t=1300 gives 300, which is not over 500, so the screen finishes even though
            // history remains.
            if (canGoBack && sinceLastBack > 500) {
                mExitTime = System.currentTimeMillis();
                wv_detail.goBack();
                iv_closep.setVisibility(View.VISIBLE);
                // Going back re-arms nonTaxPay, whose guard stays set after a successful query
                // until the user leaves that page.
                clickSearch = false;
            } else {
                finish();
            }
            // The back key is consumed in both branches, so the superclass never handles it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera helper owns the upload callback stored in onShowFileChooser. Forwarding the
        // result here is what delivers the picked file back to the page.
        X5WebCameraHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission answers go to the same helper so that it can continue a camera or file pick
        // that needed a grant.
        X5WebCameraHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Reads the url and name extras, sets up the WebView, installs the page and popup routing,
     * loads the URL and wires the two title-bar buttons.
     */
    private void initData() {

        // 使用intent携带的值
        Intent intent = getIntent();
        // Without an intent the method returns before any WebView setting or load, so the screen
        // stays blank.
        if (intent == null) {
            logger.error("intent = null");
            return;
        }

        // Both extras are read without defaults. A name over 9 characters is cut with an ellipsis,
        // for example "abcdefghijkl" becomes "abcdefghi...".
        String url = intent.getExtras().getString("url");
        String name = intent.getExtras().getString("name");
        if (name.length() > 9) {
            name = name.substring(0, 9) + "...";
        }
        tv_title.setText(name);
        WebSettings settings = this.wv_detail.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//自适应屏幕
        settings.setJavaScriptEnabled(true);//支持js
        settings.setDefaultTextEncodingName("utf-8");//设置编码
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setLoadWithOverviewMode(true);

        String jsInterfaceName;
        // The same bridge object is registered under one of two names, so a page whose URL
        // contains "nonTax" must call window.NonTaxSdk, and every other page must call
        // window.myobj.
        if (url.indexOf("nonTax") > -1) {
            jsInterfaceName = "NonTaxSdk";
        } else {
            jsInterfaceName = "myobj";
        }


        // Bridge methods are called off the UI thread. This is why the bridge wraps its WebView
        // and dialog work in runOnUiThread.
        wv_detail.addJavascriptInterface(new WebYuYueAppInterface(DetailActivity2.this, wv_detail), jsInterfaceName);


        settings.setDomStorageEnabled(true);
//		设置不使用缓存
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);//设置缓存
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//自适应屏幕

        settings.setDatabaseEnabled(true);

        // The fallback title used by both clients when the page has no title. null2Length0 turns a
        // null name into an empty string.
        final String finalName = StringUtils.null2Length0(name);

        // The geolocation database lives in the app-private "database" directory, which getDir
        // creates when it is missing.
        StringBuilder databasePath = new StringBuilder(getApplicationContext().getDir("database",
                Context.MODE_PRIVATE).getPath());

        // Geolocation is switched on here. The chrome client below then grants every origin's
        // request without asking the user.
        settings.setGeolocationEnabled(true); // 启用地理定位

        settings.setGeolocationDatabasePath(String.valueOf(databasePath)); // 设置定位的数据库路径

        settings.setDomStorageEnabled(true);
        // 开启DOM
        // storage
        // API

        settings.setUseWideViewPort(true);

        settings.setDisplayZoomControls(false);  //隐藏原生缩放按钮

        settings.setAllowContentAccess(true); // 是否可访问Content Provider的资源，默认值 true
        settings.setAllowFileAccess(true);    // 是否可访问本地文件，默认值 true
// 是否允许通过file url加载的Javascript读取本地文件，默认值 false
        settings.setAllowFileAccessFromFileURLs(false);
// 是否允许通过file url加载的Javascript读取全部资源(包括文件,http,https)，默认值 false
        settings.setAllowUniversalAccessFromFileURLs(false);

        settings.setLoadsImagesAutomatically(true);

        // The media-gesture setting is applied only on API 17 and later, so audio and video can
        // start without a tap there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }

        // Main-frame routing. Returning true means the app handled the URL; returning false lets
        // the WebView load it itself.
        wv_detail.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Placeholder text that stays until onReceivedTitle or onPageFinished sets the
                // real title.
                tv_title.setText("正在打开...");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // The rewritten string is what the later branches act on, so the https form of
                // this one address is what finally loads.
                if (url.equals("http://sdny.shundeagri.com.cn/sdnx/list.asp?id=10")) {
                    url = "https://sdny.shundeagri.com.cn/sdnx/list.asp?id=10";
                }

                // These three exact addresses bypass all routing below and load directly in this
                // WebView.
                if (url.equals("https://wap.amap.com/?from=m&type=m")) {

                    return false;
                }

                if (url.equals("http://down2.uc.cn/amap/down.php?id=201&CustomID=C02110001348")) {
                    return false;
                }

                if (url.equals("http://amapdownload.autonavi.com/down6/C02110001348/Amap_V10.15.0.2593_android_C02110001348_(Build1911122202).apk")) {
                    return false;
                }

                logger.error("kmw url：", url);

                Intent it = null;
                //微信
                if (LivingPay.wxOrzfbUrl(url)) {
                    it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(it);
                    } catch (Exception ex) {
                        logger.error(ex);
                        Toast.makeText(getApplicationContext(), url.contains("weixin://wap/pay") ? "未安装微信" : "未安装支付宝", Toast.LENGTH_SHORT).show();
                    }
                    // Consumed in both outcomes, so the WebView never tries to load a payment
                    // scheme.
                    return true;
                }
                // Web and tel: URLs are sorted below into documents, images, phone calls and plain
                // pages, in that order.
                if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("tel:")) {
                    // checkFileEnd ignores the query string, but the apk test does not. For
                    // example, "x.apk" matches, while "x.apk?v=1" fails both tests and falls
                    // through to the later branches.
                    if (checkFileEnd(url) || url.toLowerCase().endsWith("apk")) {
                        Uri uri = Uri.parse(url);
                        it = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(it);
                        return super.shouldOverrideUrlLoading(view, url);
                    } else if (checkPicEnd(url)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
                        builder.setTitle("提示");
                        builder.setMessage("保存图片到本地");
                        final String finalUrl = url;
                        builder.setPositiveButton("确认",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The download runs on a new thread because network access
                                        // on the main thread throws NetworkOnMainThreadException.
                                        // Progress toasts come back through the Handler.
                                        new Thread(new Runnable() {

                                            @Override
                                            public void run() {
                                                Bitmap bitmap = returnBitMap(finalUrl);
                                                saveImageToPhotos(mcontext, bitmap);
                                            }
                                        }).start();
                                    }
                                });
                        builder.setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {

                                    }
                                });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                        // Returning true keeps the current page, so the image is only saved and
                        // never opened.
                        return true;
                    } else if (url.startsWith("tel:") && !url.contains("maphotel") && !url.contains("http://mainten.televehicle.com/highwaystatus/getSpeedRoadRYG.action") && !url.contains("http://gdjtwx.televehicle.com/web/intercity/travelindex/Detail.aspx")) {
                        url = url.substring(url.lastIndexOf("/") + 1);
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse(url));

                        // Without CALL_PHONE the call is not placed. Permission is only requested,
                        // with request code 1, and the user must tap the link again after granting
                        // it.
                        if (ActivityCompat.checkSelfPermission(DetailActivity2.this,
                                Manifest.permission.CALL_PHONE) ==
                                PackageManager.PERMISSION_GRANTED) {
                            //拥有权限，执行操作
                            startActivity(intent);
                        } else {
                            //没有权限，向用户请求权限
                            ActivityCompat.requestPermissions(DetailActivity2.this,
                                    new String[]{Manifest.permission.CALL_PHONE}, 1);
                        }
                        return true;
                    } else if (url.startsWith("ddjsscheme://")) {
                        return true;
                    } else {
                        // The referer field keeps this value for later loads in this activity, not
                        // just for this one.
                        if (url.contains("https://isd.clouparking.cn")) {
                            referer = "https://isd.clouparking.cn";
                        }

                        // Pages on these two hosts are loaded with a Referer header taken from the
                        // referer field, either its initial value or the one set just above.
                        if (url.indexOf("https://mp.weixin.qq.com") > -1 || url.indexOf("https://wx.tenpay.com") > -1) {
                            HashMap<String, String> extraHeaders = new HashMap<>();
                            extraHeaders.put("Referer", referer);
                            Util.loadURL(wv_detail, url, extraHeaders);
                            return true;
                        }

                       // Every remaining web URL is handed to OpenWayUtil.loadUrl, and its boolean
                       // becomes the override decision.
                       return OpenWayUtil.loadUrl(DetailActivity2.this, wv_detail, url);

                    }

                } else if (url.startsWith("baidumap://")) {
                    CustomDialog customDialog = new CustomDialog(mcontext);
                    customDialog.setTitle("打开百度地图");
                    customDialog.setContent("是否跳转到百度地图?");
                    final String finalUrl1 = url;
                    customDialog.setOKButton("跳转", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent itba = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl1));
                            try {
                                startActivity(itba);
                            } catch (Exception ex) {
                                logger.error(ex);
                                Toast.makeText(getApplicationContext(), "未安装百度地图", Toast.LENGTH_SHORT).show();
                            }

                        }
                    });

                    customDialog.show();
                    customDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {

                        }
                    });
                    // Returned at once, while the dialog is still showing, so the WebView never
                    // loads the scheme itself.
                    return true;
                } else if (url.startsWith("androidamap://route?sourceApplication=mo")) {
                    CustomDialog customDialog = new CustomDialog(mcontext);
                    customDialog.setTitle("打开高德");
                    customDialog.setContent("是否跳转到高德地图?");
                    final String finalUrl1 = url;
                    customDialog.setOKButton("跳转", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent itba = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl1));
                            try {
                                startActivity(itba);
                            } catch (Exception ex) {
                                logger.error(ex);
                                Toast.makeText(getApplicationContext(), "未安装高德地图", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    customDialog.show();
                    customDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });
                    return true;
                } else {
                    // Any other scheme goes to OpenWayUtil.loadUrl, which decides both how it
                    // opens and the return value.
                    logger.error("kmw loadurl", url);
                    return OpenWayUtil.loadUrl(DetailActivity2.this, wv_detail, url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                logger.debug("加载完 title: {}, url: {}", view.getTitle(), url);
                String title = view.getTitle();
                if (StringUtils.isSpace(title)) {
                    logger.debug("默认标题: {}", finalName);
                    tv_title.setText(finalName);
                    return;
                }
                if (title.length() > 9) {
                    title = title.substring(0, 9) + "...";
                }
                tv_title.setText(title);
            }

        });

        // Handles geolocation prompts, title changes, file pickers and popup windows for the page.
        wv_detail.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
                // Grants location to the asking origin at once. The third argument false means the
                // grant is not remembered, so each request is answered again here.
                callback.invoke(origin, true, false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }


            // No override annotation; it only forwards to the superclass and adds no behavior.
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            /**
             * 网页标题
             */
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                logger.debug("接收 title: {}", view.getTitle());
                if (StringUtils.isSpace(title)) {
                    tv_title.setText(finalName);
                    return;
                }
                if (title.length() > 9) {
                    title = title.substring(0, 9) + "...";
                }
                tv_title.setText(title);
            }

            // Older file-chooser entry points keep the single-Uri callback in WebCameraHelper and
            // show that helper's options.
            public void openFileChooser(android.webkit.ValueCallback<Uri> uploadMsg) {
                WebCameraHelper.getInstance().mUploadMessage = uploadMsg;
                WebCameraHelper.getInstance().showOptions(DetailActivity2.this);
            }

            // Same as the one-argument form; acceptType and capture are ignored.
            public void openFileChooser(android.webkit.ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                WebCameraHelper.getInstance().mUploadMessage = uploadMsg;
                WebCameraHelper.getInstance().showOptions(DetailActivity2.this);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
                logger.error("rnb", "onShowFileChooser");
                String acceptType = "";
                String[] accepts = fileChooserParams.getAcceptTypes();
                if (accepts != null && accepts.length > 0) {
                    acceptType = accepts[0];
                }
                logger.error("kmw acceptType", acceptType);
                X5WebCameraHelper.getInstance().mUploadCallbackAboveL = valueCallback;
                X5WebCameraHelper.getInstance().setAcceptType(acceptType);
                X5WebCameraHelper.getInstance().showOptions(DetailActivity2.this);
                return true;
            }


            @Override
            public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message message) {

                WebView newWebView = new WebView(webView.getContext());
                newWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                        logger.error("kmw onCreateWindow", url);
                        Intent it = null;
                        if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("tel:")) {
                            if (checkFileEnd(url) || url.toLowerCase().endsWith("apk")) {
                                Uri uri = Uri.parse(url);
                                it = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(it);
                                // Document and APK targets are opened in the system viewer, as in
                                // the main client.
                                return super.shouldOverrideUrlLoading(view, url);
                            } else if (checkPicEnd(url)) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
                                builder.setTitle("提示");
                                builder.setMessage("保存图片到本地");
                                builder.setPositiveButton("确认",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                new Thread(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        // url is final here, so the background thread
                                                        // downloads exactly the link that was tapped.
                                                        Bitmap bitmap = returnBitMap(url);
                                                        saveImageToPhotos(mcontext, bitmap);
                                                    }
                                                }).start();

                                            }
                                        });
                                builder.setNegativeButton("取消",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog, int which) {

                                            }
                                        });
                                AlertDialog dialog = builder.create();
                                dialog.show();
                                return true;
                            } else if (url.startsWith("tel:") && !url.contains("maphotel") && !url.contains("http://mainten.televehicle.com/highwaystatus/getSpeedRoadRYG.action") && !url.contains("http://gdjtwx.televehicle.com/web/intercity/travelindex/Detail.aspx")) {
                                // Uses the same slicing as the main client but writes to a new
                                // local, so url stays final for the dialogs below.
                                String telUrl = url.substring(url.lastIndexOf("/") + 1);
                                Intent intent = new Intent(Intent.ACTION_CALL);
                                intent.setData(Uri.parse(telUrl));

                                if (ActivityCompat.checkSelfPermission(DetailActivity2.this,
                                        Manifest.permission.CALL_PHONE) ==
                                        PackageManager.PERMISSION_GRANTED) {
                                    //拥有权限，执行操作
                                    startActivity(intent);
                                } else {
                                    //没有权限，向用户请求权限
                                    ActivityCompat.requestPermissions(DetailActivity2.this,
                                            new String[]{Manifest.permission.CALL_PHONE}, 1);
                                }
                                return true;

                            } else if (url.startsWith("ddjsscheme://")) {
                                return true;
                            } else {
                                Intent it1 = new Intent(view.getContext(), DetailActivity2.class);
                                //把跳转的地址带过去
                                it1.putExtra("url", url);
                                it1.putExtra("name", "");

                                logger.info("加载地址 " + url);

                                // Popup web targets load into the main WebView, so they join its
                                // history and the back button returns from them.
                                Util.loadURL(wv_detail, url);
                                return true;
                            }

                        } else if (url.startsWith("baidumap://")) {
                            CustomDialog customDialog = new CustomDialog(mcontext);
                            customDialog.setTitle("打开百度地图");
                            customDialog.setContent("是否跳转到百度地图?");
                            customDialog.setOKButton("跳转", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent itba = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    try {
                                        startActivity(itba);
                                    } catch (Exception ex) {
                                        logger.error(ex);
                                        Toast.makeText(getApplicationContext(), "未安装百度地图", Toast.LENGTH_SHORT).show();
                                    }

                                }
                            });

                            customDialog.show();
                            customDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                }
                            });
                            return true;
                        } else if (url.startsWith("androidamap://route?sourceApplication=mo")) {
                            CustomDialog customDialog = new CustomDialog(mcontext);
                            customDialog.setTitle("打开高德");
                            customDialog.setContent("是否跳转到高德地图?");
                            customDialog.setOKButton("跳转", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent itba = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    try {
                                        startActivity(itba);
                                    } catch (Exception ex) {
                                        logger.error(ex);
                                        Toast.makeText(getApplicationContext(), "未安装高德地图", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                            customDialog.show();
                            customDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                }
                            });
                            return true;
                        }
                        // Any scheme not matched above is swallowed by the popup client.
                        return true;
                    }
                });
                // message.obj must be a WebViewTransport. Setting the new view and sending the
                // message completes the window creation, and returning true reports that a window
                // was created.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) message.obj;
                transport.setWebView(newWebView);
                message.sendToTarget();
                return true;
            }

        }); //监听和响应网页弹窗

        logger.info("加载地址 " + url);
        // The first load starts only after both clients are installed, so its redirects are
        // already routed.
        Util.loadURL(this.wv_detail, url);

        // Title-bar back button, like the back key but without the 500 ms double-press rule.
        iv_gobackp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean canGoBack = wv_detail.canGoBack();
                logger.debug("[DetailActivity2]可以后退:{}", canGoBack);
                if (canGoBack) {
                    wv_detail.goBack();
                    iv_closep.setVisibility(View.VISIBLE);
                    // Resets the nonTaxPay guard so a new query can run on the page the user
                    // returns to.
                    clickSearch = false;
                } else {
                    finish();
                }
            }
        });

        // Close always finishes the screen, whatever history the WebView holds.
        iv_closep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    private final static int REQUEST_CODE_FILE_CHOOSER = 1;

    private ValueCallback<Uri> mUploadCallbackForLowApi;
    private ValueCallback<Uri[]> mUploadCallbackForHighApi;

    /**
     * Created during construction on the main thread, so handleMessage runs there. Code 0 means
     * the save started, 1 means it succeeded and 2 means it failed; other codes are ignored.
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

    //网络请求返回的Bitmap
    public final Bitmap returnBitMap(final String url) {
        // Blocking download meant for a background thread. It posts message 0 first and returns
        // null on a bad URL, an I/O error or data BitmapFactory cannot decode.
        handler.obtainMessage(0).sendToTarget();
        Bitmap bitmap = null;
        try {
            URL myFileUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            // connect is called before getInputStream, and the response stream is decoded directly
            // without buffering the bytes first.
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
     * A null bitmap posts failure and stops. Otherwise the image is written as JPEG into
     * "webViewCache" under the external storage root, registered with MediaStore and announced to
     * the media scanner.
     */
    private void saveImageToPhotos(Context context, Bitmap bmp) {
        if (bmp == null) {
            handler.obtainMessage(2).sendToTarget();
            return;
        }
        //获取内置SD卡路径
        String sdCardPath = Environment.getExternalStorageDirectory().getPath();
        //图片文件路径
        String filePath = sdCardPath + File.separator + "webViewCache";
        File file = new File(filePath);
        if (!file.exists()) {
            // Creates only this one directory, whose parent is the external storage root.
            file.mkdir();
        }
        // The file is named from the current time in milliseconds, for example "12345.jpg".
        String fileName = System.currentTimeMillis() + ".jpg";
        File imageFile = new File(file, fileName);
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(imageFile);
            // Quality 100 means maximum JPEG quality, whatever format the source image had.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
            os.close();
            ContentValues values = new ContentValues();
            // The row points MediaStore at the file path already written, so the image shows in
            // the gallery.
            values.put(MediaStore.Images.Media.DATA, imageFile.getAbsolutePath());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (FileNotFoundException e) {
            logger.error(e);
            // A failed write posts message 2 and returns before the scanner broadcast, so nothing
            // is announced.
            handler.obtainMessage(2).sendToTarget();
            return;
        } catch (IOException e) {
            logger.error(e);

            handler.obtainMessage(2).sendToTarget();
            return;

        }
        // The scan broadcast and the success toast happen only after the file was written without
        // an exception.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(imageFile));
        context.sendBroadcast(intent);
        handler.obtainMessage(1).sendToTarget();
    }

    /**
     * 获取版本名称
     * @return 当前应用的版本名称
     */

    private String getVersionName() throws Exception {
        //获取包管理器
        PackageManager pm = getPackageManager();
        //获取包信息
        PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
        // A missing package entry throws NameNotFoundException, which passes straight to the
        // caller through the throws clause.
        return packageInfo.versionName;
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the text's bytes in the platform default
     * charset.
     */
    private String toMD5(String text) throws NoSuchAlgorithmException {
        StringBuilder finalMd5 = new StringBuilder();
        //获取摘要器 MessageDigest
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        //通过摘要器对字符串的二进制字节数组进行hash计算
        byte[] digest = messageDigest.digest(text.getBytes());
        // Masking with 0xff turns a signed byte into 0..255, so -1 prints as "ff" and not as a
        // negative number.
        for (byte by : digest) {
            //获取低八位有效值
            int i = by & 0xff;
            //将整数转化为16进制
            String toHexString = Integer.toHexString(i);
            // Single-digit values are padded, for example 0x0a becomes "0a", which keeps each byte
            // at exactly two characters.
            if (toHexString.length() < 2) {
                finalMd5.append(0);
            }
            finalMd5.append(toHexString);
        }
        return finalMd5.toString();
    }

    /**
     * True while a nonTaxPay query is in progress or has succeeded. It blocks repeat queries until
     * a failure path or a back step clears it.
     */
    private boolean clickSearch = false;

    /**
     * Walks all interfaces in enumeration order and returns the first non-loopback IPv4 address.
     * It returns null when there is none or when the interface list cannot be read.
     */
    public static String getIP(Context context) {

        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()
                            && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Referer sent to the two special hosts in shouldOverrideUrlLoading. The parking-host branch
     * replaces it.
     */
    private String referer = "https://mp.weixin.qq.com";


    @Override
    public void onPause() {

        super.onPause();

        // Pausing the WebView after the activity pause stops its timers and media while the screen
        // is hidden.
        wv_detail.onPause();

        // Util.antiHiJacking runs on every pause, including when this screen opens other apps such
        // as the dialer or a payment app.
        Util.antiHiJacking(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Audio focus is abandoned only if a manager was stored. Clearing the field makes the
        // release happen once.
        if (null != audioManager) {
            audioManager.abandonAudioFocus(listener);
            audioManager = null;
        }
        // The WebView is resumed after the superclass, mirroring the order used in onPause.
        wv_detail.onResume();
    }


    /**
     * Drops the query string, then compares in lowercase against six office and PDF extensions.
     * For example, "a/b.PDF?x=1" becomes "a/b.pdf" and matches ".pdf".
     */
    private boolean checkFileEnd(String string) {

        String docEnd = ".doc";
        String docxEnd = ".docx";
        String pdfEnd = ".pdf";
        String xlsEnd = ".xls";
        String xlsxEnd = ".xlsx";
        String wpsEnd = ".wps";

        String[] fileEnds = new String[]{docEnd, docxEnd, pdfEnd, xlsEnd, xlsxEnd, wpsEnd};
        // Splitting on a literal "?" leaves the path in element 0, or the whole string when there
        // is no query.
        String[] strSplit = string.split("\\?");

        boolean returnValue = false;

        if (strSplit[0] == null) {

        } else {
            for (int i = 0; i < fileEnds.length; i++) {
                if (strSplit[0].toLowerCase().endsWith(fileEnds[i])) {
                    returnValue = true;
                    break;
                }
            }
        }
        return returnValue;
    }

    /**
     * Lowercase suffix test for four image extensions on the full string. A null string gives
     * false.
     */
    private boolean checkPicEnd(String string) {
        String jpgEnd = ".jpg";
        String pngEnd = ".png";
        String jpegEnd = ".jpeg";
        String gifEnd = ".gif";

        String[] picEnds = new String[]{jpgEnd, pngEnd, jpegEnd, gifEnd};
        boolean returnValue = false;
        if (string != null) {
            for (int i = 0; i < picEnds.length; i++) {
                if (string.toLowerCase().endsWith(picEnds[i])) {
                    returnValue = true;
                    break;
                }
            }
        }

        return returnValue;
    }

    /**
     * Bridge exposed to page JavaScript. Its methods run on the WebView's bridge thread and reach
     * the activity through the outer instance.
     */
    public class WebYuYueAppInterface extends JavaScriptInterface {
        WebYuYueAppInterface(Context c, X5WebView w) {
            super(c, w);
        }

        @JavascriptInterface
        public void qyLogin(String data, String url, String name) {
            if (anet.channel.util.StringUtils.isBlank(data) || StringUtil.isBlank(url)) {
                return;
            }

            if (anet.channel.util.StringUtils.isBlank(name)) {
                name = "";
            }


            try {
                data = AES.decrypt(data, "REPLACE_WITH_KEY");
                JSONObject jsonObject = new JSONObject(data);
                String linkPersonName = jsonObject.getString("linkPersonName");
                String linkPersonCid = jsonObject.getString("linkPersonCid");

                String loginName = jsonObject.getString("loginName");
                String identityNumber = jsonObject.getString("identityNumber");
                String identityType = jsonObject.getString("identityType");
                String phone = jsonObject.getString("phone");
                String level = jsonObject.getString("clevel");


                // Corporate record with account_type fixed to "corp" and several fields left
                // empty, stored as a JSON string under "corpData".
                com.alibaba.fastjson.JSONObject jsonObject1 = new com.alibaba.fastjson.JSONObject();
                jsonObject1.put("account", "");
                jsonObject1.put("account_type", "corp");
                jsonObject1.put("cid", identityNumber);
                jsonObject1.put("ctype", "");
                jsonObject1.put("legal_person", "");
                jsonObject1.put("legal_person_cid", "");
                jsonObject1.put("legal_person_ctype", "");
                jsonObject1.put("level", level);
                jsonObject1.put("link_person_cid", linkPersonCid);
                jsonObject1.put("link_person_ctype", "");
                jsonObject1.put("link_person_name", linkPersonName);
                jsonObject1.put("login_type", "");
                jsonObject1.put("mobile", phone);
                jsonObject1.put("name", loginName);
                jsonObject1.put("origin", "");
                jsonObject1.put("times", "");
                logger.error("kmw uid", jsonObject.getString("id"));
                jsonObject1.put("uid", jsonObject.getString("id"));
                jsonObject1.put("uversion", "");
                logger.error("kmw coreData", JSON.toJSONString(jsonObject1));
                // These keys are what getUserInfo and logout read back, and finishLogin overwrites
                // them on a later login.
                SharedPreferenceUtil.setPreference(mContext, "corpData", JSON.toJSONString(jsonObject1));
                SharedPreferenceUtil.setPreference(mContext, "accountType", "corp");
                SharedPreferenceUtil.setPreference(mContext, "link_person_name", linkPersonName);
                SharedPreferenceUtil.setPreference(mContext, "link_person_cid", linkPersonCid);
                SharedPreferenceUtil.setPreference(mContext, "loginName", loginName);
                SharedPreferenceUtil.setPreference(mContext, "identityNumber", identityNumber);
                SharedPreferenceUtil.setPreference(mContext, "identityType", identityType);
                SharedPreferenceUtil.setPreference(mContext, "phone", phone);
                SharedPreferenceUtil.setPreference(mContext, "userId", jsonObject.getString("id"));
                // Binds the stored phone to the account through AliyunBindUtil; logout undoes this
                // with unBindAccount.
                AliyunBindUtil.bindAccount(phone);

                // After the login is stored, this screen closes and a new one opens on the given
                // url and name, which reloads the page under the new login.
                DetailActivity2.this.finish();

                Intent it = new Intent(mContext, DetailActivity2.class);
                //把跳转的地址带过去
                it.putExtra("url", url);
                it.putExtra("name", name);

                mContext.startActivity(it);

            } catch (Exception ex) {
                logger.error(ex);
            }

        }

        @JavascriptInterface
        public String getCacheSize() {

            long count = 0;

            long size = 0;
            try {
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    count += FileUtil.getFolderSize(mContext.getCacheDir());
                    size = count + FileUtil.getFolderSize(mContext.getExternalCacheDir());
                }
            } catch (Exception e) {
                // Any failure while sizing the folders is rethrown unchecked, so it leaves the
                // bridge call instead of being logged.
                throw new RuntimeException(e);
            }


            String resultSize = FileUtil.getFormatSize(size);
            // Formats the size with FileUtil.getFormatSize, wraps it in parentheses and pushes it
            // to the page on the UI thread, because evaluateJavascript must run there.
            runOnUiThread(() -> wv_detail.evaluateJavascript("javascript:setCacheSizeValue('" + "(" + resultSize + ")" + "')",
                    new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            logger.debug("返回值: {}", value);
                        }
                    }));
            return "";
        }

        @JavascriptInterface
        public void getCurrentVCode() {
            String versionCode = "";
            try {
                versionCode = mcontext.getPackageManager().
                        getPackageInfo(mcontext.getPackageName(), 0).versionName;
                versionCode = "(版本：" + versionCode + ")";
            } catch (PackageManager.NameNotFoundException e) {
                logger.error(e);
            }
            logger.error("kmw versionCode 4", versionCode);
            Util.loadURL(wv_detail, "javascript:setVCode('" + versionCode + "')");
        }

        @JavascriptInterface
        public String logout() {
            String content = getUserInfo();
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(content);
                String loginFlag = jsonObject.getString("phone");
                if (!StringUtil.isEmpty(loginFlag)) {
                    SharedPreferenceUtil.clearUserReferencr(mContext);
                    AliyunBindUtil.unBindAccount();
                    Toast.makeText(mContext, "退出成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, "未登陆", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                logger.error(ex);
            }

            return "success";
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
            return jsonObject.toString();
        }

        @JavascriptInterface
        public String clearCache() {
            runOnUiThread(() -> new AlertDialog.Builder(mContext).setTitle("提示").
                    setMessage("确定要清空缓存吗？")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // On confirm, all caches are cleared and the page's cache-size
                                // display is reset to an empty string.
                                CleanMessageUtil.clearAllCache(mContext.getApplicationContext());
                                Toast.makeText(mContext, "清除成功", Toast.LENGTH_SHORT).show();
                                Util.loadURL(wv_detail, "javascript:setCacheSizeValue('" + "" + "')");
                            } catch (Exception ex) {
                                logger.error("", ex);
                            }
                        }
                    }).show());
            return "";
        }


        @Override
        @JavascriptInterface
        public void finishLogin(String data, String finish) {
            logger.error("kmw ", data);
            try {
                JSONObject jsonObject = new JSONObject(data);
                String loginName = jsonObject.getString("loginName");
                String identityNumber = jsonObject.getString("identityNumber");
                String identityType = jsonObject.getString("identityType");
                String phone = jsonObject.getString("phone");
                String id = jsonObject.getString("id");

                String accountType = "";
                if (jsonObject.has("accountType")) {
                    accountType = jsonObject.getString("accountType");
                }

                logger.error("kmw accountType : ", accountType);
                // A blank accountType is stored as "phone" and leaves any earlier "corpData" as it
                // is. A given type rebuilds "corpData" from optString fields, which read as ""
                // when absent.
                if (StringUtil.isBlank(accountType)) {
                    accountType = "phone";
                } else {
                    try {
                        com.alibaba.fastjson.JSONObject jsonObject1 = new com.alibaba.fastjson.JSONObject();
                        jsonObject1.put("account", jsonObject.optString("account"));
                        jsonObject1.put("account_type", jsonObject.optString("accountType"));
                        jsonObject1.put("cid", identityNumber);
                        jsonObject1.put("ctype", jsonObject.optString("ctype"));
                        jsonObject1.put("level", jsonObject.optString("clevel"));
                        jsonObject1.put("login_type", jsonObject.optString("logintype"));
                        jsonObject1.put("name", loginName);
                        jsonObject1.put("mobile", phone);
                        jsonObject1.put("origin", jsonObject.optString("origin"));
                        jsonObject1.put("uid", jsonObject.optString("uid"));
                        jsonObject1.put("uversion", jsonObject.optString("uversion"));
                        SharedPreferenceUtil.setPreference(mContext, "corpData", JSON.toJSONString(jsonObject1));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                SharedPreferenceUtil.setPreference(mContext, "loginName", loginName);
                SharedPreferenceUtil.setPreference(mContext, "identityNumber", identityNumber);
                SharedPreferenceUtil.setPreference(mContext, "identityType", identityType);
                SharedPreferenceUtil.setPreference(mContext, "phone", phone);
                SharedPreferenceUtil.setPreference(mContext, "accountType", accountType);
                SharedPreferenceUtil.setPreference(mContext, "userId", id);

                // Drops the link-person entries that qyLogin writes, so a personal login does not
                // keep corporate contact data.
                SharedPreferenceUtil.clearReferencrByName(mContext, "link_person_name");
                SharedPreferenceUtil.clearReferencrByName(mContext, "link_person_cid");

                AliyunBindUtil.bindAccount(phone);


            } catch (JSONException e) {
                logger.error(e);
            }

            // A finish value of "1" closes the screen even when parsing failed and nothing was
            // stored.
            if ("1".equals(finish)) {
                DetailActivity2.this.finish();
            }

        }

        @JavascriptInterface
        public void getCode(String phone) {
            // Empty input shows a toast. Otherwise the number must be 11 digits with an allowed
            // prefix: "13812345678" passes, "12012345678" is rejected. Only a match sends the code
            // request through CallApiUtil.
            phone = phone.trim();
            if (StringUtil.isEmpty(phone)) {
                Toast.makeText(mContext, getString(R.string.empty_phone), Toast.LENGTH_SHORT).show();
                return;
            } else if (!phone.matches("^(13[0-9]|14[579]|15[0-3,5-9]|16[6]|17[0135678]|18[0-9]|19[89])\\d{8}$")) {
                Toast.makeText(mContext, getString(R.string.wrong_phone), Toast.LENGTH_SHORT).show();
                return;
            } else {
                HashMap<String, String> httpParams = new HashMap<>();
                httpParams.put("phone", phone);
                new CallApiUtil(mContext, wv_detail).sendMessage(httpParams);
            }
        }

        @JavascriptInterface
        public String getPayFee(String data) {
            try {
                HashMap<String, String> map = new Gson().fromJson(data, HashMap.class);

                if (map != null) {
                    String ddbh = map.get("ddbh");
                    ddbh = LivingPay.replaceBlank(ddbh.trim());

                    if (StringUtil.isEmpty(ddbh)) {
                        return "";
                    }


                    logger.debug("kmw getPayFee ddbh", ddbh);


                    LivingPay<String> livingPay = new LivingPay<>(mContext);
                    livingPay.getPayFee(map);
                }

            } catch (Exception ex) {

            }
            return "";
        }

        @JavascriptInterface
        public void getResult(String result, String resultStatus) {
            logger.debug("getResult", result + "   ----   " + resultStatus);
        }

        @JavascriptInterface
        public String nonTaxPay(String data) {
            String returnValue = "";

            if (clickSearch) {
                logger.debug("clickSearch", "已经查询");
                return returnValue;
            } else {
                clickSearch = true;
            }

            Gson gson = new Gson();

            try {
                // The values must be JSON strings; a missing tzsbh or zxdwbh, or a non-string
                // value, ends in the catch block, which clears the flag.
                HashMap<String, String> map = gson.fromJson(data, HashMap.class);

                if (map != null) {
                    String tzsbh = map.get("tzsbh");
                    String zxdwbh = map.get("zxdwbh");
                    String jylx = map.get("jylx");


                    tzsbh = LivingPay.replaceBlank(tzsbh.trim());
                    zxdwbh = LivingPay.replaceBlank(zxdwbh.trim());


                    if (StringUtil.isEmpty(tzsbh)) {
                        Toast.makeText(mContext, "请输入通知书号", Toast.LENGTH_SHORT).show();
                        clickSearch = false;
                        return returnValue;
                    } else {
                        map.put("tzsbh", tzsbh);
                    }

                    if (StringUtil.isEmpty(zxdwbh)) {
                        Toast.makeText(mContext, "请输入执行单位编号", Toast.LENGTH_SHORT).show();
                        clickSearch = false;
                        return returnValue;
                    } else {
                        map.put("zxdwbh", zxdwbh);
                    }

                    if (StringUtil.isEmpty(jylx)) {
                        Toast.makeText(mContext, "请选择缴费类型", Toast.LENGTH_SHORT).show();
                        clickSearch = false;
                        return returnValue;
                    }


                    LivingPay<String> livingPay = new LivingPay<>(mContext);
                    // Any response containing "error" is treated as a network failure. The page
                    // then gets "" and the guard is cleared.
                    returnValue = livingPay.nonTaxPay(map);

                    if (returnValue.indexOf("error") > -1) {
                        Toast.makeText(mContext, "网络错误，请稍候再试", Toast.LENGTH_SHORT).show();
                        clickSearch = false;
                        return "";
                    }


                } else {
                    Toast.makeText(mContext, "请填写内容", Toast.LENGTH_SHORT).show();
                    clickSearch = false;
                }
            } catch (Exception ex) {
                logger.error(ex);
                returnValue = "";
                clickSearch = false;
            }

            return returnValue;
        }

        @JavascriptInterface
        public String show() {
            GPS gps = null;
            // 取得 GPS实例
            gps = GPS.getInstance(getApplicationContext());
            Location location = null;
            location = gps.getLastKnowLocation(DetailActivity2.this);
            String value = null;
            if (null != location) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                value = latitude + "," + longitude;
            }

            logger.error("rnb", value);

            return value;
        }

        @JavascriptInterface
        public void closePage() {
            runOnUiThread(() -> {
                try {
                    boolean canGoBack = wv_detail.canGoBack();
                    logger.debug("[DetailActivity2]可以后退:{}", canGoBack);
                    if (canGoBack) {
                        wv_detail.goBack();
                    } else {
                        finish();
                    }
                } catch (Exception ex) {
                    logger.error(ex);
                }
            });
        }

        @JavascriptInterface
        public void goBackPage() {
            runOnUiThread(() -> wv_detail.goBack());
        }


        @JavascriptInterface
        public void callServerPhone(String param) {
            //首先检查是否有权限
            int callPhonePermission = 0;


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                callPhonePermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE);

                if (callPhonePermission != PackageManager.PERMISSION_GRANTED) {
                    // The cast assumes the bridge context is an activity, which holds here because
                    // this screen passes itself in when creating the bridge.
                    ActivityCompat.requestPermissions((Activity) mContext,
                            new String[]{Manifest.permission.CALL_PHONE}, 123);
                } else {

                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + param));
                    mContext.startActivity(intent);

                }
            } else {

                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + param));
                mContext.startActivity(intent);

            }
        }
    }

}

/*
 * Hosts one X5 web page and bridges it to native features. initData reads the "url" and "name"
 * extras, configures the web settings, registers a WebYuYueAppInterface under a bridge name chosen
 * from the URL, installs the clients that route clicked links, and then loads the start URL. Link
 * routing sends a URL to an external payment or map app, a system viewer for documents, an
 * image-save dialog, the dialler, or back into wv_detail. Bridge methods run off the UI thread, so
 * those that touch the web view post through runOnUiThread and report back with
 * evaluateJavascript. Login methods write SharedPreferenceUtil keys that getUserInfo and logout
 * read back.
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import anet.channel.util.StringUtils;

import com.alibaba.fastjson.JSON;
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
import java.util.Map;

import org.json.JSONObject;

public class DetailActivity1 extends BaseActivity {
	
	static Logger logger = Logger.getLogger(DetailActivity1.class);

    /**
     * Set to this activity in onCreate before initData runs; dialogs, toasts and the image saver
     * all use it, so it must be assigned before any link can be clicked.
     */
    Context mcontext;

    String tag = "x5 webview";

    /**
     * Looked up in onCreate before initData configures it, and paused, resumed and destroyed
     * alongside the activity lifecycle.
     */
    private X5WebView wv_detail;

    private ValueCallback<Uri> mUploadCallbackForLowApi;  // js上传文件的回调
    private ValueCallback<Uri[]> mUploadCallbackForHighApi;
    private WechatShareManager mShareManager;// 微信分享

    /**
     * Time in milliseconds of the last back press that navigated back; onKeyDown compares each new
     * press against it. It starts at 0, so the first press always counts as a fresh press.
     */
    private long mExitTime;

    // 加载微信相关页面时附加的Referer
    private String referer = "https://mp.weixin.qq.com";

    private static final int REQUEST_CODE_FILE_CHOOSER = 1;

    /**
     * Repeat-query guard for nonTaxPay. Every validation failure, error or exception clears it,
     * but a successful query leaves it set until a back press navigates back in onKeyDown.
     */
    private boolean clickSearch = false;

    /**
     * Created during construction on the main thread, so worker threads can post toasts through
     * it. The codes are 0 for save started, 1 for saved and 2 for failed; returnBitMap and
     * saveImageToPhotos send them.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Toast.makeText(mcontext, "图片保存成功", Toast.LENGTH_SHORT).show();
                    break;
                case 0:
                    Toast.makeText(mcontext, "开始保存图片", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(mcontext, "图片保存失败...", Toast.LENGTH_SHORT).show();
                default:
                    break;
            }
        }
    };

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.error("tjh", "X5浏览器 detail4");
        mcontext = this;
        setContentView(R.layout.activity_detail1);
        // The web view has to be found before initData, which configures it and loads the page.
        wv_detail = (X5WebView) findViewById(R.id.wv_detail);
        mShareManager = WechatShareManager.getInstance(this);
        initData();
        PermissionOverview.detailActivity1Permission(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the camera helper can deliver a picked or captured file to the upload
        // callback it stored in onShowFileChooser.
        X5WebCameraHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the camera helper can continue after a grant; the CALL_PHONE requests made
        // with codes 1 and 123 also arrive here.
        X5WebCameraHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @SuppressLint("AddJavascriptInterface")
    private void initData() {
        Intent intent;
        String strUrl;
        intent = getIntent();
        // With no intent, the method returns before any settings or load, which leaves the web
        // view blank.
        if (intent == null){
        	logger.error("intent = null");
        	return ;
        }
        // Both extras are required; a missing bundle or a missing "name" throws a
        // NullPointerException here or at the length check.
        strUrl = intent.getExtras().getString("url");
        String name = intent.getExtras().getString("name");
        // Caps the name at 9 characters, so a 12-character name keeps only its first 9.
        if (name.length() > 9) {
            name = name.substring(0, 9);
        }


        WebSettings webSettings = wv_detail.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // 设置是否支持缩放
        webSettings.setSupportZoom(true);
        // 设置是否显示缩放按钮
        webSettings.setBuiltInZoomControls(true);

        // Works with the wide viewport set below, so the page is zoomed out to fit the screen
        // width on load.
        webSettings.setLoadWithOverviewMode(true);
        String jsInterfaceName;
        // Any URL containing "nonTax" exposes the bridge as NonTaxSdk, and every other URL uses
        // myobj. Page script reaches the same Java methods under either name.
        if (strUrl.indexOf("nonTax") > -1) {
            // 非税支付使用NonTaxSdk调用安卓方法
            jsInterfaceName = "NonTaxSdk";
        } else {
            jsInterfaceName = "myobj";
        }
        // The bridge is registered before the load at the end of initData, so it is already
        // present on the first page.
        wv_detail.addJavascriptInterface(new WebYuYueAppInterface(DetailActivity1.this, wv_detail), jsInterfaceName);

        webSettings.setDomStorageEnabled(true);
        // LOAD_NO_CACHE makes every load go to the network instead of the web cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDatabaseEnabled(true);
        // An app-private "database" directory, created if needed by getDir, becomes the path where
        // geolocation permissions are stored.
        String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setGeolocationEnabled(true);
        webSettings.setGeolocationDatabasePath(dir);
        webSettings.setDomStorageEnabled(true);
        // 使用宽视口
        webSettings.setUseWideViewPort(true);
        // 是否进行缩放按钮的显示
        webSettings.setDisplayZoomControls(false);
        // Content and file access stay on for the page, while the two settings after the existing
        // comment keep file URLs from reaching other files or origins.
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        // 不允许file协议页面访问其他文件或任意来源
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setLoadsImagesAutomatically(true);
        // 允许媒体无需用户手势自动播放
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wv_detail.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        // Decides for each navigation in the main page whether the web view loads it (false) or
        // this code handles it (true). The checks run in order, and the first match returns.
        wv_detail.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // 页面开始加载时调用

                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {


                // One fixed http address is swapped for its https form before any other check, so
                // every later branch sees the rewritten URL.
                String enableUrl1 = "http://sdny.shundeagri.com.cn/sdnx/list.asp?id=10";
                String enableUrl2 = "https://sdny.shundeagri.com.cn/sdnx/list.asp?id=10";
                if (url.equals(enableUrl1)) {
                    url = enableUrl2;
                }
                // A final copy is needed because url is reassigned above and the dialog and thread
                // callbacks below capture it.
                final String finalUrl = url;
                String amapUrl1 = "https://wap.amap.com/?from=m&type=m";
                // These three exact addresses return false, so the web view loads them itself and
                // they skip all the routing below.
                if (url.equals(amapUrl1)) {
                    return false;
                }
                String amapUrl2 = "http://down2.uc.cn/amap/down.php?id=201&CustomID=C02110001348";
                if (url.equals(amapUrl2)) {
                    return false;
                }
                String amapUrl3 = "http://amapdownload.autonavi.com/down6/C02110001348/Amap_V10.15.0.2593_android_C02110001348_(Build1911122202).apk";
                if (url.equals(amapUrl3)) {
                    return false;
                }
                logger.error("tjh", url);
                // URLs that LivingPay.wxOrzfbUrl recognises go to the system as ACTION_VIEW. If no
                // app can take them, startActivity throws, and the toast picks one of two app
                // names by whether the URL contains the wap-pay scheme.
                if (LivingPay.wxOrzfbUrl(url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        logger.error(e);
                        Toast.makeText(getApplicationContext(), url.contains("weixin://wap/pay") ? "未安装微信" : "未安装支付宝", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("tel:")) {
                    // 文件下载打开其他app
                    if (checkFileEnd(url) || url.toLowerCase().endsWith("apk")) {
                        Uri content_url = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, content_url);
                        startActivity(intent);
                        return super.shouldOverrideUrlLoading(view, url);
                    }

                    // 图片保存到本地相册
                    if (checkPicEnd(url)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
                        builder.setTitle("提示");
                        builder.setMessage("保存图片到本地");
                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The download runs on a new thread because network I/O is not
                                // allowed on the main thread; progress comes back through the
                                // handler.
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
                        // Returning true keeps the web view from navigating to the image itself.
                        return true;
                    }


                    // 拨打电话
                    if (url.startsWith("tel:") &&
                            !url.contains("maphotel") && !url.contains("http://mainten.televehicle.com/highwaystatus/getSpeedRoadRYG.action")
                            && !url.contains("http://gdjtwx.televehicle.com/web/intercity/travelindex/Detail.aspx")) {
                        //获取截取后的电话号码；
                        String str_tel = url.substring(url.lastIndexOf("/") + 1);
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        Uri data = Uri.parse(str_tel);
                        intent.setData(data);
                        //进行权限判断
                        if (ActivityCompat.checkSelfPermission(DetailActivity1.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(DetailActivity1.this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                            return true;
                        } else {
                            startActivity(intent);
                            return true;
                        }
                    }
                    if (url.startsWith("ddjsscheme://")) {
                        return true;
                    } else {
                        String authUrl = "https://isd.clouparking.cn";
                        // Once any URL containing authUrl passes through here, the referer field
                        // keeps that value for every later matching load in this activity.
                        if (url.contains(authUrl)) {
                            referer = "https://isd.clouparking.cn";
                        }
                        String testUrl = "https://mp.weixin.qq.com";
                        String testUrl1 = "https://wx.tenpay.com";
                        // URLs on these two hosts are loaded by the activity with an explicit
                        // Referer header, and the click is consumed.
                        if (url.indexOf(testUrl) > -1 || url.indexOf(testUrl1) > -1) {
                            Map<String, String> extraHeaders = new HashMap<String, String>();
                            extraHeaders.put("Referer", referer);
                            Util.loadURL(DetailActivity1.this.wv_detail, url, extraHeaders);
                            return true;
                        } else {
                            // Every other http, https or tel URL is passed to OpenWayUtil, and its
                            // result becomes the override decision.
                            return OpenWayUtil.loadUrl(DetailActivity1.this, DetailActivity1.this.wv_detail, url);
                        }
                    }

                } else if (url.startsWith("baidumap://")) {
                    CustomDialog mCustomDialog1 = new CustomDialog(mcontext);
                    mCustomDialog1.setTitle("打开百度地图");
                    mCustomDialog1.setContent("是否跳转到百度地图?");
                    mCustomDialog1.setOKButton("跳转", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl));
                            try {
                                startActivity(intent);
                            } catch (Exception e) {
                                logger.error(e);
                                Toast.makeText(getApplicationContext(), "未安装百度地图", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    mCustomDialog1.show();
                    mCustomDialog1.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });
                    return true;
                } else if (url.startsWith("androidamap://route?sourceApplication=mo")) {
                    CustomDialog mCustomDialog1 = new CustomDialog(mcontext);
                    mCustomDialog1.setTitle("打开高德");
                    mCustomDialog1.setContent("是否跳转到高德地图?");
                    mCustomDialog1.setOKButton("跳转", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl));
                            try {
                                startActivity(intent);
                            } catch (Exception e) {
                                logger.error(e);
                                Toast.makeText(getApplicationContext(), "未安装高德地图", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    mCustomDialog1.show();
                    mCustomDialog1.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });
                    return true;
                }

                // Any scheme not matched above is handed to OpenWayUtil as well.
                return OpenWayUtil.loadUrl(DetailActivity1.this, DetailActivity1.this.wv_detail, url);
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                // 页面加载完成时调用

                super.onPageFinished(view, url);

            }


        });

        wv_detail.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
                // Every origin is granted geolocation (allow = true), and retain = false means the
                // grant is not remembered, so the next request is granted again here.
                callback.invoke(origin, true, false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                // 进度  0--->100
                super.onProgressChanged(webView, newProgress);

            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                // 标题
                super.onReceivedTitle(webView, title);

                if (title != null) {
                    if (title.length() > 9) {
                        title = title.substring(0, 9);
                    }
                }
            }

            // Returning true means the app now owns valueCallback. The helper keeps it and must
            // invoke it, and the chosen file arrives through onActivityResult.
            @Override
            public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
                logger.error("tjh", "onShowFileChooser");
                X5WebCameraHelper.getInstance().mUploadCallbackAboveL = valueCallback;
                X5WebCameraHelper.getInstance().showOptions(DetailActivity1.this);
                return true;
            }

            // Handles new-window requests with a child web view that is never added to the layout.
            // It only catches the first URL and reroutes it, mostly into wv_detail.
            @Override
            public boolean onCreateWindow(WebView view,
                                          boolean isDialog, boolean isUserGesture,
                                          Message resultMsg) {
                WebView childView = new WebView(view.getContext());
                childView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, final String finalUrl) {
                        // Handle the event ourselves

                        logger.error("ljs onCreateWindow", finalUrl);

                        // The same checks as the main client, minus the payment, Referer and
                        // exact-address handling. http, https and tel URLs that pass them load
                        // into wv_detail instead of the child.
                        if (finalUrl.startsWith("http://") || finalUrl.startsWith("https://") || finalUrl.startsWith("tel:")) {
                            // 文件下载打开其他app
                            if (checkFileEnd(finalUrl) || finalUrl.toLowerCase().endsWith("apk")) {
                                Uri content_url = Uri.parse(finalUrl);
                                Intent intent = new Intent(Intent.ACTION_VIEW, content_url);
                                startActivity(intent);
                                return super.shouldOverrideUrlLoading(view, finalUrl);
                            }

                            // 图片保存到本地相册
                            if (checkPicEnd(finalUrl)) {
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
                            }

                            if (finalUrl.startsWith("tel:") &&
                                    !finalUrl.contains("maphotel") && !finalUrl.contains("http://mainten.televehicle.com/highwaystatus/getSpeedRoadRYG.action")
                                    && !finalUrl.contains("http://gdjtwx.televehicle.com/web/intercity/travelindex/Detail.aspx")) {
                                //获取截取后的电话号码；
                                String str_tel = finalUrl.substring(finalUrl.lastIndexOf("/") + 1);
                                Intent intent = new Intent(Intent.ACTION_CALL);
                                Uri data = Uri.parse(str_tel);
                                intent.setData(data);
                                //进行权限判断
                                if (ActivityCompat.checkSelfPermission(DetailActivity1.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(DetailActivity1.this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                                    return true;
                                } else {
                                    startActivity(intent);
                                    return true;
                                }
                            }

                            if (finalUrl.startsWith("ddjsscheme://")) {
                                return true;
                            }

                            Intent in = new Intent(view.getContext(), DetailActivity1.class);
                            in.putExtra("url", finalUrl);
                            in.putExtra("name", "");
                            String info = "加载地址 " + finalUrl;
                            logger.info(info);
                            // After wv_detail starts this load, control falls to the final return
                            // true, so the hidden child does not load the URL too.
                            Util.loadURL(wv_detail, finalUrl);

                        } else if (finalUrl.startsWith("baidumap://")) {
                            // 调用百度地图跳转百度地图
                            CustomDialog mCustomDialog1 = new CustomDialog(mcontext);
                            mCustomDialog1.setTitle("打开百度地图");
                            mCustomDialog1.setContent("是否跳转到百度地图?");
                            mCustomDialog1.setOKButton("跳转", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl));
                                    try {
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        logger.error(e);
                                        Toast.makeText(getApplicationContext(), "未安装百度地图", Toast.LENGTH_SHORT).show();
                                    }

                                }
                            });
                            mCustomDialog1.show();
                            mCustomDialog1.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                }
                            });
                            return true;
                        } else if (finalUrl.startsWith("androidamap://route?sourceApplication=mo")) {
                            // 调用高德地图跳转高德地图
                            CustomDialog mCustomDialog1 = new CustomDialog(mcontext);
                            mCustomDialog1.setTitle("打开高德");
                            mCustomDialog1.setContent("是否跳转到高德地图?");
                            mCustomDialog1.setOKButton("跳转", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl));
                                    try {
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        logger.error(e);
                                        Toast.makeText(getApplicationContext(), "未安装高德地图", Toast.LENGTH_SHORT).show();
                                    }

                                }
                            });
                            mCustomDialog1.show();
                            mCustomDialog1.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                }
                            });
                            return true;
                        }
                        // Any other scheme is consumed and not loaded anywhere.
                        return true;
                    }
                });
                // The new-window contract requires handing the child view back through the
                // transport and sending the message; without sendToTarget the engine never binds
                // the window.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(childView);
                resultMsg.sendToTarget();
                return true;
            }
        });

        // 加载需要显示的网页
        String info = "加载地址 " + strUrl;
        logger.info(info);
        Util.loadURL(wv_detail, strUrl);
    }

    /**
     * Runs on a worker thread. It posts "started", opens an HttpURLConnection and decodes the
     * stream. It returns null for a malformed URL, an I/O error, or data BitmapFactory cannot
     * decode.
     */
    public final Bitmap returnBitMap(String url) {
        handler.obtainMessage(0).sendToTarget();
        URL myFileUrl = null;
        Bitmap bitmap = null;

        try {
            myFileUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            return bitmap;
        } catch (MalformedURLException e) {
            logger.error(e);
        } catch (IOException e) {
            logger.error(e);
        }
        return bitmap;
    }

    /**
     * A null bitmap ends in the failure message. Otherwise it writes a quality-100 JPEG into a
     * "webViewCache" folder under external storage, registers it with the media store, and
     * broadcasts a scan, in that order.
     */
    private void saveImageToPhotos(Context context, Bitmap bmp) {
        // 图片下载失败时不再保存
        if (bmp == null) {
            handler.obtainMessage(2).sendToTarget();
            return;
        }
        String path;
        path = Environment.getExternalStorageDirectory().getPath();
        File dirFile = new File(path + File.separator + "webViewCache");
        // mkdir creates only the last level and its result is ignored. If the folder still does
        // not exist, the FileOutputStream below throws FileNotFoundException, which posts the
        // failure message.
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }
        String format = ".jpg";
        // The name is the current millisecond count plus ".jpg", so two saves in the same
        // millisecond would share a file.
        String fileName = System.currentTimeMillis() + format;

        File file = new File(dirFile, fileName);
        try {
            FileOutputStream outStream = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.flush();
            outStream.close();

            // 把文件插入到系统图库
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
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
        // 通知图库更新
        Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        scannerIntent.setData(uri);
        context.sendBroadcast(scannerIntent);

        // Success is reported only after writing, inserting and broadcasting have all finished;
        // each exception path returns early with code 2.
        handler.obtainMessage(1).sendToTarget();
    }

    /**
     * Throws PackageManager.NameNotFoundException, declared as Exception, if the package lookup
     * fails.
     */
    private String getVersionName() throws Exception {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是当前应用的包名，0表示不附加额外标志
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        return packInfo.versionName;
    }

    /**
     * Produces lowercase hex, two characters per byte, so 16 MD5 bytes give 32 characters. For
     * example, byte 0x0a becomes "a" and is padded to "0a". getBytes uses the platform default
     * charset, which affects non-ASCII input.
     */
    private String toMD5(String text) throws NoSuchAlgorithmException {
        // 获取摘要器 MessageDigest
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        // 通过摘要器对字符串的二进制字节数组进行hash计算
        byte[] digest = messageDigest.digest(text.getBytes());
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < digest.length; i++) {
            // 循环每个字符 将计算结果转化为正整数;
            int digestInt = digest[i] & 0xff;
            // 将10进制转化为16进制
            String hexString = Integer.toHexString(digestInt);
            // 结果只有一位时需要低位补0，保证每个字节长度为2
            if (hexString.length() < 2) {
                sb.append(0);
            }
            // 将结果连接起来
            sb.append(hexString);
        }
        return sb.toString();
    }

    /**
     * Walks the interfaces in enumeration order and returns the text of the first non-loopback
     * IPv4 address. It returns null when there is none or when the enumeration throws
     * SocketException.
     */
    public static String getIP(Context context) {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                 en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                     enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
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
     * An inner, non-static class, so its bridge methods can reach wv_detail, clickSearch,
     * runOnUiThread and finish on the enclosing activity.
     */
    public class WebYuYueAppInterface extends JavaScriptInterface {

        /**
         * Instantiate the interface and set the context
         */
        WebYuYueAppInterface(Context c, X5WebView x) {
            super(c, x);
        }

        /**
         * 企业用户登录后打开页面
         */
        @JavascriptInterface
        public void qyLogin(String encryptedUser, final String url, String name) {
            if (!StringUtils.isBlank(encryptedUser) && !StringUtil.isBlank(url)) {
                if (StringUtils.isBlank(name)) {
                    name = "";
                }
                try {

                    String userInfo = AES.decrypt(encryptedUser, "YOUR_AES_KEY");
                    JSONObject object = new JSONObject(userInfo);
                    String linkPersonName = object.getString("linkPersonName");
                    String linkPersonCid = object.getString("linkPersonCid");
                    String loginName = object.getString("loginName");
                    String identityNumber = object.getString("identityNumber");
                    String identityType = object.getString("identityType");
                    String phone = object.getString("phone");
                    String level = object.getString("clevel");
                    // corpData uses the same key set that finishLogin writes; fields this payload
                    // does not supply are stored as "".
                    com.alibaba.fastjson.JSONObject coreData = new com.alibaba.fastjson.JSONObject();
                    coreData.put("account", "");
                    coreData.put("account_type", "corp");
                    coreData.put("cid", identityNumber);
                    coreData.put("ctype", "");
                    coreData.put("legal_person", "");
                    coreData.put("legal_person_cid", "");
                    coreData.put("legal_person_ctype", "");
                    coreData.put("level", level);
                    coreData.put("link_person_cid", linkPersonCid);
                    coreData.put("link_person_ctype", "");
                    coreData.put("link_person_name", linkPersonName);
                    coreData.put("login_type", "");
                    coreData.put("mobile", phone);
                    coreData.put("name", loginName);
                    coreData.put("origin", "");
                    coreData.put("times", "");
                    logger.error("ljs uid", object.getString("id"));
                    coreData.put("uid", object.getString("id"));
                    coreData.put("uversion", "");
					logger.error("ljs coreData", JSON.toJSONString(coreData));
					SharedPreferenceUtil.setPreference(this.mContext, "corpData", JSON.toJSONString(coreData));
					SharedPreferenceUtil.setPreference(this.mContext, "accountType", "corp");
					SharedPreferenceUtil.setPreference(this.mContext, "link_person_name", linkPersonName);
					SharedPreferenceUtil.setPreference(this.mContext, "link_person_cid", linkPersonCid);
					SharedPreferenceUtil.setPreference(this.mContext, "loginName", loginName);
					SharedPreferenceUtil.setPreference(this.mContext, "identityNumber", identityNumber);
					SharedPreferenceUtil.setPreference(this.mContext, "identityType", identityType);
					SharedPreferenceUtil.setPreference(this.mContext, "phone", phone);
					SharedPreferenceUtil.setPreference(this.mContext, "userId", object.getString("id"));
					AliyunBindUtil.bindAccount(phone);

					DetailActivity1.this.finish();

					Intent mIntent = new Intent(mContext, DetailActivity2.class);
					mIntent.putExtra("url", url);
					mIntent.putExtra("name", name);
					mContext.startActivity(mIntent);


                } catch (Exception e) {
                    logger.error(e);
                }

            }

        }

		/**
		 * 获取缓存文件大小
		 *
		 */
		@JavascriptInterface
		public String getCacheSize() {
			long size = 0;
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				try {
					size = FileUtil.getFolderSize(mContext.getCacheDir()) + FileUtil.getFolderSize(mContext.getExternalCacheDir());
				} catch (Exception e) {
					// A failure while sizing propagates as a RuntimeException instead of being
					// reported to the page.
					throw new RuntimeException(e);
				}
			}
			String resultSize = FileUtil.getFormatSize(size);
			runOnUiThread(() -> wv_detail.evaluateJavascript("javascript:setCacheSizeValue('(" + resultSize + ")')", new ValueCallback<String>() {
				@Override
				public void onReceiveValue(String s) {
					logger.debug("返回值: {}", s);
				}
			}));
			return "";
		}

        @JavascriptInterface
        public void getCurrentVCode() {
            String versionName = "";
            try {
                PackageInfo pkg = mcontext.getPackageManager().getPackageInfo(mcontext.getPackageName(), 0);
                versionName = "(版本：" + pkg.versionName + ")";
            } catch (PackageManager.NameNotFoundException e) {
                logger.error(e);
            }
            logger.error("ljs versionCode 4", versionName);
            final String vCode = versionName;
            runOnUiThread(() -> wv_detail.evaluateJavascript("javascript:setVCode('" + vCode + "')", new ValueCallback<String>() {
				@Override
				public void onReceiveValue(String s) {
					logger.debug("返回值: {}", s);
				}
			}));
        }

        /**
         * 退出登录
         *
         * @return
         */
        @JavascriptInterface
        public String logout() {
            String userInfo = getUserInfo();
            try {
                JSONObject user = new JSONObject(userInfo);
                String tel = user.getString("phone");
                if (StringUtil.isEmpty(tel)) {
                    Toast.makeText(this.mContext, "未登陆", Toast.LENGTH_SHORT).show();
                } else {
                    SharedPreferenceUtil.clearUserReferencr(this.mContext);
                    AliyunBindUtil.unBindAccount();
                    Toast.makeText(this.mContext, "退出成功", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                logger.error(e);
            }
            return "success";
        }

        /**
         * 获取用户信息
         *
         * @return
         */
        @JavascriptInterface
        public String getUserInfo() {

            String phone = SharedPreferenceUtil.getPreference(this.mContext, "phone");
            String identityNumber = SharedPreferenceUtil.getPreference(this.mContext, "identityNumber");
            String loginName = SharedPreferenceUtil.getPreference(this.mContext, "loginName");
            String userId = SharedPreferenceUtil.getPreference(this.mContext, "userId");

            JsonObject user = new JsonObject();
            user.addProperty("identityNumber", identityNumber);
            user.addProperty("phone", phone);
            user.addProperty("loginName", loginName);
            user.addProperty("userId", userId);
            logger.error(user.toString());
            return user.toString();
        }

        /**
         * 清除缓存
         *
         * @return
         */
        @JavascriptInterface
        public String clearCache() {
            runOnUiThread(() -> new android.app.AlertDialog.Builder(mContext).setTitle("提示").setMessage("确定要清空缓存吗？").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        CleanMessageUtil.clearAllCache(mContext.getApplicationContext());
                        Toast.makeText(mContext, "清除成功", Toast.LENGTH_SHORT).show();
						wv_detail.evaluateJavascript("javascript:setCacheSizeValue('')", new ValueCallback<String>() {
							@Override
							public void onReceiveValue(String s) {
								logger.debug("返回值: {}", s);
							}
						});
                    } catch (Exception e) {
                    }
                }
            }).show());
            return "";
        }

        @Override
        @JavascriptInterface
        public void finishLogin(String loginJson, String finish) {
            logger.error("ljs ", loginJson);

            try {
                JSONObject user = new JSONObject(loginJson);
                String loginName = user.getString("loginName");
                String identityNumber = user.getString("identityNumber");
                String identityType = user.getString("identityType");
                String phone = user.getString("phone");
                String userId = user.getString("id");
                String coreAccountType = user.has("accountType") ? user.getString("accountType") : "";
                logger.error("ljs accountType : ", coreAccountType);
                if (StringUtil.isBlank(coreAccountType)) {
                    coreAccountType = "phone";
                } else {
                    try {
                        com.alibaba.fastjson.JSONObject coreData = new com.alibaba.fastjson.JSONObject();
                        coreData.put("account", user.optString("account"));
                        coreData.put("account_type", user.optString("accountType"));
                        coreData.put("cid", identityNumber);
                        coreData.put("ctype", user.optString("ctype"));
                        coreData.put("level", user.optString("clevel"));
                        coreData.put("login_type", user.optString("logintype"));
                        coreData.put("name", loginName);
                        coreData.put("mobile", phone);
                        coreData.put("origin", user.optString("origin"));
                        coreData.put("uid", user.optString("uid"));
                        coreData.put("uversion", user.optString("uversion"));
                        SharedPreferenceUtil.setPreference(this.mContext, "corpData", JSON.toJSONString(coreData));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                SharedPreferenceUtil.setPreference(this.mContext, "loginName", loginName);
                SharedPreferenceUtil.setPreference(this.mContext, "identityNumber", identityNumber);
                SharedPreferenceUtil.setPreference(this.mContext, "identityType", identityType);
                SharedPreferenceUtil.setPreference(this.mContext, "phone", phone);
                SharedPreferenceUtil.setPreference(this.mContext, "accountType", coreAccountType);
                SharedPreferenceUtil.setPreference(this.mContext, "userId", userId);
                SharedPreferenceUtil.clearReferencrByName(this.mContext, "link_person_name");
                SharedPreferenceUtil.clearReferencrByName(this.mContext, "link_person_cid");
				AliyunBindUtil.bindAccount(phone);
            } catch (Exception e) {
                logger.error(e);
            }
            // Runs even when parsing failed, so finish = "1" closes the page either way.
            if ("1".equals(finish)) {
                DetailActivity1.this.finish();
            }

        }

        @JavascriptInterface
        public void getCode(String phone) {
            phone = phone.trim();
            if (StringUtil.isEmpty(phone)) {
                Toast.makeText(this.mContext, getString(R.string.empty_phone), Toast.LENGTH_SHORT).show();
            } else if (!phone.matches("^(13[0-9]|14[579]|15[0-3,5-9]|16[6]|17[0135678]|18[0-9]|19[89])\\d{8}$")) {
                Toast.makeText(this.mContext, getString(R.string.wrong_phone), Toast.LENGTH_SHORT).show();
            } else {
                HashMap<String, String> message = new HashMap<>();
                message.put("phone", phone);
				new CallApiUtil(this.mContext, wv_detail).sendMessage(message);
            }

        }

        @Override
        @JavascriptInterface
        public void toDetailPage(final String url, final String page, final String name, final String openWay,
                                 final String userName, final String activityName) {

            OpenWayUtil.startActivityByOpenWay(DetailActivity1.this.mcontext, url, page, name, openWay, userName, activityName);
        }

        /**
         * 计算订单费用
         */
        @JavascriptInterface
        public String getPayFee(final String ordermess) {
            try {
                Gson gson = new Gson();
                HashMap<String, String> map = gson.fromJson(ordermess, HashMap.class);
                if (map != null) {
                    String ddbh = map.get("ddbh").trim();
                    ddbh = LivingPay.replaceBlank(ddbh);
                    if (StringUtil.isEmpty(ddbh)) {
                        return "";
                    }
                    logger.debug("ljs getPayFee ddbh", ddbh);
                    LivingPay<X5WebView> livingPay = new LivingPay<>(mContext);
					livingPay.getPayFee(map);
                }
            } catch (Exception e) {
            }
            return "";
        }

        /**
         * 调用支付宝支付，请求响应
         */
        @JavascriptInterface
        public void getResult(String money, String result) {
            logger.debug("getResult", money + "   ----   " + result);
        }

        /*
          非税一键支付
         */
        @JavascriptInterface
        public String nonTaxPay(final String ordermess) {
            if (clickSearch) {
                logger.debug("clickSearch", "已经查询");
                return "";
            }
            clickSearch = true;
            Gson gson = new Gson();
            try {
                HashMap<String, String> ordermap = gson.fromJson(ordermess, HashMap.class);
                if (ordermap != null) {
                    String tzshbh = ordermap.get("tzsbh").trim();
                    tzshbh = LivingPay.replaceBlank(tzshbh);
                    String zxdwbh = ordermap.get("zxdwbh").trim();
                    zxdwbh = LivingPay.replaceBlank(zxdwbh);
                    String jylx = ordermap.get("jylx");
                    if (StringUtil.isEmpty(tzshbh)) {
                        Toast.makeText(this.mContext, "请输入通知书号", Toast.LENGTH_SHORT).show();
                        clickSearch = false;
                        return "";
                    }
                    ordermap.put("tzsbh", tzshbh);
                    if (StringUtil.isEmpty(zxdwbh)) {
                        Toast.makeText(this.mContext, "请输入执行单位编号", Toast.LENGTH_SHORT).show();
                        clickSearch = false;
                        return "";
                    }
                    ordermap.put("zxdwbh", zxdwbh);
                    if (StringUtil.isEmpty(jylx)) {
                        Toast.makeText(this.mContext, "请选择缴费类型", Toast.LENGTH_SHORT).show();
                        clickSearch = false;
                        return "";
                    }
                    LivingPay<X5WebView> livingPay = new LivingPay<>(mContext);
                    String jsonString = livingPay.nonTaxPay(ordermap);
                    // Any result containing "error" is treated as a network failure. A successful
                    // result is returned to the page with clickSearch still set.
                    if (jsonString.indexOf("error") > -1) {
                        Toast.makeText(this.mContext, "网络错误，请稍候再试", Toast.LENGTH_SHORT).show();
                        clickSearch = false;
                        return "";
                    }
                    return jsonString;
                }
                Toast.makeText(this.mContext, "请填写内容", Toast.LENGTH_SHORT).show();
                clickSearch = false;
            } catch (Exception e) {
                logger.error(e);
                clickSearch = false;
            }
            return "";
        }

        @JavascriptInterface
        public String show() {
            String latLng = null;
            String lat = null;
            String lon = null;
            GPS gps = GPS.getInstance(DetailActivity1.this.getApplicationContext());
            Location location = gps.getLastKnowLocation(DetailActivity1.this);
            if (location != null) {
                lat = "" + location.getLatitude();
                lon = "" + location.getLongitude();
                latLng = lat + ',' + lon;
            }
            logger.error("tjh", latLng);
            return latLng;
        }

        /**
         * 返回
         */
        @JavascriptInterface
        public void closePage() {
            runOnUiThread(() -> {
                try {
					boolean canGoBack = wv_detail.canGoBack();
					logger.debug("[DetailActivity1]可以后退:{}", canGoBack);
					if (canGoBack) {
						wv_detail.goBack();
                    } else {
                        DetailActivity1.this.finish();
                    }
                } catch (Exception e) {
                    logger.error(e);
                }
            });
        }

        /**
         * 返回
         */
        @JavascriptInterface
        public void goBackPage() {
            runOnUiThread(() -> wv_detail.goBack());
        }

        /**
         * 拨打客服电话
         */
        @JavascriptInterface
        public void callServerPhone(String phoneStr) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.CALL_PHONE}, 123);
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + phoneStr));
                mContext.startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + phoneStr));
                mContext.startActivity(intent);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
		// Pauses the web view together with the activity.
		wv_detail.onPause();
        Util.antiHiJacking(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Gives up any audio focus still held through audioManager and drops the reference, so it
        // is released only once.
        if (audioManager != null) {
            audioManager.abandonAudioFocus(listener);
            audioManager = null;
        }
		wv_detail.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
		// The web view is destroyed after the activity's own teardown.
		wv_detail.destroy();
    }

    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener listener;

    /**
     * A back press finishes when there is no history or when it comes within 500 ms of the last
     * back navigation. Otherwise it goes back, records the time and clears clickSearch. For
     * example, a press at 1000 goes back, a press at 1400 (400 ms later) finishes, and one at 1600
     * would go back again. Other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
			boolean canGoBack = wv_detail.canGoBack();
			logger.debug("[DetailActivity1]可以后退:{}", canGoBack);

            long currentTime = System.currentTimeMillis();
            if (!canGoBack || (currentTime - mExitTime) <= 500) {
                finish();
            } else {
                mExitTime = System.currentTimeMillis();
				wv_detail.goBack();
                clickSearch = false;
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /*
     * 检查文件后缀
     */
    private boolean checkFileEnd(String url) {
        String[] s = url.split("\\?");
        String fileEnd1 = ".doc";
        String fileEnd2 = ".docx";
        String fileEnd3 = ".pdf";
        String fileEnd4 = ".xls";
        String fileEnd5 = ".xlsx";
        String fileEnd6 = ".wps";
        String[] fileEnd = {fileEnd1, fileEnd2, fileEnd3, fileEnd4, fileEnd5, fileEnd6};
        boolean fileFlag = false;
        if (s[0] != null) {
            for (String strFile : fileEnd) {
                if (s[0].toLowerCase().endsWith(strFile)) {
                    fileFlag = true;
                    break;
                }
            }
        }
        return fileFlag;
    }

    /*
     * 检查图片后缀
     */
    private boolean checkPicEnd(String url) {
        String picEnd1 = ".jpg";
        String picEnd2 = ".png";
        String picEnd3 = ".jpeg";
        String picEnd4 = ".gif";
        String[] picEnd = {picEnd1, picEnd2, picEnd3, picEnd4};
        boolean picFlag = false;
        if (url != null) {
            for (String strPic : picEnd) {
                if (url.toLowerCase().endsWith(strPic)) {
                    picFlag = true;
                    break;
                }
            }
        }
        return picFlag;
    }
}

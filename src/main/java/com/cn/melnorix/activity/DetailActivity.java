/*
 * Shows a web page in a WebView, taking its URL and a title from the launching intent, and keeps a
 * title bar trimmed to nine characters plus "..." as pages load. shouldOverrideUrlLoading sorts
 * each navigation: document and APK links go to an external viewer, image links offer a save that
 * downloads on a worker thread and reports progress through the handler, map schemes start other
 * apps, and the rest go to OpenWayUtil.loadUrl. A JavaScript bridge named "myobj" lets the page go
 * back, read the last known location, place a call and store login details in shared preferences.
 * The back key and the back view follow one rule: step back in history and reveal the close view,
 * or finish when there is no history. Audio focus is requested in onPause and abandoned in
 * onResume, with audioManager doubling as the flag between them.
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
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import anet.channel.util.StringUtils;

import com.alibaba.fastjson.JSON;
import com.cn.melnorix.R;
import com.cn.melnorix.ready.permission.PermissionOverview;
import com.cn.melnorix.tool.AES;
import com.cn.melnorix.tool.CustomDialog;
import com.cn.melnorix.tool.WebCameraHelper;
import com.cn.melnorix.utils.AliyunBindUtil;
import com.cn.melnorix.utils.GPS;
import com.cn.melnorix.utils.OpenWayUtil;
import com.cn.melnorix.utils.SharedPreferenceUtil;
import com.cn.melnorix.utils.StringUtil;
import com.cn.melnorix.utils.Util;
import com.dorbeno.logger.Logger;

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

import org.json.JSONObject;

public class DetailActivity extends BaseActivity {
    static Logger logger = Logger.getLogger(DetailActivity.class);
    /**
     * Set in onPause and reset to null in onResume, so it is non-null only while a focus request
     * made by onPause is still held.
     */
    private AudioManager audioManager;
    private FrameLayout iv_closep;
    private ImageView iv_goback;
    private FrameLayout iv_gobackp;
    /**
     * Kept so onResume can pass abandonAudioFocus the same listener object that requestAudioFocus
     * registered.
     */
    private AudioManager.OnAudioFocusChangeListener listener;
    /**
     * Assigned in onCreate before initData runs, because the handler toasts, the save dialog and
     * saveImageToPhotos all read it.
     */
    Context mContext;
    private TextView tv_title;
    private WebView wv_detail;
    // 0: saving started, 1: saved, 2: save failed
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The handler was built with the no-argument constructor while the activity was being
            // constructed on the main thread, so messages posted from the download thread are
            // handled here on that thread, where toasts can be shown; what values other than 0, 1
            // and 2 are ignored.
            if (msg.what == 0) {
                Toast.makeText(DetailActivity.this.mContext, "开始保存图片", Toast.LENGTH_SHORT).show();
            } else if (msg.what == 1) {
                Toast.makeText(DetailActivity.this.mContext, "图片保存成功", Toast.LENGTH_SHORT).show();
            } else if (msg.what == 2) {
                Toast.makeText(DetailActivity.this.mContext, "图片保存失败...", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PermissionOverview.detailActivityPermission(this);
        // Must come before initData, which hands mContext to the dialogs and to the image save.
        this.mContext = this;
        setContentView(R.layout.activity_details);
        // All five views must be found before initData, which installs listeners on them and
        // writes to the title.
        this.wv_detail = (WebView) findViewById(R.id.wv_detail);
        this.tv_title = (TextView) findViewById(R.id.tv_title);
        this.iv_gobackp = (FrameLayout) findViewById(R.id.iv_gobackp);
        this.iv_closep = (FrameLayout) findViewById(R.id.iv_closep);
        this.iv_goback = (ImageView) findViewById(R.id.iv_goback);
        initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to the WebCameraHelper singleton, the same instance that
        // onShowFileChooser hands the page's upload callback to.
        WebCameraHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Also receives the results of the CALL_PHONE requests made here with codes 1 and 123;
        // each is passed to the WebCameraHelper singleton as well.
        WebCameraHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent == null) {
            logger.error("intent = null");
            return;
        }
        // The intent must carry both "url" and "name" extras; name is dereferenced on the next
        // line.
        String url = intent.getExtras().getString("url");
        String name = intent.getExtras().getString("name");
        // Titles longer than nine characters are cut: "Hello World Page" becomes "Hello Wor...",
        // while a nine-character name is shown unchanged.
        String shortName = name.length() > 9 ? name.substring(0, 9) + "..." : name;
        this.tv_title.setText(shortName);
        WebSettings settings = this.wv_detail.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // JavaScript is required for the "myobj" bridge registered below.
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setLoadWithOverviewMode(true);
        // The page calls the bridge's @JavascriptInterface methods as window.myobj.show(),
        // window.myobj.goBackPage() and so on.
        this.wv_detail.addJavascriptInterface(new WebYuYueAppInterface(this), "myobj");
        settings.setDomStorageEnabled(true);
        // LOAD_NO_CACHE makes every load go to the network instead of reusing cached responses.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setDatabaseEnabled(true);
        // getDir creates, if absent, an app-private directory for the WebView's geolocation
        // permission database.
        String dir = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        settings.setGeolocationEnabled(true);
        settings.setGeolocationDatabasePath(dir);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setDisplayZoomControls(false);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        // File access stays on, but scripts in file: pages may not read other file: URLs or other
        // origins.
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setLoadsImagesAutomatically(true);
        // setMediaPlaybackRequiresUserGesture only exists from API 17, so older devices skip it;
        // when set to false, media may start without a tap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        this.wv_detail.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // A placeholder until onReceivedTitle or onPageFinished sets the real page title.
                DetailActivity.this.tv_title.setText("正在打开...");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only http, https and tel URLs enter this branch; inside it they are tested in
                // order as document or APK, image, tel, and then the rest.
                if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("tel:")) {
                    if (DetailActivity.this.checkFileEnd(url) || url.toLowerCase().endsWith("apk")) {
                        DetailActivity.logger.error("ljs url: {} ", url);
                        Uri uri = Uri.parse(url);
                        Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
                        DetailActivity.this.startActivity(intent2);
                        // After starting the external viewer, the decision is left to the base
                        // WebViewClient instead of returning true.
                        return super.shouldOverrideUrlLoading(view, url);
                    } else if (DetailActivity.this.checkPicEnd(url)) {
                        final String finalUrl = url;
                        AlertDialog.Builder builder = new AlertDialog.Builder(DetailActivity.this.mContext);
                        builder.setTitle("提示");
                        builder.setMessage("保存图片到本地");
                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The download runs on its own thread because network I/O is not
                                // allowed on the main thread; returnBitMap and saveImageToPhotos
                                // report back through handler messages.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Bitmap bitmap = DetailActivity.this.returnBitMap(finalUrl);
                                        DetailActivity.this.saveImageToPhotos(DetailActivity.this.mContext, bitmap);
                                    }
                                }).start();
                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        });
                        builder.create().show();
                    } else if (url.startsWith("tel:") && !url.contains("maphotel") && !url.contains("http://mainten.televehicle.com/highwaystatus/getSpeedRoadRYG.action") && !url.contains("http://gdjtwx.televehicle.com/web/intercity/travelindex/Detail.aspx")) {
                        // Everything after the last '/' becomes the call data; for "tel:12345"
                        // there is no '/', lastIndexOf gives -1, and the whole string is kept.
                        String mobile = url.substring(url.lastIndexOf("/") + 1);
                        DetailActivity.logger.error("mobile----------->", mobile);
                        Intent phoneIntent = new Intent(Intent.ACTION_CALL);
                        phoneIntent.setData(Uri.parse(mobile));
                        // Without CALL_PHONE this only requests it with code 1; the call is not
                        // placed after the grant, so the link must be followed again.
                        if (ActivityCompat.checkSelfPermission(DetailActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(DetailActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                        } else {
                            DetailActivity.this.startActivity(phoneIntent);
                        }
                    } else if (url.startsWith("ddjsscheme://")) {
                        return true;
                    } else {
                        // OpenWayUtil.loadUrl's boolean is returned directly as the override
                        // decision.
                        return OpenWayUtil.loadUrl(DetailActivity.this, DetailActivity.this.wv_detail, url);
                    }
                } else if (url.startsWith("baidumap://")) {
                    final String finalUrl2 = url;
                    CustomDialog dialog = new CustomDialog(DetailActivity.this.mContext);
                    dialog.setTitle("打开百度地图");
                    dialog.setContent("是否跳转到百度地图?");
                    dialog.setOKButton("跳转", new View.OnClickListener() {
                        @Override
                        public void onClick(View view2) {
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl2));
                            try {
                                DetailActivity.this.startActivity(mapIntent);
                            } catch (Exception e) {
                                DetailActivity.logger.error(e);
                                Toast.makeText(DetailActivity.this.getApplicationContext(), "未安装百度地图", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    dialog.show();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                        }
                    });
                } else if (url.startsWith("androidamap://route?sourceApplication=mo")) {
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        DetailActivity.this.startActivity(mapIntent);
                    } catch (Exception e) {
                        DetailActivity.logger.error(e);
                        Toast.makeText(DetailActivity.this.getApplicationContext(), "未安装高德地图", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Any other scheme is handed to OpenWayUtil.loadUrl, and its result is
                    // returned.
                    return OpenWayUtil.loadUrl(DetailActivity.this, DetailActivity.this.wv_detail, url);
                }
                // Reached by the image, tel and map branches; true means the WebView does not load
                // the URL itself.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (url.startsWith("http") && view.getTitle() != null && url.endsWith(view.getTitle())) {
                    DetailActivity.this.tv_title.setText("");
                    return;
                }
                String title = view.getTitle();
                if (title != null) {
                    String shortTitle = title.length() > 9 ? title.substring(0, 9) + "..." : title;
                    DetailActivity.this.tv_title.setText(shortTitle);
                }
            }
        });
        this.wv_detail.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                String shortTitle;
                super.onReceivedTitle(view, title);
                if (title != null) {
                    if (title.length() > 9) {
                        shortTitle = title.substring(0, 9) + "...";
                    } else {
                        shortTitle = title;
                    }
                    DetailActivity.this.tv_title.setText(shortTitle);
                }
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                // Grants geolocation to every origin without asking; the third argument asks the
                // WebView to remember the grant.
                callback.invoke(origin, true, true);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // Stores the callback on the singleton for later delivery; returning true tells
                // the WebView that the app will answer the chooser itself.
                WebCameraHelper.getInstance().mUploadCallbackAboveL = filePathCallback;
                WebCameraHelper.getInstance().showOptions(DetailActivity.this);
                return true;
            }

            @Override
            public void onPermissionRequest(PermissionRequest permissionRequest) {
                super.onPermissionRequest(permissionRequest);
            }
        });
        logger.info("加载地址 " + url);
        // Called only after both clients are installed, so the first navigation already goes
        // through them.
        Util.loadURL(this.wv_detail, url);
        this.iv_gobackp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as onKeyDown: step back in history when possible, otherwise finish.
                boolean canGoBack = DetailActivity.this.wv_detail.canGoBack();
                DetailActivity.logger.debug("[DetailActivity]可以后退:{}", canGoBack);
                if (canGoBack) {
                    DetailActivity.this.wv_detail.goBack();
                    // The close view appears once the user has gone back at least once, offering a
                    // direct exit from deep history.
                    DetailActivity.this.iv_closep.setVisibility(View.VISIBLE);
                    return;
                }
                DetailActivity.this.finish();
            }
        });
        this.iv_closep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DetailActivity.this.finish();
            }
        });
    }

    /**
     * Must run off the main thread. It posts message 0 first so the "saving" toast appears before
     * the download starts. It returns null for a malformed URL, an I/O error, or data that
     * BitmapFactory cannot decode, and saveImageToPhotos turns that null into message 2.
     */
    public final Bitmap returnBitMap(String url) {
        Message msg = this.handler.obtainMessage(0);
        msg.sendToTarget();
        try {
            URL myFileUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            return bitmap;
        } catch (MalformedURLException e) {
            logger.error(e);
            return null;
        } catch (IOException e2) {
            logger.error(e2);
            return null;
        }
    }

    /**
     * Writes the bitmap as a JPEG named after the current time in milliseconds into "webViewCache"
     * under the external storage root, registers it with MediaStore, then asks the media scanner
     * to index it. Message 1 is sent only after every step succeeds; a null bitmap or an I/O
     * failure sends message 2 and returns before the scan.
     */
    private void saveImageToPhotos(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            this.handler.obtainMessage(2).sendToTarget();
            return;
        }
        String path = Environment.getExternalStorageDirectory().getPath();
        File dir = new File(path + File.separator + "webViewCache");
        if (!dir.exists()) {
            // mkdir creates only this last directory; the storage root must already exist.
            dir.mkdir();
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(dir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting, giving the largest file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // The row points MediaStore at the file's absolute path through the DATA column.
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (FileNotFoundException e) {
            logger.error(e);
            Message msg = this.handler.obtainMessage(2);
            msg.sendToTarget();
            return;
        } catch (IOException e2) {
            logger.error(e2);
            Message msg = this.handler.obtainMessage(2);
            msg.sendToTarget();
            return;
        }
        // The scan broadcast is sent only on the success path, after the file is closed.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        context.sendBroadcast(intent);
        Message msg2 = this.handler.obtainMessage(1);
        msg2.sendToTarget();
    }

    /**
     * Throws PackageManager.NameNotFoundException if the package lookup fails, which the throws
     * clause passes on to the caller.
     */
    private String getVersionName() throws Exception {
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        return packInfo.versionName;
    }

    /**
     * Builds lowercase hex with two digits per digest byte: b & 255 maps -1 to 255, giving "ff",
     * and 10 gives "a", padded to "0a"; the 16-byte MD5 always yields 32 characters. Text is
     * encoded with the platform default charset.
     */
    private String toMD5(String pwd) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        byte[] result = digest.digest(pwd.getBytes());
        StringBuilder sb = new StringBuilder();
        for (byte b : result) {
            int number = b & 255;
            String str = Integer.toHexString(number);
            if (str.length() < 2) {
                sb.append(0);
            }
            sb.append(str);
        }
        return sb.toString();
    }

    public static String getIP(Context context) {
        try {
            // Returns the first non-loopback IPv4 address in the order the interfaces and their
            // addresses are enumerated, or null if none exists or a SocketException occurs.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface networkInterface = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
            return null;
        } catch (SocketException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each pause requests transient focus on the music stream with a no-op listener; the
        // WebView's own media is not paused here.
        this.audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
            }
        };
        this.listener = onAudioFocusChangeListener;
        this.audioManager.requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        // Util.antiHiJacking runs on every pause, after the focus request.
        Util.antiHiJacking(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Releases the focus only if onPause requested it, and clears the field so a second resume
        // does not release it again.
        if (this.audioManager != null) {
            AudioManager audioManager = this.audioManager;
            audioManager.abandonAudioFocus(this.listener);
            this.audioManager = null;
        }
        this.wv_detail.onResume();
    }

    private boolean checkFileEnd(String url) {
        // "\\?" is needed because split takes a regex; element 0 is the part before the first '?',
        // and an empty URL yields [""], so no suffix matches.
        String[] arrsplit = url.split("\\?");
        String[] arrend = {".doc", ".docx", ".pdf", ".xls", ".xlsx", ".wps"};
        if (arrsplit[0] != null) {
            for (int i = 0; i < arrend.length; i++) {
                String end = arrend[i];
                if (arrsplit[0].toLowerCase().endsWith(end)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean checkPicEnd(String url) {
        // The whole URL is checked, query included, so "a.png?x=1" is not treated as an image,
        // while "A.PNG" is; null gives false.
        String[] arrend = {".jpg", ".png", ".jpeg", ".gif"};
        if (url != null) {
            for (int i = 0; i < arrend.length; i++) {
                String end = arrend[i];
                if (url.toLowerCase().endsWith(end)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here, so the base class never sees it; other keys fall
        // through to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean canGoBack = this.wv_detail.canGoBack();
            logger.debug("[DetailActivity]可以后退:{}", canGoBack);
            if (canGoBack) {
                this.wv_detail.goBack();
                this.iv_closep.setVisibility(View.VISIBLE);
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Bridge exposed to page JavaScript as "myobj". The WebView calls these methods on a
     * background thread, not the UI thread. mContext is the DetailActivity instance passed in from
     * initData.
     */
    public class WebYuYueAppInterface {
        Context mContext;

        WebYuYueAppInterface(Context c) {
            this.mContext = c;
        }

        @JavascriptInterface
        public void goBackPage() {
            // WebView methods must run on the UI thread, so goBack is posted there.
            DetailActivity.this.runOnUiThread(() -> DetailActivity.this.wv_detail.goBack());
        }

        @JavascriptInterface
        public String show() {
            Location location = GPS.getInstance(DetailActivity.this.getApplicationContext()).getLastKnowLocation(DetailActivity.this);
            // Returns "latitude,longitude", such as "12.5,45.25", or null to the page when no last
            // known location is available.
            return location != null ? location.getLatitude() + "," + location.getLongitude() : null;
        }

        @JavascriptInterface
        public void callServerPhone(String phone) {
            // On Android M and later, a missing CALL_PHONE permission only triggers a request with
            // code 123 and returns without calling, so the page must call again; before M the
            // permission comes from the manifest at install. The cast works because mContext is
            // this activity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this.mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) this.mContext, new String[]{Manifest.permission.CALL_PHONE}, 123);
                return;
            }
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            // The phone is prefixed with "tel:", so "12345" becomes "tel:12345".
            callIntent.setData(Uri.parse("tel:" + phone));
            this.mContext.startActivity(callIntent);
        }

        @JavascriptInterface
        public void finishLogin(String loginBean, String isfinish) {
            DetailActivity.logger.error("ljs ", loginBean);
            try {
                JSONObject jsonObject = new JSONObject(loginBean);
                String loginName = jsonObject.getString("loginName");
                String identityNumber = jsonObject.getString("identityNumber");
                String identityType = jsonObject.getString("identityType");
                String phone = jsonObject.getString("phone");
                String id = jsonObject.getString("id");
                // accountType is optional; when it is absent or blank it is stored as "phone" and
                // no corpData is written.
                String accountType = jsonObject.has("accountType") ? jsonObject.getString("accountType") : "";
                DetailActivity.logger.error("ljs accountType : ", accountType);
                if (StringUtil.isBlank(accountType)) {
                    accountType = "phone";
                } else {
                    try {
                        com.alibaba.fastjson.JSONObject corpData = new com.alibaba.fastjson.JSONObject();
                        // optString stores "" for absent keys; note the renames clevel→level,
                        // logintype→login_type and identityNumber→cid.
                        corpData.put("account", jsonObject.optString("account"));
                        corpData.put("account_type", jsonObject.optString("accountType"));
                        corpData.put("cid", identityNumber);
                        corpData.put("ctype", jsonObject.optString("ctype"));
                        corpData.put("level", jsonObject.optString("clevel"));
                        corpData.put("login_type", jsonObject.optString("logintype"));
                        corpData.put("name", loginName);
                        corpData.put("mobile", phone);
                        corpData.put("origin", jsonObject.optString("origin"));
                        corpData.put("uid", jsonObject.optString("uid"));
                        corpData.put("uversion", jsonObject.optString("uversion"));
                        SharedPreferenceUtil.setPreference(this.mContext, "corpData", JSON.toJSONString(corpData));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                SharedPreferenceUtil.setPreference(this.mContext, "loginName", loginName);
                SharedPreferenceUtil.setPreference(this.mContext, "identityNumber", identityNumber);
                SharedPreferenceUtil.setPreference(this.mContext, "identityType", identityType);
                SharedPreferenceUtil.setPreference(this.mContext, "phone", phone);
                SharedPreferenceUtil.setPreference(this.mContext, "accountType", accountType);
                SharedPreferenceUtil.setPreference(this.mContext, "userId", id);
                // A plain login drops the contact-person entries that qyLogin stores, so they
                // never outlive a later non-corporate login.
                SharedPreferenceUtil.clearReferencrByName(this.mContext, "link_person_name");
                SharedPreferenceUtil.clearReferencrByName(this.mContext, "link_person_cid");
                // Runs only after all preferences are stored and receives the same phone value.
                AliyunBindUtil.bindAccount(phone);
            } catch (Exception e2) {
                DetailActivity.logger.error(e2);
            }
            if ("1".equals(isfinish)) {
                DetailActivity.this.finish();
            }
        }

        @JavascriptInterface
        public void qyLogin(String encryptedUser, String url, String name) {
            if (StringUtils.isBlank(encryptedUser) || StringUtil.isBlank(url)) {
                return;
            }
            if (StringUtils.isBlank(name)) {
                name = "";
            }
            try {
                // corporate account info arrives AES-encrypted from the page
                String key = "YOUR_AES_KEY_HERE";
                // The decrypted text must be a JSON object; on any exception the rest is skipped,
                // but preferences written before a missing key stay stored. For example, a missing
                // "phone" leaves accountType, the contact-person fields, loginName, identityNumber
                // and identityType in place, and no page opens.
                String userJson = AES.decrypt(encryptedUser, key);
                DetailActivity.logger.error("ljs user", userJson);
                JSONObject jsonObject = new JSONObject(userJson);
                SharedPreferenceUtil.setPreference(this.mContext, "accountType", "corp");
                SharedPreferenceUtil.setPreference(this.mContext, "link_person_name", jsonObject.getString("linkPersonName"));
                SharedPreferenceUtil.setPreference(this.mContext, "link_person_cid", jsonObject.getString("linkPersonCid"));
                SharedPreferenceUtil.setPreference(this.mContext, "loginName", jsonObject.getString("loginName"));
                SharedPreferenceUtil.setPreference(this.mContext, "identityNumber", jsonObject.getString("identityNumber"));
                SharedPreferenceUtil.setPreference(this.mContext, "identityType", jsonObject.getString("identityType"));
                SharedPreferenceUtil.setPreference(this.mContext, "phone", jsonObject.getString("phone"));
                SharedPreferenceUtil.setPreference(this.mContext, "userId", jsonObject.getString("id"));
                Intent intent = new Intent(this.mContext, DetailActivity2.class);
                intent.putExtra("url", url);
                intent.putExtra("name", name);
                this.mContext.startActivity(intent);
            } catch (Exception e) {
                DetailActivity.logger.error(e);
            }
        }
    }

    class MyWebChromeClient extends WebChromeClient {
        MyWebChromeClient() {
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            WebCameraHelper.getInstance().mUploadMessage = uploadMsg;
            WebCameraHelper.getInstance().showOptions(DetailActivity.this);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            WebCameraHelper.getInstance().mUploadMessage = uploadMsg;
            WebCameraHelper.getInstance().showOptions(DetailActivity.this);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            WebCameraHelper.getInstance().mUploadCallbackAboveL = filePathCallback;
            WebCameraHelper.getInstance().showOptions(DetailActivity.this);
            return true;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // Unlike the client installed in initData, this one asks the user; both answers pass
            // retain=true, so the WebView is asked to remember the choice for that origin.
            AlertDialog.Builder builder = new AlertDialog.Builder(DetailActivity.this);
            builder.setTitle("位置信息");
            builder.setMessage(origin + "允许获取您的地理位置信息吗？").setCancelable(true).setPositiveButton("允许", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    callback.invoke(origin, true, true);
                }
            }).setNegativeButton("不允许", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    callback.invoke(origin, false, true);
                }
            });
            builder.create().show();
        }
    }
}

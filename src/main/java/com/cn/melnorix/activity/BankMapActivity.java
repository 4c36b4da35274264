/*
 * Shows bank branches on a Baidu map next to an X5 web page that lists them, and keeps the two in
 * step. onCreate sets up the web page through initData, then the map, and starts the location
 * client. It recenters on a cached first-branch position and calls addOptions, which fetches the
 * branch list in the background, falls back to a cached copy, and adds one marker per branch
 * carrying its JSON. Tapping a marker, or the page calling locate through the "myobj" bridge, runs
 * markerClick, which recenters and opens an info window with route and popup buttons. Recentering
 * is gated by the shared one-shot flag isFirstLocation, which callers set to true just before
 * calling centerPoint; the last device fix in mLat and mLng is the origin of every route link.
 */
package com.cn.melnorix.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.cn.melnorix.R;
import com.cn.melnorix.tool.CustomDialog;
import com.cn.melnorix.tool.HttpRequest;
import com.cn.melnorix.tool.WaitAsyncTask;
import com.cn.melnorix.tool.X5WebCameraHelper;
import com.cn.melnorix.utils.LivingPay;
import com.cn.melnorix.utils.OpenWayUtil;
import com.cn.melnorix.utils.SharedPreferenceUtil;
import com.cn.melnorix.utils.StringUtil;
import com.cn.melnorix.utils.Util;
import com.cn.melnorix.x5.X5WebView;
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
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BankMapActivity extends BaseActivity {
    static Logger logger = Logger.getLogger(BankMapActivity.class);

    /**
     *地图定位
     */
    private MapView mMapView                          = null;
    private BaiduMap mBaiduMap                        = null;
    private LocationClient mLocationClient            = null;
    /**
     * One-shot gate read by centerPoint: while true the next centerPoint call animates and clears
     * it, so any caller that must recenter sets it to true first.
     */
    private boolean isFirstLocation                   = true;
    /**
     * Position of the branch at index 0 of the fetched list, assigned only when it differs from
     * the cached position.
     */
    private LatLng firstLatLng                        = null;
    /**
     * Cached "latitude,longitude" text of the first branch, read from preferences in onCreate and
     * compared and rewritten in addOptions.
     */
    private String firstLonAndLat                     = "";
    /**
     * Latitude of the last device fix, written by the location listener; it stays 0.0 until the
     * first fix, so a route link built before then starts at 0.0,0.0.
     */
    private Double mLat                               = 0.d;
    private Double mLng                               = 0.d;
    /**
     * Every marker added by addOptions, kept so locate can find the marker whose position matches
     * coordinates sent by the page.
     */
    private List<Marker> mMarkerList                  = new ArrayList<>();

    /**
     * Webview相关
     */
    private TextView tv_title;
    /**
     * Activity context shared by the dialogs, toasts, preference calls, intents and background
     * tasks below.
     */
    Context mContext;
    private X5WebView wv_detail;
    private FrameLayout iv_gobackp;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_map);

        mContext = this;
        wv_detail = (X5WebView) findViewById(R.id.wv_detail);
        tv_title = (TextView) findViewById(R.id.tv_title);
        // Must run after wv_detail and tv_title are looked up, since it sets the title and
        // configures and loads the page.
        initData();

        mMapView = findViewById(R.id.bmapView);

        iv_gobackp = (FrameLayout) findViewById(R.id.iv_gobackp);
        // The back control first steps back through the page history and closes the activity only
        // when there is no earlier page.
        iv_gobackp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                /**
                 * mWebView.canGoBack()
                 * 		判断当前页面是否有上一级页面
                 * 返回值:
                 * 		true  有
                 * 		false 没有
                 */
                boolean canGoBack = wv_detail.canGoBack();

                logger.debug("[BankMapActivity]可以后退:{}", canGoBack);

                if(canGoBack){
                    /**
                     * mWebView.goBack();
                     * 		 相当于在webview页面内点击了返回按钮
                     */
                    wv_detail.goBack();
                }else{
                    finish();
                }
            }
        });

        //关闭百度地图的Logo
        int childCount = mMapView.getChildCount();
        View  child = null;
        // Hides only the first ImageView child of the map view and stops there, leaving every
        // other child visible.
        for (int i = 0; i < childCount; i++) {
            child = mMapView.getChildAt(i);
            if (child instanceof ImageView) {
                child.setVisibility(View.GONE);
                break;
            }
        }
        // The map type, traffic layer and my-location layer are set before initLocation starts the
        // client, so the first fix delivered can already be drawn.
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mBaiduMap.setTrafficEnabled(true);
        mBaiduMap.setMyLocationEnabled(true);

        initLocation();

        // A position cached by an earlier run lets the map center at once instead of waiting for
        // the list; "23.01,113.12" splits on the comma into latitude 23.01 and longitude 113.12.
        firstLonAndLat = SharedPreferenceUtil.getPreference(mContext, "firstLonAndLat");
        if(!StringUtil.isBlank(firstLonAndLat)) {
            LatLng latLng = new LatLng(Double.valueOf(firstLonAndLat.split(",")[0]), Double.valueOf(firstLonAndLat.split(",")[1]));
            // Forces centerPoint to animate; addOptions may recenter again later if the fetched
            // first branch differs from this cached one.
            isFirstLocation = true;
            centerPoint(latLng);
        }
        addOptions();

        //监听地图上的marker覆盖物
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(final Marker marker) {

                markerClick(marker);

                // Returning true marks the click as handled here after markerClick has shown the
                // window.
                return true;
            }
        });

    }


    /**
     * 点击地图上的覆盖物，显示对应的详细信息和规则
     * @param marker
     */
    public void markerClick(Marker marker){

        // Copies the marker position and resets the gate so the map always recenters on the tapped
        // marker at zoom 18 before the window opens.
        final LatLng latLng = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);
        isFirstLocation = true;
        centerPoint(latLng);
        Bundle bundle = marker.getExtraInfo();
        // The "info" extra is the branch JSON that addOptions stored in each marker's bundle.
        JSONObject info = (JSONObject)bundle.get("info");

        //布局映射
        View view = View.inflate(this.getApplicationContext(), R.layout.view_infowindow, null);
        final TextView bank_info = (TextView) view.findViewById(R.id.bank_info);
        ImageView close_img = view.findViewById(R.id.close_img);
        close_img.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Hides whatever info window the map is showing.
                mBaiduMap.hideInfoWindow();
            }
        });

        //调用页面的showPopUp()
        Button btn_enter = view.findViewById(R.id.btn_enter);
        btn_enter.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Runs the page's showPopUp function in the web view; the value it returns is only
                // logged.
                wv_detail.evaluateJavascript("javascript:showPopUp()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        //此处为 js 返回的结果
                        logger.debug("返回值: {}", value);
                    }
                });
            }
        });

        //百度地图路线规划
        final Button btn_cancle = view.findViewById(R.id.btn_cancle);
        // Builds a driving route link from the last device fix (mLat, mLng) to this marker and
        // opens it in DetailActivity2 with an empty name.
        btn_cancle.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                //百度地图
                String url = "https://api.map.baidu.com/direction?origin=latlng:" +
                        String.valueOf(mLat) +
                        "," + String.valueOf(mLng) +
                        "|name:当前&destination=latlng:" +
                        latLng.latitude +
                        "," +
                        latLng.longitude +
                        "|目的地&mode=driving&region=佛山&output=html&src=pc.baidu.openAPIdemo";
                //WebView打开链接
                Intent intent = new Intent(mContext, DetailActivity2.class);
                intent.putExtra("url", url);
                intent.putExtra("name", "");
                mContext.startActivity(intent);
            }
        });

        // 设置间距
        view.setPadding(30, 20, 30, 50);
        // 加背景
        bank_info.setBackgroundResource(R.color.white);

        // 内容
        String bankText = "网点名称：" + info.getString("bankName");
        // 长度小于15，长度设为实际长度
        bank_info.setMaxEms(bankText.length()<15 ? bankText.length() : 15);
        // The ems cap above is taken from the first line only: "网点名称：" plus a four-character name
        // gives 9 characters and 9 ems, while 15 or more characters give 15.
        bankText = bankText + "\n";
        bankText = bankText + "网点地址：" + info.getString("bankAddress") + "\n";
        bankText = bankText + "网点电话：" + info.getString("bankPhone") + "\n";
        // Each optional service line is added only when its key is present and its trimmed value
        // is exactly "1"; "0", other text or a missing key adds nothing.
        if( info.containsKey("bankWintoPub") && "1".equals(info.getString("bankWintoPub").trim()) )
        {
            bankText = bankText + "已配备“市民之窗”" + "\n";
        }
        if( info.containsKey("bankRealEstateReg") && "1".equals(info.getString("bankRealEstateReg").trim()) )
        {
            bankText = bankText + "可办理不动产抵押登记等7项事项" + "\n";
        }
        if ( info.containsKey("bankCarMortgageRelease") && "1".equals(info.getString("bankCarMortgageRelease").trim()) )
        {
            bankText = bankText + "可办理机动车抵押、解除抵押登记" + "\n";
        }
        bank_info.setText(bankText);

        //创建信息窗口
        LatLng position = marker.getPosition();
        // The window is built from the inflated view and anchored at the marker position with a y
        // offset of -100.
        InfoWindow window = new InfoWindow(view, position, -100);
        //显示信息窗口
        mBaiduMap.showInfoWindow(window);
    }


    /**
     * 添加覆盖物
     */
    private void addOptions(){
        // The list is fetched in doWaitting and the markers are drawn in doPostUISomething, which
        // reads the result field that doWaitting filled.
        WaitAsyncTask.IWaitting waitTask = new WaitAsyncTask.IWaitting() {
            // Holds the server answer or, after a failed request, the cached copy; it stays "" if
            // neither is set.
            String result = "";
            @Override
            public void doPostUISomething() {
                JSONObject jsonReturn = JSONObject.parseObject(result);
                // With neither an answer nor a cached list there is no bank to mark.
                if (jsonReturn == null) {
                    return;
                }
                // Expects a "list" array of branch objects with bankLatitude and bankLongitude as
                // text, plus the fields markerClick reads.
                JSONArray jsonArray = jsonReturn.getJSONArray("list");
                List<OverlayOptions> bankLatLngList = new ArrayList<OverlayOptions>();
                //图标
                BitmapDescriptor bitmap = BitmapDescriptorFactory
                        .fromResource(R.drawable.marker_red_sprite);

                // The one icon built above is shared by all markers; a branch with a blank
                // latitude or longitude is skipped and gets no marker.
                for(int i=0; i<jsonArray.size(); i++) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    String bankLatitude = json.getString("bankLatitude");
                    String bankLongitude = json.getString("bankLongitude");
                    if(StringUtil.isBlank(bankLatitude) || StringUtil.isBlank(bankLongitude)){
                        continue;
                    }

                    LatLng latLng = new LatLng(Double.valueOf(bankLatitude), Double.valueOf(bankLongitude));
                    // Only the entry at index 0 can recenter, so if it is skipped for blank
                    // coordinates nothing recenters; with cache "23.01,113.12" and a head of
                    // "23.02,113.12" the map moves and the new text is stored.
                    if(i == 0) {
                        if(StringUtil.isBlank(firstLonAndLat) || !firstLonAndLat.equals(bankLatitude+","+bankLongitude)) {
                            firstLatLng = latLng;
                            isFirstLocation = true;
                            SharedPreferenceUtil.setPreference(mContext, "firstLonAndLat", bankLatitude + "," + bankLongitude);
                            centerPoint(firstLatLng);
                        }
                    }
                    //构建MarkerOption，用于在地图上添加Marker
                    OverlayOptions option = new MarkerOptions().position(latLng).icon(bitmap);

                    //在地图上添加Marker，并显示
                    Marker marker = (Marker)mBaiduMap.addOverlay(option);
                    // Kept so locate can match it against coordinates from the page.
                    mMarkerList.add(marker);
                    //设置marker中添加的信息
                    Bundle bundle = new Bundle();
                    // The JSON object itself goes into the marker's bundle, and markerClick casts
                    // it back.
                    bundle.putSerializable("info", json);
                    marker.setExtraInfo(bundle);
                }
            }

            @Override
            public void doPreUISomething() {

            }

            @Override
            public void doWaitting() {
                // Any exception from the request falls back to the last stored list, so an offline
                // start still shows the markers of the previous fetch; a successful answer
                // replaces that cache.
                try{
                    //请求HTTP
                    String requestURL = "http://bank-service.example/mess/bankMap.jsp?action=getAllBankInfoList";
                    result = HttpRequest.requestCookieGet(mContext,requestURL);
                    SharedPreferenceUtil.setPreference(mContext, "allBankInfoList", result);
                }catch (Exception e){
                    logger.error(e);
                    result = SharedPreferenceUtil.getPreference(mContext, "allBankInfoList");
                }
            }
        };
        // Starts the task; markers appear only after doWaitting has finished.
        WaitAsyncTask.doWaitTask(mContext, -1, waitTask);
    }


    private void initLocation(){
        // After start the client reports fixes through the listener below in bd09ll coordinates,
        // with GPS on and simulated GPS refused.
        mLocationClient = new LocationClient(this);
        //通过LocationClientOption设置LocationClient相关参数
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); // 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // 1000 ms between repeated location requests, so fixes keep arriving while the activity
        // lives.
        option.setScanSpan(1000);
        option.setLocationNotify(true);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        // 5 * 60 * 1000 = 300000 ms, or five minutes, of Wi-Fi cache validity.
        option.setWifiCacheTimeOut(5 * 60 * 1000);
        option.setEnableSimulateGps(false);
        option.setNeedNewVersionRgc(true);
        //设置locationClientOption
        mLocationClient.setLocOption(option);

        //注册LocationListener监听器
        MyLocationListener myLocationListener = new MyLocationListener();
        // Only this listener is registered; it updates both the route origin fields and the
        // my-location layer.
        mLocationClient.registerLocationListener(myLocationListener);
        //开启定位
        mLocationClient.start();

    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListener extends BDAbstractLocationListener {

        /**
         * Drops fixes that arrive after onDestroy has nulled mMapView; mLat and mLng are stored
         * before the layer update, so route links use the newest fix.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            //mapView 销毁后不在处理新接收的位置
            if (location == null || mMapView == null){
                return;
            }

            mLat = location.getLatitude();
            mLng = location.getLongitude();
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(location.getDirection()) // 此处设置开发者获取到的方向信息，顺时针0-360
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude())
                    .build();


            // 设置定位数据, 只有先允许定位图层后设置数据才会生效
            mBaiduMap.setMyLocationData(locData);

        }

    }


    /**
     * 定位到某个位置
     * @param point
     */
    public void centerPoint(LatLng point){
        // Animates only while the gate is set and clears it first, so a second call without
        // resetting the gate does nothing; zoom is fixed at 18.
        if(isFirstLocation){
            isFirstLocation = false;
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(point).zoom(18.0f);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        }
    }



    private void initData() {
        Intent intent = getIntent();
        if(intent==null){
            logger.error("intent = null");
            return;
        }

        // Expects a "name" text extra; a name longer than 9 characters shows its first 9 plus
        // "...", so a 12-character name shows 9 characters and the dots.
        Bundle bundle = intent.getExtras();
        String name = bundle.getString("name");
        String tmpName = name;
        if(tmpName.length() > 9){
            tmpName = tmpName.substring(0, 9) + "...";
        }
        tv_title.setText(tmpName);


        // The settings below allow scripts, DOM and database storage, zoom without on-screen
        // buttons and geolocation, and the "myobj" interface lets page scripts call navigation and
        // locate.
        WebSettings webSettings = wv_detail.getSettings();
        //设置自适应屏幕，两者合用
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //是否支持javascript
        webSettings.setJavaScriptEnabled(true);

        //设置默认编码 utf-8
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setSupportZoom(true); //支持缩放
        webSettings.setBuiltInZoomControls(true); //显示缩放工具
        webSettings.setLoadWithOverviewMode(true); //缩小至屏幕大小
        // addJavascriptInterface 是让html中的js 可以调用本地的java 方法。
        wv_detail.addJavascriptInterface(new WebYuYueAppInterface(this), "myobj");

        // 设置缓存
        webSettings.setDomStorageEnabled(true);
        //打开文件缓冲目录
        webSettings.setAppCacheEnabled(true);
        //缓冲目录需要总空间的大小
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
        //设置缓存目录
        webSettings.setAppCachePath(getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath());
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //数据库存储
        webSettings.setDatabaseEnabled(true);
        //设置缓存目录地址
        String cacheDir = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        //打开地理定位
        webSettings.setGeolocationEnabled(true);
        //设置地理定位数据库路径
        webSettings.setGeolocationDatabasePath(cacheDir);

        webSettings.setDomStorageEnabled(true);//开启DOM storage API功能
        webSettings.setUseWideViewPort(true);//自动适配屏幕
        webSettings.setDisplayZoomControls(false);// 隐藏缩放按钮

        webSettings.setAllowContentAccess(true); // 是否可访问Content Provider的资源，默认值 true

        // Local file access stays on, but scripts loaded from file URLs may read neither other
        // files nor any other resource.
        webSettings.setAllowFileAccess(true);// 是否可访问本地文件，默认值 true
        // 是否允许通过file url加载的Javascript读取本地文件，默认值 false
        webSettings.setAllowFileAccessFromFileURLs(false);
        // 是否允许通过file url加载的Javascript读取全部资源(包括文件,http,https)，默认值 false
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setLoadsImagesAutomatically(true);
        // 设置自动播放视频
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        // In shouldOverrideUrlLoading, true means the app handled the URL itself and false lets
        // the web view load it.
        wv_detail.setWebViewClient(new WebViewClient() {


            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Rewrites one fixed http address to https before the checks below, so later
                // branches see the rewritten value.
                if (url.equals("http://agri-portal.example/news/list.asp?id=10")) {
                    url = "https://agri-portal.example/news/list.asp?id=10";
                }

                // 判断[高德]公司链接
                if (url.equals("https://wap.amap.com/?from=m&type=m")){
                    // This and the next two exact addresses return false so the web view loads
                    // them itself rather than handing them to another app.
                    return false;
                }
                // 判断[高德]APP下载链接
                if (url.equals("http://down2.uc.cn/amap/down.php?id=201&CustomID=C02110001348")){
                    return false;
                }
                // 判断[高德]APP下载地址
                if (url.equals("http://amapdownload.autonavi.com/down6/C02110001348/Amap_V10.15.0.2593_android_C02110001348_(Build1911122202).apk")){
                    return false;
                }


                logger.error(url);
                /**
                 * 微信支付宝跳转启动应用
                 */
                if (LivingPay.wxOrzfbUrl(url)) {
                    // Payment-app links go to an ACTION_VIEW intent; if starting it fails, the
                    // toast text is chosen by whether the URL contains the pay path.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        logger.error(e);
                        Toast.makeText(getApplicationContext(), url.contains("weixin://wap/pay") ? "未安装微信" : "未安装支付宝", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }

                // 加载http、https或者tel
                else if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("tel:")) {

                    // Documents (.doc, .docx, .pdf, .xls, .xlsx, .wps, query ignored) and links
                    // ending in "apk" go to an ACTION_VIEW intent, and the default handler's
                    // result is still returned.
                    if(checkFileEnd(url) || url.toLowerCase().endsWith("apk")) {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        return super.shouldOverrideUrlLoading(webView, url);
                    }
                    else if(checkPicEnd(url)){
                        // Image links ask before saving; download and save run on a new thread
                        // because returnBitMap does network I/O, and handler turns their results
                        // into toasts.
                        final String picUrl = url;
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setTitle("提示");
                        builder.setMessage("保存图片到本地");
                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Bitmap pic = returnBitMap(picUrl);
                                        saveImageToPhotos(mContext, pic);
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

                        // Returning true keeps the web view from loading the image as a page.
                        return true;
                    }
                    else if (url.startsWith("tel:") &&
                            !url.contains("maphotel") &&
                            !url.contains("http://mainten.televehicle.com/highwaystatus/getSpeedRoadRYG.action") &&
                            !url.contains("http://gdjtwx.televehicle.com/web/intercity/travelindex/Detail.aspx")) {
                        // The number is the text after the last "/": "tel:12345" has none, so
                        // lastIndexOf gives -1 and the whole "tel:12345" is parsed as the call
                        // URI.
                        String phonenumber = url.substring(url.lastIndexOf("/")+1);
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        Uri data = Uri.parse(phonenumber);
                        intent.setData(data);
                        // Returns true either way; without CALL_PHONE it only requests the
                        // permission, with request code 1, and places no call.
                        if (ActivityCompat.checkSelfPermission(BankMapActivity.this,
                                Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                            startActivity(intent);
                            return true;
                        } else {
                            ActivityCompat.requestPermissions(BankMapActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                            return true;
                        }
                    }
                    else if (url.startsWith("ddjsscheme://")){
                        // 返回true

                        return true;
                    }
                    // 若是微信公众号链接则调用指定方法加载
                    else if (url.indexOf("https://mp.weixin.qq.com") > -1 || url.indexOf("https://wx.tenpay.com") > -1) {
                        // These links are loaded through Util.loadURL with a Referer header, and
                        // returning true stops the default load from running as well.
                        HashMap<String,String> extraHeader = new HashMap<>();
                        extraHeader.put("Referer","https://mp.weixin.qq.com");
                        Util.loadURL(wv_detail, url, extraHeader);

                        return true;
                    }
                    // 启动APP打开方式
                    else {

                        // Any other http(s) link is passed to OpenWayUtil, and its return value is
                        // used as is.
                        return OpenWayUtil.loadUrl(BankMapActivity.this, wv_detail, url);
                    }
                }
                // 百度地图APP
                else if (url.startsWith("baidumap://")) {
                    // Opens the map app only after the user confirms in a CustomDialog and shows a
                    // toast if it can't be started; returns true at once because the dialog does
                    // not block.
                    final String mapUrl = url;
                    CustomDialog dialog = new CustomDialog(mContext);
                    dialog.setTitle("打开百度地图");
                    dialog.setContent("是否跳转到百度地图?");
                    dialog.setOKButton("跳转", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mapUrl));
                            try {
                                startActivity(intent);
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
                }
                // 高德地图APP
                else if (url.startsWith("androidamap://route?sourceApplication=mo")) {
                    // Same confirm-then-open flow as the previous scheme, for route links starting
                    // with this prefix.
                    final String mapUrl = url;
                    CustomDialog dialog = new CustomDialog(mContext);
                    dialog.setTitle("打开高德");
                    dialog.setContent("是否跳转到高德地图?");
                    dialog.setOKButton("跳转", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mapUrl));
                            try {
                                startActivity(intent);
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
                // 本地文件
                else if (url.startsWith("file:///")) {
                    logger.error("file url: {}", "" + url.endsWith("/"));
                    if (url.endsWith("/")) {
                        url = url.substring(0, url.lastIndexOf("/"));
                    }
                    logger.info("加载地址 " + url);
                    Util.loadURL(wv_detail, url);
                    return false;
                }
                // 启动APP打开方式
                else {

                    // Any other scheme is passed to OpenWayUtil.
                    return OpenWayUtil.loadUrl(BankMapActivity.this, wv_detail, url);
                }
            }

            @Override
            public void onPageFinished(WebView webView, String url) {

                super.onPageFinished(webView, url);

                if(!url.startsWith("http") || !url.endsWith(webView.getTitle())){
                    String tmpName = webView.getTitle();
                    if(tmpName != null && tmpName.length() > 9) {
                        tmpName = tmpName.substring(0, 9);
                    }
                }
            }
        });

        wv_detail.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback geolocationPermissionsCallback) {

                // Every origin that asks for location is granted it without a prompt, and retain
                // is false so the grant is not stored.
                geolocationPermissionsCallback.invoke(origin, true, false);//注意个函数，第二个参数就是是否同意定位权限，第三个是是否希望内核记住
                super.onGeolocationPermissionsShowPrompt(origin, geolocationPermissionsCallback);
            }
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);

                String tmpName = title;
                if(tmpName!=null && tmpName.length() > 9){
                    tmpName = tmpName.substring(0, 9);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                logger.error("onShowFileChooser");
                // The chooser callback is kept on the helper singleton, which shows the pick
                // options; returning true tells the web view that the answer will come through
                // that callback.
                X5WebCameraHelper.getInstance().mUploadCallbackAboveL = filePathCallback;
                X5WebCameraHelper.getInstance().showOptions(BankMapActivity.this);
                return true;
            }
        });

        logger.info("加载地址 " + "http://gov-app.example/govapp/app/traffic/bankMap2.jsp");
        // The branch page is loaded last, after the settings, clients and bridge are in place.
        Util.loadURL(wv_detail, "http://gov-app.example/govapp/app/traffic/bankMap2.jsp");
    }


    public class WebYuYueAppInterface{
        /**
         * Shadows the activity's mContext and holds the context passed in, here the activity
         * itself.
         */
        Context mContext;

        /** Instantiate the interface and set the context */
        WebYuYueAppInterface(Context c) {

            mContext = c;
        }

        /** 百度地图导航 */
        @JavascriptInterface
        public void navigation(final String lat, final String lng){
            //百度地图
            String url = "https://api.map.baidu.com/direction?origin=latlng:" +
                    String.valueOf(mLat) +
                    "," + String.valueOf(mLng) +
                    "|name:当前&destination=latlng:" +
                    lat +
                    "," +
                    lng +
                    "|目的地&mode=driving&region=佛山&output=html&src=pc.baidu.openAPIdemo";
            //WebView打开链接
            Intent intent = new Intent(mContext, DetailActivity2.class);
            // The route link above uses the last device fix as origin and the page's lat and lng
            // text as destination, then opens in DetailActivity2 with an empty name.
            intent.putExtra("url", url);
            intent.putExtra("name", "");
            mContext.startActivity(intent);
        }

        @JavascriptInterface
        public void locate(final String lat, final String lng){
            logger.error("locate: {}", lat +" " + lng);
            // Blank coordinates are ignored and no task is started.
            if(StringUtil.isBlank(lat) || StringUtil.isBlank(lng)){
                return;
            }
            // The waiting step is empty, so the task only hands the marker search to
            // doPostUISomething through WaitAsyncTask instead of running it inside the bridge
            // call.
            WaitAsyncTask.IWaitting waitTask = new WaitAsyncTask.IWaitting() {
                String result = "";

                @Override
                public void doPreUISomething() {

                }

                @Override
                public void doWaitting() {

                }


                @Override
                public void doPostUISomething() {
                    if(mMarkerList.size() > 0) {
                        for (Marker marker : mMarkerList) {
                            // Matches by text: a marker at latitude 23.0 becomes "23.0", so "23"
                            // from the page does not match; every marker that matches gets
                            // markerClick.
                            if (lat.equals("" + marker.getPosition().latitude) &&
                                    lng.equals("" + marker.getPosition().longitude)) {
                                markerClick(marker);
                            }
                        }
                    }
                }
            };
            WaitAsyncTask.doWaitTask(mContext, -1, waitTask);
        }
    }

    @Override
    protected void onResume() {
        //在activity执行onResume时执行mMapView. onResume() ，实现地图生命周期管理
        super.onResume();
        // The map view is resumed together with the activity.
        mMapView.onResume();

        super.onResume();


    }

    @Override
    protected void onPause() {
        super.onPause();
        // The map view is paused with the activity before Util.antiHiJacking runs.
        mMapView.onPause();

        super.onPause();
        Util.antiHiJacking(this);
    }

    @Override
    protected void onDestroy() {
        // 退出时销毁定位

        mLocationClient.stop();

        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);

        // Location is stopped and the layer turned off before the map view is destroyed; mMapView
        // is then nulled so the listener's null check drops late fixes.
        mMapView.onDestroy();
        mMapView = null;

        super.onDestroy();
    }

    private boolean checkFileEnd(String url){
        boolean blRet = false;
        // Only the part before the first "?" is tested, case ignored: "x/report.PDF?id=3" gives
        // "x/report.pdf", which matches ".pdf".
        String arrStr[] = url.split("\\?");

        String typeArr[] = {".doc", ".docx", ".pdf", ".xls", ".xlsx", ".wps"};
        if(arrStr[0] != null){
            for(int i=0; i<typeArr.length; i++){
                if(arrStr[0].toLowerCase().endsWith(typeArr[i])){
                    return true;
                }
            }
        }

        return blRet;
    }

    private boolean checkPicEnd(String url){
        boolean blRet = false;
        // Tests the whole URL with case ignored, so "a.png?x=1" does not count as an image while
        // "A.PNG" does.
        String typeArr[] = {".jpg", ".png", ".jpeg", ".gif"};
        if(url != null){
            for(int i=0; i<typeArr.length; i++){
                if(url.toLowerCase().endsWith(typeArr[i])){
                    return true;
                }
            }
        }

        return blRet;
    }


    /**
     * 根据一个网络连接(String)获取bitmap图像
     * @param imageUri   网络地址
     * @return           图片
     */
    public final Bitmap returnBitMap(String imageUri){

        // Posts the start toast before connecting; returns null for a malformed address or an
        // IOException, and decodeStream also gives null for data it cannot decode.
        handler.obtainMessage(0).sendToTarget();

        // 显示网络上的图片
        URL myFileUrl = null;
        Bitmap bitmap = null;

        try {
            myFileUrl = new URL(imageUri);
        } catch (MalformedURLException e) {
            logger.error(e);
            return null;
        }

        try {
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            logger.error(e);
        }

        return bitmap;
    }

    /**
     * Created with the activity, so its toasts run on that thread; codes are 0 for start, 1 for
     * saved and 2 for failed, sent by returnBitMap and saveImageToPhotos from the worker thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(mContext,"开始保存图片", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Toast.makeText(mContext,"图片保存成功", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(mContext,"图片保存失败...", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    private void saveImageToPhotos(Context context, Bitmap bmp) {
        // 首先保存图片
        String storePath = Environment.getExternalStorageDirectory().getPath();
        // Saves into "webViewCache" under the external storage root, creating just that one
        // directory level with mkdir.
        File appDir = new File(storePath + File.separator + "webViewCache");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // The current time in milliseconds gives each saved file its own name.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);

        // 图片下载失败
        if (bmp == null) {
            // A null bitmap reports failure, after the directory has already been created.
            handler.obtainMessage(2).sendToTarget();
            return;
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // Always written as JPEG at quality 100, whatever the source format.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();

            // Registers the written file in MediaStore by its path and JPEG type.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

            // 插入媒体库
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        } catch (FileNotFoundException e) {
            logger.error(e);
            handler.obtainMessage(2).sendToTarget();
            return;
        } catch (IOException e) {
            logger.error(e);
            handler.obtainMessage(2).sendToTarget();
            return;
        }
        // 发送广播通知更新媒体库
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        context.sendBroadcast(intent);

        // Success is reported only after the write, the MediaStore insert and the scan broadcast;
        // either caught exception reports failure and returns before the broadcast.
        handler.obtainMessage(1).sendToTarget();
    }
}

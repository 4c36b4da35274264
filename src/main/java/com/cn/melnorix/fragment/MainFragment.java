/*
 * Builds the home screen: it inflates the layout, wires tap targets and sizes the banner, then
 * starts background jobs through WaitAsyncTask, where doWaitting fetches JSON into the task's
 * fields and doPostUISomething binds it to views. The carousel, banner grid, hot menu and featured
 * column each store their data in preferences after binding, and a failed or unreadable home-menu
 * request rebuilds them from those stores. Taps on grid items turn a Menu into a key map for
 * OpenWayUtil and send a usage record through LiuLiangUtil. A version check compares the installed
 * versionCode with the server's and hands upgrades to XUpdate.
 */
package com.cn.melnorix.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.cn.melnorix.R;
import com.cn.melnorix.activity.ActvityContract;
import com.cn.melnorix.activity.AppUpgradeActivity;
import com.cn.melnorix.activity.BaseActivity;
import com.cn.melnorix.activity.DetailActivity;
import com.cn.melnorix.activity.DetailActivity2;
import com.cn.melnorix.activity.NewsListActivity;
import com.cn.melnorix.activity.SearchActivity;
import com.cn.melnorix.adapter.GridOneAdapter;
import com.cn.melnorix.adapter.GridTwoAdapter;
import com.cn.melnorix.adapter.HotMenuAdapter;
import com.cn.melnorix.adapter.IconAdapter;
import com.cn.melnorix.adapter.YjfwGridAdapter;
import com.cn.melnorix.bean.BannerBean;
import com.cn.melnorix.bean.MenuBean;
import com.cn.melnorix.bean.ServiceBean;
import com.cn.melnorix.entity.HomeMenuView;
import com.cn.melnorix.entity.Icon;
import com.cn.melnorix.entity.Menu;
import com.cn.melnorix.entity.RespEntity;
import com.cn.melnorix.entity.Yjfw;
import com.cn.melnorix.loader.GlideImageLoader;
import com.cn.melnorix.service.HomepageService;
import com.cn.melnorix.tool.HttpRequest;
import com.cn.melnorix.tool.MyGridView;
import com.cn.melnorix.tool.WaitAsyncTask;
import com.cn.melnorix.utils.DataSourceUtil;
import com.cn.melnorix.utils.LiuLiangUtil;
import com.cn.melnorix.utils.OpenWayUtil;
import com.cn.melnorix.utils.SharedPreferenceUtil;
import com.cn.melnorix.weight.MyUpgradeDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.activity.CaptureActivity;
import com.dorbeno.logger.Logger;
import com.sunfusheng.marqueeview.MarqueeView;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xuexiang.xupdate.XUpdate;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.util.PtrLocalDisplay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the search field and tiles, as the HomePage contract whose
 * bannerSuccess fills the carousel, and as the carousel's OnBannerListener.
 */
public class MainFragment extends Fragment implements View.OnClickListener, ActvityContract.HomePage, OnBannerListener {

    /**
     * Download address from the last version response; it is written inside checkVersion's
     * background step, not in a task field.
     */
    private String appUrl;

    private TextView tv_title1, tv_content1, tv_fyzl;
    private TextView tv_title2;
    private ImageView iv_service1, sjrx;
    private ImageView iv_hot1, iv_hot2, iv_hot3, iv_fyzl, iv_cg;
    private RelativeLayout rl_et, rl_head;
    /**
     * Static, so every instance of this fragment logs through the same logger.
     */
    static Logger logger = Logger.getLogger(MainFragment.class);

    private MyGridView ib_grid, gv_main, gv_fyzl, gv_hotMenu, gv_yjfw;
    /**
     * Six labels paired by index with the six entries of images, and every one of those entries is
     * the same launcher drawable.
     */
    private String[] titles = {"办事预约", "便民查询", "税务信息", "车管业务", "预约挂号", "户籍管理"};
    private int[] images = {R.drawable.ic_launcher, R.drawable.ic_launcher, R.drawable.ic_launcher, R.drawable.ic_launcher, R.drawable.ic_launcher, R.drawable.ic_launcher};
    private String unSelectColor = "#476990";
    private String SelectColor = "#1d2939";
    private int currentPosition = 0;
    private ImageView iv_service2;
    private ImageView iv_service3;
    private TextView tv_content2;
    private TextView tv_title3;
    private ImageView iv_service4;
    private TextView tv_content3;
    private ImageView iv_notice;
    private TextView tv_content4;
    private TextView tv_title4;
    private MarqueeView marqueeView;

    private LinearLayout test_traffic;
    private ImageView enterprise;
    ImageView imageView;
    private LinearLayout ll_service2;
    private LinearLayout ll_service3;
    private LinearLayout ll_service4;
    private LinearLayout loading;

    /**
     * Replaced with a fresh list on each init response before the icons are added and handed to
     * iconAdapter.
     */
    private List<Icon> iconList = new ArrayList<>();
    /**
     * Current user id, read from the private "user" preferences file in onCreateView and read
     * again before each homeMenu request in init.
     */
    private String uerId;
    protected static float DIS = 0.0F;
    protected static float F = 0.5F;
    private Handler handler;
    private View rootView;
    private PtrFrameLayout mPtrFrame;
    private HomepageService service;
    private SharedPreferences mSharedPreferences;
    private EditText et_searh;
    /**
     * The host Activity, captured in onCreate; the task callbacks and tap handlers use it for
     * preferences, adapters and launches.
     */
    private Context mContext;
    private LinearLayout ly_gg;
    private LinearLayout lyDot;
    private ViewPager viewpager;
    private NestedScrollView scrollview;
    private boolean actIsAlive = true;
    private PagerAdapter viewPagerAdapter;
    private ArrayList<View> viewPagerData;
    Banner banner;
    private List<String> banner_images;
    private List<String> banner_titles;
    IconAdapter iconAdapter;
    /**
     * Last loginState extra received by MyBroadcast; it stays null until such a broadcast arrives.
     */
    private String loginState = null;
    private MyBroadcast loginBroadcast = null;

    private LinearLayout yqjj;
    private LinearLayout yqjj2;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured here, before onCreateView runs, so each later use sees the attached Activity.
        mContext = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment manager adds the
        // returned view itself.
        rootView = inflater.inflate(R.layout.fragment_main, container, false);

        // The empty-string default covers a user id that was never saved in the "user" file.
        mSharedPreferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        uerId = mSharedPreferences.getString("userId", "");
        gv_fyzl = rootView.findViewById(R.id.gv_fyzl);
        gv_hotMenu = rootView.findViewById(R.id.gv_hotMenu);
        ib_grid = rootView.findViewById(R.id.ib_grid);

        banner = rootView.findViewById(R.id.banner);

        ll_service1 = rootView.findViewById(R.id.ll_service1);
        tv_content1 = rootView.findViewById(R.id.tv_content1);
        tv_title1 = rootView.findViewById(R.id.tv_title1);
        iv_service1 = rootView.findViewById(R.id.iv_service1);

        iv_hot1 = rootView.findViewById(R.id.iv_hot1);
        iv_hot2 = rootView.findViewById(R.id.iv_hot2);
        iv_hot3 = rootView.findViewById(R.id.iv_hot3);

        tv_fyzl = rootView.findViewById(R.id.tv_fyzl);
        iv_fyzl = rootView.findViewById(R.id.iv_fyzl);
        iv_cg = rootView.findViewById(R.id.iv_cg);

        ly_sdms = rootView.findViewById(R.id.ly_sdms);
        ly_sdms.setOnClickListener(this);
        //扫码
        rootView.findViewById(R.id.iv_notice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without camera permission only the request goes out, with request code 2, and
                // the scanner is not opened on this tap; the user taps again after granting.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 2);
                } else {
                    Intent intent = new Intent(getActivity(), CaptureActivity.class);
                    // Started through the Activity, so the result for request code 111 goes to the
                    // host Activity's onActivityResult, not to this fragment.
                    getActivity().startActivityForResult(intent, 111);
                }
            }
        });

        //美化轮播图样式及高度
        banner.setDelayTime(4000);
        // The banner keeps a 0.41 height-to-width ratio: on a 1080 px wide screen, 1080 × 0.41 =
        // 442.8, stored as 442 px after the int cast below.
        int screenWidth = ScreenUtils.getScreenWidth();
        float scale = 0.41f;
        float bannerHeight = screenWidth * scale;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) banner.getLayoutParams();
        // COMPLEX_UNIT_PX returns the value unchanged, so only the cast alters it; the banner's
        // layout params must be LinearLayout.LayoutParams for the cast above to succeed.
        params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, bannerHeight, this.getResources().getDisplayMetrics());
        banner.setLayoutParams(params);

        PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(getContext());
        header.setPadding(0, PtrLocalDisplay.dp2px(15), 0, 0);

        iv_hot1.setOnClickListener(this);
        iv_hot2.setOnClickListener(this);
        iv_hot3.setOnClickListener(this);
        iv_cg.setOnClickListener(this);
        et_searh = rootView.findViewById(R.id.et_searh);
        iv_notice = rootView.findViewById(R.id.iv_notice);
        getActivity().getWindowManager().getDefaultDisplay().getWidth();
        // Not focusable, so a tap reaches onClick and opens SearchActivity instead of raising a
        // keyboard on this screen.
        et_searh.setFocusable(false);
        et_searh.setOnClickListener(this);
        //初始化检查版本
        checkVersion();
        //初始化数据
        initData();
        //初始化登录
        initLogin();
        // initTitle looks up the scroll view in rootView, so it must follow inflation; the calls
        // above only start work whose results arrive later in their task callbacks.
        initTitle();
        return rootView;
    }

    /**
     * Loads the one-stop service list into gv_yjfw; a good response is stored under "yjfws", and a
     * failed request shows the stored list, or DataSourceUtil's built-in list when the stored
     * string is empty.
     */
    private void initYjfw() {
        WaitAsyncTask.IWaitting waitting = new WaitAsyncTask.IWaitting() {
            // Task fields carry state from doWaitting to doPostUISomething: the raw body, the
            // failure flag and the list being built.
            String response;
            boolean error = false;
            List<Yjfw> yjfws = new ArrayList<>();

            @Override
            public void doWaitting() {
                try {
                    response = HttpRequest.requestCookieGet(MainFragment.this.getActivity(), "http://portal.example/app/menu/SysWorkMenu/getListName");
                } catch (Exception e) {
                    error = true;
                }
            }

            @Override
            public void doPostUISomething() {
                if (error) {
                    Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
                    String json = mSharedPreferences.getString("yjfws", "");
                    if ("".equals(json)) {
                        yjfws = DataSourceUtil.getYJFWData();
                    } else {
                        // A non-empty stored string is read back with Gson as a List<Yjfw>, the
                        // same shape the success path writes.
                        yjfws = new GsonBuilder().create().fromJson(json, new TypeToken<List<Yjfw>>() {
                        }.getType());
                    }
                    gv_yjfw.setAdapter(new YjfwGridAdapter(getActivity(), yjfws));

                    gv_yjfw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Position indexes the same list the adapter was built from, so the
                            // tapped cell and its Yjfw match.
                            String openWay = yjfws.get(position).getOpenWay();
                            String reqUrl = yjfws.get(position).getReqUrl();
                            String name = yjfws.get(position).getName();
                            String id1 = yjfws.get(position).getId();

                            String useX5 = null;

                            String userName = null;
                            String path = null;

                            String appName = null;
                            String iosDownload = null;
                            String androidDownload = null;
                            // Only openWay "6" fills user name and path, and only "13" the app
                            // name and download links; this handler has no "1" branch, so useX5
                            // stays null in its map.
                            if ("6".equals(openWay)) {
                                userName = yjfws.get(position).getUserName();
                                path = yjfws.get(position).getPath();
                            } else if ("13".equals(openWay)) {
                                appName = yjfws.get(position).getAppName();
                                androidDownload = yjfws.get(position).getAndroidDownload();
                                iosDownload = yjfws.get(position).getIosDownload();
                            }

                            // Keys read by OpenWayUtil.startActivityByOpenWay; null values go in
                            // as they are, which HashMap accepts.
                            Map<String, String> inMap = new HashMap<>();
                            inMap.put("openWay", openWay);
                            inMap.put("href", reqUrl);
                            inMap.put("name", name);
                            inMap.put("id", id1);
                            inMap.put("useX5", useX5);
                            inMap.put("userName", userName);
                            inMap.put("path", path);

                            inMap.put("appName", appName);
                            inMap.put("androidDownload", androidDownload);
                            inMap.put("iosDownload", iosDownload);

                            OpenWayUtil.startActivityByOpenWay(mContext, inMap);

                            // Usage record sent after the launch: page address, display name,
                            // stored phone and user id, and the brand joined straight to the
                            // model, so brand "Brand" with model "M1" gives "BrandM1".
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("appTypes", "Android");
                            map.put("mUrl", reqUrl);
                            map.put("phoneCode", SharedPreferenceUtil.getPreference(mContext, "phone"));
                            map.put("mName", name);

                            String userId = SharedPreferenceUtil.getPreference(mContext, "userId");
                            map.put("userId", userId);

                            try {
                                map.put("brand", Build.BRAND + Build.MODEL);
                            } catch (Exception e) {
                            }

                            LiuLiangUtil.sendFlowRate(mContext, map);
                        }
                    });

                    // Returns here so the parsing below is never run on a response that was not
                    // fetched.
                    return;
                }

                try {
                    // Expects an object with an "obj" array; getString throws for a missing name,
                    // content, mobileIcon or href, which ends the loop in the JSONException catch
                    // before the list is stored or bound.
                    JSONObject object = new JSONObject(response);
                    JSONArray arr = object.getJSONArray("obj");
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject item = (JSONObject) arr.get(i);
                        Yjfw yjfw = new Yjfw();

                        String name = item.getString("name");
                        String content = item.getString("content");
                        String mobileIcon = item.getString("mobileIcon");
                        String href = item.getString("href");
                        // Names over four characters are cut to four plus " ...", so "ABCDEFG"
                        // becomes "ABCD ...". Content up to six characters is kept whole, but
                        // seven or more is cut to five, so "1234567" becomes "12345 ...".
                        if (name != null && name.length() > 4) {
                            name = name.substring(0, 4) + " ...";
                        }
                        if (content != null && content.length() > 6) {
                            content = content.substring(0, 5) + " ...";
                        }

                        // openWay, userName and path are optional: a missing key throws inside its
                        // own try and simply leaves that field unset on the Yjfw.
                        try {
                            String openWay = item.getString("openWay");
                            yjfw.setOpenWay(openWay);
                        } catch (Exception e) {
                        }
                        try {
                            String userName = item.getString("userName");
                            String path = item.getString("path");
                            yjfw.setUserName(userName);
                            yjfw.setPath(path);
                        } catch (Exception e) {
                        }

                        yjfw.setName(name);
                        yjfw.setDescript(content);
                        yjfw.setUrl(mobileIcon);
                        yjfw.setReqUrl(href);
                        yjfws.add(yjfw);
                    }

                    // Stored before binding, so a later failed request can show this list.
                    SharedPreferenceUtil.setPreference(mContext, "yjfws", new GsonBuilder().create().toJson(yjfws));

                    gv_yjfw.setAdapter(new YjfwGridAdapter(getActivity(), yjfws));

                    gv_yjfw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            String openWay = yjfws.get(position).getOpenWay();
                            String reqUrl = yjfws.get(position).getReqUrl();
                            String name = yjfws.get(position).getName();
                            String id1 = yjfws.get(position).getId();

                            String useX5 = null;

                            String userName = null;
                            String path = null;

                            String appName = null;
                            String iosDownload = null;
                            String androidDownload = null;
                            if ("6".equals(openWay)) {
                                userName = yjfws.get(position).getUserName();
                                path = yjfws.get(position).getPath();
                            } else if ("13".equals(openWay)) {
                                appName = yjfws.get(position).getAppName();
                                androidDownload = yjfws.get(position).getAndroidDownload();
                                iosDownload = yjfws.get(position).getIosDownload();
                            }

                            Map<String, String> inMap = new HashMap<>();
                            inMap.put("openWay", openWay);
                            inMap.put("href", reqUrl);
                            inMap.put("name", name);
                            inMap.put("id", id1);
                            inMap.put("useX5", useX5);
                            inMap.put("userName", userName);
                            inMap.put("path", path);

                            inMap.put("appName", appName);
                            inMap.put("androidDownload", androidDownload);
                            inMap.put("iosDownload", iosDownload);

                            OpenWayUtil.startActivityByOpenWay(mContext, inMap);

                            Map<String, String> map = new HashMap<String, String>();
                            map.put("appTypes", "Android");
                            map.put("mUrl", reqUrl);
                            map.put("phoneCode", SharedPreferenceUtil.getPreference(mContext, "phone"));
                            map.put("mName", name);

                            String userId = SharedPreferenceUtil.getPreference(mContext, "userId");
                            map.put("userId", userId);

                            try {
                                map.put("brand", Build.BRAND + Build.MODEL);
                            } catch (Exception e) {
                            }

                            LiuLiangUtil.sendFlowRate(mContext, map);
                        }
                    });
                } catch (JSONException e) {
                    logger.error(e);
                }
            }

            @Override
            public void doPreUISomething() {
            }
        };
        WaitAsyncTask.doWaitTask(getActivity(), -1, waitting);
    }

    /**
     * 初始化常用业务
     */
    private void initData() {
        // The query asks for the home menu with fixed paging arguments; one response feeds the
        // carousel, banner grid, hot menu and featured column.
        WaitAsyncTask.IWaitting wt = new WaitAsyncTask.IWaitting() {
            // response and error pass the outcome of doWaitting on to doPostUISomething.
            String response;
            boolean error = false;

            @Override
            public void doWaitting() {
                try {

                    response = HttpRequest.requestCookieGet(MainFragment.this.getActivity(), "http://portal.example/app/menu/homeMenuData?pageIndex=0&article.posid=1&pageSize=12&startUp=1&type=1");
                } catch (Exception e) {
                    error = true;
                }
            }

            @Override
            public void doPostUISomething() {
                // Failed request: the carousel falls back through bannerSuccess with an
                // unsuccessful bean, then the hot menu, banner grid and featured column are
                // rebuilt from their stored JSON in that order.
                if (error) {

                    try {
                        BannerBean bannerBean = new BannerBean();
                        bannerBean.setSuccess(false);
                        bannerSuccess(bannerBean);

                        String cachedHotMenu = SharedPreferenceUtil.getPreference(mContext, "rmcd");
                        // The stored value must parse as a JSON array; any failure jumps to the
                        // empty catch and skips every section still to come in this block.
                        JsonArray hotMenuArray = new JsonParser().parse(cachedHotMenu).getAsJsonArray();

                        ArrayList<Menu> menu = new ArrayList<Menu>();
                        for (JsonElement element : hotMenuArray) {
                            Menu resultInfo = new Gson().fromJson(element, Menu.class);
                            menu.add(resultInfo);
                        }
                        setHotMenuData(menu);

                        String cachedBanners = SharedPreferenceUtil.getPreference(mContext, "banners");
                        JsonArray bannerArray = new JsonParser().parse(cachedBanners).getAsJsonArray();

                        ArrayList<Menu> banners = new ArrayList<Menu>();
                        for (JsonElement element : bannerArray) {
                            Menu resultInfo = new Gson().fromJson(element, Menu.class);
                            banners.add(resultInfo);
                        }
                        setImageData(banners);


                        String cachedColumn = SharedPreferenceUtil.getPreference(mContext, "yqzl");
                        Menu yqzl = new Gson().fromJson(cachedColumn, Menu.class);

                        setepidemicData(yqzl);
                    } catch (Exception e) {

                    }

                } else {
                    try {
                        Gson gson = new GsonBuilder().create();
                        // Two JSON libraries meet here: Gson reads the envelope, and each nested
                        // part is written back to a string and parsed with fastjson into its typed
                        // bean.
                        RespEntity resp = gson.fromJson(response, new TypeToken<RespEntity>() {
                        }.getType());

                        HomeMenuView homeMenu = JSON.toJavaObject(com.alibaba.fastjson.JSONObject.parseObject(gson.toJson(resp.getData())), HomeMenuView.class);

                        String appMode = homeMenu.getAppMode();
                        // The server's appMode is stored on every successful parse, before any
                        // section is bound.
                        SharedPreferenceUtil.setPreference(getActivity(), "appMode", appMode);

                        BannerBean articles = JSON.toJavaObject(com.alibaba.fastjson.JSONObject.parseObject(gson.toJson(homeMenu.getArticleMap())), BannerBean.class);
                        // articleMap becomes a BannerBean whose success flag decides in
                        // bannerSuccess whether it is shown or the stored bean is used.
                        bannerSuccess(articles);


                        List<Menu> banners = homeMenu.getBanners();
                        setImageData(banners);

                        List<Menu> rmcd = homeMenu.getHotMenu();
                        setHotMenuData(rmcd);

                        Menu yqzl = homeMenu.getEpidemicColumn();
                        setepidemicData(yqzl);
                    } catch (Exception e) {
                        // Any exception while mapping or binding the response lands here, and the
                        // sections are then rebuilt from their stores as after a failed request.
                        logger.error(e);

                        BannerBean bannerBean = new BannerBean();
                        bannerBean.setSuccess(false);
                        bannerSuccess(bannerBean);

                        // As after a failed request, a cache that is not there ends the fallback.
                        try {
                            String cachedBanners = SharedPreferenceUtil.getPreference(mContext, "banners");
                            JsonArray bannerArray = new JsonParser().parse(cachedBanners).getAsJsonArray();
                            ArrayList<Menu> banners = new ArrayList<Menu>();
                            for (JsonElement element : bannerArray) {
                                Menu resultInfo = new Gson().fromJson(element, Menu.class);
                                banners.add(resultInfo);
                            }
                            setImageData(banners);


                            String cachedHotMenu = SharedPreferenceUtil.getPreference(mContext, "rmcd");
                            JsonArray hotMenuArray = new JsonParser().parse(cachedHotMenu).getAsJsonArray();
                            ArrayList<Menu> menu = new ArrayList<Menu>();
                            for (JsonElement element : hotMenuArray) {
                                Menu resultInfo = new Gson().fromJson(element, Menu.class);
                                menu.add(resultInfo);
                            }
                            setHotMenuData(menu);


                            String cachedColumn = SharedPreferenceUtil.getPreference(mContext, "yqzl");
                            Menu yqzl = new Gson().fromJson(cachedColumn, Menu.class);

                            setepidemicData(yqzl);
                        } catch (Exception ex) {

                        }
                    }
                }
            }

            @Override
            public void doPreUISomething() {
            }
        };

        WaitAsyncTask.doWaitTask(getActivity(), -1, wt);
    }

    private void initLogin() {

        String appLoginId = SharedPreferenceUtil.getPreference(mContext, "identityNumber");
        String appUserId = SharedPreferenceUtil.getPreference(mContext, "userId");

        // Login data is kept only while both identityNumber and userId are non-empty; if either
        // equals the empty string, the whole store behind SharedPreferenceUtil is cleared.
        if (("".equals(appLoginId)) || ("".equals(appUserId))) {
            SharedPreferenceUtil.clearReferencr(mContext);
        }
    }

    /**
     * Fetches appMode on its own and stores the data string only when the body's code is 200; any
     * other code leaves the stored value unchanged.
     */
    private void initAppMode() {
        WaitAsyncTask.IWaitting wt = new WaitAsyncTask.IWaitting() {
            String response;
            boolean error = false;
            JSONObject jsonObject = null;

            @Override
            public void doWaitting() {
                try {

                    response = HttpRequest.requestCookieGet(MainFragment.this.getActivity(), "http://portal.example/app/user/appMode");
                } catch (Exception e) {
                    error = true;
                }
            }

            @Override
            public void doPostUISomething() {
                if (error) {
                    Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        jsonObject = new JSONObject(response);
                        int code = jsonObject.getInt("code");
                        if (code == 200) {
                            String data = jsonObject.getString("data");
                            SharedPreferenceUtil.setPreference(getActivity(), "appMode", data);
                            logger.error("tjh", data);
                        }
                    } catch (Exception e) {
                        logger.error(e);
                    }
                }
            }

            @Override
            public void doPreUISomething() {
            }
        };
        WaitAsyncTask.doWaitTask(getActivity(), -1, wt);
    }

    /**
     * Binds the banner grid, installs a tap handler over the same list and stores the list under
     * "banners"; exceptions are swallowed, so a failure while binding also skips the store.
     */
    private void setImageData(final List<Menu> banners) {
        try {
            ib_grid.setAdapter(new GridOneAdapter(mContext, banners));
            ib_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Adapter and handler are replaced together on each call, so a position here
                    // always refers to the list being shown.
                    String openWay = banners.get(position).getOpenWay();
                    String href = banners.get(position).getHref();
                    String name = banners.get(position).getName();
                    String id1 = banners.get(position).getId();

                    String useX5 = null;

                    String userName = null;
                    String path = null;

                    String appName = null;
                    String iosDownload = null;
                    String androidDownload = null;
                    // openWay "1" adds useX5, "6" adds user name and path, "13" adds app name and
                    // both download links. For openWay "4", say, only the five common keys carry
                    // values and the other keys map to null.
                    if ("1".equals(openWay)) {
                        useX5 = banners.get(position).getUseX5();
                    } else if ("6".equals(openWay)) {
                        userName = banners.get(position).getUserName();
                        path = banners.get(position).getPath();
                    } else if ("13".equals(openWay)) {
                        appName = banners.get(position).getAppName();
                        androidDownload = banners.get(position).getAndroidDownload();
                        iosDownload = banners.get(position).getIosDownload();
                    }

                    Map<String, String> inMap = new HashMap<>();
                    inMap.put("openWay", openWay);
                    inMap.put("href", href);
                    inMap.put("name", name);
                    inMap.put("id", id1);
                    inMap.put("useX5", useX5);
                    inMap.put("userName", userName);
                    inMap.put("path", path);

                    inMap.put("appName", appName);
                    inMap.put("androidDownload", androidDownload);
                    inMap.put("iosDownload", iosDownload);

                    OpenWayUtil.startActivityByOpenWay(mContext, inMap);

                    Map<String, String> map = new HashMap<String, String>();
                    map.put("appTypes", "Android");
                    map.put("mUrl", href);
                    map.put("phoneCode", SharedPreferenceUtil.getPreference(mContext, "phone"));
                    map.put("mName", name);

                    String userId = SharedPreferenceUtil.getPreference(mContext, "userId");
                    map.put("userId", userId);

                    try {
                        map.put("brand", Build.BRAND + Build.MODEL);
                    } catch (Exception e) {
                    }

                    LiuLiangUtil.sendFlowRate(mContext, map);
                }
            });

            SharedPreferenceUtil.setPreference(mContext, "banners", new GsonBuilder().create().toJson(banners));
        } catch (Exception e) {
        }

    }

    /**
     * A null list returns before touching the grid or the store, so the last stored hot menu
     * survives a response without one.
     */
    private void setHotMenuData(final List<Menu> hotMenu) {

        if (null == hotMenu) {
            return;
        }

        try {
            // Same tap handling as the banner grid, including the useX5 case for openWay "1".
            gv_hotMenu.setAdapter(new HotMenuAdapter(mContext, hotMenu));
            gv_hotMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String openWay = hotMenu.get(position).getOpenWay();
                    String href = hotMenu.get(position).getHref();
                    String name = hotMenu.get(position).getName();
                    String id1 = hotMenu.get(position).getId();

                    String useX5 = null;

                    String userName = null;
                    String path = null;

                    String appName = null;
                    String iosDownload = null;
                    String androidDownload = null;
                    if ("1".equals(openWay)) {
                        useX5 = hotMenu.get(position).getUseX5();
                    } else if ("6".equals(openWay)) {
                        userName = hotMenu.get(position).getUserName();
                        path = hotMenu.get(position).getPath();
                    } else if ("13".equals(openWay)) {
                        appName = hotMenu.get(position).getAppName();
                        androidDownload = hotMenu.get(position).getAndroidDownload();
                        iosDownload = hotMenu.get(position).getIosDownload();
                    }

                    Map<String, String> inMap = new HashMap<>();
                    inMap.put("openWay", openWay);
                    inMap.put("href", href);
                    inMap.put("name", name);
                    inMap.put("id", id1);
                    inMap.put("useX5", useX5);
                    inMap.put("userName", userName);
                    inMap.put("path", path);

                    inMap.put("appName", appName);
                    inMap.put("androidDownload", androidDownload);
                    inMap.put("iosDownload", iosDownload);

                    OpenWayUtil.startActivityByOpenWay(mContext, inMap);

                    Map<String, String> map = new HashMap<String, String>();
                    map.put("appTypes", "Android");
                    map.put("mUrl", href);
                    map.put("phoneCode", SharedPreferenceUtil.getPreference(mContext, "phone"));
                    map.put("mName", name);

                    String userId = SharedPreferenceUtil.getPreference(mContext, "userId");
                    map.put("userId", userId);

                    try {
                        map.put("brand", Build.BRAND + Build.MODEL);
                    } catch (Exception e) {
                    }

                    LiuLiangUtil.sendFlowRate(mContext, map);
                }
            });

            // Stored as "rmcd", the key initData's fallback reads back.
            SharedPreferenceUtil.setPreference(mContext, "rmcd", new GsonBuilder().create().toJson(hotMenu));
        } catch (Exception e) {
        }

    }

    /**
     * A null column returns early and keeps whatever is already stored under "yqzl".
     */
    private void setepidemicData(final Menu data) {

        if (null == data) {
            return;
        }
        try {
            List<Menu> children = data.getChildren();

            Menu showMenuOne = new Menu();
            List<Menu> showMenus = new ArrayList<>();
            // Splits children: the one with showMenu "1" becomes the large image and the rest fill
            // gv_fyzl. With A (showMenu "1"), B and C, A is featured and B, C go to the grid; if
            // several match the last wins, and if none match the blank Menu above stays featured.
            // A null children list throws into the catch, storing nothing.
            for (int i = 0; i < children.size(); i++) {
                if ("1".equals(children.get(i).getShowMenu())) {
                    showMenuOne = children.get(i);
                } else {
                    showMenus.add(children.get(i));
                }
            }

            tv_fyzl.setText(data.getName());
            // The icon file name is appended to the image base address and loaded into iv_fyzl
            // through Glide.
            Glide.with(mContext).load("http://portal.example/sdbstImages/" + showMenuOne.getMobileIcon()).into(iv_fyzl);
            // Copied into a final local so the anonymous listener can capture it.
            final Menu finalShowMenu = showMenuOne;
            iv_fyzl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String openWay = finalShowMenu.getOpenWay();
                    String href = finalShowMenu.getHref();
                    String name = finalShowMenu.getName();
                    String id1 = finalShowMenu.getId();

                    String useX5 = null;

                    String userName = null;
                    String path = null;

                    String appName = null;
                    String iosDownload = null;
                    String androidDownload = null;
                    if ("6".equals(openWay)) {
                        userName = finalShowMenu.getUserName();
                        path = finalShowMenu.getPath();
                    } else if ("13".equals(openWay)) {
                        appName = finalShowMenu.getAppName();
                        androidDownload = finalShowMenu.getAndroidDownload();
                        iosDownload = finalShowMenu.getIosDownload();
                    }

                    Map<String, String> inMap = new HashMap<>();
                    inMap.put("openWay", openWay);
                    inMap.put("href", href);
                    inMap.put("name", name);
                    inMap.put("id", id1);
                    inMap.put("useX5", useX5);
                    inMap.put("userName", userName);
                    inMap.put("path", path);

                    inMap.put("appName", appName);
                    inMap.put("androidDownload", androidDownload);
                    inMap.put("iosDownload", iosDownload);

                    OpenWayUtil.startActivityByOpenWay(mContext, inMap);

                    Map<String, String> map = new HashMap<String, String>();
                    map.put("appTypes", "Android");
                    map.put("mUrl", href);
                    map.put("phoneCode", SharedPreferenceUtil.getPreference(mContext, "phone"));
                    map.put("mName", name);

                    String userId = SharedPreferenceUtil.getPreference(mContext, "userId");
                    map.put("userId", userId);

                    try {
                        map.put("brand", Build.BRAND + Build.MODEL);
                    } catch (Exception e) {
                    }

                    LiuLiangUtil.sendFlowRate(mContext, map);
                }
            });

            gv_fyzl.setAdapter(new GridTwoAdapter(getActivity(), showMenus));
            // Kept non-focusable once filled, so the grid does not take focus; onResume repeats
            // this.
            gv_fyzl.setFocusable(false);

            // Stores the whole column, children included, under "yqzl".
            SharedPreferenceUtil.setPreference(mContext, "yqzl", new GsonBuilder().create().toJson(data));
        } catch (Exception e) {
        }

    }

    /**
     * Fetches bulletin entries and runs their titles in the marquee; a tap opens DetailActivity
     * with the link of the same entry.
     */
    private void initMarqueeView() {
        WaitAsyncTask.IWaitting hotnewsWaitTask = new WaitAsyncTask.IWaitting() {
            String response;
            boolean error = false;

            @Override
            public void doWaitting() {
                try {
                    response = HttpRequest.requestCookieGet(MainFragment.this.getActivity(), "http://portal.example/cms/articleApi/bulletinList");
                } catch (Exception e) {
                    error = true;
                }
            }

            @Override
            public void doPostUISomething() {
                if (error) {
                    Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
                    return;
                }

                try {
                    JSONObject object = new JSONObject(response);
                    JSONArray arr = object.getJSONArray("data");
                    // Parallel lists: index i of titles and of links come from the same entry,
                    // which the click handler's position relies on.
                    final List<String> titles = new ArrayList<>();
                    final List<String> links = new ArrayList<>();
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject item = (JSONObject) arr.get(i);
                        String title = item.getString("title");
                        String link = item.getString("link");

                        titles.add(title);
                        links.add(link);
                    }

                    marqueeView.startWithList(titles);
                    marqueeView.setOnItemClickListener(new MarqueeView.OnItemClickListener() {

                        @Override
                        public void onItemClick(int position, TextView textView) {
                            Intent intent = new Intent();
                            intent.putExtra("url", links.get(position));
                            intent.putExtra("name", titles.get(position));
                            intent.setClass(getContext(), DetailActivity.class);
                            startActivity(intent);
                        }
                    });
                } catch (Exception e) {
                    logger.error(e);
                }
            }

            @Override
            public void doPreUISomething() {
            }
        };

        WaitAsyncTask.doWaitTask(getActivity(), -1, hotnewsWaitTask);
    }

    public void getServiceData() {
        service.getBanner("0", "1", "12");
    }

    /**
     * Scales by display density: 15 dp at density 2.0 gives 30, and 7 dp at density 1.5 gives
     * 10.5, stored as 10 because the int cast drops the fraction.
     */
    private int dip2px(Context context, float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }

    /**
     * Loads the user's own menu icons using the stored user id and fills iconAdapter; names over
     * four characters become four plus " .." while setRealName keeps the full name.
     */
    private void init() {
        WaitAsyncTask.IWaitting hotnewsWaitTask = new WaitAsyncTask.IWaitting() {
            String response;
            boolean error = false;

            @Override
            public void doWaitting() {
                try {
                    uerId = mSharedPreferences.getString("userId", "");
                    response = HttpRequest.requestGetForUserId("https://portal.example/app/menu/homeMenu", uerId);
                } catch (Exception e) {
                    error = true;
                }
            }

            @Override
            public void doPostUISomething() {
                // Reset before the error check, so even a failed request leaves an empty list,
                // while setdata is not called on that path.
                iconList = new ArrayList<>();
                if (error) {
                    Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    logger.error("t", "个人定制" + response);
                    JSONObject object = new JSONObject(response);
                    JSONArray arr = object.getJSONArray("data");
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject item = (JSONObject) arr.get(i);
                        String name = item.getString("name");
                        String realName = item.getString("name");
                        if (name != null && name.length() > 4) {
                            name = name.substring(0, 4) + " ..";
                        }
                        Icon icon = new Icon(name, "http://portal.example/sdbstImages/" + item.getString("mobileIcon"));
                        icon.setRealName(realName);
                        // href is optional and checked with has; userName, path and useX5 are
                        // optional too but rely on their own try blocks instead.
                        if (item.has("href")) {
                            String url = item.getString("href");
                            icon.setUrl(url);
                        }
                        // id and openWay are required: a missing one throws JSONException and ends
                        // the loop, keeping the icons already added.
                        String id = item.getString("id");
                        String openWay = item.getString("openWay");
                        try {
                            String userName = item.getString("userName");
                            String path = item.getString("path");
                            icon.setUserName(userName);
                            icon.setPath(path);
                        } catch (Exception e) {
                        }
                        try {
                            String useX5 = item.getString("useX5");
                            icon.setUseX5(useX5);
                        } catch (Exception e) {
                        }
                        icon.setId(id);
                        icon.setWay(openWay);
                        iconList.add(icon);
                        // Called inside the loop, so the adapter is handed the growing list after
                        // each icon rather than once at the end.
                        iconAdapter.setdata(iconList);
                    }
                } catch (JSONException e) {
                    logger.error("json", "e:" + e.getMessage());
                }
            }

            @Override
            public void doPreUISomething() {
            }
        };
        WaitAsyncTask.doWaitTask(getActivity(), -1, hotnewsWaitTask);
    }

    private void initTitle() {
        scrollview = rootView.findViewById(R.id.scrollview);
        scrollview.setFocusable(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applied on each resume so the grid stays non-focusable when the fragment comes back.
        gv_fyzl.setFocusable(false);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs while getActivity still returns the host, since onDestroy comes before the fragment
        // detaches.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(loginBroadcast);
    }

    @Override
    public void onClick(View v) {
        // Shared empty intent for the cases that only add extras and a target class.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.et_searh:
                Intent intent2 = new Intent(getActivity(), SearchActivity.class);
                intent2.putExtra("url", "http://gov-app.example/govapp/search.html");
                intent2.putExtra("name", "搜索");
                startActivity(intent2);
                break;
            case R.id.iv_hot1:
                // param1 carries a fixed category id for NewsListActivity; the three news tiles
                // differ only in that id and in the screen title.
                intent.putExtra("param1", "23d90414ae2e426c97ea5f75774e7f05");
                intent.setClass(getActivity(), NewsListActivity.class);
                intent.putExtra("name", "顺德热点");
                startActivity(intent);
                break;
            case R.id.iv_hot2:
                intent.putExtra("param1", "54a17cdc33e04c01a18202919b525475");
                intent.setClass(getActivity(), NewsListActivity.class);
                intent.putExtra("name", "周边资讯");
                startActivity(intent);
                break;
            case R.id.iv_hot3:
                intent.putExtra("param1", "fe154dd344474611bd6ca9ed056af730");
                intent.setClass(getActivity(), NewsListActivity.class);
                intent.putExtra("name", "政策动态");
                startActivity(intent);
                break;
            // Records the visit before opening the page; recordBrowse sends in a background task,
            // so startActivity does not wait for it.
            case R.id.iv_cg:
                Intent intent3 = new Intent();
                intent3.setClass(getActivity(), DetailActivity.class);
                intent3.putExtra("url", "http://pages.example/cff/sd_website/");
                intent3.putExtra("name", "村改动态");

                Map<String, String> liuliang = new HashMap<>();
                liuliang.put("mUrl", "http://pages.example/cff/sd_website/");
                liuliang.put("mName", "村改动态");
                liuliang.put("appTypes", "Android");
                recordBrowse(liuliang);

                startActivity(intent3);
                break;
            case R.id.ll_service1:
                // Opens DetailActivity with no url or name extras.
                startActivity(new Intent(getActivity(), DetailActivity.class));
                break;
            case R.id.ly_sdms:
                Intent mgtour = new Intent();
                // Targets DetailActivity2 rather than DetailActivity, and records the visit first
                // as iv_cg does.
                mgtour.setClass(getActivity(), DetailActivity2.class);
                mgtour.putExtra("url", "http://pages.example/qzj/19_04sdTrip/");
                mgtour.putExtra("name", "美食地图");

                Map<String, String> liuliang1 = new HashMap<>();
                liuliang1.put("mUrl", "http://pages.example/qzj/19_04sdTrip/");
                liuliang1.put("mName", "美食地图");
                liuliang1.put("appTypes", "Android");
                recordBrowse(liuliang1);

                startActivity(mgtour);
                break;
            default:
                break;
        }
    }

    private LinearLayout ll_service1;

    /**
     * Bean currently shown in the carousel; OnBannerClick reads it, and it is assigned before the
     * banner listener is installed.
     */
    BannerBean thisbannerBean;

    private LinearLayout ly_sdms;

    @Override
    public void bannerSuccess(BannerBean bannerBean) {
        // A successful bean is shown and stored as "bannerBean"; an unsuccessful one makes the
        // carousel load the stored bean, when the stored string is not empty.
        if (bannerBean.isSuccess()) {
            thisbannerBean = bannerBean;

            banner_images = new ArrayList<>();
            banner_titles = new ArrayList<>();
            // Images and titles follow getObj order, so a carousel position is also an index into
            // thisbannerBean.getObj(); each image name is appended to the image base address.
            for (BannerBean.ObjBean bean : bannerBean.getObj()) {
                banner_images.add("http://portal.example/sdbstImages/" + bean.getImage());
                banner_titles.add(bean.getTitle());
            }

            banner.setImages(banner_images)
                    .setBannerTitles(banner_titles)
                    .setImageLoader(new GlideImageLoader())
                    .setOnBannerListener(this)
                    .start();

            // Style 1 and gravity 6 are passed to the banner library as they stand; the fallback
            // path below sets the style but not the gravity.
            banner.updateBannerStyle(1);
            banner.setIndicatorGravity(6);
            //缓存
            SharedPreferenceUtil.setPreference(mContext, "bannerBean", new GsonBuilder().create().toJson(bannerBean));
            // The fields are cleared once handed to the banner and rebuilt on the next call.
            banner_images = null;
            banner_titles = null;
        } else {
            String bannerBeanString = SharedPreferenceUtil.getPreference(mContext, "bannerBean");
            try {
                // With nothing stored the carousel is left as it was, and a stored string that
                // fails to parse lands in the empty catch.
                if (!"".equals(bannerBeanString)) {
                    BannerBean banner1 = new Gson().fromJson(bannerBeanString, BannerBean.class);
                    thisbannerBean = banner1;
                    banner_images = new ArrayList<>();
                    banner_titles = new ArrayList<>();
                    for (BannerBean.ObjBean bean : banner1.getObj()) {
                        banner_images.add("http://portal.example/sdbstImages/" + bean.getImage());
                        banner_titles.add(bean.getTitle());
                    }

                    banner.setImages(banner_images).setBannerTitles(banner_titles).setImageLoader(new GlideImageLoader()).setOnBannerListener(this).start();
                    banner.updateBannerStyle(1);
                }
            } catch (Exception e) {
            }
            banner_images = null;
            banner_titles = null;
        }

    }

    /**
     * Part of the HomePage contract; the body does nothing.
     */
    @Override
    public void getOneKeyServiceSuccess(ServiceBean serviceBean) {

    }

    @Override
    public void getPersonMenuSuccess(MenuBean menuBean) {

    }

    /**
     * Reads the server's VersionCode and related fields in the background; on the UI side, a
     * server version above the installed one hands the upgrade to XUpdate.
     */
    public void checkVersion() {
        WaitAsyncTask.IWaitting wt = new WaitAsyncTask.IWaitting() {

            boolean succeeded = true;
            // Starts at 0, so if the request or the VersionCode read fails, no installed code is
            // below it and no upgrade starts.
            private int version;
            private String remarks;
            private int updateStatus;
            private String modifyContent;
            String url = "";
            JSONObject jsonObject = null;

            @Override
            public void doWaitting() {
                try {
                    String response = HttpRequest.requestCookieGet(MainFragment.this.getActivity(), "http://portal.example/rest/govapp/getAppVersion");
                    jsonObject = new JSONObject(response);
                    version = jsonObject.getInt("VersionCode");
                    remarks = jsonObject.getString("ModifyContent");
                    appUrl = jsonObject.getString("DownloadUrl");
                    updateStatus = jsonObject.getInt("UpdateStatus");
                    modifyContent = jsonObject.getString("ModifyContent");
                } catch (Exception e) {
                    succeeded = false;
                }
            }

            @Override
            public void doPostUISomething() {
                // A fragment that has left its screen has no context to read the version with.
                if (!isAdded()) {
                    return;
                }
                int versonCode = getCurrentVersonCode();
                logger.error(" --version-- ", version + "");
                // Upgrades only when the installed code is lower: installed 12 against server 13
                // starts XUpdate, 13 against 13 does nothing. getCurrentVersonCode returns 0 on
                // failure, so then any positive server version counts as newer.
                if (versonCode < version) {
                    // XUpdate receives the same version endpoint and runs its own check and prompt
                    // from it.
                    updateApp("http://portal.example/rest/govapp/getAppVersion");
                }
            }

            @Override
            public void doPreUISomething() {

            }
        };
        WaitAsyncTask.doWaitTask(getContext(), -1, wt);
    }

    /**
     * 更新
     */
    private void updateApp(String updateUrl) {
        XUpdate.newBuild(getActivity())
                .updateUrl(updateUrl)
                .update();
    }

    /**
     * Shows a full-width upgrade dialog with 40 px of side padding; confirm opens the download
     * page in a browser through ACTION_VIEW and leaves the dialog up, while cancel dismisses it.
     */
    private void toBrowserDownload(final String content) {
        final MyUpgradeDialog dialog = new MyUpgradeDialog(mContext);
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.getDecorView().setPadding(40, 0, 40, 0);
        dialogWindow.setAttributes(params);
        //设置点击对话框之外的地方对话框不消失,用户必须操作对话框
        dialog.setCancelable(false);
        dialog.setText(content);
        dialog.setLisenter(new MyUpgradeDialog.OnlickLisenter() {
            @Override
            public void confirmOnclick() {
                //跳转浏览器更新
                Uri uri = Uri.parse("http://portal.example/sdbst/public/toDownload");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }

            @Override
            public void cancelOnclick() {
                dialog.dismiss();
            }
        });
    }

    /**
     * Starts AppUpgradeActivity with the APK address under "apkPath" and the change notes under
     * "content", adding FLAG_ACTIVITY_NEW_TASK to the intent.
     */
    private void startUpdate(String content, String downloadUrl) {
        Intent intent = new Intent(getActivity(), AppUpgradeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("apkPath", downloadUrl);
        intent.putExtra("content", content);
        startActivity(intent);
    }

    /**
     * Both storage permissions, in the form lacksPermissions expects.
     */
    private String[] permissionsREAD = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Returns true at the first denied permission; an empty array gives false.
     */
    private boolean lacksPermissions(Context mContext, String[] permissions) {
        for (String permission : permissions) {
            if (lacksPermission(mContext, permission)) {
                return true;
            }
        }
        return false;
    }

    private boolean lacksPermission(Context mContext, String permission) {
        return ContextCompat.checkSelfPermission(mContext, permission) ==
                PackageManager.PERMISSION_DENIED;
    }

    private void initPermissions() {
        String[] permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.INTERNET,
                Manifest.permission.SYSTEM_ALERT_WINDOW,
        };
        // Uses the fragment's own requestPermissions, so results for request code 101 arrive in
        // this fragment's onRequestPermissionsResult.
        requestPermissions(permissions, 101);
    }

    /**
     * Reads versionCode from the installed package info; on NameNotFoundException it shows a toast
     * and returns 0.
     */
    private int getCurrentVersonCode() {
        int versionCode = 0;
        try {
            PackageManager manager = requireContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(getContext().getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(getActivity(), "获取版本号失败", Toast.LENGTH_SHORT).show();
        }
        return versionCode;
    }

    /**
     * Launches the release build of a mini program through the IWXAPI SDK with the given original
     * id and page path.
     */
    private void toWx(String userName, String path) {

        IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WX_APP_ID");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName; // 填小程序原始id
        req.path = path;                  //拉起小程序页面的可带参路径，不填默认拉起小程序首页

        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }

    public void toWxSt() {
        // Sets the shared BaseActivity.safejump flag before the SDK call, then opens the
        // account-login page of a fixed mini program, passing from, appName and skipbind in the
        // path's query.
        BaseActivity.safejump = true;

        IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WX_APP_ID");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
        req.path = "pages/authenticate/login/login-account/login-account?from=app&appName=i顺德&skipbind=1";                  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }

    public void toWxStHuman() {
        // Same steps as toWxSt, except that the path targets the face-login page instead of the
        // account-login page.
        BaseActivity.safejump = true;

        IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WX_APP_ID");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
        req.path = "pages/authenticate/login/login-face/login-face?from=app&appName=i顺德&skipbind=1";                  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }

    /**
     * Posts the visit map as UTF-8 form data; both UI hooks are empty, so the reply is not read.
     */
    private void recordBrowse(final Map<String, String> map) {
        WaitAsyncTask.IWaitting loginWaitTask = new WaitAsyncTask.IWaitting() {

            @Override
            public void doWaitting() {
                HttpRequest.submitCookiePostData(MainFragment.this.getActivity(),
                        "http://portal.example/mess/saveBrowse.jsp", map, "utf-8");
            }

            @Override
            public void doPostUISomething() {

            }

            @Override
            public void doPreUISomething() {

            }
        };

        WaitAsyncTask.doWaitTask(getContext(), -1, loginWaitTask);
    }

    @Override
    public void OnBannerClick(final int position) {
        Intent intent = new Intent();
        intent.setClass(mContext, DetailActivity.class);
        intent.putExtra("url", thisbannerBean.getObj().get(position).getLink());
        intent.putExtra("name", thisbannerBean.getObj().get(position).getTitle());
        startActivity(intent);
    }

    /**
     * Copies the loginState extra into the fragment's field; getStringExtra yields null when that
     * extra is missing.
     */
    class MyBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            loginState = intent.getStringExtra("loginState");
        }
    }
}

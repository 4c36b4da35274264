/*
 * Builds the "Me" tab, which works the same for logged-in and logged-out users: onCreateView
 * inflates the layout, opens the "user" preferences and the WeChat share manager, then init binds
 * every row and sets the cache-size, version and user labels. Login state is decided each time by
 * isLogin, which checks for a non-empty stored phone. Rows that need an account send logged-out
 * users to LoginEmergency or LoginNormal, chosen by the "appMode" preference. Logout clears the
 * stored user data through SharedPreferenceUtil and announces the change with a local broadcast,
 * and onResume refreshes the user label on every return to the tab.
 */
package com.cn.melnorix.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cn.melnorix.R;
import com.cn.melnorix.activity.BaseActivity;
import com.cn.melnorix.activity.DetailActivity;
import com.cn.melnorix.activity.PersonalCustomizationActivity;
import com.cn.melnorix.activity.registerLogin.LoginEmergency;
import com.cn.melnorix.activity.registerLogin.LoginNormal;
import com.cn.melnorix.activity.registerLogin.ModifyUserInfoActivity;
import com.cn.melnorix.tool.FileUtil;
import com.cn.melnorix.utils.CleanMessageUtil;
import com.cn.melnorix.utils.SharedPreferenceUtil;
import com.cn.melnorix.utils.WechatShareManager;
import com.dorbeno.logger.Logger;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;


/**
 * @description:我的 已登录或未登录用户都可显示本界面
 */

public class MeFragment extends Fragment {
    /**
     * Used only by getCurrentVersonStr, to log a failed package lookup.
     */
    static Logger logger = Logger.getLogger(MeFragment.class);
    private RelativeLayout rl_logout;
    private RelativeLayout rl_about;
    private RelativeLayout rl_myddc;
    private RelativeLayout rl_tsjy;
    private RelativeLayout clear_cache;
    private RelativeLayout share;
    private TextView verson;
    private TextView tv_hc;
    private LinearLayout ly_tologin;
    private LinearLayout ly_mymessage;
    private LinearLayout ly_dingzhi;
    private LinearLayout foot;
    private LinearLayout collection;
    private TextView tv_login;
    private ImageView iv_header;
    /**
     * Inflated in onCreateView; init finds every view in it, so init must not run before
     * inflation.
     */
    private View rootView;
    /**
     * The "user" preferences file, opened in onCreateView and read by onResume for "loginName";
     * isLogin opens it again on each call.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Obtained before init, because the share row's listener uses it.
     */
    private WechatShareManager mShareManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: the layout, the preferences and the share manager must all exist
        // before init reads them.
        rootView = inflater.inflate(R.layout.fragment_me, container, false);
        sharedPreferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        mShareManager = WechatShareManager.getInstance(getContext());
        init();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // onResume runs after onCreateView, so a non-empty loginName replaces the phone number
            // that init showed. An empty name keeps the current text, and any exception also
            // leaves the label unchanged.
            String loginname = sharedPreferences.getString("loginName", "");
            //已登陆则显示登录名
            if (!"".equals(loginname)) {
                tv_login.setText(loginname);
            }
        } catch (Exception e) {

        }

    }


    private void init() {
        tv_login = (TextView) rootView.findViewById(R.id.tv_login);//未登录或者已经登陆的用户名
        rl_logout = (RelativeLayout) rootView.findViewById(R.id.rl_logout);//退出
        iv_header = rootView.findViewById(R.id.header);
        rl_about = rootView.findViewById(R.id.rl_about);
        verson = rootView.findViewById(R.id.version);
        ly_tologin = (LinearLayout) rootView.findViewById(R.id.ly_tologin);//进入登陆页面
        rl_myddc = rootView.findViewById(R.id.rl_myddc);//满意度调查
        tv_hc = rootView.findViewById(R.id.tv_hc);//缓存大小
        clear_cache = rootView.findViewById(R.id.clear_cache);//清除缓存
        ly_dingzhi = rootView.findViewById(R.id.ly_dingzhi);
        foot = rootView.findViewById(R.id.foot);
        share = rootView.findViewById(R.id.share);
        collection = rootView.findViewById(R.id.collection);
        ly_mymessage = rootView.findViewById(R.id.ly_mymessage);
        rl_tsjy = rootView.findViewById(R.id.rl_tsjy);

        //显示缓存值
        tv_hc.setText("清除缓存(" + getTotalCacheSize(getContext()) + ")");

        // For a package version name v, the label reads 关于软件(版本:v). If the lookup fails, it reads
        // just 关于软件.
        verson.setText("关于软件" + getCurrentVersonStr());

        //已登陆的用户显示用户号码
        String userphone = sharedPreferences.getString("phone", "");
        // Shown once, when the view is created. onResume may later replace it with loginName.
        if (userphone != null && !"".equals(userphone)) {
            tv_login.setText(userphone);
        }
        //用户退出
        rl_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //先判断是否登陆,如果没登陆，提示“还没登陆”
                if (isLogin()) {
                    // The label goes back to the login prompt right away, because onResume only
                    // overwrites it when a non-empty loginName remains.
                    SharedPreferenceUtil.clearUserReferencr(getActivity());
                    tv_login.setText("立即登录");
                    Toast.makeText(getContext(), "退出成功", Toast.LENGTH_SHORT).show();
                    //更新状态
                    Intent broadcastIntent = new Intent();
                    // A local broadcast stays inside this process and reaches receivers registered
                    // for this action through LocalBroadcastManager. The "loginState" extra set to
                    // "no" tells them the user has logged out.
                    broadcastIntent.setAction("com.cn.melnorix.fragment.MainFragment");
                    broadcastIntent.putExtra("loginState", "no");
                    broadcastIntent.setClass(getActivity(), MainFragment.class);
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(broadcastIntent);

                } else {
                    Toast.makeText(getContext(), "未登陆", Toast.LENGTH_SHORT).show();

                }
            }
        });
        //登陆操作
        ly_tologin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a logged-out user is sent to a login screen. A logged-in user just gets a
                // toast.
                if (!isLogin()) {
                    String appmode = SharedPreferenceUtil.getPreference(getActivity(), "appMode");
                    Intent intent;
                    // Only the exact value "emergency" selects LoginEmergency. A null, empty or
                    // any other appMode falls through to LoginNormal.
                    if ("emergency".equals(appmode)) {
                        //进入紧急模式登陆界面
                        intent = new Intent(getActivity(), LoginEmergency.class);
                    } else {
                        //进入正常模式登陆界面
                        intent = new Intent(getActivity(), LoginNormal.class);
                    }

                    startActivity(intent);
                } else {
                    Toast.makeText(getContext(), "您已登录", Toast.LENGTH_SHORT).show();
                }

            }
        });
        //分享到微信
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This static flag on BaseActivity is set before control passes to WeChat for the
                // share.
                BaseActivity.safejump = true;
                WechatShareManager.ShareContent content = mShareManager.getShareContentWebpag(
                        "i顺德",
                        "i顺德下载APP",
                        "http://portal.example/sdbst/app/personal/myShare",
                        R.drawable.logox
                );
                // WXSceneSession sends the webpage card to a WeChat chat, not to Moments.
                mShareManager.shareByWebchat(content, SendMessageToWX.Req.WXSceneSession);

            }
        });
        //满意度调查
        rl_myddc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The survey, complaint and about rows all open DetailActivity. They differ only
                // in the "url" to load and the "name" used as its title.
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("url", "http://portal.example/app/survey/page");
                intent.putExtra("name", "满意度调查");
                startActivity(intent);
            }
        });
        //投诉建议跳转
        rl_tsjy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("url", "http://portal.example/app/personal/advice");
                intent.putExtra("name", "投诉建议");
                startActivity(intent);
            }
        });
        //关于信息展示
        rl_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("url", "http://portal.example/app/personal/about");
                intent.putExtra("name", "关于软件");
                startActivity(intent);
            }
        });
        //清除缓存
        clear_cache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A null listener on the cancel button means it only dismisses the dialog.
                new AlertDialog.Builder(getActivity())
                        .setTitle("提示")
                        .setMessage("确定要清空缓存吗？")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // The application context is used for the clearing call. If it
                                    // throws, the success toast and the label reset are both
                                    // skipped. After a success the label drops the size, and the
                                    // size is only computed again when init runs in a new
                                    // onCreateView.
                                    CleanMessageUtil.clearAllCache(getActivity().getApplicationContext());
                                    Toast.makeText(getActivity(), "清除成功", Toast.LENGTH_SHORT).show();
                                    tv_hc.setText("清除缓存");
                                } catch (Exception e) {

                                }


                            }
                        }).show();
            }
        });
        // A logged-out user is sent to the login screen for the current mode. A logged-in user
        // opens ModifyUserInfoActivity to view their details.
        ly_mymessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!isLogin()) {
                    String appmode = SharedPreferenceUtil.getPreference(getActivity(), "appMode");
                    Intent intent;
                    if ("emergency".equals(appmode)) {
                        //进入紧急模式登陆界面
                        intent = new Intent(getActivity(), LoginEmergency.class);
                    } else {
                        //进入正常模式登陆界面
                        intent = new Intent(getActivity(), LoginNormal.class);
                    }
                    startActivity(intent);
                } else {
                    //已登陆，查看我的信息
                    Intent intent = new Intent(
                            getActivity(), ModifyUserInfoActivity.class);
                    startActivity(intent);
                }
            }
        });
        //为你订制
        ly_dingzhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A logged-in user goes to the personal customisation; others to the login.
                if (!isLogin()) {
                    String appmode = SharedPreferenceUtil.getPreference(getActivity(), "appMode");
                    Intent intent;
                    if ("emergency".equals(appmode)) {
                        //进入紧急模式登陆界面
                        intent = new Intent(getActivity(), LoginEmergency.class);
                    } else {
                        //进入正常模式登陆界面
                        intent = new Intent(getActivity(), LoginNormal.class);
                    }
                    startActivity(intent);

                } else {
                    startActivity(new Intent(getActivity(), PersonalCustomizationActivity.class));
                }
            }
        });
        //我的足迹
        foot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A logged-out user is routed to the login screen for the current app mode, in the
                // same way as the other account rows.
                if (!isLogin()) {

                    String appmode = SharedPreferenceUtil.getPreference(getActivity(), "appMode");
                    Intent intent;
                    if ("emergency".equals(appmode)) {
                        //进入紧急模式登陆界面
                        intent = new Intent(getActivity(), LoginEmergency.class);
                    } else {
                        //进入正常模式登陆界面
                        intent = new Intent(getActivity(), LoginNormal.class);
                    }
                    startActivity(intent);
                }
            }
        });
        //我的收藏
        collection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same mode-based login routing as the footprint row.
                if (!isLogin()) {

                    String appmode = SharedPreferenceUtil.getPreference(getActivity(), "appMode");
                    Intent intent;
                    if ("emergency".equals(appmode)) {
                        //进入紧急模式登陆界面
                        intent = new Intent(getActivity(), LoginEmergency.class);
                    } else {
                        //进入正常模式登陆界面
                        intent = new Intent(getActivity(), LoginNormal.class);
                    }
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * 获取缓存大小
     *
     * @param context
     * @return
     */
    public static String getTotalCacheSize(Context context) {

        // The size stays 0 unless external storage is mounted. So without mounted storage, even
        // the internal cache is reported as the formatted zero size.
        long cacheSize = 0;// 初始化文件大小为0，
        // 判断sd卡存不存在，然后加载缓存
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// Environment.getExternalStorageState()获取SD卡缓存状态，
            try {
                // The total is the folder size of the internal cache directory plus that of the
                // external cache directory, each measured by FileUtil.
                cacheSize = FileUtil.getFolderSize(context.getCacheDir()) + FileUtil.getFolderSize(context.getExternalCacheDir());
            } catch (Exception e) {
                // The exception is rethrown unchecked, so a failure here escapes through init and
                // onCreateView.
                throw new RuntimeException(e);// 异常抛出来
            }
        }

        // The byte count becomes a display string through FileUtil.getFormatSize, and the init
        // label wraps it in 清除缓存(…).
        return FileUtil.getFormatSize(cacheSize);// 返回当前文件夹的文件大小在格式化成字符串。
    }

    /**
     * 版本号
     *
     * @return
     */
    private String getCurrentVersonStr() {
        try {
            String pkName = getContext().getPackageName();
            // Flag 0 asks for the basic package info, which is enough to read versionName.
            String versionName = getContext().getPackageManager().getPackageInfo(pkName, 0).versionName;
            return "(版本:" + versionName + ")";
        } catch (PackageManager.NameNotFoundException e) {
            logger.error(e);
        }
        // Reached only after NameNotFoundException. The empty string leaves the about label
        // without a version suffix.
        return "";
    }

    private boolean isLogin() {
        boolean isLogin = false;
        try {
            // The field is reassigned on every call, although the check below reads "phone"
            // through SharedPreferenceUtil.
            sharedPreferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
            String phone = SharedPreferenceUtil.getPreference(getActivity(), "phone");
            // Login means a non-null, non-empty stored phone. An empty string counts as logged
            // out.
            if (!"".equals(phone) && phone != null) {
                isLogin = true;
            }
        } catch (Exception e) {

        }
        // Any exception yields false. For example, getActivity() returns null while the fragment
        // is detached, which causes one.
        return isLogin;
    }

}

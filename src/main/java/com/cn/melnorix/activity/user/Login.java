/*
 * Login screen hosting two tabs, SMS login and account/password login, each built from its own
 * fragment class. The activity holds a UserDataManager database only while it is resumed. onResume
 * creates and opens the database, and onPause closes it and clears the field, so every resume
 * opens a fresh one. After pausing, the activity also calls Util.antiHiJacking.
 */
package com.cn.melnorix.activity.user;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;

import com.cn.melnorix.R;
import com.cn.melnorix.activity.BaseActivity;
import com.cn.melnorix.fragment.LoginOneFragment;
import com.cn.melnorix.fragment.LoginTwoFragment;
import com.cn.melnorix.utils.Util;
import com.dorbeno.logger.Logger;

public class Login extends BaseActivity {
    private UserDataManager mUserDataManager;
    private View loginView;// 登录的View
    private View loginSuccessView;// 登录成功View
    private EditText mAccount; // 账号
    private EditText mPwd;

    private TextView mChangepwdText; // 修改服务码
    private Button mCancleButton; // 取消
    private Button mLoginButton; // 登录
    private TextView mRegisterButton; // 注册按钮
    private CheckBox mRememberCheck; // 记住密码
    private SharedPreferences login_sp; // 存储登录信息的SharedPreferences对象：配置文件
    private String userNameValue, passwordValue;
    private TextView loginSuccessShow;
    private TextView forget;
    public int pwdresetFlag = 0;

    private ImageView iv_back;// 返回键
    private FrameLayout iv_backp;//返回键背景
    private TextView tv_title;// 顶部标题栏

    private FragmentTabHost tab_host;

    static  Logger logger = Logger.getLogger(Login.class);
    private boolean needAlarm = true; //是否开启报警

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_back = (ImageView) findViewById(R.id.iv_goback);
        iv_backp = (FrameLayout) findViewById(R.id.iv_gobackp);
        tab_host = (FragmentTabHost) findViewById(R.id.tab_host);
        // setup must come before addTab; tab contents go into the framework's tabcontent
        // container. The first tab added, SMS login, is the one shown at start.
        tab_host.setup(getApplicationContext(), getSupportFragmentManager(), android.R.id.tabcontent);
        tab_host.addTab(tab_host.newTabSpec("短信快捷登陆").setIndicator("短信快捷登陆"), LoginOneFragment.class, null);
        tab_host.addTab(tab_host.newTabSpec("账号密码登陆").setIndicator("账号密码登陆"), LoginTwoFragment.class, null);
        iv_backp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared only on this path, so the flag records that the user left through the
                // title-bar back control.
                needAlarm = false;
                Login.this.finish();
            }
        });
        tv_title.setText("用户登陆");
    }

    @Override
    protected void onResume() {
        // Pairs with onPause, which nulls the field, so exactly one database is opened per resume.
        if (null == mUserDataManager) {
            // 打开个人数据库
            mUserDataManager = new UserDataManager(Login.this);
            mUserDataManager.openDataBase();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Closed and nulled before super.onPause so that onResume reopens it. The anti-hijacking
        // call runs after the superclass pause.
        if (null != mUserDataManager) {
            mUserDataManager.closeDataBase();
            mUserDataManager = null;
        }
        super.onPause();

        // 防劫持
        Util.antiHiJacking(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}

/*
 * Registration screen with two tabs, SMS registration and account/password registration, each a
 * separate fragment class. The title-bar back control finishes the activity. As in ForgetPwd,
 * onStop shows a cover warning when none of the three AntiHijackingUtil checks holds.
 */
package com.cn.melnorix.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTabHost;

import com.cn.melnorix.R;
import com.cn.melnorix.activity.BaseActivity;
import com.cn.melnorix.fragment.RegisterOneFragment;
import com.cn.melnorix.fragment.RegisterTwoFragment;
import com.cn.melnorix.utils.AntiHijackingUtil;

public class Register extends BaseActivity {
    /**
     * Same patterns as in ForgetPwd. The phone is an optional 0, 86 or 17951 prefix plus eleven
     * digits, and the password is 6–20 letters and digits mixing both kinds.
     */
    public static final String REGEX_MOBILE = "^(0|86|17951)?(13[0-9]|15[012356789]|17[678]|18[0-9]|14[57])[0-9]{8}$";
    public static final String REGEX_PASSWORD="^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,20}$";

    private FragmentTabHost tab_host;//用户注册tab分屏
    private TextView tv_title;// 顶部标题栏
    private ImageView iv_back;// 返回键
    private FrameLayout iv_backp;//返回键背景
    private TextView tv_resetpassword;//密码重置按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        //左上角标头
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("注册新用户");
        //左上角返回键
        iv_back = (ImageView) findViewById(R.id.iv_goback);
        iv_backp = (FrameLayout) findViewById(R.id.iv_gobackp);
        // The listener is a field set up when the activity is constructed, so it already exists
        // when onCreate attaches it.
        iv_backp.setOnClickListener(m_register_Listener);
        //tab集
        tab_host = (FragmentTabHost) findViewById(R.id.tab_host);
        tab_host.setup(getApplicationContext(), getSupportFragmentManager(), android.R.id.tabcontent);
        tab_host.addTab(tab_host.newTabSpec("短信快捷注册").setIndicator("短信快捷注册"), RegisterOneFragment.class, null);
        tab_host.addTab(tab_host.newTabSpec("账号密码注册").setIndicator("账号密码注册"), RegisterTwoFragment.class, null);
    }
    View.OnClickListener m_register_Listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The id check lets one listener serve several views; here only iv_gobackp is attached
            // to it.
            if (v.getId() == R.id.iv_gobackp) {//点击返回
                Register.this.finish();
            }
        }
    };

    @Override
    protected void onStop() {
        // The warning toast appears only when all three checks are false, and it is shown before
        // super.onStop.
        boolean checkActivity = AntiHijackingUtil.checkActivity(this);
        boolean isHome = AntiHijackingUtil.isHome(this);
        boolean isReflectScreen = AntiHijackingUtil.isReflectScreen(this);
        if (!(checkActivity || isHome || isReflectScreen)) {
            Toast.makeText(getApplicationContext(), "您的登陆界面被覆盖，请确认登陆环境是否安全.", Toast.LENGTH_LONG).show();
        }
        super.onStop();
    }
}

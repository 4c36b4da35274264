package com.cn.melnorix.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 所有页面的基类
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * 有意跳转到其他应用（微信、分享等）前置为 true，Util.antiHiJacking 据此不再提示界面被覆盖
     */
    public static boolean safejump = false;
}

/*
 * A click listener that finishes the Login2 activity it was built with, closing that screen.
 */
package ui.user.listener;

import android.view.View;

import com.cn.melnorix.activity.user.Login2;

/**
 * 登录页返回键：关闭页面
 */
public class GoBackClickListener implements View.OnClickListener {
    private final Login2 login;

    public GoBackClickListener(Login2 login) {
        this.login = login;
    }

    @Override
    public void onClick(View v) {
        login.finish();
    }
}

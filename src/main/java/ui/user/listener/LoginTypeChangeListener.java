/*
 * Stores the login type on its Login2 each time the radio selection changes: 0 when R.id.rb1 is
 * checked, 1 for any other button.
 */
package ui.user.listener;

import android.widget.RadioGroup;

import com.cn.melnorix.R;
import com.cn.melnorix.activity.user.Login2;

/**
 * 登录方式：居民身份证（0，要校验身份证号码）或其他证件（1）
 */
public class LoginTypeChangeListener implements RadioGroup.OnCheckedChangeListener {
    private final Login2 login;

    public LoginTypeChangeListener(Login2 login) {
        this.login = login;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        Login2.setLoginType(login, checkedId == R.id.rb1 ? 0 : 1);
    }
}

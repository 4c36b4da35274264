/*
 * A click listener that reads the four login fields from its Login2 and trims them. It saves the
 * login only when validateInput accepts them together with the current login type.
 */
package ui.user.listener;

import android.view.View;

import com.cn.melnorix.activity.user.Login2;

/**
 * 登录按钮：校验输入后保存登录信息
 */
public class LoginClickListener implements View.OnClickListener {
    private final Login2 login;

    public LoginClickListener(Login2 login) {
        this.login = login;
    }

    @Override
    public void onClick(View v) {
        String name = Login2.getNameEdit(login).getText().toString().trim();
        String phone = Login2.getPhoneEdit(login).getText().toString().trim();
        String confirm = Login2.getPhoneConfirmEdit(login).getText().toString().trim();
        String id = Login2.getPidEdit(login).getText().toString().trim();
        // The confirmation field is used only for validation and is not passed on to
        // callSaveLoginInfo.
        if (login.validateInput(name, phone, confirm, id, Login2.getLoginType(login))) {
            Login2.callSaveLoginInfo(login, name, phone, id);
        }
    }
}

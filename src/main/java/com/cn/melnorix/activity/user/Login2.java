/*
 * Runs a login screen that collects a name, a phone number entered twice and an id, checks them,
 * and stores them in the private "user" preferences. onCreate looks up the views, attaches
 * listener objects to the back button, the radio group and the login button, and creates the
 * preferences editor. The static helpers give the listener classes access to this activity's
 * fields and methods. saveLoginInfo uses the editor made in onCreate, so it must only be called
 * after onCreate has run.
 */
package com.cn.melnorix.activity.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.melnorix.R;
import com.cn.melnorix.activity.BaseActivity;
import com.cn.melnorix.tool.AES;
import com.cn.melnorix.tool.WaitAsyncTask;

import ui.user.listener.GoBackClickListener;
import ui.user.listener.LoginClickListener;
import ui.user.listener.LoginTypeChangeListener;
import ui.user.listener.LoginWaitTask;

public class Login2 extends BaseActivity {
    public RadioGroup radioGroup;
    public SharedPreferences saveSp;
    public SharedPreferences.Editor editor;
    public FrameLayout goBackLayout;
    public TextView titleView;
    public EditText nameEdit;
    public EditText phoneEdit;
    public EditText phoneConfirmEdit;
    public EditText pidEdit;
    public Button loginButton;
    /**
     * Set when the object is created, so it refers to this activity.
     */
    public Context context = this;
    /**
     * Starts at 0, the only type for which validateInput requires an id, until setLoginType
     * changes it.
     */
    public int loginType = 0;

    // Accessors used by the listener classes.
    public static int getLoginType(Login2 login) {
        return login.loginType;
    }

    public static EditText getPidEdit(Login2 login) {
        return login.pidEdit;
    }

    public static EditText getNameEdit(Login2 login) {
        return login.nameEdit;
    }

    public static EditText getPhoneEdit(Login2 login) {
        return login.phoneEdit;
    }

    public static EditText getPhoneConfirmEdit(Login2 login) {
        return login.phoneConfirmEdit;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login2);
        this.titleView = (TextView) findViewById(R.id.tv_title);
        this.goBackLayout = (FrameLayout) findViewById(R.id.iv_gobackp);
        this.nameEdit = (EditText) findViewById(R.id.login_edit_name);
        this.phoneEdit = (EditText) findViewById(R.id.login_edit_phone);
        this.phoneConfirmEdit = (EditText) findViewById(R.id.login_edit_phoneconfirm);
        this.pidEdit = (EditText) findViewById(R.id.login_edit_pid);
        this.loginButton = (Button) findViewById(R.id.login_btn_login);
        this.radioGroup = (RadioGroup) findViewById(R.id.rg);
        RadioButton bt1 = (RadioButton) findViewById(R.id.rb1);
        RadioButton bt2 = (RadioButton) findViewById(R.id.rb2);
        this.titleView.setText("登录");
        this.goBackLayout.setOnClickListener(new GoBackClickListener(this));
        this.radioGroup.setOnCheckedChangeListener(new LoginTypeChangeListener(this));
        // One editor is kept for the activity's lifetime and reused by saveLoginInfo, which
        // commits every value in a single write.
        this.saveSp = getSharedPreferences("user", Context.MODE_PRIVATE);
        this.editor = this.saveSp.edit();
        this.loginButton.setOnClickListener(new LoginClickListener(this));
    }

    /**
     * Returns the value it stored, so a caller can store and use the type in one expression.
     */
    public static int setLoginType(Login2 login, int loginType) {
        login.loginType = loginType;
        return loginType;
    }

    public static void callSaveLoginInfo(Login2 login, String name, String phone, String id) {
        login.saveLoginInfo(name, phone, id);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which shows one short toast and
     * returns false. Every string argument must be non-null, because equals and matches are called
     * on them directly.
     */
    public boolean validateInput(String name, String phone, String confirm, String id, int loginType) {
        if (name.equals("")) {
            Toast.makeText(this, getString(R.string.name_empty), Toast.LENGTH_SHORT).show();
            return false;
        } else if (phone.equals("")) {
            Toast.makeText(this, getString(R.string.empty_phone), Toast.LENGTH_SHORT).show();
            return false;
        } else if (!phone.equals(confirm)) {
            Toast.makeText(this, getString(R.string.diff_phone), Toast.LENGTH_SHORT).show();
            return false;
        } else if (!phone.matches("^(13[0-9]|14[579]|15[0-3,5-9]|16[6]|17[0135678]|18[0-9]|19[89])\\d{8}$")) {
            Toast.makeText(this, getString(R.string.wrong_phone), Toast.LENGTH_SHORT).show();
            return false;
        } else if (loginType == 0) {
            if (id.equals("")) {
                Toast.makeText(this, getString(R.string.empty_pid), Toast.LENGTH_SHORT).show();
                return false;
            } else if (id.length() <= 15) {
                Toast.makeText(this, getString(R.string.wrong_pid), Toast.LENGTH_SHORT).show();
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    public final void saveLoginInfo(String name, String phone, String id) {
        ui.helper.MapHelper.mapOf("name", name, "phone", phone).put("pid", id);
        this.editor.putString("name", name);
        this.editor.putString("loginName", name);
        this.editor.putString("phone", phone);
        // Stores an AES-encrypted copy of the phone next to the plain value, and the id is stored
        // again under "cookie".
        this.editor.putString("enCodePhone", AES.encrypt(phone, "YOUR_AES_KEY_16B"));
        this.editor.putString("pid", id);
        this.editor.putString("cookie", id);
        this.editor.putString("accountType", "phone");
        this.editor.commit();
        // The toast uses the application context, which outlives this activity once finish() is
        // called.
        Toast.makeText(this.context.getApplicationContext(), getString(R.string.login_success), Toast.LENGTH_LONG).show();
        // finish() only asks for the activity to close, so the line after it still runs and starts
        // the wait task with this activity.
        finish();
        WaitAsyncTask.doWaitTask(this, -1, new LoginWaitTask(this, name, phone, id));
    }
}

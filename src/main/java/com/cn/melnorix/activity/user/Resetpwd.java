/*
 * Screen whose code-request button asks for an SMS verification code for the phone number stored
 * under "phone" in the private "user" preferences. The request is a GET on WaitAsyncTask's
 * background step, and the UI step then reports "sent" or a network error. onStop shows the same
 * cover warning as the other screens when none of the three AntiHijackingUtil checks holds.
 */
package com.cn.melnorix.activity.user;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.melnorix.R;
import com.cn.melnorix.activity.BaseActivity;
import com.cn.melnorix.tool.HttpRequest;
import com.cn.melnorix.tool.WaitAsyncTask;
import com.cn.melnorix.utils.AntiHijackingUtil;
import com.dorbeno.logger.Logger;

public class Resetpwd extends BaseActivity{

    private TextView tv_title;// 顶部标题栏
    private SharedPreferences sharedPreferences;
    private ImageView iv_getcode;
    static  Logger logger = Logger.getLogger(Resetpwd.class);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resetpwd);
        // Only the preferences object is fetched here; the number itself is read at click time, so
        // a number saved after onCreate is still used.
        sharedPreferences = Resetpwd.this.getSharedPreferences("user", Activity.MODE_PRIVATE);
        init();
    }
    @Override
    protected void onStop() {
        boolean checkActivity = AntiHijackingUtil.checkActivity(this);
        boolean isHome = AntiHijackingUtil.isHome(this);
        boolean isReflectScreen = AntiHijackingUtil.isReflectScreen(this);
        if (!(checkActivity || isHome || isReflectScreen)) {
            Toast.makeText(getApplicationContext(), "您的登陆界面被覆盖，请确认登陆环境是否安全.", Toast.LENGTH_LONG).show();
        }
        super.onStop();
    }
    private void init(){
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_getcode = (ImageView) findViewById(R.id.iv_getcode);
        tv_title.setText("修改密码");
        iv_getcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // With no saved number the empty default is used, so the request goes out with
                    // an empty phone parameter.
                    String savedPhone = sharedPreferences.getString("phone", "");
                    sendMessage(savedPhone);
                }
            });
    }
    private void sendMessage(final String phone){
        WaitAsyncTask.doWaitTask(Resetpwd.this, -1, new WaitAsyncTask.IWaitting() {
            boolean success = true;
            @Override
            public void doWaitting() {
                try {
                    // The phone is appended to the query string as is, without URL encoding. The
                    // reply body is not read, so success means only that this call returned
                    // without throwing.
                    HttpRequest.requestCookieGet(Resetpwd.this,"https://isd1.shunde.gov.cn/govapp/mess/public.jsp?action=sendVerificationCode&phone="+phone);
                } catch (Exception e) {
                    logger.error(e);
                    success = false;
                }
            }
            @Override
            public void doPostUISomething() {
                // success stays true unless doWaitting caught an exception, so any reply that
                // comes back without one shows the "sent" message.
                if(success){
                    Toast.makeText(getApplicationContext(), "验证码已发送", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void doPreUISomething() {
            }
        });
    }
}

/*
 * Password-change screen that asks for an account name, phone number, SMS code and new password.
 * The get-code button checks the account and phone, then sendMessage posts them on a background
 * task. On a reply code of 200 it starts a 60-second countdown, which a timer thread feeds to the
 * handler field for display on the button. The confirm button checks only the password pattern
 * before httpChange posts account, password and code, and a 200 reply returns the user to Login.
 * onStop shows a cover warning when none of three AntiHijackingUtil checks holds.
 */
package com.cn.melnorix.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.melnorix.R;
import com.cn.melnorix.activity.BaseActivity;
import com.cn.melnorix.tool.HttpRequest;
import com.cn.melnorix.tool.WaitAsyncTask;
import com.cn.melnorix.utils.AntiHijackingUtil;
import com.dorbeno.logger.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ForgetPwd extends BaseActivity{
    /**
     * Whole-string match: an optional 0, 86 or 17951 prefix, a three-digit prefix from the listed
     * ranges, then eight more digits. So "13812345678" passes, while "12812345678" fails on its
     * second digit.
     */
    public static final String REGEX_MOBILE = "^(0|86|17951)?(13[0-9]|15[012356789]|17[678]|18[0-9]|14[57])[0-9]{8}$";
    /**
     * Allows 6 to 20 ASCII letters or digits, and the two lookaheads reject strings made only of
     * digits or only of letters. So "abc123" passes, while "123456", "abcdef" and anything with a
     * space or symbol fail.
     */
    public static final String REGEX_PASSWORD="^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,20}$";
    private FrameLayout  iv_gobackp;//返回键
    private TextView tv_title;
    private EditText tel;//手机号
    private EditText login_edit_pwd;//密码
    private EditText yzm;//验证码
    private EditText account;//账号
    private Button iv_getcode;//获取验证码
    private Button login_btn_login;//确定
    static  Logger logger = Logger.getLogger(ForgetPwd.class);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpwd);
        init();
    }
    /**
     * Binds the views and attaches the three click listeners; every handler reads these fields
     * later, so this must run after setContentView.
     */
    private void init(){
        account=(EditText)findViewById(R.id.account);
        iv_gobackp = (FrameLayout)findViewById(R.id.iv_gobackp);
        tel=(EditText)findViewById(R.id.tel);
        login_edit_pwd=(EditText)findViewById(R.id.login_edit_pwd);
        yzm=(EditText)findViewById(R.id.yzm);
        iv_getcode = (Button) findViewById(R.id.iv_getcode);
        login_btn_login = (Button) findViewById(R.id.login_btn_login);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("修改密码");
        iv_getcode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Any exception from reading the fields or from sendMessage is logged, and the
                // click then does nothing else.
                try {
                    String phone = tel.getText().toString().trim();//取电话号码
                    String loginName = account.getText().toString().trim();//取账号
                    boolean isMobile = isMobile(phone);
                    // The map is filled before validation, but it is only sent when both checks
                    // below pass.
                    Map<String,String> param = new HashMap<String, String>();
                    param.put("loginName",loginName);
                    param.put("phone",phone);
                    // The account is checked before the phone, so when both are wrong only the
                    // empty-name message appears.
                    if (loginName.equals("")) {
                        Toast.makeText(getApplicationContext(), "用户名不能为空!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!isMobile) {
                        Toast.makeText(getApplicationContext(), "手机号码格式不正确！", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        sendMessage(param);
                    }
                } catch (Exception e) {
                    logger.error(e);
                }
            }
        });
        login_btn_login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    String code = yzm.getText().toString().trim();//取验证码
                    String pwd = login_edit_pwd.getText().toString().trim();//取输入密码
                    String loginName = account.getText().toString().trim();//取账号
                    Map<String,String> param = new HashMap<String, String>();
                    param.put("loginName",loginName);
                    param.put("password",pwd);
                    param.put("code",code);
                    // Only the password format is checked here; the code and account name go out
                    // as typed, even when empty.
                    boolean isPassword = isPassword(pwd);
                    if (!isPassword) {
                        Toast.makeText(getApplicationContext(), "密码格式不正确，由6-20位数字和字母组成！", Toast.LENGTH_SHORT).show();
                    } else {
                        httpChange(param);
                    }
                } catch (Exception e) {
                    logger.error(e);
                }
            }
        });
        iv_gobackp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForgetPwd.this.finish();
            }
        });
    }
    // 验证码倒计时显示
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what carries the seconds left, 59 down to 0, shown with an "s" suffix. On 0 the text
            // is replaced and the button becomes clickable again, which undoes the
            // setClickable(false) in sendMessage.
            iv_getcode.setText(msg.what+"s");
            if(msg.what==0){
                iv_getcode.setClickable(true);
                iv_getcode.setText("重新获取");
            }
        }

    };
    /**
     * Posts loginName and phone on WaitAsyncTask's background step, then reacts in
     * doPostUISomething. success and jsonObject are fields of the callback object, so the two
     * steps share them.
     */
    private void sendMessage(final Map<String,String> param){
        WaitAsyncTask.doWaitTask(ForgetPwd.this, -1, new WaitAsyncTask.IWaitting() {
            boolean success = true;
            JSONObject jsonObject = null;
            @Override
            public void doWaitting() {
                try {
                    // Runs off the UI thread inside WaitAsyncTask; any failure (network, non-JSON
                    // reply, missing "code") leaves success false and jsonObject possibly null.
                    String state = HttpRequest.submitCookiePostData(ForgetPwd.this,"https://isd1.shunde.gov.cn/govapp/mess/public.jsp?action=sendVerificationCode",param,"utf-8"); //上传到服务器
                    jsonObject = new JSONObject(state);
                    // Reading "code" here makes a reply without that field fail now, so success is set
                    // to false before the UI step runs.
                    jsonObject.getInt("code");
                } catch (Exception e) {
                    logger.error(e);
                    success = false;
                }

            }
            @Override
            public void doPostUISomething() {
                try {
                    // If doWaitting left jsonObject null, this getInt throws a
                    // NullPointerException, and the catch below turns it into the network-error
                    // toast.
                    if(jsonObject.getInt("code") == 200){
                        // Stays disabled until the handler receives what == 0 at the end of the
                        // countdown.
                        iv_getcode.setClickable(false);
                        Toast.makeText(getApplicationContext(), "验证码已发送", Toast.LENGTH_SHORT).show();
                        final Timer timer = new Timer();
                        // The task starts after a 1000 ms delay, then loops on the timer's own
                        // thread, sending 59, 58 … 0 one second apart. So 0 arrives about 60
                        // seconds after the reply.
                        timer.schedule(new TimerTask() {

                            @Override
                            public void run() {
                                int maxTime = 60;
                                while (maxTime != 0) {
                                    maxTime--;
                                    Message message = new Message();
                                    message.what = maxTime;
                                    handler.sendMessage(message);
                                    if (maxTime == 0) {
                                        // Cancelling on the last tick lets this run finish, and
                                        // after that the Timer's thread ends with no further
                                        // tasks.
                                        timer.cancel();
                                    }
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        logger.error(e);
                                    }
                                }

                            }
                        }, 1000);
                    }else{
                        // Non-200 replies show the server's "msg" text; a reply without "msg"
                        // throws into the catch and shows the network-error toast instead.
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                    // success false with a non-null jsonObject means the reply parsed but had no
                    // "code"; the getInt above has already thrown in that case, so this toast is
                    // rarely reached.
                    if(!success){
                        Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    logger.error(e);
                    Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void doPreUISomething() {
            }
        });
    }

    /**
     * Pattern.matches requires the whole string to match. Callers in this file trim the text
     * first, so surrounding spaces do not fail the check.
     */
    public static boolean isMobile(String mobile) {
        return Pattern.matches(REGEX_MOBILE, mobile);
    }
    public static boolean isPassword(String password) {
        return Pattern.matches(REGEX_PASSWORD, password);
    }
    @Override
    protected void onStop() {
        // All three checks run before the test, and the warning appears only when every one
        // returns false; it is shown before super.onStop.
        boolean checkActivity = AntiHijackingUtil.checkActivity(this);
        boolean isHome = AntiHijackingUtil.isHome(this);
        boolean isReflectScreen = AntiHijackingUtil.isReflectScreen(this);
        if (!(checkActivity || isHome || isReflectScreen)) {
            Toast.makeText(getApplicationContext(), "您的登陆界面被覆盖，请确认登陆环境是否安全.", Toast.LENGTH_LONG).show();
        }
        super.onStop();
    }

    /**
     * Same two-step pattern as sendMessage, but against the change-password address, sending
     * loginName, password and code.
     */
    private void httpChange(final Map<String,String> param){
        WaitAsyncTask.doWaitTask(ForgetPwd.this, -1, new WaitAsyncTask.IWaitting() {
            boolean success = true;
            JSONObject jsonObject = null;
            @Override
            public void doWaitting() {
                try {
                    String state = HttpRequest.submitCookiePostData(ForgetPwd.this,"https://sdbst2.shunde.gov.cn/app/user/changePassword",param,"utf-8"); //上传到服务器
                    jsonObject = new JSONObject(state);
                    jsonObject.getInt("code");
                } catch (Exception e) {
                    logger.error(e);
                    success = false;
                }

            }
            @Override
            public void doPostUISomething() {
                try {
                    // On 200 the server message is shown, Login is started and this screen is
                    // finished, so Back does not return here.
                    if(jsonObject.getInt("code") == 200){
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(ForgetPwd.this, Login.class);
                        ForgetPwd.this.startActivity(intent);
                        ForgetPwd.this.finish();
                    }else{
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                    if(!success){
                        Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    logger.error(e);
                    Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void doPreUISomething() {
            }
        });
    }
}

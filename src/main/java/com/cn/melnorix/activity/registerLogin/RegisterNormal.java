/*
 * Runs the sign-up screen, where a user gives a name, a phone number, an SMS code and an identity
 * document, then registers. The radio group sets pidMode, which picks the document check in
 * isUserParamValid and the identityType sent to the server. The code button checks the phone, then
 * sendMessage posts it encrypted with AES; a reply with code 200 starts a 60-second countdown that
 * a Timer thread feeds to handler. The register button checks all fields and the consent checkbox,
 * then httpRegister posts the form; on success it decrypts the returned user data, stores it in
 * shared preferences and closes the screen.
 */
package com.cn.melnorix.activity.registerLogin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.melnorix.R;
import com.cn.melnorix.activity.BaseActivity;
import com.cn.melnorix.activity.DetailActivity;
import com.cn.melnorix.tool.AES;
import com.cn.melnorix.tool.HttpRequest;
import com.cn.melnorix.tool.WaitAsyncTask;
import com.cn.melnorix.utils.SharedPreferenceUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorbeno.logger.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class RegisterNormal extends BaseActivity {
    static Logger logger = Logger.getLogger(RegisterNormal.class);
    private FrameLayout iv_backp;
    private TextView tv_title;
    /**
     * Follows the consent checkbox and is set only by its click listener, so registration is
     * refused until the box has been ticked at least once.
     */
    private boolean is_agree = false;
    private TextView explanation;
    private CheckBox chosen;

    /**
     * The three document modes for pidMode; the register handler maps them to the strings
     * mainland, gangaotai and foreign.
     */
    private static final int PIDLAND = 0;
    private static final int PIDOUT = 1;
    private static final int PIDFOREIGN = 2;

    private RadioGroup rg;
    /**
     * Starts as the mainland mode, so the stricter length check in isUserParamValid applies even
     * before any radio button is touched.
     */
    private int pidMode = PIDLAND;

    private EditText login_edit_name;
    private EditText login_edit_pid;
    private EditText login_edit_phone;
    private EditText login_edit_pwd;
    private Button iv_getcode;
    private Button login_btn_register;

    private LinearLayout login_account;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.normal_register);
        initView();
    }

    /**
     * Binds the views and attaches every listener; onCreate calls it right after setContentView,
     * because findViewById needs that layout to be set first.
     */
    private void initView() {
        iv_backp = (FrameLayout) findViewById(R.id.iv_gobackp);
        tv_title = (TextView) findViewById(R.id.tv_title);
        explanation = (TextView) findViewById(R.id.explanation);
        chosen = (CheckBox) findViewById(R.id.chosen);
        login_edit_name = (EditText) findViewById(R.id.login_edit_name);
        rg = (RadioGroup) findViewById(R.id.rg);
        login_edit_pid = (EditText) findViewById(R.id.login_edit_pid);
        login_edit_phone = (EditText) findViewById(R.id.login_edit_phone);
        login_edit_pwd = (EditText) findViewById(R.id.login_edit_pwd);
        iv_getcode = (Button) findViewById(R.id.iv_getcode);
        login_btn_register = (Button) findViewById(R.id.login_btn_register);
        login_account = (LinearLayout) findViewById(R.id.login_account);

        tv_title.setText("注册");


        //设置单选框
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Besides setting pidMode, each case changes the hint so the user sees which
                // document is expected; an id not listed here leaves both unchanged.
                switch (checkedId) {
                    case R.id.rb1:
                        pidMode = PIDLAND;
                        login_edit_pid.setHint("请输入居民身份证");
                        break;

                    case R.id.rb2:
                        pidMode = PIDOUT;
                        login_edit_pid.setHint("请输入港澳台身份证");
                        break;

                    case R.id.rb3:
                        pidMode = PIDFOREIGN;
                        login_edit_pid.setHint("请输入外国护照");
                        break;
                }
            }
        });


        //获取验证码
        iv_getcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a field holding only spaces counts as empty.
                String phoneText = login_edit_phone.getText().toString().trim();
                if (phoneText.equals("")) {
                    Toast.makeText(RegisterNormal.this, getString(R.string.empty_phone), Toast.LENGTH_SHORT).show();
                    return;
                }
                // 匹配手机号
                if (phoneText.matches("^(13[0-9]|14[579]|15[0-3,5-9]|16[6]|17[0135678]|18[0-9]|19[89])\\d{8}$")) {
                    // Only a number that matches the 11-digit mobile pattern gets here, e.g.
                    // 13812345678, where 138 matches the 13x prefix and 12345678 fills the eight
                    // remaining digits; the map holds the single key phone.
                    Map<String, String> params = new HashMap<>();
                    params.put("phone", phoneText);
                    sendMessage(params);
                } else {
                    Toast.makeText(RegisterNormal.this, getString(R.string.wrong_phone), Toast.LENGTH_SHORT).show();
                }

            }

        });

        //同意隐私
        chosen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value is read from the box on each click rather than toggled, so it always
                // matches what the box shows.
                is_agree = chosen.isChecked();
            }
        });


        //查看隐私
        explanation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens DetailActivity with the privacy agreement's URL and title as extras.
                Intent intent = new Intent();
                intent.putExtra("url", "http://portal.example/app/personal/aboutMe?num=3");
                intent.putExtra("name", "用户隐私协议");
                intent.setClass(RegisterNormal.this, DetailActivity.class);
                startActivity(intent);
            }
        });

        //注册
        login_btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String truename = login_edit_name.getText().toString().trim();
                String phone = login_edit_phone.getText().toString().trim();
                String smscode = login_edit_pwd.getText().toString().trim();
                String idcard = login_edit_pid.getText().toString().trim();
                // Validation comes before the consent check, so a form with bad fields shows the
                // field error, not the consent prompt.
                if (!isUserParamValid(truename, phone, smscode, idcard, pidMode)) {
                    return;
                }
                if (!is_agree) {
                    Toast.makeText(RegisterNormal.this, getString(R.string.agree_privacy), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Stays empty only if pidMode holds a value outside the three constants.
                String identityType = "";
                if (pidMode == PIDLAND) {
                    identityType = "mainland";
                } else if (pidMode == PIDOUT) {
                    identityType = "gangaotai";
                } else if (pidMode == PIDFOREIGN) {
                    identityType = "foreign";
                }
                Map<String, String> params = new HashMap<>();
                params.put("number", phone);
                params.put("code", smscode);
                params.put("loginName", truename);
                params.put("identity", idcard);
                params.put("identityType", identityType);
                // Fixed tag sent with every registration, next to the user's fields.
                params.put("loginFlag", "android");
                httpRegister(params);
            }
        });


        //返回键
        iv_backp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //登录
        login_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The literal comes first in equals, so a missing appMode preference falls through
                // to LoginNormal.
                String appMode = SharedPreferenceUtil.getPreference(RegisterNormal.this, "appMode");
                Intent intent = new Intent();
                if ("emergency".equals(appMode)) {
                    intent.setClass(RegisterNormal.this, LoginEmergency.class);
                } else {
                    intent.setClass(RegisterNormal.this, LoginNormal.class);
                }
                startActivity(intent);
                // This screen is finished after the login screen starts, so Back does not return
                // to sign-up.
                finish();
            }
        });


    }


    /**
     * Checks fields in a fixed order and stops at the first failure, showing one toast for it:
     * name, phone presence, phone pattern, SMS code, then the document. Only mainland IDs get a
     * length rule; they must be longer than 15 characters, so a 15-character ID fails and an
     * 18-character one passes. The other modes only need a non-empty document number.
     */
    public boolean isUserParamValid(String truename, String phone, String smscode, String idcard, int pidMode) {
        if (truename.equals("")) {
            Toast.makeText(RegisterNormal.this, getString(R.string.name_empty), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (phone.equals("")) {
            Toast.makeText(RegisterNormal.this, getString(R.string.empty_phone), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!phone.matches("^(13[0-9]|14[579]|15[0-3,5-9]|16[6]|17[0135678]|18[0-9]|19[89])\\d{8}$")) {
            Toast.makeText(RegisterNormal.this, getString(R.string.wrong_phone), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (smscode.equals("")) {
            Toast.makeText(RegisterNormal.this, getString(R.string.wrong_code), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (idcard.equals("")) {
            Toast.makeText(this, getString(R.string.empty_info), Toast.LENGTH_SHORT).show();
            return false;
        } else if (pidMode == PIDLAND && idcard.length() <= 15) {
            Toast.makeText(RegisterNormal.this, getString(R.string.wrong_pid), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }


    /**
     * Built while the activity is constructed, so it is tied to the thread that creates the
     * activity and its UI updates run there even when the countdown thread sends the messages.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // msg.what is the number of seconds left, e.g. 42 shows as "42s".
            iv_getcode.setText(msg.what + "s");
            // At zero the button can be clicked again and shows the retry label instead of "0s".
            if (msg.what == 0) {
                iv_getcode.setClickable(true);
                iv_getcode.setText("重新获取");
            }
        }

    };

    /**
     * Posts the phone number, encrypted, to the SMS endpoint. The callback fields carry the parsed
     * reply from doWaitting to doPostUISomething.
     */
    private void sendMessage(final Map<String, String> params) {
        WaitAsyncTask.doWaitTask(this, -1,
                new WaitAsyncTask.IWaitting() {
                    JSONObject jsonObject = null;
                    boolean success = true;

                    @Override
                    public void doWaitting() {
                        try {
                            Gson gson = new GsonBuilder().create();
                            String json = gson.toJson(params);
                            logger.error("tjh", json);
                            String key = "YOUR_AES_KEY";

                            Map<String, String> form = new HashMap<>();
                            // The params map is turned into JSON and AES-encrypted, and only the
                            // result is sent, as the single form field info.
                            String info = AES.encrypt(json, key);

                            form.put("info", info);
                            String response = HttpRequest.submitCookiePostData(RegisterNormal.this, "http://sms.example/govapp/mess/public.jsp?action=sendVerificationCode", form, "utf-8");
                            jsonObject = new JSONObject(response);
                            // The result is not used; the call throws if the reply has no integer
                            // code, which sends control to the catch and sets success to false.
                            jsonObject.getInt("code");
                        } catch (Exception e) {
                            logger.error(e);
                            success = false;
                        }
                    }

                    @Override
                    public void doPostUISomething() {
                        try {
                            // If the request or parsing failed before jsonObject was set, this
                            // call throws and the catch below shows the network-error toast.
                            if (jsonObject.getInt("code") == 200) {
                                // Disabled while the countdown runs; handler turns clicking back
                                // on when the count reaches zero.
                                iv_getcode.setClickable(false);
                                Toast.makeText(RegisterNormal.this, "验证码已发送", Toast.LENGTH_SHORT).show();
                                // One TimerTask starts after one second and runs the whole
                                // countdown itself, sleeping between ticks rather than being
                                // rescheduled.
                                final Timer timer = new Timer();
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        // count down 59..0, one tick per second
                                        int i = 60;
                                        // i starts at 60 and is decremented before each send, so
                                        // the messages run 59, 58 … 0, sixty in all, about one
                                        // second apart.
                                        while (i != 0) {
                                            i--;
                                            Message msg = new Message();
                                            msg.what = i;
                                            handler.sendMessage(msg);
                                            // After the zero message the timer is cancelled, and
                                            // its thread ends once the loop exits after the last
                                            // sleep.
                                            if (i == 0) {
                                                timer.cancel();
                                            }
                                            try {
                                                Thread.sleep(1000);
                                            } catch (InterruptedException e) {
                                            }
                                        }
                                    }
                                }, 1000);
                            } else {
                                // Any other code shows the server's msg text.
                                Toast.makeText(RegisterNormal.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                            if (!success) {
                                Toast.makeText(RegisterNormal.this, "网络异常", Toast.LENGTH_SHORT).show();
                            }


                        } catch (Exception e) {
                            logger.error(e);
                            Toast.makeText(RegisterNormal.this, "网络异常", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void doPreUISomething() {

                    }
                });
    }


    //:注册接口
    public int httpRegister(final Map<String, String> params) {
        // Posts the registration form in the same way as sendMessage: JSON, AES-encrypted, sent as
        // the info field.
        WaitAsyncTask.doWaitTask(RegisterNormal.this, -1,
                new WaitAsyncTask.IWaitting() {
                    JSONObject jsonObject = null;
                    // Set when the reply is not JSON or has no data field; if the reply did parse,
                    // doPostUISomething still checks the server code first.
                    boolean parseFailed = false;
                    String data;
                    String msg;
                    String loginName;
                    String phone;
                    String dePhone;

                    @Override
                    public void doWaitting() {
                        Gson gson = new GsonBuilder().create();
                        String json = gson.toJson(params);
                        String key = "YOUR_AES_KEY";
                        Map<String, String> map = new HashMap<String, String>();
                        // Encryption and the POST run outside the try, so only parsing the reply
                        // can set parseFailed.
                        String info = AES.encrypt(json, key);
                        map.put("info", info);
                        String response = HttpRequest.submitCookiePostData(RegisterNormal.this, "http://portal.example/app/user/registerNew", map, "utf-8");
                        logger.error("tjh", response);
                        try {
                            jsonObject = new JSONObject(response);
                            // Fetched here only so a reply without data counts as a parse failure;
                            // the value is read again in doPostUISomething.
                            data = jsonObject.getString("data");

                        } catch (Exception e) {
                            logger.error(e);
                            parseFailed = true;
                        }

                    }

                    @Override
                    public void doPostUISomething() {
                        try {
                            // A non-200 code shows the server's msg; a 200 reply still needs the
                            // data field, else parseFailed leads to the network-error toast.
                            int statuscode = jsonObject.getInt("code");
                            if (statuscode != 200) {
                                String returnmessage = jsonObject.getString("msg");
                                Toast.makeText(getApplicationContext(), returnmessage, Toast.LENGTH_SHORT).show();
                            } else {
                                if (parseFailed) {
                                    Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getApplicationContext(), "注册成功", Toast.LENGTH_SHORT).show();
                                    String decodeData = jsonObject.getString("data");
                                    // The data field is AES-encrypted with the same key used for
                                    // the request and must decrypt to a JSON object with
                                    // loginName, identityNumber, identityType, phone and id; if
                                    // any is missing, the catch shows the network-error toast and
                                    // the screen stays open.
                                    String desMess = AES.decrypt(decodeData, "YOUR_AES_KEY");
                                    JSONObject json = new JSONObject(desMess);
                                    String loginName = json.getString("loginName");
                                    String identityNumber = json.getString("identityNumber");
                                    String identityType = json.getString("identityType");
                                    String phone = json.getString("phone");
                                    String userId = json.getString("id");
                                    // Saves the new user's details so later screens can read them.
                                    SharedPreferenceUtil.setPreference(RegisterNormal.this, "loginName", loginName);
                                    SharedPreferenceUtil.setPreference(RegisterNormal.this, "identityNumber", identityNumber);
                                    SharedPreferenceUtil.setPreference(RegisterNormal.this, "identityType", identityType);
                                    SharedPreferenceUtil.setPreference(RegisterNormal.this, "phone", phone);
                                    // Marks this account as a phone sign-up.
                                    SharedPreferenceUtil.setPreference(RegisterNormal.this, "accountType", "phone");
                                    SharedPreferenceUtil.setPreference(RegisterNormal.this, "userId", userId);
                                    // Clears the two stored link-person values.
                                    SharedPreferenceUtil.clearReferencrByName(RegisterNormal.this, "link_person_name");
                                    SharedPreferenceUtil.clearReferencrByName(RegisterNormal.this, "link_person_cid");
                                    // The screen is closed only after every value above has been
                                    // saved.
                                    finish();
                                }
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
        // Always returns 1, whether registration succeeds or fails; the outcome is shown only
        // through toasts and saved preferences.
        return 1;
    }

}

/*
 * Shows and edits the signed-in user's profile: display name, identity document number and type,
 * and optionally a new phone number confirmed by an SMS code. On create, the form is filled from
 * values stored through SharedPreferenceUtil. The radio group and the edit toggle set pidMode and
 * isEditing, and both validation and request building read those two fields. Sending a code and
 * submitting each turn a map into JSON with Gson, encrypt it with AES into a single "info" field
 * and post it through HttpRequest inside a WaitAsyncTask. A successful code request starts a
 * 60-second countdown shown on the button through the handler, and a successful submit stores the
 * sent values and closes the screen.
 */
package com.cn.melnorix.activity.registerLogin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.melnorix.R;
import com.cn.melnorix.activity.BaseActivity;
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

public class ModifyUserInfoActivity extends BaseActivity {
    static Logger logger = Logger.getLogger(ModifyUserInfoActivity.class);
    private FrameLayout iv_backp;
    private TextView tv_title;
    private TextView tv_phone;
    private EditText et_name;
    private Button edit_info;
    private Button iv_getcode;
    private EditText et_phone;
    private EditText et_code;
    private EditText et_identity;
    private RadioGroup rg;
    private LinearLayout ll_new_phone;
    private Button submit_btn;
    //证件类型
    private static final int PIDLAND = 0;//内地居民身份证
    private static final int PIDOUT = 1;//港澳台身份证
    private static final int PIDFOREIGN = 2;//外国人护照

    /**
     * Starts as mainland and is changed only by the radio group listener; on submit it is mapped
     * to the identityType string sent to the server.
     */
    private int pidMode = PIDLAND;
    /**
     * True while the new-phone row is shown; decides whether phone and code are validated, sent
     * and written back to preferences.
     */
    private boolean isEditing = false;
    private RadioButton rb1;
    private RadioButton rb2;
    private RadioButton rb3;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_user_info);
        // initViews must run first, because initData writes into the views it looks up and checks
        // radio buttons whose listener it registers.
        initViews();
        initData();
    }

    private void initViews() {
        iv_backp = findViewById(R.id.iv_gobackp);
        tv_title = findViewById(R.id.tv_title);
        tv_phone = findViewById(R.id.tv_phone);
        et_name = findViewById(R.id.et_name);
        et_identity = findViewById(R.id.et_identity);
        rg = findViewById(R.id.rg);
        edit_info = findViewById(R.id.edit_info);
        submit_btn = findViewById(R.id.submit_btn);
        ll_new_phone = findViewById(R.id.ll_new_phone);
        iv_getcode = findViewById(R.id.iv_getcode);
        et_code = findViewById(R.id.et_code);
        et_phone = findViewById(R.id.et_phone);

        rb1 = (RadioButton)findViewById(R.id.rb1);
        rb2 =  (RadioButton)findViewById(R.id.rb2);
        rb3 =  (RadioButton)findViewById(R.id.rb3);


        tv_title.setText("信息修改");
        iv_backp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Fires on any check change, including the setChecked calls in initData, so pidMode and
        // the hint follow both user taps and the stored type; unknown IDs leave pidMode unchanged.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb1:
                        pidMode = PIDLAND;
                        et_identity.setHint("请输入居民身份证");
                        break;
                    case R.id.rb2:
                        pidMode = PIDOUT;
                        et_identity.setHint("请输入港澳台身份证");
                        break;//港澳台
                    case R.id.rb3:
                        pidMode = PIDFOREIGN;
                        et_identity.setHint("请输入外国护照");
                        break;//外国人
                    default:
                        break;
                }
            }
        });
        // Flips between showing and hiding the new-phone row; hiding does not clear the typed
        // phone or code, but submit ignores them when not editing.
        edit_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isEditing) {
                    ll_new_phone.setVisibility(View.VISIBLE);
                    edit_info.setText("取消修改");
                } else {
                    ll_new_phone.setVisibility(View.GONE);
                    edit_info.setText("修改");
                }
                isEditing = !isEditing;
            }
        });

        iv_getcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = et_phone.getText().toString().trim();
                if (phone.equals("")) {
                    Toast.makeText(ModifyUserInfoActivity.this, getString(com.cn.melnorix.R.string.empty_phone), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Accepts 11 digits: a three-digit prefix from the listed ranges followed by eight
                // more, e.g. 13812345678 passes while 12012345678 fails; isUserParamValid uses the
                // same pattern.
                if (!phone.matches("^(13[0-9]|14[579]|15[0-3,5-9]|16[6]|17[0135678]|18[0-9]|19[89])\\d{8}$")) {
                    Toast.makeText(ModifyUserInfoActivity.this, getString(com.cn.melnorix.R.string.wrong_phone), Toast.LENGTH_SHORT).show();
                    return;
                }
                Map<String, String> params = new HashMap<>();
                params.put("phone", phone);
                // Only the phone goes into this request; the code typed later is sent with the
                // profile change.
                sendMessage(params);
            }
        });

        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String loginName = et_name.getText().toString().trim();
                // Empty defaults mean that, outside editing mode, the phone and code checks are
                // skipped and neither key is added to params.
                String new_phone = "";
                String code = "";
                if (isEditing) {
                    new_phone = et_phone.getText().toString().trim();
                    code = et_code.getText().toString().trim();
                }

                String pid = et_identity.getText().toString().trim();

                //检测输入合法性
                if (isUserParamValid(loginName, new_phone, code, pid)) {
                    // Stays empty if pidMode holds none of the three known modes.
                    String identityType = "";
                    if (pidMode == PIDLAND) {
                        identityType = "mainland";
                    } else if (pidMode == PIDOUT) {
                        identityType = "gangaotai";
                    } else if (pidMode == PIDFOREIGN) {
                        identityType = "foreign";
                    }

                    Map<String, String> params = new HashMap<>();
                    if (isEditing) {
                        params.put("phone", new_phone);
                        params.put("code", code);
                    }

                    params.put("loginName", loginName);
                    params.put("identity", pid);
                    params.put("identityType", identityType);
                    // The token value is read from the stored "userId" entry.
                    params.put("token", SharedPreferenceUtil.getPreference(ModifyUserInfoActivity.this, "userId"));
                    modifyUserInfo(params);
                }
            }
        });

    }

    private void initData() {
        String loginName = SharedPreferenceUtil.getPreference(this, "loginName");
        String phone = SharedPreferenceUtil.getPreference(this, "phone");
        String identityNumber = SharedPreferenceUtil.getPreference(this, "identityNumber");
        et_name.setText(loginName);
        // Puts the cursor after the loaded name; the null guard is needed because a length cannot
        // be taken from null.
        if (loginName != null) {
            et_name.setSelection(loginName.length());
        }
        et_identity.setText(identityNumber);
        tv_phone.setText(phone);
        String identityType = SharedPreferenceUtil.getPreference(this, "identityType");
        // Checking a radio button fires the group listener registered in initViews, so pidMode and
        // the hint follow the stored type; any other stored value leaves the buttons untouched and
        // pidMode at PIDLAND.
        if (!"".equals(identityType)) {
            switch (identityType) {
                case "mainland":
                    rb1.setChecked(true);
                    break;
                case "gangaotai":
                    rb2.setChecked(true);
                    break;
                case "foreign":
                    rb3.setChecked(true);
                    break;
            }
        }

    }


    /**
     * Checks in a fixed order and stops at the first failure with one toast: name, then (only
     * while editing) phone empty, phone pattern and code empty, then identity empty and the
     * mainland length rule. Returns true only when every check passes.
     */
    public boolean isUserParamValid(String name, String phone, String code, String pid) {
        if (name.equals("")) {
            Toast.makeText(this, getString(R.string.name_empty), Toast.LENGTH_SHORT).show();
            return false;
        }
        if(isEditing) {
            if (phone.equals("")) {
                Toast.makeText(this, getString(com.cn.melnorix.R.string.empty_phone), Toast.LENGTH_SHORT).show();
                return false;
            }
            if (!phone.matches("^(13[0-9]|14[579]|15[0-3,5-9]|16[6]|17[0135678]|18[0-9]|19[89])\\d{8}$")) {
                Toast.makeText(this, getString(com.cn.melnorix.R.string.wrong_phone), Toast.LENGTH_SHORT).show();
                return false;
            }

            if (code.equals("")) {
                Toast.makeText(this, getString(com.cn.melnorix.R.string.wrong_code), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        if (pid.equals("")) {
            Toast.makeText(this, getString(com.cn.melnorix.R.string.empty_info), Toast.LENGTH_SHORT).show();
            return false;
        }

        // Only mainland IDs have a length rule: 15 or fewer characters are rejected, so a
        // 15-character number fails and an 18-character one passes; other types only need to be
        // non-empty.
        if (pidMode == PIDLAND&&pid.length()<=15) {
            Toast.makeText(this, getString(com.cn.melnorix.R.string.wrong_pid), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Requests an SMS code for the phone in params; the jsonObject and success fields carry the
     * outcome from doWaitting to doPostUISomething.
     */
    private void sendMessage(final Map<String, String> params) {
        WaitAsyncTask.doWaitTask(this, -1, new WaitAsyncTask.IWaitting() {
            JSONObject jsonObject = null;
            boolean success = true;

            @Override
            public void doWaitting() {
                try {
                    Gson gson = new GsonBuilder().create();
                    String json = gson.toJson(params);
                    logger.error("dbg", json);
                    Map<String, String> map = new HashMap<>();
                    map.put("info", AES.encrypt(json, "AES_KEY_PLACEHOLDER"));
                    String result = HttpRequest.submitCookiePostData(ModifyUserInfoActivity.this, "http://sms.city.example/govapp/mess/public.jsp?action=sendVerificationCode", map, "utf-8");
                    logger.error("dbg", result);
                    jsonObject = new JSONObject(result);
                    // Reading the code here makes a reply without an integer "code" throw, so
                    // success becomes false.
                    jsonObject.getInt("code");
                } catch (Exception e) {
                    logger.error(e);
                    success = false;
                }
            }

            @Override
            public void doPreUISomething() {
            }

            @Override
            public void doPostUISomething() {
                try {
                    // If jsonObject is null or has no "code", getInt throws and the catch below
                    // shows the network error toast.
                    if (jsonObject.getInt("code") == 200) {
                        // Stays unclickable until the handler receives the final 0.
                        iv_getcode.setClickable(false);
                        Toast.makeText(ModifyUserInfoActivity.this, "验证码已发送", Toast.LENGTH_SHORT).show();
                        final Timer timer = new Timer();
                        // After a one-second delay the task loops on the timer's thread, sending
                        // 59 down to 0, one value per second, and the handler applies each one to
                        // the button; the timer is cancelled once 0 is sent.
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                int secoundTime = 60;
                                while (secoundTime != 0) {
                                    secoundTime--;
                                    Message msg = new Message();
                                    msg.what = secoundTime;
                                    handler.sendMessage(msg);
                                    if (secoundTime == 0) {
                                        timer.cancel();
                                    }
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                    }

                                }
                            }
                        }, 1000);  //将定时器安排在一秒钟之后执行
                    } else {
                        // Any code other than 200 shows the server's "msg" text.
                        Toast.makeText(ModifyUserInfoActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }

                    if (!success) {
                        Toast.makeText(ModifyUserInfoActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    logger.error(e);
                    Toast.makeText(ModifyUserInfoActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Built in a field initializer on the thread that creates the activity, so messages run on
     * that thread's Looper; msg.what is the seconds left, e.g. 59 shows "59s", and 0 makes the
     * button clickable again with re-fetch text.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            iv_getcode.setText(msg.what + "s");
            if (msg.what == 0) {
                iv_getcode.setClickable(true);
                iv_getcode.setText("重新获取");
            }
        }
    };


    /**
     * Posts the profile change in the same encrypted "info" shape as sendMessage but to a
     * different endpoint. Unlike sendMessage, doWaitting does not read "code", so a reply without
     * it only fails in doPostUISomething and ends in the catch.
     */
    private void modifyUserInfo(final Map<String, String> params) {
        WaitAsyncTask.doWaitTask(this, -1, new WaitAsyncTask.IWaitting() {
            JSONObject jsonObject = null;
            boolean success = true;

            @Override
            public void doWaitting() {
                try {
                    Gson gson = new GsonBuilder().create();
                    String json = gson.toJson(params);
                    Map<String, String> map = new HashMap<>();
                    map.put("info", AES.encrypt(json, "AES_KEY_PLACEHOLDER"));
                    String result = HttpRequest.submitCookiePostData(ModifyUserInfoActivity.this, "http://api.city.example/app/user/modifyUserInfo", map, "utf-8");
                    logger.error("dbg", result);
                    jsonObject = new JSONObject(result);
                } catch (Exception e) {
                    logger.error(e);
                    success = false;
                }
            }

            @Override
            public void doPreUISomething() {
            }

            @Override
            public void doPostUISomething() {
                try {
                    if (jsonObject.getInt("code") == 200) {
                        Toast.makeText(ModifyUserInfoActivity.this,"修改成功",Toast.LENGTH_SHORT).show();
                        // Stores what was sent rather than anything from the reply, so the next
                        // initData shows the new values; phone is written only while editing,
                        // because only then does params hold it. finish closes the screen after
                        // the save.
                        SharedPreferenceUtil.setPreference(ModifyUserInfoActivity.this,"loginName",params.get("loginName"));
                        SharedPreferenceUtil.setPreference(ModifyUserInfoActivity.this,"identityNumber",params.get("identity"));
                        SharedPreferenceUtil.setPreference(ModifyUserInfoActivity.this,"identityType",params.get("identityType"));
                        if (isEditing)
                            SharedPreferenceUtil.setPreference(ModifyUserInfoActivity.this,"phone",params.get("phone"));
                        finish();
                    } else {
                        Toast.makeText(ModifyUserInfoActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }

                    if (!success) {
                        Toast.makeText(ModifyUserInfoActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    logger.error(e);
                    Toast.makeText(ModifyUserInfoActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}

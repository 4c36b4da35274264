/*
 * Drives phone-and-SMS-code sign-in. The code button validates the number, posts an AES-encrypted
 * request for a verification code, and on success counts down 60 seconds through the handler
 * before allowing another request. The login button validates input and the agreement flag, then
 * asks the server which accounts belong to the phone. One account with an identity number logs in
 * at once, one without opens an identity dialog, and any other count opens IdentityActivity, whose
 * result comes back through onActivityResult into httpLogin. httpLogin posts the final encrypted
 * credentials, saves the returned user fields to shared preferences and closes the screen.
 */
package com.cn.melnorix.activity.registerLogin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.cn.melnorix.R;
import com.cn.melnorix.activity.BaseActivity;
import com.cn.melnorix.activity.DetailActivity;
import com.cn.melnorix.tool.AES;
import com.cn.melnorix.tool.HttpRequest;
import com.cn.melnorix.tool.WaitAsyncTask;
import com.cn.melnorix.utils.SharedPreferenceUtil;
import com.cn.melnorix.weight.IdentityModifyDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorbeno.logger.Logger;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Login screen whose views are wired in initView; every server call runs through WaitAsyncTask and
 * reports back with toasts.
 */
public class LoginNormal extends BaseActivity {
    static Logger logger = Logger.getLogger(LoginNormal.class);

    private TextView tv_title, explanation, tv_register;
    private FrameLayout iv_backp;
    private EditText login_edit_phone, login_edit_pwd;
    private Button iv_getcode, login_btn;
    private CheckBox chosen;
    private LinearLayout swt;
    private TextView tv_enterprise;
    /**
     * True before the checkbox is ever touched, whatever the layout draws, and only the checkbox
     * listener changes it, so login is allowed until the user unticks the box.
     */
    private boolean is_agree = true;

    private MyBroadcast loginBroadcast = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.normal_login);
        // initView must follow setContentView, because findViewById only finds views in the
        // inflated layout.
        initView();
    }

    private void initView() {
        tv_title = findViewById(R.id.tv_title);
        iv_backp = findViewById(R.id.iv_gobackp);
        explanation = findViewById(R.id.explanation);
        login_edit_phone = findViewById(R.id.login_edit_phone);
        login_edit_pwd = findViewById(R.id.login_edit_pwd);
        iv_getcode = findViewById(R.id.iv_getcode);
        chosen = findViewById(R.id.chosen);
        login_btn = findViewById(R.id.login_btn);
        swt = findViewById(R.id.swt);
        tv_register = findViewById(R.id.tv_register);
        tv_enterprise = findViewById(R.id.tv_enterprise);

        tv_title.setText("登录");
        iv_backp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        iv_getcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed before checking, so a number typed with surrounding spaces still passes.
                String phone = login_edit_phone.getText().toString().trim();
                if (phone.equals("")) {
                    Toast.makeText(LoginNormal.this, getString(R.string.empty_phone), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Needs an accepted three-digit prefix followed by exactly eight digits, 11 in
                // total; for example "13812345678" splits into prefix "138" and digits "12345678"
                // and matches, while a 10-digit number fails.
                if (!phone.matches("^(13[0-9]|14[579]|15[0-3,5-9]|16[6]|17[0135678]|18[0-9]|19[89])\\d{8}$")) {
                    Toast.makeText(LoginNormal.this, getString(R.string.wrong_phone), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Only the phone goes into the request; sendMessage turns this map into JSON and
                // encrypts it.
                Map<String, String> map = new HashMap<>();
                map.put("phone", phone);
                sendMessage(map);
            }
        });

        chosen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the state after the click, so is_agree always mirrors the box as last
                // toggled.
                is_agree = chosen.isChecked();
            }
        });

        explanation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DetailActivity receives the page to load and its title as the "url" and "name"
                // extras.
                Intent intent = new Intent();
                intent.putExtra("url", "http://app.portal.example/app/personal/aboutMe?num=3");
                intent.putExtra("name", "用户隐私协议");
                intent.setClass(LoginNormal.this, DetailActivity.class);
                startActivity(intent);
            }
        });
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = login_edit_phone.getText().toString().trim();
                String code = login_edit_pwd.getText().toString().trim();
                // isUserParamValid shows its own toast on failure, so this listener just does
                // nothing more; input errors are reported before the agreement check.
                boolean isValid = isUserParamValid(phone, code);
                if (isValid) {
                    if (!is_agree) {
                        Toast.makeText(LoginNormal.this, getString(R.string.agree_privacy), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Map<String, String> map = new HashMap<>();
                    map.put("phone", phone);
                    map.put("code", code);
                    // The phone and code go first to the account lookup, not straight to login,
                    // because the account id is needed as the login token.
                    getUserList(map);
                }
            }
        });

        tv_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored appMode decides the registration screen: exactly "emergency" opens
                // RegisterEmergency, and any other value, including none, opens RegisterNormal.
                String appMode = SharedPreferenceUtil.getPreference(LoginNormal.this, "appMode");
                Intent intent = new Intent();
                if ("emergency".equals(appMode)) {
                    intent.setClass(LoginNormal.this, RegisterEmergency.class);
                } else {
                    intent.setClass(LoginNormal.this, RegisterNormal.class);
                }
                startActivity(intent);
                // The login screen closes once registration opens, so going back from registration
                // does not return here.
                finish();
            }
        });

        swt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both this control and tv_enterprise launch the same mini program; they differ
                // only in the page path they request.
                toWxStHuman();
            }
        });

        tv_enterprise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toWxSt();
            }
        });

    }

    public void toWxStHuman() {
        // Sets the safejump flag inherited from BaseActivity before the app hands control to the
        // mini program.
        safejump = true;
        String appId = "YOUR_WX_APP_ID"; // 填应用AppId
        IWXAPI api = WXAPIFactory.createWXAPI(this, appId);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
        req.path = "pages/authenticate/login/login-face/login-face?from=app&appName=i顺德&skipbind=1"; //填小程序页面路径
        req.miniprogramType = 0; // 0正式，1测试，2体验
        api.sendReq(req);
    }

    public void toWxSt() {
        safejump = true;
        String appId = "YOUR_WX_APP_ID"; // 填应用AppId
        IWXAPI api = WXAPIFactory.createWXAPI(this, appId);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
        req.path = "pages/authenticate/login/login-account/login-account?from=app&appName=i顺德&skipbind=1";
        req.miniprogramType = 0; // 0正式，1测试，2体验
        api.sendReq(req);
    }

    /**
     * Checks run in order: empty phone, phone format, empty code. The first failure toasts and
     * returns false, so the user sees one message at a time. The code is only checked for being
     * non-empty, not for length or content.
     */
    public boolean isUserParamValid(String phone, String code) {
        if (phone.equals("")) {
            Toast.makeText(this, getString(R.string.empty_phone), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!phone.matches("^(13[0-9]|14[579]|15[0-3,5-9]|16[6]|17[0135678]|18[0-9]|19[89])\\d{8}$")) {
            Toast.makeText(this, getString(R.string.wrong_phone), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (code.equals("")) {
            Toast.makeText(this, getString(R.string.wrong_code), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * msg.what carries the seconds left: 59 shows "59s", and at 0 the text is briefly "0s" and is
     * then replaced by the retry label and the button is re-enabled.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            iv_getcode.setText(msg.what + "s");
            if (msg.what == 0) {
                iv_getcode.setClickable(true);
                iv_getcode.setText("重新获取");
            }

        }
    };

    private void sendMessage(final Map<String, String> params) {
        WaitAsyncTask.doWaitTask(this, -1, new WaitAsyncTask.IWaitting() {
            // Starts true and drops to false only when the request, the JSON parse or the code
            // lookup in doWaitting throws.
            boolean success = true;
            JSONObject jsonObject = null;

            @Override
            public void doWaitting() {
                try {
                    Gson gson = new GsonBuilder().create();
                    String json = gson.toJson(params);
                    logger.error("tjh");
                    Map<String, String> map = new HashMap<>();
                    // The JSON, e.g. {"phone":"13812345678"}, is encrypted and sent as the single
                    // form field "info".
                    String info = AES.encrypt(json, "AES_KEY_PLACEHOLDER");
                    map.put("info", info);
                    String url = "http://sms.portal.example/govapp/mess/public.jsp?action=sendVerificationCode";
                    String response = HttpRequest.submitCookiePostData(LoginNormal.this, url, map, "utf-8");
                    logger.error("tjh", response);
                    jsonObject = new JSONObject(response);
                    // The value is discarded; the call makes a response with no integer "code"
                    // throw here, so success is set to false in the background step.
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
                    // Code 200 means the server sent the SMS; any other code shows the server's
                    // "msg" text instead.
                    if (jsonObject.getInt("code") == 200) {
                        // 验证码已发送
                        iv_getcode.setClickable(false);
                        Toast.makeText(LoginNormal.this, "验证码已发送", Toast.LENGTH_SHORT).show();
                        // The task starts after 1000 ms and sends 59, 58 … 0, one per second from
                        // its own thread, so the button shows "59s" about 1 s after the toast and
                        // becomes clickable again about 60 s after it.
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                int i = 60;
                                while (i != 0) {
                                    i--;
                                    Message message = new Message();
                                    message.what = i;
                                    handler.sendMessage(message);
                                    if (i == 0) {
                                        // Cancelling after the last message stops the timer thread
                                        // once the loop ends with i at 0.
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
                        String msg = jsonObject.getString("msg");
                        Toast.makeText(LoginNormal.this, msg, Toast.LENGTH_SHORT).show();
                    }
                    if (!success) {
                        Toast.makeText(LoginNormal.this, "网络异常", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    logger.error(e);
                    Toast.makeText(LoginNormal.this, "网络异常", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void getUserList(final Map<String, String> params) {
        WaitAsyncTask.doWaitTask(this, -1, new WaitAsyncTask.IWaitting() {
            // Set only when the response cannot be parsed as JSON; the request itself is outside
            // the try.
            boolean parseFailed = false;
            JSONObject jsonObject = null;

            @Override
            public void doWaitting() {
                Gson gson = new GsonBuilder().create();
                String json = gson.toJson(params);
                // The encrypted JSON of phone and code is appended to the query string as "info"
                // and fetched with GET.
                String url = "https://app.portal.example/app/user/userList?info=" + AES.encrypt(json, "AES_KEY_PLACEHOLDER");
                String response = HttpRequest.requestCookieGet(LoginNormal.this, url);
                try {
                    jsonObject = new JSONObject(response);
                } catch (Exception e) {
                    logger.error(e);
                    parseFailed = true;
                }
            }

            @Override
            public void doPreUISomething() {

            }

            @Override
            public void doPostUISomething() {
                try {
                    if (jsonObject.getInt("code") != 200) {
                        String msg = jsonObject.getString("msg");
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    } else {
                        if (parseFailed) {
                            Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
                        } else {
                            // The payload comes back encrypted under the same key, so it is
                            // decrypted before fastjson parses it as an array of account records.
                            String data = jsonObject.getString("data");
                            data = AES.decrypt(data, "AES_KEY_PLACEHOLDER");
                            logger.error("tjh");
                            JSONArray jsonArray = JSONArray.parseArray(data);
                            int size = jsonArray.size();
                            List<Map<String, String>> list = new ArrayList<>();
                            // Exactly one account: its id serves as the login token directly,
                            // without asking the user to choose.
                            if (size == 1) {
                                String id = jsonArray.getJSONObject(0).getString("id");
                                String identityNumber = jsonArray.getJSONObject(0).getString("identityNumber");
                                String loginName = jsonArray.getJSONObject(0).getString("loginName");
                                String phone = login_edit_phone.getText().toString().trim();
                                String code = login_edit_pwd.getText().toString().trim();
                                Map<String, String> map = new HashMap<>();
                                // A record without an identity number does not log in; the user
                                // must first complete identity details in the dialog, which
                                // receives the account id.
                                if (identityNumber == null) {
                                    showIdentityNumberPage(phone, id, loginName);
                                } else {
                                    map.put("phone", phone);
                                    map.put("code", code);
                                    map.put("loginFlag", "android");
                                    // The chosen account id travels as "token", alongside the
                                    // phone and code the user typed, which are read again from the
                                    // fields.
                                    map.put("token", id);
                                    httpLogin(map);
                                }
                            } else {
                                // Covers both several accounts and an empty array; with zero
                                // records an empty list is passed on.
                                for (int i = 0; i < size; i++) {
                                    Map<String, String> map = new HashMap<>();
                                    String identityNumber = jsonArray.getJSONObject(i).getString("identityNumber");
                                    String id = jsonArray.getJSONObject(i).getString("id");
                                    String loginName = jsonArray.getJSONObject(i).getString("loginName");
                                    map.put("identityNumber", identityNumber);
                                    map.put("id", id);
                                    map.put("loginName", loginName);
                                    list.add(map);
                                }
                                // Request code 0 ties the result to the first branch of
                                // onActivityResult, which expects result code 3 and an "id" extra
                                // naming the chosen account.
                                Intent intent = new Intent(LoginNormal.this, IdentityActivity.class);
                                intent.putExtra("identityList", (Serializable) list);
                                startActivityForResult(intent, 0);
                            }
                        }
                    }
                } catch (Exception e) {
                    logger.error(e);
                    Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 3 leads to login; any other result, such as the user backing out,
        // leaves the screen as it is.
        if (requestCode == 0 && resultCode == 3) {
            // The phone and code are read from the fields again, so edits made while the chooser
            // was open are what gets sent.
            String id = data.getStringExtra("id");
            logger.error("tjh", "id:" + id);
            String phone = login_edit_phone.getText().toString().trim();
            String code = login_edit_pwd.getText().toString().trim();
            Map<String, String> map = new HashMap<>();
            map.put("phone", phone);
            map.put("code", code);
            map.put("loginFlag", "android");
            map.put("token", id);
            httpLogin(map);
        } else if (requestCode == 1 && resultCode == 3) {
            String id = data.getStringExtra("id");
            String phone = login_edit_phone.getText().toString().trim();
            String code = login_edit_pwd.getText().toString().trim();
            Map<String, String> map = new HashMap<>();
            map.put("phone", phone);
            map.put("code", code);
            map.put("loginFlag", "android");
            map.put("token", id);
            httpLogin(map);
        }
    }

    /**
     * Returns 1 as soon as the task is queued, before the request finishes, so the value says
     * nothing about success; no caller here uses it.
     */
    public int httpLogin(final Map<String, String> params) {
        WaitAsyncTask.doWaitTask(this, -1, new WaitAsyncTask.IWaitting() {
            boolean parseFailed = false;
            JSONObject jsonObject = null;

            @Override
            public void doWaitting() {
                Gson gson = new GsonBuilder().create();
                String json = gson.toJson(params);
                Map<String, String> map = new HashMap<>();
                // The whole parameter map, including loginFlag "android" and the token, is
                // encrypted into one "info" form field.
                String info = AES.encrypt(json, "AES_KEY_PLACEHOLDER");
                map.put("info", info);
                String url = "https://app.portal.example/app/user/phoneLoginNew";
                String response = HttpRequest.submitCookiePostData(LoginNormal.this, url, map, "utf-8");
                logger.error("tjh", response);
                try {
                    jsonObject = new JSONObject(response);
                } catch (Exception e) {
                    logger.error(e);
                    parseFailed = true;
                }
            }

            @Override
            public void doPreUISomething() {

            }

            @Override
            public void doPostUISomething() {
                try {
                    if (jsonObject.getInt("code") != 200) {
                        String msg = jsonObject.getString("msg");
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    } else {
                        // Success needs both code 200 and a parsed response; the user record is
                        // then decrypted from "data".
                        if (parseFailed) {
                            Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_SHORT).show();
                            String data = jsonObject.getString("data");
                            data = AES.decrypt(data, "AES_KEY_PLACEHOLDER");
                            logger.error("tjh");
                            // The decrypted record must hold loginName, identityNumber,
                            // identityType, phone and id; a missing key throws and lands in the
                            // catch.
                            JSONObject userObject = new JSONObject(data);
                            String loginName = userObject.getString("loginName");
                            String identityNumber = userObject.getString("identityNumber");
                            String identityType = userObject.getString("identityType");
                            String phone = userObject.getString("phone");
                            String userId = userObject.getString("id");
                            // These preferences are the stored session: the five fields from the
                            // record plus accountType fixed to "phone", so other screens can read
                            // who is signed in and how.
                            SharedPreferenceUtil.setPreference(LoginNormal.this, "loginName", loginName);
                            SharedPreferenceUtil.setPreference(LoginNormal.this, "identityNumber", identityNumber);
                            SharedPreferenceUtil.setPreference(LoginNormal.this, "identityType", identityType);
                            SharedPreferenceUtil.setPreference(LoginNormal.this, "phone", phone);
                            SharedPreferenceUtil.setPreference(LoginNormal.this, "accountType", "phone");
                            SharedPreferenceUtil.setPreference(LoginNormal.this, "userId", userId);

                            //清除关联的联系人信息
                            SharedPreferenceUtil.clearReferencrByName(LoginNormal.this, "link_person_name");
                            SharedPreferenceUtil.clearReferencrByName(LoginNormal.this, "link_person_cid");
                            // The screen closes only on a fully successful login; every failure
                            // path leaves it open for another attempt.
                            finish();
                        }
                    }
                } catch (Exception e) {
                    logger.error(e);
                    Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return 1;
    }


    /**
     * Shows a long toast, then the identity dialog; only the token is passed to the dialog.
     */
    public void showIdentityNumberPage(String phone, String token, String loginName) {
        Toast.makeText(this, "请先完善身份信息", Toast.LENGTH_LONG).show();
        final IdentityModifyDialog dialog = new IdentityModifyDialog(this);
        dialog.show();
        Window window = dialog.getWindow();
        //通过Window得到他的属性
        WindowManager.LayoutParams attributes = window.getAttributes();
        //屏幕宽度
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The 40-pixel side padding on the decor view keeps the full-width dialog off the screen
        // edges.
        window.getDecorView().setPadding(40, 0, 40, 0);
        // The attributes are written back after show(), so the full-width setting takes effect on
        // the visible window.
        window.setAttributes(attributes);
        dialog.setToken(token);
        //设置点击事件监听
        dialog.setLisenter(new IdentityModifyDialog.SureOnlickLisenter() {
            @Override
            public void confirmOnclick() {
                // Both buttons only dismiss the dialog; nothing here retries login, so the user
                // has to press login again afterwards.
                dialog.dismiss();
            }

            @Override
            public void cancelOnclick() {
                dialog.dismiss();
            }
        });
    }

    /**
     * Closes this screen on any broadcast it receives, without checking the intent's action.
     */
    class MyBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }

}

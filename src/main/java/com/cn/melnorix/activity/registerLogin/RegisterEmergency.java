/*
 * Collects a new user's name, phone number (entered twice) and identity document, checks them
 * locally, and sends them to the server as an encrypted registration request. initView wires every
 * widget listener. The register button runs isUserParamValid, then checks that the privacy
 * checkbox is ticked, then builds a parameter map for httpRegister. httpRegister serializes and
 * AES-encrypts the map, posts it inside a wait task, and on success decrypts the returned user
 * record into shared preferences before closing the screen. The radio group and the checkbox share
 * state with the button handler through the pidMode and is_agree fields.
 */
package com.cn.melnorix.activity.registerLogin;

import android.content.Intent;
import android.os.Bundle;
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

import org.json.JSONObject;

public class RegisterEmergency extends BaseActivity {
    static Logger logger = Logger.getLogger(RegisterEmergency.class);
    private TextView tv_title;
    private FrameLayout iv_backp;
    private RadioGroup rg;
    private EditText login_edit_name,login_edit_pid;
    private EditText login_edit_phone,login_edit_phoneconfirm;
    private TextView explanation;
    private Button login_btn_register;
    private LinearLayout login_account;
    private CheckBox chosen;

    /**
     * Changes only when the checkbox is clicked and starts false, so the user must tick the box
     * before registering.
     */
    private boolean is_agree = false;

    private static final int PIDLAND = 0;//身份证
    private static final int PIDOUT = 1;//港澳台身份证
    private static final int PIDFOREIGN = 2;//外国护照
    /**
     * Holds the selected identity-document type and starts at the mainland ID type. The register
     * handler reads it for validation and maps it to the identityType string sent to the server.
     */
    private int pidMode = PIDLAND;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emergency_register);
        initView();
    }

    private void initView(){
        iv_backp = (FrameLayout) findViewById(R.id.iv_gobackp);
        tv_title = (TextView)findViewById(R.id.tv_title);
        explanation = (TextView) findViewById(R.id.explanation);

        login_edit_name = (EditText)findViewById(R.id.login_edit_name);
        chosen = (CheckBox)findViewById(R.id.chosen);

        login_edit_pid = (EditText)findViewById(R.id.login_edit_pid);
        login_edit_phone = (EditText)findViewById(R.id.login_edit_phone);
        login_edit_phoneconfirm = (EditText) findViewById(R.id.login_edit_phoneconfirm);

        rg = (RadioGroup)findViewById(R.id.rg);
        login_btn_register = (Button)findViewById(R.id.login_btn_register);
        login_account = (LinearLayout)findViewById(R.id.login_account);

        tv_title.setText("注册");

        // Keeps pidMode and the ID field's hint in step with the selected radio button. An id
        // outside the three cases leaves both unchanged.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

                switch(checkedId){
                    case R.id.rb1://身份证
                        pidMode = PIDLAND;
                        login_edit_pid.setHint("请输入居民身份证");
                        break;
                    case R.id.rb2://港澳台身份证
                        pidMode = PIDOUT;
                        login_edit_pid.setHint("请输入港澳台身份证");
                        break;
                    case R.id.rb3://外国护照
                        pidMode = PIDFOREIGN;
                        login_edit_pid.setHint("请输入外国护照");
                        break;
                }
            }
        });

        chosen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                is_agree = chosen.isChecked();
            }
        });

        // Opens the privacy agreement in DetailActivity, which receives the page address and a
        // title through intent extras.
        explanation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("url","http://portal.example/app/personal/aboutMe?num=3");
                intent.putExtra("name","用户隐私协议");
                intent.setClass(RegisterEmergency.this, DetailActivity.class);
                startActivity(intent);
            }
        });

        login_btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final String name = login_edit_name.getText().toString().trim();
                final String phone = login_edit_phone.getText().toString().trim();
                final String phoneConfirm = login_edit_phoneconfirm.getText().toString().trim();
                final String pid = login_edit_pid.getText().toString().trim();

                // Field validation runs before the agreement check, so field errors are reported
                // first. The checks stop at the first failure, which has already shown its toast.
                if(isUserParamValid(name,phone,phoneConfirm,pid,pidMode)){

                    if(!is_agree){
                        Toast.makeText(RegisterEmergency.this,getString(R.string.agree_privacy), Toast.LENGTH_SHORT).show();//同意隐私协议
                        return;
                    }

                    // Turns the numeric pidMode into the server's identityType string. For
                    // example, the second radio button gives PIDOUT, which maps to "gangaotai".
                    String mode = pidMode == PIDLAND ? "mainland" : (pidMode == PIDOUT ? "gangaotai" : (pidMode == PIDFOREIGN ? "foreign" : ""));
                    Map<String,String> params = new HashMap<>();
                    // The same phone value is sent under both "number" and "phone".
                    params.put("number",phone);
                    params.put("phone",phone);
                    params.put("loginName",name);
                    params.put("identity",pid);
                    params.put("identityType",mode);
                    params.put("loginFlag","android");

                    httpRegister(params);
                }
            }
        });

        iv_backp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        login_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The stored "appMode" preference decides which login screen opens. Only the exact
                // value "emergency" picks LoginEmergency, and anything else, including an unset
                // value, goes to LoginNormal. finish() removes this screen, so Back does not
                // return to it.
                String pref = SharedPreferenceUtil.getPreference(RegisterEmergency.this,"appMode");
                Intent intent = new Intent();
                if("emergency".equals(pref))
                    intent.setClass(RegisterEmergency.this,LoginEmergency.class);
                else
                    intent.setClass(RegisterEmergency.this,LoginNormal.class);

                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Each check shows its own toast and returns false at the first failure. For non-mainland ID
     * types, the only identity check is that the field is not empty.
     */
    public boolean isUserParamValid(String loginName,String number,String confirm,String pid,int pidMode){

        if(loginName.equals("")){
            Toast.makeText(this, getString(R.string.name_empty), Toast.LENGTH_SHORT).show();
            return false;
        }

        if(number.equals("")){
            Toast.makeText(this, getString(R.string.empty_phone), Toast.LENGTH_SHORT).show();
            return false;
        }

        // Accepts exactly 11 digits that start with one of the listed prefixes. "13812345678"
        // passes because it has prefix 13 plus 8 digits. "12345678901" fails because 12 is not a
        // listed prefix.
        if(!number.matches("^(13[0-9]|14[579]|15[0-3,5-9]|16[6]|17[0135678]|18[0-9]|19[89])\\d{8}$")){
            Toast.makeText(this,getString(R.string.wrong_phone), Toast.LENGTH_SHORT).show();
            return false;
        }

        // The confirmation is compared only after the first number has passed the format check.
        if(!number.equals(confirm)){
            Toast.makeText(this,getString(R.string.diff_phone), Toast.LENGTH_SHORT).show();
            return false;
        }

        if(pid.equals("")){
            Toast.makeText(this, getString(R.string.empty_info), Toast.LENGTH_SHORT).show();
            return false;
        }

        // A mainland ID must be longer than 15 characters. A 15-character value is rejected, and
        // an 18-character one passes.
        if(pidMode == PIDLAND && pid.length() <= 15){
            Toast.makeText(this, getString(R.string.wrong_pid), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Returns the constant 1 whatever the server replies. The outcome is reported only through
     * toasts and preference writes in the wait-task callbacks.
     */
    public int httpRegister(final Map<String,String> params){
        WaitAsyncTask.doWaitTask(RegisterEmergency.this, -1, new WaitAsyncTask.IWaitting() {
            // These fields of the anonymous callback carry state from doWaitting to
            // doPostUISomething. jsonObject stays null when the reply cannot be parsed.
            JSONObject jsonObject = null;
            boolean parseFailed = false;
            String data,msg,loginName,dePhone,phone;
            @Override
            public void doPreUISomething() {

            }

            @Override
            public void doWaitting() {
                Gson gson = new GsonBuilder().create();
                // The whole parameter map becomes one JSON string, is encrypted with AES, and is
                // posted as the single form field "info".
                String jsonStr = gson.toJson(params);

                logger.error("tjh");

                Map<String,String> jsoninfo = new HashMap<>();
                jsoninfo.put("info", AES.encrypt(jsonStr, "YOUR_AES_KEY"));

                String returnMsg = HttpRequest.submitCookiePostData(RegisterEmergency.this,"https://portal.example/app/user/registerEmergency",jsoninfo,"utf-8");
                logger.error("tjh",returnMsg);

                try {
                    // A parse failure leaves jsonObject null and sets parseFailed.
                    // doPostUISomething then throws on its first read of jsonObject and reaches
                    // the catch block, which shows the network-error toast.
                    jsonObject = new JSONObject(returnMsg);
                } catch (Exception e) {
                    logger.error(e);
                    parseFailed = true;
                }
            }

            @Override
            public void doPostUISomething() {
                try{
                    int code = jsonObject.getInt("code");
                    /*
                    *   判斷網絡請求成功與否
                    * */
                    String msg = jsonObject.getString("msg");
                    // A non-200 code shows the server's msg. Only a 200 code with a parsed reply
                    // continues to the success branch.
                    if(code != 200)
                        Toast.makeText(getApplicationContext(),jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                    else if(parseFailed)
                        Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_SHORT).show();
                    else{
                        Toast.makeText(getApplicationContext(),"注册成功",Toast.LENGTH_SHORT).show();

                        // The "data" field is encrypted with the same key as the request. Once
                        // decrypted, it is a JSON object holding the registered user's fields.
                        data = AES.decrypt(jsonObject.getString("data"),"YOUR_AES_KEY");
                        JSONObject jsonData = new JSONObject(data);
                        loginName = jsonData.getString("loginName");
                        String identity = jsonData.getString("identityNumber");
                        String identityType = jsonData.getString("identityType");
                        dePhone = jsonData.getString("phone");
                        String uid = jsonData.getString("id");

                        // Stores the decrypted user record under the preference keys used
                        // elsewhere for the logged-in account, and marks the account type as
                        // "phone".
                        SharedPreferenceUtil.setPreference(RegisterEmergency.this, "loginName", loginName);
                        SharedPreferenceUtil.setPreference(RegisterEmergency.this, "identityNumber", identity);
                        SharedPreferenceUtil.setPreference(RegisterEmergency.this, "identityType", identityType);
                        SharedPreferenceUtil.setPreference(RegisterEmergency.this, "phone", dePhone);
                        SharedPreferenceUtil.setPreference(RegisterEmergency.this, "accountType", "phone");
                        SharedPreferenceUtil.setPreference(RegisterEmergency.this, "userId", uid);
                        //清空上一次的关注人

                        SharedPreferenceUtil.clearReferencrByName(RegisterEmergency.this,"link_person_name");
                        SharedPreferenceUtil.clearReferencrByName(RegisterEmergency.this,"link_person_cid");

                        // The screen closes only after every preference write has succeeded. If
                        // any of the getString reads above throws, the catch block shows the
                        // network-error toast instead, even though the success toast has already
                        // appeared.
                        finish();
                    }


                }
                catch (Exception e){
                    logger.error(e);
                    Toast.makeText(getApplicationContext(),"网络异常",Toast.LENGTH_SHORT).show();
                }

            }
        });

        return 1;
    }
}

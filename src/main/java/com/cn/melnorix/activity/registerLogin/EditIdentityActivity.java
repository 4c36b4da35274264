/*
 * Screen for changing a user's identity document number and type. The launching intent supplies
 * identityNumber, "id" (kept as token) and loginName. The radio group sets pidMode and the input
 * hint. Confirm validates the entry and calls updateIdentityNumber, which posts the encrypted
 * change in the background. On code 200 it returns the updated values with result code 3 and
 * closes.
 */
package com.cn.melnorix.activity.registerLogin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.melnorix.R;
import com.cn.melnorix.activity.BaseActivity;
import com.cn.melnorix.tool.AES;
import com.cn.melnorix.tool.HttpRequest;
import com.cn.melnorix.tool.WaitAsyncTask;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorbeno.logger.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EditIdentityActivity extends BaseActivity {

    /**
     * Starts as the intent value and is overwritten with the entered text on confirm, so the
     * result carries the new number.
     */
    private String identityNumber;
    private String loginName;
    /**
     * Read from the "id" extra, sent to the server as "token" and returned under "id".
     */
    private String token;
    private FrameLayout iv_gobackp;
    private EditText et_identityNumber;
    private TextView tv_title;
    private RadioGroup rg;
    private static final int PIDLAND = 0, PIDOUT = 1, PIDFOREIGN = 2;
    /**
     * Mainland is the mode until the radio listener changes it.
     */
    private int pidMode = PIDLAND;
    private Button confirm_btn;
    static Logger logger = Logger.getLogger(EditIdentityActivity.class);

    @Override


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_edit_identity);
        initView();
        Intent intent = getIntent();
        // With no intent, the view is already wired but token and loginName stay null.
        if (intent == null) {
            logger.error("intent = null");
            return;
        }


        identityNumber = intent.getStringExtra("identityNumber");
        token = intent.getStringExtra("id");
        loginName = intent.getStringExtra("loginName");

    }

    private void initView() {
        iv_gobackp = (FrameLayout) findViewById(R.id.iv_gobackp);
        et_identityNumber = (EditText) findViewById(R.id.et_identityNumber);
        tv_title = (TextView) findViewById(R.id.tv_title);
        rg = (RadioGroup) findViewById(R.id.rg);
        confirm_btn = (Button) findViewById(R.id.confirm_btn);

        tv_title.setText("证件信息修改");
        iv_gobackp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An unrecognised checked id leaves pidMode and the hint unchanged.
                switch (checkedId) {
                    case R.id.rb1:
                        pidMode = PIDLAND;
                        et_identityNumber.setHint("请输入居民身份证");
                        break;
                    case R.id.rb2:
                        pidMode = PIDOUT;
                        et_identityNumber.setHint("请输入港澳台身份证");
                        break;
                    case R.id.rb3:
                        pidMode = PIDFOREIGN;
                        et_identityNumber.setHint("请输入外国护照");
                        break;
                }
            }
        });
        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed before validation, so input made only of whitespace counts as empty.
                identityNumber = et_identityNumber.getText().toString().trim();
                if (isUserParamValid(identityNumber, pidMode)) {
                    String identityType = "";
                    if (pidMode == PIDLAND)
                        identityType = "mainland";
                    else if (pidMode == PIDOUT)
                        identityType = "gangaotai";
                    else if (pidMode == PIDFOREIGN)
                        identityType = "foreign";
                    Map<String,String> map = new HashMap<>();
                    map.put("identity",identityNumber);
                    map.put("identityType",identityType);
                    map.put("token",token);
                    updateIdentityNumber(map);



                }
            }
        });
    }
    /**
     * Mainland numbers must be non-empty and longer than 15 characters: an 18-character number
     * passes, a 15-character one is rejected. Other modes need only be non-empty. Each failure
     * shows a toast and returns false.
     */
    public boolean isUserParamValid(String number, int mode) {
        if (mode == PIDLAND) {
            if (number.equals("")) {

                Toast.makeText(this,getString(R.string.empty_pid),Toast.LENGTH_SHORT).show();
                return false;
            }
            if (number.length() <= 15) {
                Toast.makeText(this,getString(R.string.wrong_pid),Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        } else {
            if (number.equals("")) {
                Toast.makeText(this,"证件信息不能为空，请重新输入",Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        }
    }


    /**
     * Always returns 1 because the request is asynchronous; the outcome is reported only through
     * toasts and setResult.
     */
    public int updateIdentityNumber(final Map<String, String> params){
        //利用WaitingTask等待修改的数据返回
        WaitAsyncTask.doWaitTask(this, -1, new WaitAsyncTask.IWaitting() {
            // These fields carry the parse outcome from the background step to the UI step.
            boolean parseFailed = false;
            JSONObject jsonObject = null;

            @Override
            public void doWaitting() {

                Gson gson = new GsonBuilder().create();
                // The params map becomes JSON, is AES-encrypted with a fixed key literal, and is
                // posted as the single form field "info".
                String json = gson.toJson(params);

                Map<String, String> form = new HashMap<String, String>();
                form.put("info", AES.encrypt(json, "AES_KEY_16_BYTES"));

                String result = HttpRequest.submitCookiePostData(EditIdentityActivity.this,
                        "https://api.example/app/user/modifyInfo",form,"utf-8");

                logger.error("dev",result);
                try {
                    // A null or non-JSON response leaves jsonObject null and sets parseFailed.
                    jsonObject = new JSONObject(result);
                }catch (Exception e){
                    logger.error(e);
                    parseFailed = true;
                }
            }

            @Override
            public void doPostUISomething() {
                try {
                    // When jsonObject is null this throws, and the catch below shows the
                    // network-error toast. Any non-200 code shows the server's "msg".
                    if(jsonObject.getInt("code") != 200) {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }else {
                        if(parseFailed){
                            Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();

                            Intent intent = new Intent();
                            intent.putExtra("identityNumber", identityNumber);
                            intent.putExtra("id", token);
                            intent.putExtra("loginName", loginName);
                            // Result code 3 with these three extras is what
                            // IdentityActivity.onActivityResult reads to rebuild its list entry.
                            EditIdentityActivity.this.setResult(3, intent);
                            finish();
                        }
                    }
                }catch (Exception e){
                    logger.error(e);
                    Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void doPreUISomething() {

            }
        });
        return 1;

    }
}

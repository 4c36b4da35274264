/*
 * Emergency-mode login screen: the user enters a phone number twice and an identity document
 * number, picks the document type with a radio group, and must keep the privacy checkbox ticked.
 * The listeners set two pieces of shared state, pidMode and is_agree, which the login button reads
 * before it calls isUserParamValid and then httpLogin. httpLogin sends the fields as AES-encrypted
 * JSON. On success it decrypts the returned user record, stores it in shared preferences and
 * closes the screen. Other links open registration, the privacy page or one of two WeChat
 * mini-program login pages.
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
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginEmergency extends BaseActivity {
	/**
	 * Document-type modes held in pidMode; isUserParamValid applies a length check only for
	 * PIDLAND, and the others need just a non-empty number.
	 */
	private static final int PIDLAND = 0;
	private static final int PIDOUT = 1;
	private static final int PIDFOREIGN = 2;
	private FrameLayout iv_backp;
	private Button login_btn;
	private LinearLayout swt;//微信小程序登录
	private TextView tv_register;//注册账号
	private TextView tv_enterprise;//商事登记登录
	private EditText login_edit_phone,login_edit_phoneconfirm,login_edit_pid;
	private CheckBox chosen;
	private TextView tv_title,explanation;//协议说明
	private RadioGroup rg;
	/**
	 * Starts true and changes only when the checkbox is clicked, so it reflects the checkbox only
	 * after the first click.
	 */
	private boolean  is_agree = true;
	/**
	 * Resident-ID mode applies until a radio button in rg is checked.
	 */
	private int pidMode=PIDLAND;
	static Logger logger = Logger.getLogger(LoginEmergency.class);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emergency_login);
		initView();
	}

	private void initView() {


		iv_backp = findViewById(R.id.iv_gobackp);
		tv_title = findViewById(R.id.tv_title);

		explanation = findViewById(R.id.explanation);
		rg = findViewById(R.id.rg);
		login_edit_phone = findViewById(R.id.login_edit_phone);
		login_edit_phoneconfirm = findViewById(R.id.login_edit_phoneconfirm);
		login_edit_pid = findViewById(R.id.login_edit_pid);
		chosen = findViewById(R.id.chosen);
		login_btn = findViewById(R.id.login_btn);


		swt = findViewById(R.id.swt);
		tv_register = findViewById(R.id.tv_register);
		tv_enterprise =  findViewById(R.id.tv_enterprise);

		tv_title.setText("登录");
		iv_backp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});


		chosen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the state after the click has toggled it, so unchecking blocks login until
				// the box is ticked again.
				is_agree = chosen.isChecked();
			}
		});

		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// An unrecognised id leaves both pidMode and the hint unchanged.
				switch (checkedId){
				case R.id.rb1:
					//区分当前登录模式，便于输入验证
					pidMode = PIDLAND;
					login_edit_pid.setHint("请输入居民身份证");

					break;
				case R.id.rb2:
					//区分当前登录模式，便于输入验证
					pidMode = PIDOUT;
					login_edit_pid.setHint("请输入港澳台身份证");
					break;
				case R.id.rb3:
					//区分当前登录模式，便于输入验证
					pidMode = PIDFOREIGN;
					login_edit_pid.setHint("请输入外国护照");
					break;
				default:
					break;
				}
			}
		});
		explanation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("url", "http://portal.example/app/personal/aboutMe?num=3");
				intent.putExtra("name","用户隐私协议");
				intent.setClass(LoginEmergency.this, DetailActivity.class);
				startActivity(intent);
			}
		});

		
		login_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String phone = login_edit_phone.getText().toString().trim();
				String phone_confirm = login_edit_phoneconfirm.getText().toString().trim();
				String pid = login_edit_pid.getText().toString().trim();

				//判断输入合法性
				if(isUserParamValid(phone,phone_confirm,pid,pidMode)){
					//隐私协议
					if (!is_agree){
						Toast.makeText(LoginEmergency.this, getString(R.string.agree_privacy), Toast.LENGTH_SHORT).show();
						return ;
					}
					Map<String,String> paramMap = new HashMap<String,String>();
					paramMap.put("phone",phone);
					paramMap.put("identity",pid);
					paramMap.put("loginFlag", "android");
					httpLogin(paramMap);
				}
			}
		});
		tv_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the exact value "emergency" opens RegisterEmergency; any other value,
				// including a missing one, opens RegisterNormal. The login screen then finishes,
				// so registration replaces it.
				String mode = SharedPreferenceUtil.getPreference(LoginEmergency.this,
						"appMode");
				Intent intent = new Intent();
				if("emergency".equals(mode)){
					intent.setClass(LoginEmergency.this,
							RegisterEmergency.class);
				}else{
					intent.setClass(LoginEmergency.this,
							RegisterNormal.class);
				}
				startActivity(intent);
				finish();
			}
		});
		swt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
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

	public void toWxStHuman(){
		// Sets the shared BaseActivity.safejump flag before control passes to WeChat; toWxSt does
		// the same and differs only in the page path.
		BaseActivity.safejump = true;

		IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
		req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
		req.path = "pages/authenticate/login/login-face/login-face?from=app&appName=i顺德&skipbind=1";                  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
		// In the WeChat SDK, type 0 is the release build.
		req.miniprogramType = 0;// 可选打开 开发版，体验版和正式版
		api.sendReq(req);
	}

	public void toWxSt(){
		BaseActivity.safejump = true;

		IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
		req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
		req.path = "pages/authenticate/login/login-account/login-account?from=app&appName=i顺德&skipbind=1";                  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
		req.miniprogramType = 0;// 可选打开 开发版，体验版和正式版
		api.sendReq(req);
	}



	/**
	 * Runs the checks in order; the first failure shows its toast and returns false, so at most
	 * one message appears per attempt.
	 */
	public boolean isUserParamValid(String phone,String phone_confirm,String pid,int mode){

		if(phone.equals("")){
			Toast.makeText(this, getString(R.string.empty_phone), Toast.LENGTH_SHORT).show();
			return  false;
		}else if(!phone.matches("^(13[0-9]|14[579]|15[0-3,5-9]|16[6]|17[0135678]|18[0-9]|19[89])\\d{8}$")){
			Toast.makeText(this, getString(R.string.wrong_phone), Toast.LENGTH_SHORT).show();
			return  false;
		}else if(!phone.equals(phone_confirm)){
			Toast.makeText(this, getString(R.string.diff_phone), Toast.LENGTH_SHORT).show();
			return  false;
		}else if(pid.equals("") ) {
			Toast.makeText(this, getString(R.string.empty_info), Toast.LENGTH_SHORT).show();
			return  false;
		}else if(mode == PIDLAND && pid.length()<= 15){
			Toast.makeText(this, getString(R.string.wrong_pid), Toast.LENGTH_SHORT).show();
			return  false;
		}

		return  true;
	}
	/**
	 * Always returns 1 right after handing the work to WaitAsyncTask; the login result is handled
	 * only inside the callbacks.
	 */
	public int httpLogin(final Map<String,String> paramMap) {
		WaitAsyncTask.doWaitTask(this, -1, new WaitAsyncTask.IWaitting() {
			// These fields hold what doWaitting produces so that doPostUISomething can read it.
			JSONObject jsonObject =null;
			boolean parseFailed = false;
			String  loginName, identityNumber, identityType, phone, id;
			String msg,data,dePhone;
			@Override
			public void doPreUISomething() {
			}
			@Override
			public void doWaitting() {
				Gson gson = new GsonBuilder().create();
				// Builds a JSON object with the keys phone, identity and loginFlag, encrypts it
				// with the shared AES key and sends it as the single form field info.
				String jsonString = gson.toJson(paramMap);
				Map<String,String> datamap = new HashMap<>();
				datamap.put("info", AES.encrypt(jsonString,"YOUR_AES_KEY_16B"));
				String json = HttpRequest.submitCookiePostData(LoginEmergency.this, "https://portal.example/app/user/phoneLoginEmergency", datamap,"utf-8");
				logger.error("tjh",json);
				// If parsing fails, jsonObject stays null and parseFailed is set.
				try{
					jsonObject = new JSONObject(json);
				}catch (Exception e){
					logger.error(e);
					parseFailed = true;
				}
			}
			@Override
			public void doPostUISomething() {
				try{
					// Code 200 is the success path; any other code shows the server's msg text.
					if (jsonObject.getInt("code") == 200) {
						if(parseFailed){
							Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_SHORT).show();
							// 返回的用户信息经 AES 加密
							String decrypted = AES.decrypt(jsonObject.getString("data"), "YOUR_AES_KEY_16B");
							JSONObject userObject = new JSONObject(decrypted);
							loginName = userObject.getString("loginName");
							identityNumber = userObject.getString("identityNumber");
							identityType = userObject.getString("identityType");
							phone = userObject.getString("phone");
							id = userObject.getString("id");
							// Saves the user record under fixed preference keys and marks the
							// account type as phone. It removes any stored link_person_name and
							// link_person_cid, then finishes the activity.
							SharedPreferenceUtil.setPreference(LoginEmergency.this, "loginName", loginName);
							SharedPreferenceUtil.setPreference(LoginEmergency.this, "identityNumber", identityNumber);
							SharedPreferenceUtil.setPreference(LoginEmergency.this, "identityType", identityType);
							SharedPreferenceUtil.setPreference(LoginEmergency.this, "phone", phone);
							SharedPreferenceUtil.setPreference(LoginEmergency.this, "accountType", "phone");
							SharedPreferenceUtil.setPreference(LoginEmergency.this, "userId", id);
							SharedPreferenceUtil.clearReferencrByName(LoginEmergency.this, "link_person_name");
							SharedPreferenceUtil.clearReferencrByName(LoginEmergency.this, "link_person_cid");
							LoginEmergency.this.finish();
						}
					}else if(jsonObject.getInt("code") != 200){
						Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
					}

				}catch(Exception e){
					logger.error(e);
					Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
				}
			}
		});
		return 1;
	}
}

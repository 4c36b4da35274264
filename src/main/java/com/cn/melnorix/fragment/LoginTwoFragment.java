/*
 * Runs the account-and-password login screen, following the same request, save and broadcast flow
 * as the phone login fragment. onCreateView inflates the layout and fills the fields from the
 * "userInfo" preferences when remember-password was saved. It also opens a local user database
 * through UserDataManager for cancel(). login() checks both fields, encrypts the password with AES
 * and calls httpLogin. On success httpLogin stores the profile and token in "user" with
 * accountType "namenpword", broadcasts the logged-in notice and finishes the host activity.
 */
package com.cn.melnorix.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cn.melnorix.R;
import com.cn.melnorix.activity.user.ForgetPwd;
import com.cn.melnorix.activity.user.Register;
import com.cn.melnorix.activity.user.UserDataManager;
import com.cn.melnorix.tool.AES;
import com.cn.melnorix.tool.HttpRequest;
import com.cn.melnorix.tool.WaitAsyncTask;
import com.dorbeno.logger.Logger;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginTwoFragment extends Fragment {
    static Logger logger = Logger.getLogger(LoginTwoFragment.class);
    private String userNameValue, passwordValue;
    private View rootView;
    private TextView mChangepwdText, tv_title, forget;
    private EditText mAccount;
    private EditText mPwd;
    private Button mCancleButton;
    private Button mLoginButton;
    private SharedPreferences login_sp;
    private SharedPreferences sharedPreferences;
    private CheckBox mRememberCheck;
    private View loginView, loginSuccessView;//登录页面、注册成功页面
    private TextView loginSuccessShow, mRegisterButton;
    private UserDataManager mUserDataManager;
    private SharedPreferences.Editor editor;
    private ImageView btm_logo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_login2, container, false);
        sharedPreferences = getActivity().getSharedPreferences("user", getActivity().MODE_PRIVATE);
        editor = sharedPreferences.edit();//获取编辑器
        mAccount = (EditText) rootView.findViewById(R.id.login_edit_account);
        mPwd = (EditText) rootView.findViewById(R.id.login_edit_pwd);
        forget = (TextView) rootView.findViewById(R.id.forget);
        mLoginButton = (Button) rootView.findViewById(R.id.login_btn_login);
        loginView = (View) rootView.findViewById(R.id.login_view);
        loginSuccessView = (View) rootView.findViewById(R.id.login_success_view);
        loginSuccessShow = (TextView) rootView.findViewById(R.id.login_success_show);
        mRegisterButton = (TextView) rootView.findViewById(R.id.reg);
        btm_logo = (ImageView) rootView.findViewById(R.id.btm_logo);
        // Saved credentials come from a separate "userInfo" file; login results go to "user".
        login_sp = getActivity().getSharedPreferences("userInfo", getActivity().MODE_PRIVATE);
        String name = login_sp.getString("USER_NAME", "");
        String pwd = login_sp.getString("PASSWORD", "");
        boolean choseRemember = login_sp.getBoolean("mRememberCheck", false);
        boolean choseAutoLogin = login_sp.getBoolean("mAutologinCheck", false);
        //如果上次选了记住密码，那进入登录页面也自动勾选记住密码，并填上用户名和密码
        if (choseRemember) {
            // Fills the fields only when the mRememberCheck flag was stored as true; otherwise
            // they start empty.
            mAccount.setText(name);
            mPwd.setText(pwd);
            // The checkbox is ticked only when the field holds a view.
            if (mRememberCheck != null) {
                mRememberCheck.setChecked(true);
            }
        }
        forget.setOnClickListener(mListener);
        mRegisterButton.setOnClickListener(mListener);
        mLoginButton.setOnClickListener(mListener);
        ImageView logo = (ImageView) rootView.findViewById(R.id.logo);
        // Opened once per fragment instance; the database backs the lookup and delete in cancel().
        if (mUserDataManager == null) {
            mUserDataManager = new UserDataManager(getActivity());
            mUserDataManager.openDataBase();
        }
        btm_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toWx();
            }
        });
        return rootView;
    }

    /**
     * Launches the same mini-program page as the phone login screen, but does not set
     * BaseActivity.safejump first.
     */
    public void toWx() {
        IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WX_APP_ID");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID"; //小程序原始id
        req.path = "pages/authenticate/index/index?from=app&appName=iDemo&skipbind=1";                  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
        req.miniprogramType = 0;//0 正式版  1 开发版    2 体验版
        api.sendReq(req);
    }
    /**
     * 登录
     */
    public void login() {
        if (isUserNameAndPwdValid()) {
            String account = mAccount.getText().toString().trim();
            String pwd = mPwd.getText().toString().trim();
            login_sp.edit();
            Map<String, String> mapLogin = new HashMap<>();
            // This endpoint takes loginName and password, not the phone and code pair used by the
            // SMS login.
            mapLogin.put("loginName", account);
            // Only the encrypted form of the trimmed password goes into the request; the plain
            // text stays in the EditText.
            mapLogin.put("password", AES.encrypt(pwd, "AES_KEY_16_BYTES"));
            mapLogin.put("loginFlag", "android");
            httpLogin(mapLogin);
        }
    }

    /**
     * 注销
     */
    public void cancel() {
        if (isUserNameAndPwdValid()) {
            String account = mAccount.getText().toString().trim();
            String pwd = mPwd.getText().toString().trim();
            // A result of 1 deletes the local record and clears the fields, 0 shows the failure
            // toast, and any other value shows nothing.
            int resault = mUserDataManager.findUserByNameAndPwd(account, pwd);
            if (resault == 1) {
                Toast.makeText(getActivity(), getString(R.string.cancel_success), Toast.LENGTH_SHORT).show();
                mPwd.setText("");
                mAccount.setText("");
                mUserDataManager.deleteUserDatabyname(account);
            } else if (resault == 0) {
                Toast.makeText(getActivity(), getString(R.string.cancel_fail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 检测输入
     */
    public boolean isUserNameAndPwdValid() {
        // Whitespace-only input counts as empty because of trim; only the first empty field gets a
        // toast.
        if (mAccount.getText().toString().trim().equals("")) {
            Toast.makeText(getActivity(), getString(R.string.account_empty), Toast.LENGTH_SHORT).show();
            return false;
        } else if (mPwd.getText().toString().trim().equals("")) {
            Toast.makeText(getActivity(), getString(R.string.pwd_empty), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 事件监听器区域
     *
     */
    View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Register and forget-password finish the host after starting their screen, so Back
            // skips this login page.
            switch (v.getId()) {
                case R.id.forget:
                    Intent intentForget = new Intent(getActivity(), ForgetPwd.class);
                    startActivity(intentForget);
                    getActivity().finish();
                    break;
                case R.id.iv_goback:
                    getActivity().finish();
                    break;
                case R.id.reg:
                    Intent intentReg = new Intent(getActivity(), Register.class);
                    startActivity(intentReg);
                    getActivity().finish();
                    break;
                case R.id.login_btn_login:
                    login();
                    break;
                default:
                    break;
            }
        }
    };

    //登录相关方法
    public int httpLogin(final Map<String, String> map) {
        // js, data and the profile fields live on the callback so the background step can pass
        // them to the UI step.
        WaitAsyncTask.IWaitting login = new WaitAsyncTask.IWaitting() {
            String data;
            boolean result = true;
            JSONObject js = null;
            String msg, phone, loginName, dePhone;

            @Override
            public void doWaitting() {
                // Posts loginName, the encrypted password and loginFlag to the password login
                // endpoint.
                String resault = HttpRequest.submitCookiePostData(getActivity(), "https://api.example/app/user/login", map, "utf-8");
                try {
                    js = new JSONObject(resault);
                    int code = js.getInt("code");
                    if (code == 200) {
                        msg = js.getString("msg");
                        // The returned token authorizes the profile call and is saved later under
                        // "cookie".
                        data = js.getString("data");
                        String userInfo = HttpRequest.getUserInfo("https://api.example/app/user/info", data);
                        JSONObject jsonObject = new JSONObject(userInfo);
                        String content = jsonObject.toString();
                        // Removes every backslash before parsing again, turning escaped slashes
                        // like "\/" into "/", before the nested "data" object is read.
                        content = content.replace("\\", "");
                        jsonObject = new JSONObject(content);
                        jsonObject = jsonObject.getJSONObject("data");
                        phone = jsonObject.getString("phone");
                        loginName = jsonObject.getString("loginName");
                        dePhone = jsonObject.getString("dePhone");
                    }
                } catch (Exception e) {
                    logger.error(e);
                    result = false;
                }
            }

            @Override
            public void doPreUISomething() {
            }

            @Override
            public void doPostUISomething() {
                if (getActivity() == null) {
                    return;
                }
                try {
                    int code = js.getInt("code");
                    // A non-200 code shows the server's msg; a 200 whose profile step threw falls
                    // through to the network-error toast.
                    if (code != 200) {
                        Toast.makeText(getActivity().getApplicationContext(), js.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else if (!result) {
                        Toast.makeText(getActivity().getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
                    } else {
                        editor.putString("phone", phone);
                        editor.putString("enCodePhone", dePhone);
                        editor.putString("loginName", loginName);
                        editor.putString("cookie", data);
                        // Marks this as a name-and-password login, unlike the "phone" value
                        // written by the SMS login.
                        editor.putString("accountType", "namenpword");//登录方式
                        editor.commit();//保存数据信息
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.login_success), Toast.LENGTH_LONG).show();
                        // 刷新界面，加载事件
                        Intent intent = new Intent();
                        intent.setAction("com.cn.melnorix.fragment.MainFragment");
                        intent.putExtra("loginState", "yes");
                        intent.setClass(getActivity(), MainFragment.class);
                        // Receivers registered locally for this action learn that loginState is
                        // "yes"; the host activity is then finished.
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                        getActivity().finish();
                    }
                } catch (Exception e) {
                    // Unlike the phone login, this catch shows the toast without logging the
                    // exception.
                    Toast.makeText(getActivity().getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
                }
            }
        };
        WaitAsyncTask.doWaitTask(getActivity(), -1, login);
        // Returns 1 as soon as the task is handed off, whatever the login outcome.
        return 1;
    }

}

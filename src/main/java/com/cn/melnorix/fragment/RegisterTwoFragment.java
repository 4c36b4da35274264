/*
 * Registers an account from a login name, a phone number and a password typed twice, then logs the
 * new user in. register_check gates submission: all three text fields must be non-empty, the phone
 * must match REGEX_MOBILE and the password REGEX_PASSWORD. Only then are both passwords
 * AES-encrypted and posted by httpRegister. A 200 reply chains into httpLogin with the same login
 * name and encrypted password. httpLogin fetches the profile and saves it to the "user"
 * preferences. One shared click listener dispatches on view id for register and for the two
 * navigation links.
 */
package com.cn.melnorix.fragment;

import static android.content.Context.MODE_PRIVATE;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cn.melnorix.R;
import com.cn.melnorix.activity.user.Login;
import com.cn.melnorix.activity.user.ForgetPwd;
import com.cn.melnorix.activity.user.UserDataManager;
import com.cn.melnorix.tool.AES;
import com.cn.melnorix.tool.HttpRequest;
import com.cn.melnorix.tool.WaitAsyncTask;
import com.dorbeno.logger.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterTwoFragment extends Fragment {
    /**
     * An optional 0, 86 or 17951 prefix, a listed three-digit carrier prefix, then eight digits.
     * "13812345678" and "8613812345678" match; "12012345678" does not, because 120 is not a listed
     * prefix.
     */
    public static final String REGEX_MOBILE = "^(0|86|17951)?(13[0-9]|15[012356789]|17[678]|18[0-9]|14[57])[0-9]{8}$";
    /**
     * Lookaheads reject all-digit and all-letter strings; the body allows only 6 to 20 ASCII
     * letters or digits. "abc123" passes, "123456" and "abcdef" fail, "abc12" is too short.
     */
    public static final String REGEX_PASSWORD = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,20}$";
    /* 用户名和密码输入框 */
    private EditText mAccount;
    private EditText mPwd;
    /**
     * Confirmation field; its text is encrypted and sent as its own field.
     */
    private EditText mPwdCheck;
    static Logger logger = Logger.getLogger(RegisterTwoFragment.class);
    /* 数据库操作类 */
    private UserDataManager mUserDataManager;
    /* 注册按钮 */
    private Button mSureButton;

    /* 视图 */
    private View rootView;
    private SharedPreferences sharedPreferences;
    /**
     * Editor used by httpLogin to persist the logged-in user; created in onCreateView.
     */
    private SharedPreferences.Editor editor;
    /**
     * Phone number input, separate from mAccount, which holds the login name.
     */
    private EditText tel;
    private TextView tv_resetpassword;
    private TextView login;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The preference editor must exist before initialView wires buttons that can reach
        // httpLogin.
        rootView = inflater.inflate(R.layout.fragment_register, container, false);
        this.sharedPreferences= getActivity().getSharedPreferences("user", MODE_PRIVATE);
        this.editor = sharedPreferences.edit();

        this.initialView();

        return rootView;
    }

    private void initialView() {
        mAccount = rootView.findViewById(R.id.account);
        mPwd = rootView.findViewById(R.id.login_edit_pwd);
        mPwdCheck = rootView.findViewById(R.id.login_edit_pwd_check);
        mSureButton = rootView.findViewById(R.id.login_btn_login);
        tv_resetpassword = rootView.findViewById(R.id.tv_resetpassword);
        login = rootView.findViewById(R.id.login);
        tel = rootView.findViewById(R.id.tel);
        mSureButton.setOnClickListener(m_register_Listener);

        tv_resetpassword.setOnClickListener(m_register_Listener);

        login.setOnClickListener(m_register_Listener);

        // 创建数据库
        if (mUserDataManager==null){
            // The null check means a recreated view reuses the existing manager instead of opening
            // the database again.
            mUserDataManager = new UserDataManager(getActivity());
            mUserDataManager.openDataBase();
        }
    }

    /* 注册按钮监听器 */
    View.OnClickListener m_register_Listener=new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // One listener serves several views, so the branch taken depends on the clicked view's
            // id.
            switch (v.getId()){
                case R.id.login_btn_login: // 注册
                    register_check();
                    break;
                case R.id.iv_goback:
                    getActivity().finish();
                    break;
                case  R.id.login:{
                    // Starting the next screen and then finishing the host activity keeps Back
                    // from returning here.
                    Intent intent = new Intent(getActivity(),Login.class);
                    startActivity(intent);
                    getActivity().finish();
                } break;
                case  R.id.tv_resetpassword:{
                    Intent intent=new Intent(getActivity(),ForgetPwd.class);
                    startActivity(intent);
                    getActivity().finish();
                }break;
            }
        }
    };

    /* 注册响应 */
    public void register_check() {
        // Checks run in order: empty fields, then phone format, then password format. Only the
        // first failure is shown as a toast.
        String account;
        String pwd;
        String phone;//手机号码
        // 开启用户账号检查
        if(isUserNameAndPwdValid()){
            account = mAccount.getText().toString().trim();
            pwd = mPwd.getText().toString().trim();
            phone = tel.getText().toString().trim();
            Map<String,String> map = new HashMap<>();
            map.put("loginName",account);
            boolean isMobile = isMobile(phone);
            boolean isPassword = isPassword(pwd);
            if (!isMobile)
            {
                Toast.makeText(getActivity() ,"手机号码格式不正确！",Toast.LENGTH_SHORT).show();
            }else if (!isPassword){
                Toast.makeText(getActivity(),"密码格式不正确，由6-20位数字和字母组成！",Toast.LENGTH_SHORT).show();
            }else
            {
                map.put("phoneNumber",phone);
                // Both password fields are encrypted with the same literal key before leaving the
                // device; plain text is never put in the map.
                map.put("password", AES.encrypt(pwd,"YOUR_AES_KEY_16B"));
                map.put("confirmPassword",AES.encrypt(mPwdCheck.getText().toString().trim(),"YOUR_AES_KEY_16B"));
                // 提交
                httpRegister(map);

            }
        }
    }

    /*用户名和密码格式合法性检查*/
    public boolean isUserNameAndPwdValid() {

        // A field made only of spaces counts as empty because of trim.
        if (mAccount.getText().toString().trim().equals("")) { // 用户账号为空
            Toast.makeText(getActivity(), getString(R.string.account_empty), Toast.LENGTH_SHORT)
                    .show();
            return false;
        } else if (mPwd.getText().toString().trim().equals("")) {// 用户密码为空
            Toast.makeText(getActivity(), getString(R.string.pwd_empty), Toast.LENGTH_SHORT).show();
            return false;
        } else if (mPwdCheck.getText().toString().trim().equals("")) {// 确认密码为空
            Toast.makeText(getActivity(), getString(R.string.pwd_check_empty), Toast.LENGTH_SHORT)
                    .show();
            return false;
        }  else { // 通过
            return true;
        }
    }

    /**
     * Posts the registration map. On a 200 reply it logs in with the same loginName and the
     * already-encrypted password. It returns 1 regardless; results appear only as toasts and via
     * httpLogin.
     */
    public int httpRegister(final Map<String, String> params) {
        String url = "https://app-backend.example/app/user/register";

        WaitAsyncTask.IWaitting request = new WaitAsyncTask.IWaitting() {
            boolean networkError = false;
            JSONObject jsonObject = null;

            public void doWaitting() {
                String result = HttpRequest.submitCookiePostData(getActivity(), url, params,"utf-8");
                try {
                    jsonObject = new JSONObject(result);
                } catch (JSONException e) {
                    // Only a JSON parse failure is flagged; an unreadable reply ends in the early
                    // return below.
                    networkError = true;
                }

            }

            public void doPostUISomething() {
                // The fragment may already be detached when the reply arrives, so there is no
                // activity to toast on.
                if (getActivity() == null) {
                    return;
                }
                if (networkError){
                    Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    if(jsonObject.getInt("code")!=200){
                        Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();;
                    }else{
                        if (networkError){
                            Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
                        }else {
                            Map<String, String> map = new HashMap<>();
                            map.put("loginName", params.get("loginName"));
                            // This is the AES-encrypted password from register_check, reused
                            // unchanged as the login credential.
                            map.put("password", params.get("password"));
                            httpLogin(map);
                        }
                    }
                } catch (JSONException e) {
                    Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
                }
            }

            public void doPreUISomething() {
            }
        };

        WaitAsyncTask.doWaitTask(getActivity(), -1, request);

        return 1;
    }

    public static boolean isMobile(String mobile){
        // Pattern.matches needs the whole string to match; surrounding spaces would fail, which is
        // why callers trim first.
        return Pattern.matches(REGEX_MOBILE, mobile);
    }

    public static boolean isPassword(String password){
        return Pattern.matches(REGEX_PASSWORD, password);
    }

    /**
     * Logs in with loginName and password. It then fetches the profile using the returned token
     * and stores phone, encoded phone, login name and token in "user" preferences before finishing
     * the activity.
     */
    public int httpLogin(final Map<String, String> params){
        String url = "https://app-backend.example/app/user/login";

        WaitAsyncTask.IWaitting request = new WaitAsyncTask.IWaitting() {
            boolean networkError = false;
            JSONObject jsonObject = null;
            String msg;
            String data;
            String phone;
            String loginName;
            String dePhone;

            public void doWaitting() {
                String response = HttpRequest.submitCookiePostData(getActivity(), url, params, "utf-8");
                try {
                    jsonObject = new JSONObject(response);
                    // The profile fetch runs only on a 200 reply; on other codes the fields stay
                    // null and the server's msg is shown.
                    if (jsonObject.getInt("code") == 200) {
                        msg = jsonObject.getString("msg");
                        data = jsonObject.getString("data");
                        String userInfo = HttpRequest.getUserInfo("https://app-backend.example/app/user/info", data);
                        JSONObject jsonObjectDe = new JSONObject(userInfo);

                        // Strips every backslash from the serialized profile so that sequences
                        // like \/ reparse as plain characters. "data" must then be an object, or
                        // an exception sets networkError.
                        String correctJSON = jsonObjectDe.toString().replace("\\", "");

                        JSONObject userData = new JSONObject(correctJSON).getJSONObject("data");
                        phone = userData.getString("phone");
                        loginName = userData.getString("loginName");
                        dePhone = userData.getString("dePhone");
                    }
                } catch (Exception e) {
                    logger.error(e);
                    networkError = true;
                }
            }

            public void doPostUISomething() {
                if (getActivity() == null) {
                    return;
                }
                try {
                    // If parsing failed, jsonObject is null, so getInt throws and the catch shows
                    // the network error toast.
                    if(jsonObject.getInt("code")!=200){
                        Toast.makeText(getActivity().getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();;
                    }else{
                        if (networkError){
                            Toast.makeText(getActivity().getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();;
                        }else {

                            editor.putString("phone", phone);
                            editor.putString("enCodePhone", dePhone);
                            editor.putString("loginName", loginName);
                            editor.putString("cookie", data);
                            // commit is synchronous, so the saved login is in place before finish
                            // closes the activity.
                            editor.commit();

                            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.login_success), Toast.LENGTH_LONG).show();
                            getActivity().finish();
                        }
                    }
                }catch (Exception e) {
                    Toast.makeText(getActivity().getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();;
                }
            }

            public void doPreUISomething() {
            }

        };
        WaitAsyncTask.doWaitTask(getActivity(), -1, request);

        return 1;
    }
}

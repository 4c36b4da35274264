/*
 * Registers a user with a phone number and an SMS code, then logs them straight in. The code
 * button requests a code and starts a 60-second countdown, pushed from a Timer thread through a
 * Handler. The register button posts the phone and code. On success, it passes the returned data
 * as the password into httpLogin. httpLogin fetches the profile and writes phone, loginName and
 * cookie into the "user" preferences. Each network step is an IWaitting callback object handed to
 * WaitAsyncTask: the request runs in doWaitting, and views are touched only in doPostUISomething.
 */
package com.cn.melnorix.fragment;

import static android.content.Context.MODE_PRIVATE;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cn.melnorix.R;
import com.cn.melnorix.activity.user.Login;
import com.cn.melnorix.activity.user.ForgetPwd;
import com.cn.melnorix.tool.HttpRequest;
import com.cn.melnorix.tool.WaitAsyncTask;
import com.dorbeno.logger.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class RegisterOneFragment extends Fragment {
    static Logger logger = Logger.getLogger(RegisterOneFragment.class);
    /**
     * Backed by the private "user" preferences file; opened in onCreateView, so it is null until
     * the view exists.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Single editor shared by httpLogin's success path, which writes the login fields through it
     * and commits.
     */
    private SharedPreferences.Editor editor;

    private EditText tel;
    private EditText code;
    private Button registerBtn;

    /* 视图 */
    private View rootView;
    /**
     * Serves both as the "get code" button and as the countdown label written by the handler.
     */
    private Button iv_getcode;
    private TextView tv_resetpassword;
    private TextView login;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Preferences are opened before initialView so the editor exists before any click can
        // trigger httpLogin.
        rootView = inflater.inflate(R.layout.fragment_register2, container, false);
        this.sharedPreferences= getActivity().getSharedPreferences("user", MODE_PRIVATE);
        this.editor = sharedPreferences.edit();

        this.initialView();

        return rootView;
    }

    private void initialView() {
        iv_getcode = rootView.findViewById(R.id.iv_getcode);
        tel = rootView.findViewById(R.id.account);
        code = rootView.findViewById(R.id.login_edit_pwd);
        registerBtn = rootView.findViewById(R.id.login_btn_login);
        tv_resetpassword = rootView.findViewById(R.id.tv_resetpassword);
        login = rootView.findViewById(R.id.login);
        iv_getcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone is only trimmed, not format-checked; an empty or malformed number goes
                // to the server as is.
                String phone = tel.getText().toString().trim();
                Map<String, String> map = new HashMap<String, String>();
                map.put("phone", phone);
                sendMessage(map);
            }
        });
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = tel.getText().toString().trim();
                String smsCode = code.getText().toString().trim();
                Map<String, String> map = new HashMap<String, String>();
                map.put("phone", phone);
                map.put("code", smsCode);
                httpRegister(map);
            }
        });

        tv_resetpassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the host activity after starting the next screen keeps Back from
                // returning to registration.
                Intent intent=new Intent(getActivity(),ForgetPwd.class);
                startActivity(intent);
                getActivity().finish();
            }
        });

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),Login.class);
                startActivity(intent);
                getActivity().finish();
            }
        });

    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so
     * timer-thread messages land on that thread. msg.what carries the seconds left.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            // For example, what = 42 shows "42s". At 0 the text is replaced and the button is
            // enabled again.
            iv_getcode.setText(msg.what + "s");
            if (msg.what == 0) {
                iv_getcode.setClickable(true);
                iv_getcode.setText("重新获取");
            }
        }
    };

    /**
     * Requests an SMS code for params["phone"]. On a 200 reply it disables the button and runs the
     * countdown; otherwise it shows the server's message.
     */
    private void sendMessage(final Map<String, String> params){


        WaitAsyncTask.IWaitting request = new WaitAsyncTask.IWaitting() {
            boolean success=true;
            JSONObject jsonObject = null;

            public void doWaitting() {
                try {

                    String response = HttpRequest.submitCookiePostData(getActivity(), "http://verify-service.example/govapp/mess/public.jsp?action=sendVerificationCode", params, "utf-8");

                    jsonObject = new JSONObject(response);
                    // Reading the code here makes a reply without an integer "code" throw and set
                    // success to false, as an unparsable reply does.
                    jsonObject.getInt("code");

                }catch(Exception e){
                    success=false;
                }
            }

            public void doPostUISomething() {
                // The fragment may be detached by the time the reply arrives; without a context,
                // no toast or view work is attempted.
                if (getContext() == null) {
                    return;
                }

                try{
                    // If the request or parse failed, jsonObject can still be null. getInt then
                    // throws, and the catch shows the parse-failure toast.
                    if(jsonObject.getInt("code") == 200){
                        // Blocks repeat requests until the handler receives what = 0.
                        iv_getcode.setClickable(false);
                        Toast.makeText(getContext(), "验证码已发送", Toast.LENGTH_SHORT).show();

                        Timer timer = new Timer();
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                // 60 秒倒计时，每秒通知一次界面
                                int time = 60;
                                // The first pass sends 59, then one message per second down to 0,
                                // which also cancels the timer. That is 60 messages, starting
                                // about 1 s after scheduling.
                                while (time != 0){
                                    time--;
                                    Message msg = new Message();
                                    msg.what = time;
                                    handler.sendMessage(msg);
                                    if (time == 0) {
                                        timer.cancel();
                                    }
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                    }
                                }
                            }
                        };
                        // One-shot task with a 1000 ms delay; the loop inside run does all the
                        // pacing with Thread.sleep.
                        timer.schedule(task, 1000);
                    }else{
                        Toast.makeText(getContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                    if(success==false){
                        Toast.makeText(getContext(), "网络异常", Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    Toast.makeText(getContext(), "解析数据失败！", Toast.LENGTH_SHORT).show();
                }

            }

            public void doPreUISomething() {

            }

        };

        WaitAsyncTask.doWaitTask(getContext(), -1, request);
    }

    /**
     * Posts phone and code. On a 200 reply, it logs in with the phone as loginName and the reply's
     * "data" as password. It returns 1 whatever happens; the outcome is reported only through
     * toasts and httpLogin.
     */
    public int httpRegister(final Map<String, String> params){
        String url = "https://app-backend.example/app/user/phoneRegister";

        WaitAsyncTask.IWaitting request = new WaitAsyncTask.IWaitting() {
            String result;
            boolean networkError = false;
            JSONObject jsonObject = null;
            String msg;
            String data;
            String phone;
            String loginName;

            public void doWaitting() {
                // The request sits outside the try; only a parse failure of the reply sets
                // networkError.
                String response = HttpRequest.submitCookiePostData(getActivity(), url, params, "utf-8");
                try {
                    jsonObject = new JSONObject(response);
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
                    // After a parse failure jsonObject is null, so this throws and the catch shows
                    // the network error toast.
                    if(jsonObject.getInt("code")!=200){
                        Toast.makeText(getActivity().getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();;
                    }else{
                        if (networkError){
                            Toast.makeText(getActivity().getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();;
                        }else {
                            Map<String, String> map = new HashMap<>();
                            map.put("loginName", params.get("phone"));
                            // The server's "data" string is used directly as the login password.
                            map.put("password", jsonObject.getString("data"));

                            httpLogin(map);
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

    /**
     * Logs in, then fetches the user profile with the returned token. On success it stores phone,
     * encoded phone, login name and token, then finishes the host activity.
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
                    // Profile fetching only happens on a 200 reply. On other codes the fields stay
                    // null, and doPostUISomething shows the server's msg instead.
                    if (jsonObject.getInt("code") == 200) {
                        msg = jsonObject.getString("msg");
                        data = jsonObject.getString("data");
                        // The login reply's "data" is both the token sent to the info endpoint and
                        // the value later stored as "cookie".
                        String userInfo = HttpRequest.getUserInfo("https://app-backend.example/app/user/info", data);
                        JSONObject jsonObjectDe = new JSONObject(userInfo);

                        // Every backslash in the serialized text is dropped before reparsing, so
                        // an escape like \/ becomes /. "data" must then be a JSON object, or
                        // getJSONObject throws and networkError is set.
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
                    if(jsonObject.getInt("code")!=200){
                        Toast.makeText(getActivity().getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();;
                    }else{
                        if (networkError){
                            Toast.makeText(getActivity().getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();;
                        }else {

                            // commit writes synchronously, so the fields are stored before the
                            // activity finishes.
                            editor.putString("phone", phone);
                            editor.putString("enCodePhone", dePhone);
                            editor.putString("loginName", loginName);
                            editor.putString("cookie", data);
                            editor.commit();

                            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.login_success), Toast.LENGTH_LONG).show();
                            // Closing the host activity ends the register and login flow here
                            // instead of navigating anywhere.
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

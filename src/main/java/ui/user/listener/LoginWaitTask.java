/*
 * doWaitting builds the login request and posts it. It keeps the parsed reply in the jsonObject
 * field, which doPostUISomething then reads, so that field is the only state the two share.
 * doPostUISomething only makes sense after doWaitting has run. The editor and the application
 * context both come from the Login2 given to the constructor.
 */
package ui.user.listener;

import android.widget.Toast;

import com.cn.melnorix.activity.user.Login2;
import com.cn.melnorix.tool.AES;
import com.cn.melnorix.tool.HttpRequest;
import com.cn.melnorix.tool.WaitAsyncTask;
import com.dorbeno.logger.Logger;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录信息保存后，在后台向服务器登录（手机号码 + 证件号码）；成功时保存用户 id，失败时提示服务器的消息
 */
public class LoginWaitTask implements WaitAsyncTask.IWaitting {
    static Logger logger = Logger.getLogger(LoginWaitTask.class);
    private final Login2 login;
    private final String name;
    private final String phone;
    private final String id;
    private JSONObject jsonObject;

    public LoginWaitTask(Login2 login, String name, String phone, String id) {
        this.login = login;
        this.name = name;
        this.phone = phone;
        this.id = id;
    }

    @Override
    public void doWaitting() {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("phone", phone);
        paramMap.put("identity", id);
        paramMap.put("loginName", name);
        paramMap.put("loginFlag", "android");
        Map<String, String> datamap = new HashMap<>();
        // The whole parameter map is turned into JSON by Gson and encrypted, so the form carries a
        // single field, "info".
        datamap.put("info", AES.encrypt(new Gson().toJson(paramMap), "YOUR_AES_KEY_16B"));
        String json = HttpRequest.submitCookiePostData(login, "https://portal.example/app/user/phoneLoginEmergency", datamap, "utf-8");
        try {
            // If the reply is not valid JSON, the error is only logged and jsonObject stays null.
            // doPostUISomething then throws on it and shows the network-error toast.
            jsonObject = new JSONObject(json);
        } catch (Exception e) {
            logger.error(e);
        }
    }

    @Override
    public void doPreUISomething() {
    }

    @Override
    public void doPostUISomething() {
        try {
            // Code 200 means success. "data" is itself encrypted JSON, and its "id" is stored as
            // userId with a synchronous commit.
            if (jsonObject.getInt("code") == 200) {
                JSONObject user = new JSONObject(AES.decrypt(jsonObject.getString("data"), "YOUR_AES_KEY_16B"));
                login.editor.putString("userId", user.getString("id"));
                login.editor.commit();
            } else {
                Toast.makeText(login.getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            logger.error(e);
            Toast.makeText(login.getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
        }
    }
}

/*
 * Receives WeChat Open SDK callbacks: onCreate and onNewIntent each create an IWXAPI for APP_ID
 * and pass the incoming intent to handleIntent with this activity as the handler, which dispatches
 * to onReq or onResp. onResp reacts only to mini program launch responses and shows their returned
 * data as a toast. MyHandler turns a JSON login result into extras for LoginOneFragment.
 */
package com.cn.melnorix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cn.melnorix.R;
import com.cn.melnorix.fragment.LoginOneFragment;
import com.dorbeno.logger.Logger;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    static Logger logger = Logger.getLogger(WXEntryActivity.class);
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_login);
        Handler mHandler = new MyHandler(this);

        //通过WXAPIFactory工厂，获取IWXAPI的实例
        IWXAPI api = WXAPIFactory.createWXAPI(this, APP_ID);

        // Exceptions thrown while handling a malformed intent are logged, so the activity still
        // opens.
        try {
            Intent intent = getIntent();
            if (intent == null) {
                logger.error("intent = null");
            } else {
                //处理微信传入的请求或回调
                api.handleIntent(intent, this);
            }
        } catch (Exception e) {
            logger.error(e);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //更新当前Intent
        setIntent(intent);
        IWXAPI api = WXAPIFactory.createWXAPI(this, APP_ID);
        api.handleIntent(intent, this);
    }

    /**
     * 处理发送消息至微信，同时发送消息后会回调到该方法
     * <p/>
     * 应用请求的响应，可以根据当前请求的类型，转换成对应的Resp来使用
     */
    @Override
    public void onResp(BaseResp baseResp) {
        //当使用手机启动小程序微信界面返回时，会通过baseResp.getType()返回19
        if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            // The cast holds only because the type was checked first; extMsg carries the data the
            // mini program passed back.
            WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) baseResp;
            String extraData = launchMiniProResp.extMsg;
            Toast.makeText(this, extraData, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same handling as onCreate, but it reads the current intent without the null check.
     */
    private void initData() {
        IWXAPI api = WXAPIFactory.createWXAPI(this, APP_ID);
        api.handleIntent(getIntent(), this);
    }

    /**
     * 来自微信的请求
     */
    @Override
    public void onReq(BaseReq baseReq ) {

    }

    /**
     * Holds the activity through a WeakReference so queued messages do not keep it in memory;
     * get() returns null once the activity has been collected.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<WXEntryActivity> wxEntryActivityWeakReference;

        public MyHandler(WXEntryActivity wxEntryActivity) {
            wxEntryActivityWeakReference = new WeakReference<WXEntryActivity>(wxEntryActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only what == 1 is handled: the "result" string is parsed as JSON and its openid,
            // access_token, refresh_token and scope fields become extras; if any key is missing,
            // the JSONException is swallowed and nothing is started.
            if (msg.what == 1) {
                Bundle data = msg.getData();
                try {
                    JSONObject result = new JSONObject(data
                            .getString("result"));
                    String openId = result.getString("openid");
                    String access_token = result.getString("access_token");
                    String refresh_token = result.getString("refresh_token");
                    String scope = result.getString("scope");
                    Intent intent = new Intent(wxEntryActivityWeakReference.get(), LoginOneFragment.class);
                    intent.putExtra("openId", openId);
                    intent.putExtra("accessToken", access_token);
                    intent.putExtra("refreshToken", refresh_token);
                    intent.putExtra("scope", scope);
                    wxEntryActivityWeakReference.get().startActivity(intent);

                } catch (JSONException e) {
                }
            }
        }
    }

}

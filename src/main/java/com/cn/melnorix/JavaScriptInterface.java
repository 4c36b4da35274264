/*
 * Bridges a web page in an X5WebView to native features: speech recognition through a streaming
 * AIUI agent or through recorded WAV files, WeChat mini-program launches and sharing, login
 * persistence, key-value storage, home navigation and one-shot location lookup. Page script calls
 * the @JavascriptInterface methods, which run off the UI thread, so every reply to the page is
 * posted to the web view as a script that calls a JS function named by a stored callback string.
 * Streaming recognition needs createAgent before startVoiceNlp, and results then flow from
 * mAIUIListener into showIatResult, the result callback and a restartable silence timer whose
 * expiry calls autoStopRecord. The agent, recorder, timers and callback names are shared instance
 * state across calls.
 */
package com.cn.melnorix;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.cn.melnorix.activity.BaseActivity;
import com.cn.melnorix.activity.chinaLifeAi.ResultParser;
import com.cn.melnorix.utils.AliyunBindUtil;
import com.cn.melnorix.utils.Constant;
import com.cn.melnorix.utils.OpenWayUtil;
import com.cn.melnorix.utils.RecordUtil;
import com.cn.melnorix.utils.SharedPreferenceUtil;
import com.cn.melnorix.utils.StringUtil;
import com.cn.melnorix.utils.WechatShareManager;
import com.cn.melnorix.x5.X5WebView;
import com.dreamfish.record.AudioRecorder;
import com.dreamfish.record.Base64ToFile;
import com.dreamfish.record.RecordStreamListenerImpl;
import com.google.gson.Gson;
import com.iflytek.aiui.AIUIAgent;
import com.iflytek.aiui.AIUIEvent;
import com.iflytek.aiui.AIUIListener;
import com.iflytek.aiui.AIUIMessage;
import com.dorbeno.locationlib.service.CameraLocationService;
import com.dorbeno.logger.Logger;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.ValueCallback;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one web view, so the agent, recorder, timers and callback names set by one
 * page call are seen by every later call from that page.
 */
public class JavaScriptInterface {
    static Logger logger = Logger.getLogger(JavaScriptInterface.class);

    /**
     * Several methods cast this to Activity for permission requests, dialogs and finish(), so it
     * must be an Activity for those paths to work.
     */
    public Context mContext;
    public X5WebView wv_detail;
    WechatShareManager mShareManager = WechatShareManager.getInstance(mContext);
    /**
     * 构建方法
     */
    public JavaScriptInterface(Context c, X5WebView wv) {
        mContext = c;
        wv_detail = wv;
    }
    /**
     * Replaced on each createAudio call; the three record methods read its status to choose
     * between starting and stopping.
     */
    AudioRecorder audioRecorder;
  

    /**
     * 语音识别开关：1-开始，其他-停止
     */
    @JavascriptInterface
    public void clickVoice(String startFlag) {
        // The permission request is asynchronous and does not block, so the agent is created and
        // used at once even if the user has not yet answered.
        verifyPermissions();
        createAgent();
        // Starts only when idle and the flag is "1"; any other call stops. For example, "1" while
        // already started falls into the stop branch, so a second "1" acts as a toggle off.
        if (!mStarted && "1".equals(startFlag)) {
            startVoiceNlp();
            mStarted = true;
        } else {
            stopVoiceNlp();
            mStarted = false;

            // Resetting the last shown text lets the first result of the next session reach
            // setVideoText even if it equals the last result of this one.
            globalResult = "ishundeA@";

            // The agent is destroyed on every stop, so the next start goes through createAgent and
            // builds a fresh one.
            destroyAgent();
        }
    }

    /**
     * 开始语音导航
     */
    @JavascriptInterface
    public void startNavigation(String startFlag) {
        verifyPermissions();
        createAgent();
        // Unlike clickVoice, a call while already started does nothing, and stopping is left to
        // stopNavigation.
        if (!mStarted && "1".equals(startFlag)) {
            // A new parser instance is used for each navigation session.
            mResultParser = new ResultParser();
            startVoiceNlp();
            mStarted = true;
        }
    }

    /**
     * 停止语音导航
     */
    @JavascriptInterface
    public void stopNavigation(String voiceText) throws JSONException, IOException {
        // Same teardown as the stop branch of clickVoice: end audio input, destroy the agent,
        // reset the last shown text and clear the started flag.
        stopVoiceNlp();
        destroyAgent();

        globalResult = "ishundeA@";
        mStarted = false;
    }

    private Toast mToast;

    /**
     * Names of page JS functions; they are pasted into evaluated script text, so they must be
     * plain function names.
     */
    String iatResultCallback;
    String timeoutCallback;
    String locationCallback;

    /**
     * Null until createAgent succeeds and again after destroyAgent; startVoiceNlp and stopVoiceNlp
     * check for null before sending.
     */
    private AIUIAgent mAIUIAgent = null;
    /**
     * Read and written only by clickVoice, startNavigation and stopNavigation; startIat and
     * cancelIat leave it unchanged.
     */
    private boolean mStarted = false;
    private ResultParser mResultParser = new ResultParser();

    /**
     * Last text pushed to setVideoText; showIatResult skips a result equal to it.
     */
    String globalResult = "ishundeA@";

    /**
     * AIUI事件监听器。
     */
    private final AIUIListener mAIUIListener = (AIUIEvent event) -> {
        // Event type codes follow the meanings written in each branch's log line: 1 result, 2
        // error, 3 state, 4 wakeup, 5 sleep, 6 VAD, 8 command return, 11 and 12 recording start
        // and stop, 13 and 14 server connect and disconnect.
        switch (event.eventType) {
            case 1: {
                logger.info("结果事件。结果数据 [" + event.data + "]，描述数据的JSON字符串 [" + event.info + "]");
                try {
                    // The info JSON carries a data array; only its first element is read, and from
                    // that element its params object and the first entry of its content array.
                    JSONObject bizParamJson = new JSONObject(event.info);
                    JSONObject data = bizParamJson.getJSONArray("data").getJSONObject(0);
                    JSONObject params = data.getJSONObject("params");
                    JSONObject content = data.getJSONArray("content").getJSONObject(0);

                    // Results without a cnt_id are ignored without any callback.
                    if (content.has("cnt_id")) {
                        String cnt_id = content.getString("cnt_id");
                        // cnt_id names the bundle key that holds the payload bytes, which are
                        // decoded as UTF-8 JSON.
                        String cntStr = new String(event.data.getByteArray(cnt_id), StandardCharsets.UTF_8);
                        System.out.println("cntStr = " + cntStr);

                        String sub = params.optString("sub");

                        String sid = event.data.getString("sid");
                        String tag = event.data.getString("tag");
                        long rsltStatus = event.data.getLong("eos_rslt", -1);

                        // An empty payload returns before the silence timer is restarted, so the
                        // timer keeps running.
                        if (TextUtils.isEmpty(cntStr)) {
                            return;
                        }

                        JSONObject cntJson = new JSONObject(cntStr);

                        // Only sub "iat" (dictation) is handled; payloads with any other sub are
                        // parsed and then dropped.
                        if ("iat".equals(sub)) {
                            String resultStr = cntJson.optString("text");
                            // The parser turns the raw text field into the displayable dictation
                            // string.
                            String text = mResultParser.handleIatResultJson(resultStr);

                            logger.info("听写结果 [" + text + "]");

                            // Updates the page's setVideoText first; the configurable result
                            // callback is called after this.
                            showIatResult(text);

                            // Each non-empty result restarts a 2000 ms countdown; if no further
                            // result arrives in that time, the timer calls autoStopRecord.
                            prePointTimeout(2000, false);

                            /**
                             * iatResultCallback 不为空
                             * 语音转文字字符串长度大于0
                             * 返回结果去除空格再进行比较
                             */
                            ThreadUtils.runOnUiThread(() -> {
                                // Both the callback name and the recognised text must be
                                // non-blank; otherwise nothing is sent and an error is logged.
                                if (!StringUtils.isTrimEmpty(iatResultCallback) && !StringUtils.isTrimEmpty(text)) {
                                    // The text is escaped so that quotes or line breaks in speech
                                    // cannot end the single-quoted JS string literal.
                                    wv_detail.post(() -> wv_detail.evaluateJavascript("javascript:" + iatResultCallback + "('" + escapeJsString(text) + "')", new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String s) {
                                            logger.debug("返回值: {}", s);
                                        }
                                    }));
                                    logger.debug("调用前端方法: {} 设置听写结果: {}", iatResultCallback, text);
                                } else {
                                    logger.error("未设置结果回调函数");
                                }
                            });
                        }
                    }
                } catch (Throwable e) {
                    // Catching Throwable keeps a malformed result from escaping the listener; the
                    // message is shown to the user as a long toast.
                    logger.error(e);

                    Toast.makeText(mContext, "AIUIConstant.EVENT_RESULT:" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
            break;

            case 2: {
                logger.error("出错事件。错误码 [" + event.arg1 + "]，错误描述信息 [" + event.info + "]");

                // Error code 10408 is logged only; every other error code is also shown as a
                // toast.
                if (10408 != event.arg1) {
                    Toast.makeText(mContext, "出错事件。错误码 [" + event.arg1 + "]，错误描述信息 [" + event.info + "]", Toast.LENGTH_LONG).show();
                }
            }
            break;

            case 6: {
                logger.info("VAD事件。当检测到输入音频的前端点后，会抛出该事件，用arg1标识前后端点或者音量信息：0（前端点）、1（音量）、2（后端点）。当arg1取值为1时，arg2为音量大小");
                // arg1 values 0 to 3 are only logged; no state changes here.
                if (event.arg1 == 0) {
                    logger.info("\t\t前端点");
                } else if (event.arg1 == 1) {
                    logger.info("\t\t音量 [" + event.arg2 + "]");
                } else if (event.arg1 == 2) {
                    logger.info("\t\t后端点");
                } else if (event.arg1 == 3) {
                    logger.error("\t\t前端点超时");
                }
            }
            break;

            case 3: {
                logger.info("服务状态事件。当向AIUI发送 CMD_GET_STATE 命令时抛出该事件，arg1字段取值为STATE_IDLE（空闲状态）、STATE_READY（就绪状态，待唤醒）、STATE_WORKING（工作状态，已唤醒）状态之一。");
                int state = event.arg1;
                // State values 1 to 3 are only logged.
                if (1 == state) {
                    logger.info("\t\t闲置状态，AIUI未开启");
                } else if (2 == state) {
                    logger.info("\t\tAIUI已就绪，等待唤醒");
                } else if (3 == state) {
                    logger.info("\t\tAIUI工作中，可进行交互");
                }
            }
            break;

            case 4: {
                logger.info("唤醒事件。唤醒结果JSON字符串 [" + event.info + "]");
            }
            break;

            case 5: {
                logger.info("休眠事件。当出现交互超时，服务会进入休眠状态（待唤醒），或者发送了CMD_RESET_WAKEUP时，抛出该事件。arg1字段取值：TYPE_AUTO（自动休眠，即交互超时）、TYPE_COMPEL（外部强制休眠，即发送CMD_RESET_WAKEUP）。");
                if (event.arg1 == 0) {
                    logger.info("\t\t自动休眠，即交互超时");
                } else if (event.arg1 == 1) {
                    logger.info("\t\t外部强制休眠，即发送 CMD_RESET_WAKEUP");
                }
            }
            break;

            case 8: {
                logger.info("某条CMD命令对应的返回事件。对于除 CMD_GET_STATE 外的有返回的命令，都会返回该事件，用arg1标识对应的CMD命令，arg2为返回值，0表示成功，info字段为描述信息。");
                logger.info("\t\tCMD 命令 [" + event.arg1 + "], 返回值 [" + event.arg2 + "], 描述信息 [" + event.info + "]");
            }
            break;

            case 11: {
                logger.info("开始录音");
            }
            break;

            case 12: {
                logger.info("停止录音");
            }
            break;

            // 服务连接
            case 13: {
                logger.info("已连接服务器");
            }
            break;

            // 服务断开
            case 14: {
                logger.info("与服务器断连");

                // Disconnection is reported to the user, but no reconnection is tried here.
                Toast.makeText(mContext, "与讯飞服务器断连", Toast.LENGTH_LONG).show();
            }
            break;

            default:
                break;
        }
    };

    //获取录音，写权限
    private String[] PERMISSION_ALL = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_WIFI_STATE,
    };
    /**
     * Request code passed with the whole PERMISSION_ALL array to requestPermissions.
     */
    private final int GET_RECODE_AUDIO = 1;

    /**
     * 语音转文字
     */
    public void createAgent() {
        logger.info("创建代理");

        // Lazily created and reused, so repeated calls between destroys reuse the same agent and
        // listener.
        if (mAIUIAgent == null) {
            mAIUIAgent = AIUIAgent.createAgent(mContext, getAIUIParams(), mAIUIListener);
        }

        // Failure is reported but not thrown; callers go on, and startVoiceNlp re-checks for null
        // before sending.
        if (mAIUIAgent == null) {
            logger.error("创建 AIUIAgent 失败");
            ToastUtils.showLong("创建 AIUIAgent 失败, 无法进行语音识别");
        }
    }

    private String getAIUIParams() {
        logger.info("获取参数");

        // Stays empty if the asset cannot be opened or read.
        String params = "";

        AssetManager assetManager = Utils.getApp().getAssets();
        try {
            // Agent settings come from the bundled asset cfg/aiui_phone.cfg.
            InputStream ins = assetManager.open("cfg/aiui_phone.cfg");
            byte[] buffer = new byte[ins.available()];

            ins.read(buffer);
            ins.close();

            params = new String(buffer);

            // Round-tripping through JSONObject gives compact JSON text; if the file is not valid
            // JSON, the JSONException is logged and params keeps the raw file text.
            params = new JSONObject(params).toString();
        } catch (IOException | JSONException e) {
            logger.error(e);
        }

        logger.info("获取参数: {}", params);

        return params;
    }

    private void startVoiceNlp() {
        logger.info("开始录音");

        // Without an agent nothing is sent, and the user sees a toast.
        if (null == mAIUIAgent) {
            logger.error("创建 AIUIAgent 失败");
            ToastUtils.showLong("创建 AIUIAgent 失败, 无法进行语音识别");
            return;
        }

        try {
            // 唤醒
            AIUIMessage wakeupMsg = new AIUIMessage(7, 0, 0, "", null);
            mAIUIAgent.sendMessage(wakeupMsg);

            // 打开麦克风
            String params="sample_rate=16000,data_type=audio,pers_param={\"uid\":\"\"},tag=audio-tag";

            // Message type 22 opens the microphone, as the comment above says, and starts
            // streaming.
            AIUIMessage writeMsg = new AIUIMessage(22, 0, 0, params, null);
            mAIUIAgent.sendMessage(writeMsg);
        } catch (Exception e) {
            logger.error(e);

            Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void stopVoiceNlp() {
        logger.info("停止录音");

        if (null == mAIUIAgent) {
            logger.error("创建 AIUIAgent 失败");
            return;
        }

        try {
            String params = "sample_rate=16000,data_type=audio";
            // Message type 23, sent with the same sample rate and data type, ends the audio input
            // that type 22 started.
            AIUIMessage writeMsg = new AIUIMessage(23, 0, 0, params, null);
            mAIUIAgent.sendMessage(writeMsg);
        } catch (Exception e) {
            logger.error(e);

            Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void destroyAgent() {
        logger.info("销毁代理");

        // Safe to call repeatedly, since a second call finds null and does nothing.
        if (mAIUIAgent != null) {
            mAIUIAgent.destroy();
            mAIUIAgent = null;
        }
    }

    private void writeEditTextNew(final String text) {
        logger.info(text);

        String[] startFlag = text.split(";");
        String delayTime = startFlag[0];
        String voiceText = startFlag[1];
    }

    private void showTip(final String str) {
        // Cancelling the previous toast makes a new tip replace it instead of queueing behind it.
        if (mToast != null) {
            mToast.cancel();
        }

        mToast = Toast.makeText(mContext, str, Toast.LENGTH_SHORT);

        mToast.show();
    }


    /**
     * 微信小程序跳转标准登录环节
     */
    @JavascriptInterface
    public void toWxSt() {
        toWxSt_do();
    }

    public void toWxSt_do() {
        // The shared flag is set before the app leaves for WeChat.
        BaseActivity.safejump = true;
        // A WeChat API object is built on each call with the configured app id; the request opens
        // the release build of the mini program.
        IWXAPI api = WXAPIFactory.createWXAPI(mContext, "WX_APP_ID_PLACEHOLDER");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "MINI_PROGRAM_ID_PLACEHOLDER";
        // Opens the account-login page; the query names the calling app and asks for a code
        // response.
        req.path = "pages/authenticate/login/login-account/login-account?from=app&appName=i顺德&responseType=code";
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }

    @JavascriptInterface
    public void toYxqIndex() {
        toYxqIndex_do();
    }

    public void toYxqIndex_do() {
        // Opens the mini program's index page through the shared helper instead of building the
        // request here.
        OpenWayUtil.toWx(mContext, "MINI_PROGRAM_ID_PLACEHOLDER", "pages/authenticate/index/index");
    }

    /**
     * 人工辅助认证
     */
    @JavascriptInterface
    public void toWxStHuman() {
        toWxStHuman_do();
    }

    public void toWxStHuman_do() {
        BaseActivity.safejump = true;
        IWXAPI api = WXAPIFactory.createWXAPI(mContext, "WX_APP_ID_PLACEHOLDER");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "MINI_PROGRAM_ID_PLACEHOLDER";

        // Same launch as toWxSt_do, but opens the mini program's index page.
        req.path = "pages/authenticate/index/index?from=app&appName=i顺德&responseType=code";
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }


    @JavascriptInterface
    public void toWxStHuman_nojump() {
        // Clears the shared flag before the same launch as toWxStHuman.
        Constant.wx_yxq_judgeToIndex = false;
        toWxStHuman_do();
    }

    public void toWxStHuman_face_do() {
        BaseActivity.safejump = true;
        IWXAPI api = WXAPIFactory.createWXAPI(mContext, "WX_APP_ID_PLACEHOLDER");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "MINI_PROGRAM_ID_PLACEHOLDER";
        req.path = "pages/authenticate/login/login-face/login-face?from=app&appName=i顺德&responseType=code";
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }

    /**
     * 智能检索录音 0-开始 其他-结束
     */
    @JavascriptInterface
    public String startOrStopRecord(String callback, int record) {
        logger.info("进入interface---startOrStopRecord iatResultCallback [" + callback + "]");

        // The callback is stored before delegating, so the stop branch of startOrStopRecord_do
        // pushes the recognised text to it.
        this.iatResultCallback = callback;

        return startOrStopRecord_do(record);
    }

    /**
     * 公共语音识别
     */
    @JavascriptInterface
    public String startOrStopRecordCommon(int record, String operatorType) {
        System.out.println("进入interface---startOrStopRecord");
        return startOrStopRecordCommon_do(record, operatorType);
    }

    @JavascriptInterface
    public String startOrStopRecordAndNavigation(int record) {
        System.out.println("进入interface---startOrStopRecordAndNavigation");
        String result = startOrStopRecordAndNavigation_do(record);
        // "1" means recording started and "-1" means the recorder raised IllegalStateException;
        // both are returned unchanged.
        if ("1".equals(result) || "-1".equals(result)) {
            return result;
        }
        if (result == null || result.length() == 0) {
            // An empty recognition result is replaced by a fixed message, and no page is opened.
            result = "无法识别,没有匹配的导航";
        } else {
            // The response must hold a data member whose map form has page, openWay, title,
            // userName, activityName and url; a missing key makes toString throw a
            // NullPointerException here.
            Map<String, Object> objectMap = new Gson().fromJson(result, Map.class);
            System.out.println("结果为：" + result);
            System.out.println("结果为：" + objectMap);
            Map<String, String> objectMapIn = new Gson().fromJson(objectMap.get("data").toString(), Map.class);
            System.out.println(objectMapIn);
            String page = objectMapIn.get("page").toString();
            String openWay = objectMapIn.get("openWay").toString();
            String title = objectMapIn.get("title").toString();
            String userName = objectMapIn.get("userName").toString();
            String activityName = objectMapIn.get("activityName").toString();
            String url = objectMapIn.get("url").toString();

            // After opening the matched page, the raw response string is still returned to the
            // page.
            toDetailPage_do(url, page, title, openWay, userName, activityName);
        }
        return result;
    }

    @JavascriptInterface
    public void toDetailPage(String url, String page, String title, String openWay, String userName, String activityName) {
        toDetailPage_do(url, page, title, openWay, userName, activityName);
    }

    public void toDetailPage_do(String url, String page, String title, String openWay, String userName, String activityName) {
        // All routing by openWay is done in OpenWayUtil.
        OpenWayUtil.startActivityByOpenWay(mContext, url, page, title, openWay, userName, activityName);
    }

    public void createAudio() {
        verifyPermissions();
        // A recorder is fetched again on every call, so each record method always works on the one
        // RecordUtil gives out.
        audioRecorder = RecordUtil.getAudioRecorder();
    }

    /**
     * 申请录音等权限
     */
    public void verifyPermissions() {
        logger.info("权限申请");

        // Six permissions are checked; any one not granted triggers the path below.
        int recordAudio = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO);
        int writeStorage = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readStorage = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE);
        int wifiState = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_WIFI_STATE);
        int internet = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.INTERNET);
        int networkState = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_NETWORK_STATE);

        if (recordAudio != PackageManager.PERMISSION_GRANTED || writeStorage != PackageManager.PERMISSION_GRANTED || readStorage != PackageManager.PERMISSION_GRANTED || wifiState != PackageManager.PERMISSION_GRANTED || internet != PackageManager.PERMISSION_GRANTED || networkState != PackageManager.PERMISSION_GRANTED)

        {//如果没有授予该权限，就去提示用户请求
            // If any of the six needs a rationale, only the dialog to settings is shown; otherwise
            // all of PERMISSION_ALL is requested at once.
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.RECORD_AUDIO) ||
                    ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                    ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.READ_EXTERNAL_STORAGE) ||
                    ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.ACCESS_WIFI_STATE) ||
                    ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.INTERNET) ||
                    ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.ACCESS_NETWORK_STATE)) {
                showTipsDialog("麦克风/录音");
            } else {
                ActivityCompat.requestPermissions((Activity) mContext,
                        PERMISSION_ALL,
                        GET_RECODE_AUDIO);
            }
        }
    }


    /**
     * 提示用户该请求权限的弹出框
     */
    private void showTipsDialog(String typeName) {
        // Cancel closes the dialog without action; OK opens this app's system settings page.
        new AlertDialog.Builder(mContext)
                .setTitle("提示信息")
                .setMessage("当前应用缺少必要权限【" +
                        typeName +
                        "】，该功能暂时无法使用。" +
                        "如若需要，请单击【确定】按钮前往设置中心进行权限授权。")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startAppSettings();
                    }
                }).show();
    }

    /**
     * 启动应用的设置
     */
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI points the settings page at this app's details.
        intent.setData(Uri.parse("package:" + Utils.getApp().getPackageName()));
        mContext.startActivity(intent);
    }

    /**
     * Recreated on every startOrStopRecord_do call and handed to the stream listener when
     * recording starts.
     */
    private Timer timer2 = null;

    /**
     * 开始、结束 录音
     */
    public String startOrStopRecord_do(int record) {
        try {
            createAudio();
            // Any previous timer is cancelled and a new one is made, so a listener from an earlier
            // recording cannot keep using a live timer.
            if (timer2 != null) {
                try {
                    timer2.cancel();
                } catch (Exception e) {
                    logger.error(e);
                }
                timer2 = new Timer();
            } else {
                timer2 = new Timer();
            }
            // Here record 0 starts and any other value stops, the reverse of the other two record
            // methods. For example, record 0 with the recorder already running takes the stop
            // branch.
            if (audioRecorder.getStatus() == AudioRecorder.Status.STATUS_NO_READY && record == 0) {
                // The recording file is named after the current time down to the second.
                String fileNameDate = new SimpleDateFormat("yyyyMMddhhmmss").format(new Date());
                System.out.println("录音文件名为" + fileNameDate);
                audioRecorder.createDefaultAudio(fileNameDate);
                // The listener gets this bridge and the new timer.
                audioRecorder.startRecord(new RecordStreamListenerImpl(this, timer2));
                return "1";
            } else {
                // Any other status or flag stops and uploads, so a stop call always ends with an
                // upload.
                audioRecorder.stopRecord();
                // Uploads the WAV with type "common" and returns the response body as a string.
                String resultData = Base64ToFile.send(audioRecorder.getWavFileAbsolutePath(), "common");
                System.out.println("翻译的内容为：");
                System.out.println(resultData);
                // A blank response, or one without a data field, becomes the fixed "not heard
                // clearly" text; otherwise the data field is used.
                if (StringUtil.isBlank(resultData)) {
                    resultData = "没有听清";
                } else {
                    com.alibaba.fastjson.JSONObject data = JSON.parseObject(resultData);
                    resultData = data.getString("data") == null ? "没有听清" : data.getString("data");
                }
                if (!StringUtils.isTrimEmpty(iatResultCallback)) {
                    // 去掉标点后传给前端
                    String finalResultData = resultData.replaceAll("[`~!@#$%^&*()+=|{}':;',\\\\[\\\\].<>/?~！@#￥%……& amp;*（）——+|{}【】‘；：”“’。，、？|-]", "");
                    // Posted to the web view because the bridge runs off the UI thread.
                    wv_detail.post(() -> wv_detail.evaluateJavascript("javascript:" + iatResultCallback + "('" + escapeJsString(finalResultData) + "')", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            logger.debug("返回值: {}", s);
                        }
                    }));
                }

                // The text is returned to the caller even when it was also pushed to the callback.
                return resultData;
            }
        } catch (IllegalStateException e) {
            logger.error(e);
            return "-1";
        }
    }

    /**
     * 开始、结束 录音
     */
    public String startOrStopRecordAndNavigation_do(int record) {
        try {
            createAudio();
            // Here record 1 starts; no stream listener is given, and the stop branch returns the
            // raw upload response for the caller to parse.
            if (audioRecorder.getStatus() == AudioRecorder.Status.STATUS_NO_READY && record == 1) {
                String fileNameDate = new SimpleDateFormat("yyyyMMddhhmmss").format(new Date());
                System.out.println("录音文件名为" + fileNameDate);
                audioRecorder.createDefaultAudio(fileNameDate);
                audioRecorder.startRecord(null);
                return "1";
            } else {
                audioRecorder.stopRecord();
                // Uploaded with type "semantics"; startOrStopRecordAndNavigation parses the
                // returned JSON.
                String resultData = Base64ToFile.send(audioRecorder.getWavFileAbsolutePath(), "semantics");
                System.out.println("翻译的内容为：");
                System.out.println(resultData);
                return resultData;
            }
        } catch (IllegalStateException e) {
            logger.error(e);
            return "-1";
        }
    }


    /**
     * 开始、结束 录音
     */
    public String startOrStopRecordCommon_do(int record, String operatorType) {
        try {
            createAudio();
            // Same as the navigation variant, but the upload type comes from the caller.
            if (audioRecorder.getStatus() == AudioRecorder.Status.STATUS_NO_READY && record == 1) {
                String fileNameDate = new SimpleDateFormat("yyyyMMddhhmmss").format(new Date());
                System.out.println("录音文件名为" + fileNameDate);
                audioRecorder.createDefaultAudio(fileNameDate);
                audioRecorder.startRecord(null);
                return "1";
            } else {
                audioRecorder.stopRecord();
                String resultData = Base64ToFile.send(audioRecorder.getWavFileAbsolutePath(), operatorType);
                System.out.println("翻译的内容为：");
                System.out.println(resultData);
                return resultData;
            }
        } catch (IllegalStateException e) {
            logger.error(e);
            return "-1";
        }
    }

    /**
     * 分享给好友
     */
    @JavascriptInterface
    public String share(String shareId) {
        logger.error("share: {}", shareId);

        // The share kind is stored in the shared Constant field before sending.
        Constant.shareType = "friend";

        // The four-argument overload does the sending with fixed title and description.
        return share(shareId, "i顺德", "i顺德下载APP", "friend");
    }

    /**
     * 分享到朋友圈
     */
    @JavascriptInterface
    public String shareToPyq(String shareId) {
        logger.error("shareToPyq: {}", shareId);

        Constant.shareType = "pyq";

        return share(shareId, "i顺德", "i顺德下载APP", "pyq");
    }


    /**
     * @param shareId   分享链接路径
     * @param shareType 好友、朋友圈
     */
    @JavascriptInterface
    public String share(String shareId, String title, String desc, String shareType) {
        logger.error("share: {}", shareId);

        // Defaults used when the caller's title or description is blank.
        String shareTitle = "i顺德";
        String shareDesc = "i顺德APP";
        if (!StringUtil.isBlank(title)) {
            shareTitle = title;
        }
        if (!StringUtil.isBlank(desc)) {
            shareDesc = desc;
        }
        BaseActivity.safejump = true;

        // The web page link is a fixed prefix with shareId appended, so shareId must start with
        // the path part.
        WechatShareManager.ShareContentWebpage contentWebpag = (WechatShareManager.ShareContentWebpage) mShareManager.getShareContentWebpag(
                shareTitle, shareDesc, "http://portal.example" + shareId,
                R.drawable.logox);
        // shareType must not be null; "friend" sends to a chat session and any other value posts
        // to the timeline.
        if (shareType.equals("friend")) {
            //分享到好友
            mShareManager.shareByWebchat(contentWebpag, SendMessageToWX.Req.WXSceneSession);
        } else {
            //分享到朋友圈
            mShareManager.shareByWebchat(contentWebpag, SendMessageToWX.Req.WXSceneTimeline);
        }
        // Always returns an empty string; send failures are not reported to the page.
        return "";
    }

    /**
     * 开始听写，记录超时回调和结果回调
     */
    @JavascriptInterface
    public void startIat(String timeoutCallback, String resultCallback) {
        // Both callback names are stored before the agent starts, so the first result and any
        // timeout can reach the page.
        this.timeoutCallback = timeoutCallback;
        iatResultCallback = resultCallback;

        logger.info("timeoutCallback [" + timeoutCallback + "], iatResultCallback [" + iatResultCallback + "]");

        verifyPermissions();
        createAgent();
        startVoiceNlp();
    }

    @JavascriptInterface
    public void cancelIat() {
        // Stops audio and destroys the agent, so a later startIat creates a new one.
        stopVoiceNlp();
        destroyAgent();
    }

    public void autoStopRecord() {
        // Run on the UI thread because the countdown that calls this may fire elsewhere, and the
        // web view calls must be made there.
        ThreadUtils.runOnUiThread(() -> {
            cancelIat();

            try {
                // The timeout callback gets an empty string; with no name set, only a log line is
                // written.
                if (!StringUtils.isTrimEmpty(timeoutCallback)) {
                    wv_detail.post(() -> wv_detail.evaluateJavascript("javascript:" + timeoutCallback + "('')", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            logger.debug("返回值: {}", s);
                        }
                    }));

                    logger.debug("调用前端方法: {} : {}", timeoutCallback, "");
                } else {
                    logger.info("未设置超时回调函数");
                }
            } catch (Exception e) {
                logger.error(e);
            }
        });
    }

    private void showIatResult(String text) {
        // Duplicate results are dropped; for example, two results both reading "hello" call
        // setVideoText once, until globalResult is reset by a stop.
        if (globalResult.equals(text)) {
            return;
        }

        globalResult = text;

        try {
            // The JS function name setVideoText is fixed, unlike the configurable result callback.
            wv_detail.post(() -> wv_detail.evaluateJavascript("javascript:setVideoText('" + escapeJsString(text) + "')", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    logger.debug("返回值: {}", s);
                }
            }));

            logger.debug("调用前端方法: {} 设置听写结果: {}", "setVideoText", text);
        } catch (Exception e) {
            logger.error(e);
        }
    }

    /**
     * 将文本转义为 JavaScript 单引号字符串字面量的内容
     */
    private static String escapeJsString(String value) {
        // String.valueOf turns a null argument into the text "null".
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Quotes, backslash, HTML-sensitive characters, control characters, DEL and the two
            // Unicode line separators are all escaped.
            if (c == '\'' || c == '"' || c == '\\' || c == '<' || c == '>' || c == '&'
                    || c < 0x20 || c == 0x7f || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Silence countdown shared by prePointTimeout and its own callbacks, which set it back to
     * null.
     */
    CountDownTimer timer = null;

    public void prePointTimeout(long millisInFuture, boolean cancel) {
        // A cancel request with no running timer does nothing.
        if (timer == null && cancel) {
            return;
        }

        // 新的结果重新开始计时
        if (timer != null && !cancel) {
            timer.cancel();
            timer = null;
        }
        if (timer == null) {
            // Ticks every 1000 ms; with 2000 ms this logs about once or twice and then finishes
            // about two seconds after the last result.
            timer = new CountDownTimer(millisInFuture, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    logger.info("剩余 [" + millisUntilFinished + "] 毫秒");

                    // The cancel value captured when this timer was built decides whether a tick
                    // stops it.
                    if (cancel) {
                        timer.cancel();
                        timer = null;
                    }
                }

                @Override
                public void onFinish() {
                    logger.info("定时器结束");
                    // The field is cleared before autoStopRecord, so the next result starts a
                    // fresh timer.
                    timer.cancel();
                    timer = null;

                    autoStopRecord();
                }
            }.start();
        }
    }

    @JavascriptInterface
    public void setPrivateParam(String param) {
        logger.info("保存数据 [" + param + "]");

        com.alibaba.fastjson.JSONObject json = null;

        try {
            // Invalid JSON is logged and nothing is stored.
            json = JSON.parseObject(param);
        } catch (Exception e) {
            logger.error(e);
            return;
        }

        // Uses the preferences file named after the package; getPrivateParam reads the same file.
        SharedPreferences userInfo = mContext.getSharedPreferences(mContext.getPackageName(), Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = userInfo.edit();

        for (String key : json.keySet()) {
            // Every top-level value is stored as a string, so nested objects and numbers are saved
            // as their text form.
            editor.putString(key, json.getString(key));
        }

        // apply writes in the background, and a getPrivateParam that follows sees the new values.
        editor.apply();
    }

    @JavascriptInterface
    public String getPrivateParam(String key) {
        SharedPreferences userInfo = mContext.getSharedPreferences(mContext.getPackageName(), Activity.MODE_PRIVATE);
        // Missing keys give an empty string, never null.
        return userInfo.getString(key, "");
    }

    @JavascriptInterface
    public void finishLogin(String param, String needFinish) {
        logger.error("dbg ", param);
        try {
            JSONObject logminInfo = new JSONObject(param);
            // loginName, identityNumber, identityType, phone and id are required; if any is
            // missing, getString throws and nothing below is saved.
            String loginName = logminInfo.getString("loginName");
            String identityNumber = logminInfo.getString("identityNumber");
            String identityType = logminInfo.getString("identityType");
            String phone = logminInfo.getString("phone");
            String userId = logminInfo.getString("id");
            String accountType;
            if (logminInfo.has("accountType")) {
                accountType = logminInfo.getString("accountType");
            } else {
                accountType = "";
            }
            logger.error("dbg accountType : ", accountType);
            // A blank account type is stored as "phone"; a non-blank one also saves the corporate
            // record under corpData.
            if (StringUtil.isBlank(accountType)) {
                accountType = "phone";
            } else {
                // 企业登录存储数据
                try {
                    // Optional fields become empty strings when absent, through optString.
                    com.alibaba.fastjson.JSONObject corpinfo = new com.alibaba.fastjson.JSONObject();
                    corpinfo.put("account", logminInfo.optString("account"));
                    corpinfo.put("account_type", logminInfo.optString("accountType"));
                    corpinfo.put("cid", identityNumber);
                    corpinfo.put("ctype", logminInfo.optString("ctype"));
                    corpinfo.put("level", logminInfo.optString("clevel"));
                    corpinfo.put("login_type", logminInfo.optString("logintype"));
                    corpinfo.put("name", loginName);
                    corpinfo.put("mobile", phone);
                    corpinfo.put("origin", logminInfo.optString("origin"));
                    corpinfo.put("uid", logminInfo.optString("uid"));
                    corpinfo.put("uversion", logminInfo.optString("uversion"));
                    // The corporate record is saved as one JSON string; a failure here is printed
                    // and the common fields below are still saved.
                    SharedPreferenceUtil.setPreference(mContext, "corpData", com.alibaba.fastjson.JSON.toJSONString(corpinfo));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            SharedPreferenceUtil.setPreference(mContext, "loginName", loginName);
            SharedPreferenceUtil.setPreference(mContext, "identityNumber", identityNumber);
            SharedPreferenceUtil.setPreference(mContext, "identityType", identityType);
            SharedPreferenceUtil.setPreference(mContext, "phone", phone);
            SharedPreferenceUtil.setPreference(mContext, "accountType", accountType);
            SharedPreferenceUtil.setPreference(mContext, "userId", userId);
            // Stored linked-person fields are cleared on every successful login.
            SharedPreferenceUtil.clearReferencrByName(mContext, "link_person_name");
            SharedPreferenceUtil.clearReferencrByName(mContext, "link_person_cid");
            //绑定同一账号
            AliyunBindUtil.bindAccount(phone);
        } catch (Exception e) {
            logger.error(e);
        }
        //登录到当前页直接finish
        if ("1".equals(needFinish)) {
            //当前页是首页则不关闭，否则关闭当前页
            ComponentName componentName = ((Activity) mContext).getComponentName();
            // Any activity whose class name contains MainActivity is kept open.
            if (!componentName.getClassName().contains("MainActivity")) {
                ((Activity) mContext).finish();
            }
        }
    }

    /**
     * 去首页
     */
    @JavascriptInterface
    public void gotoHome() {
        // Sends the user to the device home screen, which leaves this app in the background.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // NEW_TASK is needed because the intent is started from the application context, not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Utils.getApp().startActivity(intent);
    }

    /**
     * 获取当前唯一坐标
     */
    @JavascriptInterface
    public void getCurrentLocation(@NonNull final String callback) {
        // Location and storage permissions are requested first; a denial only shows a toast, and
        // the page callback is never called.
        PermissionUtils.permission(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(List<String> permissionsGranted) {
                        alwaysGetCurrentLocation(callback);
                    }

                    @Override
                    public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                        logger.debug("缺少定位权限: {}, {}", permissionsDeniedForever, permissionsDenied);

                        ToastUtils.showLong("缺少定位权限");
                    }
                })
                .request();
    }

    /**
     * 获取当前唯一坐标 临时启动一个定位服务
     */
    private void alwaysGetCurrentLocation(@NonNull final String callback) {
        // Intent kept so the same service can be stopped from inside the callback.
        Intent intent = new Intent(mContext, CameraLocationService.class);

        // The callback is set before the service starts, so it is in place when the first location
        // arrives.
        CameraLocationService.setCallback(new CameraLocationService.Callback() {
            @Override
            public void getCurrentLocation(String sessionId, com.alibaba.fastjson.JSONObject location) {
                if (!StringUtils.isSpace(callback)) {
                    // The location JSON is escaped into a string literal, passed to the named page
                    // function, and its return value is then evaluated.
                    ThreadUtils.runOnUiThread(() -> wv_detail.evaluateJavascript("javascript:eval(" + callback + "('" + escapeJsString(location.toString()) + "'))", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            logger.info("js 返回值 = " + s);
                        }
                    }));
                }

                // The service is stopped after the first location it delivers.
                mContext.stopService(intent);

                logger.error("停止临时定位");
            }
        });

        mContext.startService(intent);
    }
}

/*
 * Wraps an AIUI agent for speech dictation: it builds the agent from a JSON config read from
 * assets, logs the agent's connection, recording and state events, and passes the text of each
 * dictation ("iat") result to the subclass through esCallBack. The constructor stores its Context
 * in a static field. The static permission-result handler and startIat both read that field, so an
 * instance must be built with an Activity before either runs. createAgent has to run before
 * startVoiceNlp; without an agent, startVoiceNlp logs an error and sends nothing.
 */
package com.cn.melnorix.iat.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.cn.melnorix.activity.chinaLifeAi.ResultParser;
import com.iflytek.aiui.AIUIAgent;
import com.iflytek.aiui.AIUIListener;
import com.iflytek.aiui.AIUIMessage;
import com.dorbeno.logger.Logger;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SpeechRecognizeUtil {

    /**
     * One logger shared by the static helpers, the listener lambda and the instance methods.
     */
    static final Logger logger = Logger.getLogger(SpeechRecognizeUtil.class);

    /**
     * Static and overwritten by every constructor call, so the most recently built instance
     * decides which Context the static handler and startIat use.
     */
    static Context appContext;

    public SpeechRecognizeUtil(Context context) {
        appContext = context;
    }

    /**
     * The six permissions that startIat asks for in a single request; verifyPermissions checks the
     * same six.
     */
    public static String[] PERMISSION_ALL = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.INTERNET, Manifest.permission.ACCESS_WIFI_STATE};
    /**
     * Request code passed to requestPermissions in startIat; onRequestPermissionsResult below does
     * not compare against it.
     */
    public static final int GET_RECODE_AUDIO = 0x1234;
    /**
     * Null until createAgent runs; startVoiceNlp refuses to send messages while it is still null.
     */
    AIUIAgent mAIUIAgent;


    //权限检查
    public static boolean verifyPermissions(Context mContext) {
        // Returns true only when all six permissions are granted; any single missing one
        // short-circuits to false.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(mContext, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_NETWORK_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        return true;
    }


    /**
     * Ignores all three arguments and re-checks against the static appContext instead; it shows a
     * toast when anything is still missing, then calls persistStartIat in either case.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (!verifyPermissions(appContext)) {
            ToastUtils.showLong("权限未授予，可能影响功能正常使用");
        }
        persistStartIat(appContext);
    }


    /**
     * 读取assets目录下的配置文件
     *
     * @return 配置内容
     */
    static String getAIUIParams() {
        // Stays empty if the asset cannot be opened or read, and createAgent then passes the empty
        // string to the agent.
        String params = "";

        try {
            AssetManager assetManager = Utils.getApp().getResources().getAssets();
            InputStream ins = assetManager.open("cfg/aiui_phone.cfg");
            // The buffer is sized by available() and filled by a single read call.
            byte[] buffer = new byte[ins.available()];

            ins.read(buffer);
            ins.close();

            params = new String(buffer);

            // Parsing and re-serialising checks that the file is JSON. If parsing throws, params
            // already holds the raw file text and that text is returned unchanged.
            JSONObject tmpObj = new JSONObject(params);
            params = tmpObj.toString();
        } catch (IOException | JSONException e) {
            logger.error(e);
        }
        return params;
    }


    /**
     * Creates the agent only once; later calls keep the existing agent and ignore the Context they
     * are given.
     */
    public void createAgent(Context mContext) {
        if (null == mAIUIAgent) {
            mAIUIAgent = AIUIAgent.createAgent(mContext, getAIUIParams(), mAIUIListener);
        }
    }

    /**
     * Dispatches on eventType. Only result events (type 1) can reach esCallBack; every other type
     * is only logged.
     */
    AIUIListener mAIUIListener = event -> {
        logger.info("监听事件类型 [" + event.eventType + "]");
        switch (event.eventType) {
            case 13:	// 已连接服务器
                logger.info("已连接服务器");
                break;

            case 14:	// 与服务器断连
                logger.info("与服务器断连");
                break;

            case 4:	// 唤醒
                logger.info("进入识别状态");
                break;

            case 6:	// VAD事件
                // Any arg1 other than the two matched values logs arg2 instead.
                if (0 == event.arg1) {
                    logger.info("找到vad_bos");
                } else if (2 == event.arg1) {
                    logger.info("找到vad_eos");
                } else {
                    logger.info(event.arg2);
                }
                break;

            case 11:	// 开始录音
                logger.info("已开始录音");
                break;

            case 12:	// 停止录音
                logger.info("已停止录音");
                break;

            case 3:	// 状态事件
            {
                // An arg1 outside 1 to 3 logs nothing.
                if( 3 ==  event.arg1 ){
                    logger.info("AIUI工作中，可进行交互");
                }else if( 1 ==  event.arg1 ){
                    logger.info("闲置状态，AIUI未开启");
                }else if( 2 ==  event.arg1 ){
                    logger.info("AIUI已就绪，等待唤醒");
                }
            } break;

            case 2: {	// 错误事件
                logger.error("错误: " + event.arg1 + "\n" + event.info);
            }
            break;

            case 1: {	// 结果事件
                try {
                    logger.info("识别结果 [" + event.info + "]");
                    logger.info("识别结果 [" + event.data + "]");
                    // A result is located in two steps: info's data[0] supplies params and
                    // content[0], and content's cnt_id names the key in the event.data Bundle that
                    // holds the UTF-8 result bytes. Any missing key throws and ends up in the
                    // catch below.
                    JSONObject info = new JSONObject(event.info);
                    JSONObject bizData = info.getJSONArray("data")
                            .getJSONObject(0);
                    JSONObject params = bizData.getJSONObject("params");
                    JSONObject content = bizData.getJSONArray("content")
                            .getJSONObject(0);

                    if (content.has("cnt_id")) {
                        String cnt_id = content.getString("cnt_id");
                        byte[] buffer = event.data.getByteArray(cnt_id);
                        String resultStr = new String(buffer, "utf-8");


                        String sid = event.data.getString("sid");
                        String tag = event.data.getString("tag");
                        long eos_rslt = event.data.getLong("eos_rslt", -1);
                        // An empty result string breaks out of the switch without calling
                        // esCallBack.
                        if (TextUtils.isEmpty(resultStr)) {
                            break;
                        }

                        JSONObject results = new JSONObject(resultStr);
                        String sub = params.optString("sub");
                        // Only results whose params sub equals "iat" are delivered; others are
                        // dropped after parsing. esCallBack receives the raw text field, while the
                        // ResultParser output is only logged.
                        if ("iat".equals(sub)) {
                            String text = results.optString("text");
                            logger.info("最终结果 [" + this.mResultParser.handleIatResultJson(text) + "]");
                            esCallBack(text);
                        }
                    }
                } catch (Throwable e) {
                    // Catching Throwable keeps any parse or lookup failure inside the listener,
                    // where it is logged instead of propagating out.
                    logger.error(e);
                }
            }
            break;
        }
    };

    /**
     * Requests permissions only when one is missing and starts no recognition itself. The cast
     * applies to the static appContext, not to mContext, so appContext must be an Activity here.
     */
    public void startIat(Context mContext) {
        if (!verifyPermissions(mContext)) {
            ActivityCompat.requestPermissions((Activity) appContext, PERMISSION_ALL, GET_RECODE_AUDIO);
        }
    }

    public static void persistStartIat(Context mContext) {
    }


    /**
     * Subclass hook that receives the text field of each dictation result, called on the
     * listener's thread.
     */
    abstract void esCallBack(String text);

    /**
     * Used only to build the final-result log line in the listener.
     */
    ResultParser mResultParser = new ResultParser();


    /**
     * Sends the wakeup message before the recording message; the agent must exist, which only
     * createAgent guarantees.
     */
    private void startVoiceNlp() {
        // 先发送唤醒消息，使AIUI处于工作状态
        if (null == mAIUIAgent) {
            logger.error("AIUIAgent is null");
            return;
        }

        String params = "";

        AIUIMessage wakeupMsg = new AIUIMessage(7, 0, 0, params, null);
        mAIUIAgent.sendMessage(wakeupMsg);

        // 打开AIUI内部录音机，开始录音
        String params2 = "sample_rate=16000,data_type=audio,pers_param={\"uid\":\"\"},tag=audio-tag";
        AIUIMessage writeMsg = new AIUIMessage(22, 0, 0, params2, null);
        mAIUIAgent.sendMessage(writeMsg);
    }
}

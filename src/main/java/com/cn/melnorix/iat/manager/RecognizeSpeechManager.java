/*
 * Wraps one process-wide iFlytek SpeechRecognizer. init creates the SDK utility and the recognizer
 * once. startRecognize begins a session that reports through the inner RecognizerListener, and
 * stopRecognize or cancelRecognize ends it. Each result callback becomes two strings for the
 * registered RecognizeListener: the words of that result alone, and what a ResultParser makes of
 * the JSON, passed as the total. The parser is replaced at every start, so nothing it keeps
 * carries into the next session. release destroys the recognizer and drops the listener, and init
 * must run again before a start can work.
 */
package com.cn.melnorix.iat.manager;

import android.content.Context;

import com.cn.melnorix.activity.chinaLifeAi.ResultParser;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.dorbeno.logger.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音识别管理：讯飞听写（SpeechRecognizer）的封装，结果交给 RecognizeListener
 */
public class RecognizeSpeechManager {

    static Logger logger = Logger.getLogger(RecognizeSpeechManager.class);

    private static final String APP_ID = "IFLYTEK_APP_ID_PLACEHOLDER";

    private static RecognizeSpeechManager sInstance;

    /**
     * Null until init creates it and again after release; each public method checks it before use.
     */
    private SpeechRecognizer mRecognizer;
    private RecognizeListener mRecognizeListener;
    /**
     * Replaced at each startRecognize, so any state it keeps lasts one session.
     */
    private ResultParser mResultParser = new ResultParser();

    private RecognizeSpeechManager() {
    }

    /**
     * Lazily created; synchronized so concurrent first calls share one object.
     */
    public static synchronized RecognizeSpeechManager instance() {
        if (sInstance == null) {
            sInstance = new RecognizeSpeechManager();
        }
        return sInstance;
    }

    /**
     * 初始化语音识别
     */
    public void init(Context context) {
        // A second init does nothing while a recognizer exists; call release first to rebuild it.
        if (mRecognizer != null) {
            return;
        }
        Context appContext = context.getApplicationContext();
        // Must run before createRecognizer; the SDK reads the app id from this parameter string.
        SpeechUtility.createUtility(appContext, SpeechConstant.APPID + "=" + APP_ID);
        // The init callback may report a failure after this returns, but it only logs, so the
        // created recognizer is kept even then.
        mRecognizer = SpeechRecognizer.createRecognizer(appContext, code -> {
            if (code != ErrorCode.SUCCESS) {
                logger.error("语音识别初始化失败，错误码 [" + code + "]");
            }
        });
        if (mRecognizer == null) {
            logger.error("创建语音识别对象失败");
            return;
        }
        // JSON is the format that words() and the parser read.
        mRecognizer.setParameter(SpeechConstant.RESULT_TYPE, "json");
    }

    public void setRecognizeListener(RecognizeListener listener) {
        mRecognizeListener = listener;
    }

    /**
     * 开始识别
     */
    public void startRecognize() {
        if (mRecognizer == null) {
            logger.error("语音识别未初始化");
            return;
        }
        // A fresh parser per session, so the total text restarts.
        mResultParser = new ResultParser();
        // Results and errors arrive later through mRecognizerListener; a non-success code here is
        // only logged and the RecognizeListener is not told.
        int code = mRecognizer.startListening(mRecognizerListener);
        if (code != ErrorCode.SUCCESS) {
            logger.error("开始识别失败，错误码 [" + code + "]");
        }
    }

    /**
     * 取消识别，不返回结果
     */
    public void cancelRecognize() {
        if (mRecognizer != null) {
            mRecognizer.cancel();
        }
    }

    /**
     * 停止录音，等待识别结果
     */
    public void stopRecognize() {
        if (mRecognizer != null) {
            mRecognizer.stopListening();
        }
    }

    /**
     * 释放，之后需重新 init
     */
    public void release() {
        if (mRecognizer != null) {
            mRecognizer.destroy();
            mRecognizer = null;
        }
        // Cleared with the recognizer, so the listener must be set again after a new init.
        mRecognizeListener = null;
    }

    private final RecognizerListener mRecognizerListener = new RecognizerListener() {
        @Override
        public void onBeginOfSpeech() {
            logger.info("开始说话");
        }

        @Override
        public void onEndOfSpeech() {
            logger.info("结束说话");
        }

        @Override
        public void onResult(RecognizerResult result, boolean isLast) {
            String json = result.getResultString();
            logger.info("识别结果 [" + json + "]");
            String newText = words(json);
            String totalText = mResultParser.handleIatResultJson(json);
            // Each result gives two callbacks in order: onNewResult with this piece, then
            // onTotalResult, whose isLast tells whether more results follow.
            if (mRecognizeListener != null) {
                mRecognizeListener.onNewResult(newText);
                mRecognizeListener.onTotalResult(totalText, isLast);
            }
        }

        @Override
        public void onError(SpeechError error) {
            logger.error("识别出错 [" + error + "]");
            if (mRecognizeListener != null) {
                mRecognizeListener.onError(error);
            }
        }
    };

    /**
     * 本次结果中的文字
     */
    private static String words(String json) {
        // Takes the first candidate of each word slot, e.g. ws [{cw:[{w:"你"}]},{cw:[{w:"好"}]}]
        // gives 你好. On malformed JSON the error is logged and the words read before it are
        // returned, possibly an empty string.
        StringBuilder text = new StringBuilder();
        try {
            JSONArray ws = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < ws.length(); i++) {
                text.append(ws.getJSONObject(i).getJSONArray("cw").getJSONObject(0).getString("w"));
            }
        } catch (JSONException e) {
            logger.error(e);
        }
        return text.toString();
    }
}

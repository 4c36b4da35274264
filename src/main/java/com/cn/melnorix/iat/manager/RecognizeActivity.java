/*
 * Sets up the shared RecognizeSpeechManager, registers this activity as its RecognizeListener, and
 * wires three buttons to start, cancel and stop recognition. Partial text, full results and errors
 * come back only through the listener callbacks, and each of them is only logged. The manager set
 * up in onCreate is released in onDestroy.
 */
package com.cn.melnorix.iat.manager;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.cn.melnorix.R;
import com.cn.melnorix.iat.util.SpeechRecognizeUtil;
import com.iflytek.cloud.SpeechError;
import com.dorbeno.logger.Logger;

public class RecognizeActivity extends AppCompatActivity implements RecognizeListener {

    static Logger logger = Logger.getLogger(RecognizeActivity.class);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recognize);

        getSharedPreferences("activity_recognize", MODE_PRIVATE);


        // 初始化语音识别
        RecognizeSpeechManager.instance().init(this);
        // Makes this activity the receiver of the manager's result and error callbacks.
        RecognizeSpeechManager.instance().setRecognizeListener(this);
        if (!SpeechRecognizeUtil.verifyPermissions(this)) {
            // The request code is only logged in the callback. The start button is not blocked,
            // so recognition may start before permission is granted.
            ActivityCompat.requestPermissions(this, SpeechRecognizeUtil.PERMISSION_ALL, SpeechRecognizeUtil.GET_RECODE_AUDIO);
        }
        //  这里做了权限校验

        findViewById(R.id.btStart_2).setOnClickListener(v -> RecognizeSpeechManager.instance().startRecognize());

        findViewById(R.id.btCancel_2).setOnClickListener(v -> RecognizeSpeechManager.instance().cancelRecognize());
        findViewById(R.id.btStop_2).setOnClickListener(v -> RecognizeSpeechManager.instance().stopRecognize());

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 权限申请回调
        logger.info("权限申请回调");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the init call in onCreate, so the recognizer is released when this screen is
        // destroyed.
        RecognizeSpeechManager.instance().release();

    }






    /**
     * 识别回调
     *
     * @param translated 正在识别的文字
     */
    @Override
    public void onNewResult(String translated) {
        // Partial text arrives here while recognition is still running; it is only logged.
        logger.info("最新翻译 [" + translated + "]");

    }

    /**
     * 识别完成
     *
     * @param translated 所有最新的文字
     * @param last       是否最后一条
     */
    @Override
    public void onTotalResult(String translated, boolean last) {
        // The last flag marks the final result; nothing here acts on it beyond logging.
        logger.info("所有翻译 [" + translated + "], 是否最后一条 [" + last + "]");

    }

    /**
     * 识别出错
     *
     * @param error 错误
     */
    @Override
    public void onError(SpeechError error) {
        logger.error(error);
    }
}

package com.cn.melnorix.iat.manager;

import com.iflytek.cloud.SpeechError;

/**
 * 语音识别回调
 *
 */
public interface RecognizeListener {


    /**
     * 识别回调
     * @param translate 正在识别的文字
     */
    void onNewResult(String translate);

    /**
     * 识别完成
     * @param translate 所有最新的翻译文字
     * @param isLast 是否最后一条
     */
    void onTotalResult(String translate, boolean isLast);

    /**
     * 识别出错
     * @param error 错误
     */
    void onError(SpeechError error);


}

package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek MSC SDK's recognition callbacks, called on the main thread.
 */
public interface RecognizerListener {

    /**
     * Unlike the MSC listener, this interface has no onVolumeChanged or onEvent callback.
     */
    void onBeginOfSpeech();

    void onEndOfSpeech();

    void onResult(RecognizerResult result, boolean isLast);

    void onError(SpeechError error);
}

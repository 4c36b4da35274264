package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek MSC SDK's init callback: told once, on the main thread, whether the
 * recognizer is ready ({@link ErrorCode#SUCCESS}).
 */
public interface InitListener {

    void onInit(int code);
}

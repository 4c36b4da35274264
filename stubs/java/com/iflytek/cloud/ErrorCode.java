package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek MSC SDK's error codes (the values are this stand-in's own).
 */
public class ErrorCode {
    public static final int SUCCESS = 0;
    public static final int ERROR_INVALID_PARAM = 20001;
    public static final int ERROR_ENGINE_BUSY = 20002;
    public static final int ERROR_AUDIO_RECORD = 20003;
    public static final int ERROR_NO_MATCH = 20004;
}

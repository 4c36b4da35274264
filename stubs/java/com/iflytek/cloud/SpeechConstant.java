package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek MSC SDK's parameter names.
 */
public class SpeechConstant {
    /** Key of the application id in {@link SpeechUtility#createUtility}'s parameters. */
    public static final String APPID = "appid";
    /** Recognizer parameter: "json" (the default) or "plain" text results. */
    public static final String RESULT_TYPE = "result_type";
}

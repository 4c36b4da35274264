package com.iflytek.cloud;

import android.content.Context;

/**
 * Stand-in for the iFlytek MSC SDK's set-up: a recognizer can only be created once it was given an appid.
 */
public class SpeechUtility {
    private static SpeechUtility utility;

    private SpeechUtility() {
    }

    /**
     * @param params "appid=..." (further "key=value" pairs separated by ',')
     * @return the utility, or null when the parameters hold no appid
     */
    public static synchronized SpeechUtility createUtility(Context context, String params) {
        String appId = "";
        if (params != null) {
            for (String pair : params.split(",")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).trim().equals(SpeechConstant.APPID)) {
                    appId = pair.substring(eq + 1).trim();
                }
            }
        }
        utility = appId.isEmpty() ? null : new SpeechUtility();
        return utility;
    }

    static synchronized SpeechUtility getUtility() {
        return utility;
    }
}

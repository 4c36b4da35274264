package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek MSC SDK's recognition result: the result text, by default the iat JSON
 * {"sn":1,"ls":true,"ws":[{"cw":[{"w":"..."}]}]}.
 */
public class RecognizerResult {
    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}

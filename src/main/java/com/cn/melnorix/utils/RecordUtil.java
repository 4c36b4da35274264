/*
 * Returns the AudioRecorder from AudioRecorder.getInstance, so all callers share it.
 */
package com.cn.melnorix.utils;

import com.dreamfish.record.AudioRecorder;

/**
 * 录音机（全应用共用一个）
 */
public class RecordUtil {

    public static AudioRecorder getAudioRecorder() {
        return AudioRecorder.getInstance();
    }
}

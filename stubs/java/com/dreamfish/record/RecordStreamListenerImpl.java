package com.dreamfish.record;

import com.cn.melnorix.JavaScriptInterface;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Stand-in for the recorder library's listener as the app uses it: once audio arrives, it schedules
 * on the given Timer an automatic stop after the longest recording time, through the bridge's stop
 * path (the bridge cancels that Timer when the user stops first).
 */
public class RecordStreamListenerImpl implements RecordStreamListener {

    /** 最长录音时间 */
    static final long MAX_RECORD_MILLIS = 60 * 1000;

    private final JavaScriptInterface jsi;
    private final Timer timer;
    private boolean scheduled;

    public RecordStreamListenerImpl(JavaScriptInterface jsi, Timer timer) {
        this.jsi = jsi;
        this.timer = timer;
    }

    @Override
    public void onRecordData(byte[] pcm, int length) {
        if (scheduled) {
            return;
        }
        scheduled = true;
        try {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    jsi.startOrStopRecord_do(1);
                }
            }, MAX_RECORD_MILLIS);
        } catch (IllegalStateException e) {
            // the recording was already stopped and the Timer cancelled
        }
    }
}

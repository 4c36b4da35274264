package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the iFlytek MSC SDK's speech recognizer: dictation from the stand-in microphone
 * (see {@link Microphone}). A session listens to the whole recording and, on the main thread,
 * reports begin and end of speech, then one final result with the text in the recording, or an
 * error when the recording carries no text or the microphone is missing.
 */
public class SpeechRecognizer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private boolean listening;
    private int session;

    private SpeechRecognizer() {
    }

    /** @return the recognizer, or null when {@link SpeechUtility#createUtility} was not given an appid */
    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        if (SpeechUtility.getUtility() == null) {
            return null;
        }
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            recognizer.handler.post(() -> listener.onInit(ErrorCode.SUCCESS));
        }
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        params.put(key, value);
        return true;
    }

    /** Starts a session; returns {@link ErrorCode#SUCCESS} or the reason it could not start. */
    public int startListening(RecognizerListener listener) {
        if (listener == null) {
            return ErrorCode.ERROR_INVALID_PARAM;
        }
        if (listening) {
            return ErrorCode.ERROR_ENGINE_BUSY;
        }
        listening = true;
        int id = ++session;
        handler.post(() -> listen(id, listener));
        return ErrorCode.SUCCESS;
    }

    /** Ends the recording; the session's result still comes (the recording ends with the file anyway). */
    public void stopListening() {
    }

    /** Ends the session without a result. */
    public void cancel() {
        listening = false;
        session++;
    }

    public boolean destroy() {
        cancel();
        return true;
    }

    private void listen(int id, RecognizerListener listener) {
        if (!listening || id != session) {
            return;
        }
        listener.onBeginOfSpeech();
        String text;
        try {
            text = Microphone.spokenText();
        } catch (IOException e) {
            listening = false;
            listener.onError(new SpeechError(ErrorCode.ERROR_AUDIO_RECORD, "microphone unavailable: " + e.getMessage()));
            return;
        }
        listener.onEndOfSpeech();
        listening = false;
        if (text.isEmpty()) {
            listener.onError(new SpeechError(ErrorCode.ERROR_NO_MATCH, "no speech recognised in the recorded audio"));
            return;
        }
        if ("plain".equals(params.get(SpeechConstant.RESULT_TYPE))) {
            listener.onResult(new RecognizerResult(text), true);
            return;
        }
        try {
            JSONObject word = new JSONObject().put("w", text).put("sc", 0);
            JSONObject ws = new JSONObject().put("bg", 0).put("cw", new JSONArray().put(word));
            JSONObject result = new JSONObject().put("sn", 1).put("ls", true).put("bg", 0).put("ed", 0)
                    .put("ws", new JSONArray().put(ws));
            listener.onResult(new RecognizerResult(result.toString()), true);
        } catch (JSONException e) {
            listener.onError(new SpeechError(ErrorCode.ERROR_NO_MATCH, String.valueOf(e)));
        }
    }
}

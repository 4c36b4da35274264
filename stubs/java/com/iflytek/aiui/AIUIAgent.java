package com.iflytek.aiui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import com.iflytek.cloud.Microphone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the iFlytek AIUI SDK's agent: dictation ("iat") from the stand-in microphone (see
 * {@link Microphone}). Commands are handled in order on the SDK's callback thread, a HandlerThread
 * that lives as long as the app (as the SDK's service does), and every event is delivered to the
 * listener on that thread. Wakeup (7) answers a wakeup event (4); start record (22) answers a
 * record-start event (11) and then the dictation result (1) of the text in the recording, or an
 * error event (2) when there is none or the microphone can't be opened; stop record (23) answers a
 * record-stop event (12).
 */
public class AIUIAgent {
    private static final int CMD_WAKEUP = 7;
    private static final int CMD_START_RECORD = 22;
    private static final int CMD_STOP_RECORD = 23;

    private static final int EVENT_RESULT = 1;
    private static final int EVENT_ERROR = 2;
    private static final int EVENT_WAKEUP = 4;
    private static final int EVENT_START_RECORD = 11;
    private static final int EVENT_STOP_RECORD = 12;

    /** Error codes of this stand-in. */
    private static final int ERROR_MICROPHONE = 20001;
    private static final int ERROR_NO_SPEECH = 20002;

    private static Handler callbackHandler;

    private final String appId;
    private final AIUIListener listener;
    private final Handler handler;
    private volatile boolean destroyed;
    private boolean recording;
    private int session;

    private AIUIAgent(String appId, AIUIListener listener) {
        this.appId = appId;
        this.listener = listener;
        handler = callbackHandler();
    }

    /** The callback thread's handler, started on first use (and again if its looper was quit). */
    private static synchronized Handler callbackHandler() {
        if (callbackHandler == null || !callbackHandler.getLooper().getThread().isAlive()) {
            HandlerThread thread = new HandlerThread("AIUI callback");
            thread.start();
            callbackHandler = new Handler(thread.getLooper());
        }
        return callbackHandler;
    }

    /**
     * @param params the configuration as JSON text; it must hold {"login":{"appid":"..."}}
     * @return the agent, or null when the configuration has no appid or there is no listener
     */
    public static AIUIAgent createAgent(Context context, String params, AIUIListener listener) {
        if (params == null || listener == null) {
            return null;
        }
        try {
            JSONObject login = new JSONObject(params).optJSONObject("login");
            String appId = login == null ? "" : login.optString("appid").trim();
            return appId.isEmpty() ? null : new AIUIAgent(appId, listener);
        } catch (JSONException e) {
            return null;
        }
    }

    /** Queues a command; ignored once the agent is destroyed. */
    public void sendMessage(AIUIMessage message) {
        if (destroyed || message == null) {
            return;
        }
        handler.post(() -> handle(message));
    }

    /** Commands already sent are still handled; later ones are ignored. */
    public void destroy() {
        destroyed = true;
    }

    private void handle(AIUIMessage message) {
        switch (message.msgType) {
            case CMD_WAKEUP:
                emit(EVENT_WAKEUP, 0, 0, "{}", null);
                break;
            case CMD_START_RECORD:
                recording = true;
                emit(EVENT_START_RECORD, 0, 0, "", null);
                dictate(param(message.params, "tag"));
                break;
            case CMD_STOP_RECORD:
                if (recording) {
                    recording = false;
                    emit(EVENT_STOP_RECORD, 0, 0, "", null);
                }
                break;
            default:
                break;
        }
    }

    /** Listens to the microphone and emits what was said as one final iat result. */
    private void dictate(String tag) {
        String text;
        try {
            text = Microphone.spokenText();
        } catch (IOException e) {
            emit(EVENT_ERROR, ERROR_MICROPHONE, 0, "microphone unavailable: " + e.getMessage(), null);
            return;
        }
        if (text.isEmpty()) {
            emit(EVENT_ERROR, ERROR_NO_SPEECH, 0, "no speech recognised in the recorded audio", null);
            return;
        }
        try {
            JSONObject word = new JSONObject().put("w", text).put("sc", 0);
            JSONObject ws = new JSONObject().put("bg", 0).put("cw", new JSONArray().put(word));
            JSONObject iat = new JSONObject().put("sn", 1).put("ls", true).put("bg", 0).put("ed", 0)
                    .put("pgs", "apd").put("ws", new JSONArray().put(ws));
            String content = new JSONObject().put("text", iat).toString();
            JSONObject entry = new JSONObject()
                    .put("params", new JSONObject().put("sub", "iat"))
                    .put("content", new JSONArray().put(new JSONObject().put("cnt_id", "0")));
            String info = new JSONObject().put("data", new JSONArray().put(entry)).toString();

            Bundle data = new Bundle();
            data.putByteArray("0", content.getBytes(StandardCharsets.UTF_8));
            data.putString("sid", appId + "-" + (++session));
            data.putString("tag", tag);
            data.putLong("eos_rslt", 1L);
            emit(EVENT_RESULT, 0, 0, info, data);
        } catch (JSONException e) {
            emit(EVENT_ERROR, ERROR_NO_SPEECH, 0, String.valueOf(e), null);
        }
    }

    private void emit(int eventType, int arg1, int arg2, String info, Bundle data) {
        listener.onEvent(new AIUIEvent(eventType, arg1, arg2, info, data));
    }

    /** A value from "key=value,key=value" message parameters; "" if absent. */
    private static String param(String params, String key) {
        if (params != null) {
            for (String pair : params.split(",")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).trim().equals(key)) {
                    return pair.substring(eq + 1).trim();
                }
            }
        }
        return "";
    }
}

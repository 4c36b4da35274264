package com.dreamfish.record;

import android.util.Base64;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the recorder library's upload helper: sends a WAV file, Base64-encoded, to the
 * recognition server and returns its answer.
 */
public class Base64ToFile {
    private static final String TAG = "Base64ToFile";

    static final String RECOGNIZE_URL = "http://speech.example/rest/speech/recognize";

    /**
     * POSTs {"audio":"<Base64 of the file>","operatorType":"<type>"} as JSON.
     *
     * @return the response body, or "" when the file can't be read or the request fails
     */
    public static String send(String wavPath, String operatorType) {
        HttpURLConnection connection = null;
        try (InputStream in = new FileInputStream(wavPath)) {
            JSONObject request = new JSONObject();
            request.put("audio", Base64.encodeToString(readAll(in), Base64.NO_WRAP));
            request.put("operatorType", operatorType);
            byte[] body = request.toString().getBytes(StandardCharsets.UTF_8);

            connection = (HttpURLConnection) new URL(RECOGNIZE_URL).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "recognition server answered " + connection.getResponseCode());
                return "";
            }
            try (InputStream response = connection.getInputStream()) {
                return new String(readAll(response), StandardCharsets.UTF_8);
            }
        } catch (IOException | JSONException | RuntimeException e) {
            Log.w(TAG, "send failed: " + e);
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}

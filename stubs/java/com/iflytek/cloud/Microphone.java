package com.iflytek.cloud;

import android.Manifest;
import android.content.pm.PackageManager;

import com.blankj.utilcode.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in helper for the recorders of the speech SDKs (MSC and AIUI): the microphone is the WAV file named by the
 * system property {@code standin.microphone} (default {@code stubs/sample.wav}), and what was said
 * into it is the UTF-8 text of the WAV's RIFF LIST/INFO "ICMT" subchunk. As on a device, the app
 * can only open it once it holds the RECORD_AUDIO permission.
 */
public final class Microphone {

    private Microphone() {
    }

    /** The text spoken into the microphone; "" if the recording carries none. */
    public static String spokenText() throws IOException {
        return infoText(record());
    }

    /** A recording: the whole WAV file; throws when the app may not record or the file can't be read. */
    public static byte[] record() throws IOException {
        if (Utils.getApp().checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            throw new IOException("RECORD_AUDIO permission not granted");
        }
        String path = System.getProperty("standin.microphone", "stubs/sample.wav");
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** The UTF-8 text of the WAV's LIST/INFO "ICMT" subchunk; "" if it has none. */
    public static String infoText(byte[] wav) {
        if (wav.length < 12 || !"RIFF".equals(id(wav, 0)) || !"WAVE".equals(id(wav, 8))) {
            return "";
        }
        int at = 12;
        while (at + 8 <= wav.length) {
            int size = size(wav, at + 4);
            int body = at + 8;
            if (size < 0 || body + size > wav.length) {
                break;
            }
            if ("LIST".equals(id(wav, at)) && size >= 4 && "INFO".equals(id(wav, body))) {
                int sub = body + 4;
                while (sub + 8 <= body + size) {
                    int subSize = size(wav, sub + 4);
                    if (subSize < 0 || sub + 8 + subSize > body + size) {
                        break;
                    }
                    if ("ICMT".equals(id(wav, sub))) {
                        return new String(wav, sub + 8, subSize, StandardCharsets.UTF_8).replace("\0", "").trim();
                    }
                    sub += 8 + subSize + (subSize & 1);
                }
            }
            at = body + size + (size & 1);
        }
        return "";
    }

    private static String id(byte[] b, int at) {
        return new String(b, at, 4, StandardCharsets.US_ASCII);
    }

    private static int size(byte[] b, int at) {
        return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8 | (b[at + 2] & 0xff) << 16 | (b[at + 3] & 0xff) << 24;
    }
}

package com.dreamfish.record;

import com.blankj.utilcode.util.Utils;
import com.iflytek.cloud.Microphone;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the recorder library's WAV recorder (one per app, {@link #getInstance()}). The
 * microphone is the WAV file named by the system property {@code standin.microphone} (default
 * {@code stubs/sample.wav}, read through {@link Microphone}, which needs RECORD_AUDIO): a recording
 * takes what it holds, feeds its PCM to the stream listener in real time, and {@link #stopRecord()}
 * writes it, complete and unchanged (INFO chunk included), to {@code <app cache dir>/<fileName>.wav}.
 * Status: NO_READY → createDefaultAudio → READY → startRecord → START → stopRecord → NO_READY.
 */
public class AudioRecorder {

    public enum Status {
        STATUS_NO_READY,
        STATUS_READY,
        STATUS_START
    }

    /** 20 ms of 16 kHz mono 16-bit PCM. */
    private static final int BLOCK_BYTES = 640;
    private static final int BLOCK_MILLIS = 20;

    private static AudioRecorder instance;

    private Status status = Status.STATUS_NO_READY;
    private File wavFile;
    private byte[] recording;
    private Thread captureThread;
    private volatile boolean capturing;

    private AudioRecorder() {
    }

    public static synchronized AudioRecorder getInstance() {
        if (instance == null) {
            instance = new AudioRecorder();
        }
        return instance;
    }

    public synchronized Status getStatus() {
        return status;
    }

    /** Names the next recording; throws IllegalStateException unless the recorder is idle. */
    public synchronized void createDefaultAudio(String fileName) {
        if (status != Status.STATUS_NO_READY) {
            throw new IllegalStateException("recorder is not idle: " + status);
        }
        wavFile = new File(Utils.getApp().getCacheDir(), fileName + ".wav");
        status = Status.STATUS_READY;
    }

    /**
     * Starts recording; the listener may be null. Throws IllegalStateException if no recording was
     * created or the microphone can't be read (the recorder is idle again then).
     */
    public synchronized void startRecord(RecordStreamListener listener) {
        if (status != Status.STATUS_READY) {
            throw new IllegalStateException("no recording created: " + status);
        }
        try {
            recording = Microphone.record();
        } catch (IOException e) {
            status = Status.STATUS_NO_READY;
            throw new IllegalStateException("microphone unavailable: " + e.getMessage(), e);
        }
        byte[] wav = recording;
        capturing = true;
        captureThread = new Thread(() -> capture(wav, listener), "AudioRecorder");
        captureThread.start();
        status = Status.STATUS_START;
    }

    /**
     * Stops recording and writes the WAV file, which is complete when this returns. Throws
     * IllegalStateException when not recording or when the file can't be written.
     */
    public synchronized void stopRecord() {
        if (status != Status.STATUS_START) {
            throw new IllegalStateException("not recording: " + status);
        }
        capturing = false;
        if (captureThread != Thread.currentThread()) {
            captureThread.interrupt();
            try {
                captureThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        captureThread = null;
        status = Status.STATUS_NO_READY;
        try (OutputStream out = new FileOutputStream(wavFile)) {
            out.write(recording);
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + wavFile, e);
        } finally {
            recording = null;
        }
    }

    /** The file of the last recording created; null before any. */
    public synchronized String getWavFileAbsolutePath() {
        return wavFile == null ? null : wavFile.getAbsolutePath();
    }

    /** Feeds the PCM of the WAV's "data" chunk to the listener, one block every 20 ms. */
    private void capture(byte[] wav, RecordStreamListener listener) {
        if (listener == null) {
            return;
        }
        int[] data = dataChunk(wav);
        for (int at = data[0]; capturing && at < data[1]; at += BLOCK_BYTES) {
            int length = Math.min(BLOCK_BYTES, data[1] - at);
            byte[] block = new byte[length];
            System.arraycopy(wav, at, block, 0, length);
            listener.onRecordData(block, length);
            try {
                Thread.sleep(BLOCK_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Start and end offsets of the "data" chunk; an empty range if there is none. */
    private static int[] dataChunk(byte[] wav) {
        int at = 12;
        while (at + 8 <= wav.length) {
            int size = (wav[at + 4] & 0xff) | (wav[at + 5] & 0xff) << 8 | (wav[at + 6] & 0xff) << 16 | (wav[at + 7] & 0xff) << 24;
            if (size < 0) {
                break;
            }
            if ("data".equals(new String(wav, at, 4, StandardCharsets.US_ASCII))) {
                return new int[]{at + 8, Math.min(at + 8 + size, wav.length)};
            }
            at += 8 + size + (size & 1);
        }
        return new int[]{0, 0};
    }
}

package com.dreamfish.record;

/**
 * Stand-in for the recorder library's stream listener: fed, on the recording thread, with each block
 * of 16-bit PCM as the microphone captures it.
 */
public interface RecordStreamListener {

    void onRecordData(byte[] pcm, int length);
}

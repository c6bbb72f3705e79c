package com.tutk.IOTC;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * 16-bit mono microphone capture at one sample rate, for talk audio that is sent through
 * Camera.TK_sendAecAudio.
 */
public class AudioCapture {
    private final AudioRecord audioRecord;

    public AudioCapture(int sampleRate) {
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
    }

    public void start() {
        audioRecord.startRecording();
    }

    /**
     * Blocks until size bytes of PCM are read; returns the count or a negative AudioRecord error.
     */
    public int read(byte[] buffer, int size) {
        return audioRecord.read(buffer, 0, size);
    }

    public void stop() {
        // Released as well, so a stopped capture cannot be started again; make a new one.
        audioRecord.stop();
        audioRecord.release();
    }
}

/*
 * Loops until stopThread, pulling frames through AVChannel.recvAudioFrame with rawOut true. Each
 * frame reaches the audio listeners and the local recording, and nothing is queued for decoding.
 */
package com.tutk.IOTC;

import com.tutk.utils.LogUtils;

/**
 * Receives a channel's audio only for the audio listeners, still encoded, without playing it.
 */
public class AudioDataRecvThread extends Thread {
    private final AVChannel avChannel;
    private final Camera camera;
    private volatile boolean running = true;

    public AudioDataRecvThread(AVChannel avChannel, Camera camera) {
        this.avChannel = avChannel;
        this.camera = camera;
    }

    @Override
    public void run() {
        boolean cleaned = false;
        byte[] buf = new byte[8192];
        while (running) {
            // Audio buffered before the AV index is known is discarded once. Until then
            // recvAudioFrame returns null.
            if (!cleaned && avChannel.getAVIndex() >= 0) {
                AVAPIs.avClientCleanAudioBuf(avChannel.getAVIndex());
                cleaned = true;
            }
            if (avChannel.recvAudioFrame(camera, buf, true) == null) {
                // Backs off for 10 ms when no frame was ready, instead of spinning.
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        LogUtils.I("IOTCamera_AudioDataRecvThread", "===AudioDataRecvThread exit===");
    }

    public void stopThread() {
        running = false;
    }
}

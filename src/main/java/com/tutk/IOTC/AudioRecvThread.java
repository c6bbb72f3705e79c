package com.tutk.IOTC;

import com.tutk.utils.LogUtils;

/**
 * Receives a channel's audio. Each frame is recorded and handed to the audio listeners when the
 * channel's raw audio output is on; with avAudio set it is also queued for AudioDecodeThread to
 * play on the phone.
 */
public class AudioRecvThread extends Thread {
    private final AVChannel avChannel;
    private final Camera camera;
    private volatile boolean running = true;
    private volatile boolean avAudio = false;

    public AudioRecvThread(AVChannel avChannel, Camera camera) {
        this.avChannel = avChannel;
        this.camera = camera;
    }

    public void setAvAudio(boolean avAudio) {
        this.avAudio = avAudio;
    }

    @Override
    public void run() {
        boolean cleaned = false;
        boolean started = false;
        byte[] buf = new byte[8192];
        while (running) {
            // Stale audio is dropped once, as soon as an AV index exists.
            if (!cleaned && avChannel.getAVIndex() >= 0) {
                AVAPIs.avClientCleanAudioBuf(avChannel.getAVIndex());
                cleaned = true;
            }
            // rawOut is false: listeners get the frame only when the channel's audio output is on.
            AVChannel.Frame frame = avChannel.recvAudioFrame(camera, buf, false);
            if (frame == null) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    break;
                }
                continue;
            }
            if (!started) {
                // The first frame tells the listeners that listening has started.
                started = true;
                for (int i = 0; i < camera.getIotcListeners().size(); i++) {
                    camera.getIotcListeners().get(i).retStartListen(camera, camera.getMSID(), true);
                }
                for (int i = 0; i < camera.getSimpleIotcListeners().size(); i++) {
                    camera.getSimpleIotcListeners().get(i).retStartListen(camera, camera.getMSID(), true);
                }
            }
            // Without avAudio the frame is not kept; the queue is unbounded, so it grows when
            // AudioDecodeThread is not taking frames.
            if (avAudio) {
                avChannel.AudioFrameQueue.offer(frame);
            }
        }
        LogUtils.I("IOTCamera_AudioRecvThread", "===AudioRecvThread exit===");
    }

    public void stopThread() {
        running = false;
    }
}

package com.tutk.IOTC;

import com.tutk.utils.LogUtils;

/**
 * Receives a channel's video frames without decoding them and hands each, with its frame info,
 * to the video data listeners. With clearBuffer, frames waiting at the start are dropped.
 */
public class VideoFrameRecvThread extends Thread {
    private final AVChannel avChannel;
    private final Camera camera;
    private final boolean clearBuffer;
    private volatile boolean running = true;

    public VideoFrameRecvThread(AVChannel avChannel, boolean clearBuffer, Camera camera) {
        this.avChannel = avChannel;
        this.clearBuffer = clearBuffer;
        this.camera = camera;
    }

    @Override
    public void run() {
        boolean cleaned = !clearBuffer;
        byte[] buf = new byte[512 * 1024];
        while (running) {
            // The buffer is cleared once, as soon as the channel has an AV index.
            if (!cleaned && avChannel.getAVIndex() >= 0) {
                AVAPIs.avClientCleanVideoBuf(avChannel.getAVIndex());
                cleaned = true;
            }
            // true: the frame goes to the video data listeners, not to a decoder.
            if (avChannel.recvVideoFrame(camera, buf, true) == null) {
                try {
                    // A 10 ms pause while nothing is ready keeps the loop from spinning.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        LogUtils.I("IOTCamera_VideoFrameRecvThread", "===VideoFrameRecvThread exit===");
    }

    public void stopThread() {
        running = false;
    }
}

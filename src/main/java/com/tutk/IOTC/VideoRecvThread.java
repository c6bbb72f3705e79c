package com.tutk.IOTC;

import com.tutk.utils.LogUtils;

/**
 * Software path, first half: receives a channel's video frames and queues them for
 * VideoDecodeThread. With clearBuffer, frames waiting at the start are dropped.
 */
public class VideoRecvThread extends Thread {
    private final AVChannel avChannel;
    private final Camera camera;
    private final boolean clearBuffer;
    private volatile boolean running = true;
    private volatile boolean dropFrame = false;

    public VideoRecvThread(AVChannel avChannel, boolean clearBuffer, Camera camera) {
        this.avChannel = avChannel;
        this.clearBuffer = clearBuffer;
        this.camera = camera;
    }

    /**
     * When set, a new frame replaces the frames still waiting to be decoded.
     */
    public void setDropFrame(boolean dropFrame) {
        this.dropFrame = dropFrame;
    }

    @Override
    public void run() {
        // Starts true when no clearing was asked for, so the buffer clean runs at most once per
        // thread.
        boolean cleaned = !clearBuffer;
        byte[] buf = new byte[512 * 1024];
        while (running) {
            // The clean waits until the channel has an AV index (>= 0). Until then frames are
            // already received and queued.
            if (!cleaned && avChannel.getAVIndex() >= 0) {
                AVAPIs.avClientCleanVideoBuf(avChannel.getAVIndex());
                cleaned = true;
            }
            AVChannel.Frame frame = avChannel.recvVideoFrame(camera, buf, false);
            // No frame yet: poll again after 10 ms. An interrupt ends the loop as stopThread does.
            if (frame == null) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    break;
                }
                continue;
            }
            // With dropFrame set, the queue holds at most the newest frame.
            if (dropFrame) {
                avChannel.VideoFrameQueue.clear();
            }
            avChannel.VideoFrameQueue.offer(frame);
        }
        LogUtils.I("IOTCamera_VideoRecvThread", "===VideoRecvThread exit===");
    }

    public void stopThread() {
        running = false;
    }
}

/*
 * Loops until stopThread, pulling frames from the channel into one 512 KB buffer and passing each
 * to avChannel.decodeFrame with output format 0, through an FFmpeg decoder it owns. When no frame
 * is ready it sleeps 10 ms and tries again. An interrupt ends the loop, and the decoder is stopped
 * on the way out.
 */
package com.tutk.IOTC;

import com.tutk.ffmpeg.FFmpeg;
import com.tutk.utils.LogUtils;

/**
 * Receives a channel's video and decodes each frame on the same thread, drawing it into the
 * channel's view. With clearBuffer, frames waiting at the start are dropped.
 */
public class HwVideoRecvThread extends Thread {
    private final AVChannel avChannel;
    private final Camera camera;
    private final boolean clearBuffer;
    private volatile boolean running = true;
    private volatile boolean dropFrame = false;

    public HwVideoRecvThread(AVChannel avChannel, boolean clearBuffer, Camera camera) {
        this.avChannel = avChannel;
        this.clearBuffer = clearBuffer;
        this.camera = camera;
    }

    /**
     * When set, of the frames ready at once only the newest is decoded.
     */
    public void setDropFrame(boolean dropFrame) {
        this.dropFrame = dropFrame;
    }

    @Override
    public void run() {
        boolean cleaned = !clearBuffer;
        byte[] buf = new byte[512 * 1024];
        FFmpeg decoder = null;
        int codec = -1;
        while (running) {
            // The clean waits until the channel has an AV index, so a thread started before the AV
            // client is up still clears the buffer, exactly once. Without clearBuffer, cleaned
            // starts true and no clean is done.
            if (!cleaned && avChannel.getAVIndex() >= 0) {
                AVAPIs.avClientCleanVideoBuf(avChannel.getAVIndex());
                cleaned = true;
            }
            AVChannel.Frame frame = avChannel.recvVideoFrame(camera, buf, false);
            if (frame == null) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    break;
                }
                continue;
            }
            AVChannel.Frame next;
            // Receives again as long as frames are ready, so with three queued only the third
            // reaches the decoder.
            while (dropFrame && (next = avChannel.recvVideoFrame(camera, buf, false)) != null) {
                frame = next;
            }
            // The decoder is rebuilt when the frame's codec id differs from the last one, and the
            // old decoder is stopped first.
            if (decoder == null || frame.getCodecId() != codec) {
                if (decoder != null) {
                    decoder.stopDecode();
                }
                codec = frame.getCodecId();
                decoder = new FFmpeg();
                decoder.initDecoder(codec);
                decoder.registerDecodeCallback(1);
            }
            avChannel.decodeFrame(camera, decoder, frame, 0);
        }
        if (decoder != null) {
            decoder.stopDecode();
        }
        LogUtils.I("IOTCamera_HwVideoRecvThread", "===HwVideoRecvThread exit===");
    }

    public void stopThread() {
        running = false;
    }
}

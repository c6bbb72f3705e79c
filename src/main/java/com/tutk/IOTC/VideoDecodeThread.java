/*
 * Takes frames from the channel's VideoFrameQueue, waiting up to 100 ms per poll so the running
 * flag is rechecked at least that often. Each frame is passed with the current output format to
 * avChannel.decodeFrame. The format is read per frame, so setOutputFormat takes effect on the next
 * one. The thread owns one FFmpeg decoder and stops it when the loop ends.
 */
package com.tutk.IOTC;

import com.tutk.ffmpeg.FFmpeg;
import com.tutk.utils.LogUtils;

import java.util.concurrent.TimeUnit;

/**
 * Software path, second half: decodes the frames VideoRecvThread queued and shows them. The
 * output format adds decoded data for the YUV (1) or RGB (3) listeners; 0 adds none.
 */
public class VideoDecodeThread extends Thread {
    private final AVChannel avChannel;
    private final Camera camera;
    private volatile boolean running = true;
    private volatile int outputFormat = 0;

    public VideoDecodeThread(AVChannel avChannel, Camera camera) {
        this.avChannel = avChannel;
        this.camera = camera;
    }

    public void setOutputFormat(int outputFormat) {
        this.outputFormat = outputFormat;
    }

    @Override
    public void run() {
        FFmpeg decoder = null;
        int codec = -1;
        while (running) {
            AVChannel.Frame frame;
            try {
                frame = avChannel.VideoFrameQueue.poll(100, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                break;
            }
            if (frame == null) {
                continue;
            }
            // A new decoder whenever the codec changes.
            if (decoder == null || frame.getCodecId() != codec) {
                // The previous decoder is stopped before the new one is made, so only one is open
                // at a time.
                if (decoder != null) {
                    decoder.stopDecode();
                }
                codec = frame.getCodecId();
                decoder = new FFmpeg();
                decoder.initDecoder(codec);
                decoder.registerDecodeCallback(1);
            }
            avChannel.decodeFrame(camera, decoder, frame, outputFormat);
        }
        if (decoder != null) {
            decoder.stopDecode();
        }
        LogUtils.I("IOTCamera_VideoDecodeThread", "===VideoDecodeThread exit===");
    }

    public void stopThread() {
        running = false;
    }
}

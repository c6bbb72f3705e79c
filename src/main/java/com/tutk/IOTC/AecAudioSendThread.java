/*
 * Runs one talk session per thread instance. run gets a free IOTC channel and starts an AV server
 * on it. It then drains the queue that addAudioFrame fills from the caller's thread until
 * stopThread clears running or the server failed to start. The 849 request and the channel release
 * run even when avServStart2 failed.
 */
package com.tutk.IOTC;

import com.tutk.utils.LogUtils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Sends talk audio that the caller captured and encoded itself (Camera.TK_sendAecAudio): starts
 * an AV server on a free IOTC channel, tells the device to listen on it (IO control 848), sends
 * the queued frames, and on stop undoes it all (849).
 */
public class AecAudioSendThread extends Thread {
    private final String logTag = "IOTCamera_AecAudioSendThread";
    private final AVChannel avChannel;
    private final Camera camera;
    private final LinkedBlockingQueue<AecAudioFrame> frames = new LinkedBlockingQueue<>();
    /**
     * Volatile because stopThread is called from another thread; the loop notices it within one
     * 100 ms poll.
     */
    private volatile boolean running = true;

    public AecAudioSendThread(AVChannel avChannel, Camera camera) {
        this.avChannel = avChannel;
        this.camera = camera;
    }

    public void addAudioFrame(AecAudioFrame frame) {
        // The queue is unbounded, so this never blocks, and frames added after the loop ends are
        // never sent.
        frames.offer(frame);
    }

    @Override
    public void run() {
        // A negative session id means no session, so the thread exits without sending anything to
        // the device.
        int sid = camera.getSessionId();
        if (sid < 0) {
            return;
        }
        int chIndex = IOTCAPIs.IOTC_Session_Get_Free_Channel(sid);
        if (chIndex < 0) {
            LogUtils.E(logTag, "IOTC_Session_Get_Free_Channel returns " + chIndex);
            return;
        }
        camera.TK_sendIOCtrlToChannel(avChannel.getChannel(), 848, AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(chIndex));
        // A negative avIndex means the server failed; listeners still get it through
        // retStartChannel, and the send loop is skipped.
        int avIndex = AVAPIs.avServStart2(sid, "", "", 10, 0, chIndex);
        for (int i = 0; i < camera.getSimpleIotcListeners().size(); i++) {
            camera.getSimpleIotcListeners().get(i).retStartChannel(camera, avChannel.getChannel(), avIndex);
        }
        for (int i = 0; i < camera.getIotcListeners().size(); i++) {
            camera.getIotcListeners().get(i).retStartChannel(camera, avChannel.getChannel(), avIndex);
        }
        while (running && avIndex >= 0) {
            AecAudioFrame frame;
            try {
                // The timeout bounds how long stopThread takes to be noticed while nothing is
                // queued.
                frame = frames.poll(100, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                break;
            }
            if (frame == null) {
                continue;
            }
            // The codec is read from mAudioSpeakCodec for every frame. Flags 2 give rate number 2
            // >> 2 = 0, which is 8 kHz under the numbering AVChannel and CameraState use. The
            // timestamp is the current millis truncated to int.
            byte[] frameInfo = AVIOCTRLDEFs.SFrameInfo.parseContent((short) avChannel.mAudioSpeakCodec, (byte) 2, (byte) 0, (byte) 0, (int) System.currentTimeMillis());
            // On overflow the send buffer is reset, and the frame that overflowed is not resent.
            if (AVAPIs.avSendAudioData(avIndex, frame.buffer, frame.size, frameInfo, frameInfo.length) == AVAPIs.AV_ER_EXCEED_MAX_SIZE) {
                AVAPIs.avServResetBuffer(avIndex, 1, 30);
            }
        }
        if (avIndex >= 0) {
            AVAPIs.avServStop(avIndex);
        }
        camera.TK_sendIOCtrlToChannel(avChannel.getChannel(), 849, AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(chIndex));
        IOTCAPIs.IOTC_Session_Channel_OFF(sid, chIndex);
        LogUtils.I(logTag, "===AecAudioSendThread exit===");
    }

    public void stopThread() {
        running = false;
    }
}

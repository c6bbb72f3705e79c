/*
 * Loops until stopThread. While the session id or the channel's AV index is unset, it waits up to
 * 1 s on the camera's lock, which ConnectThread and DeviceStartThread notify. Once both are set,
 * it polls avRecvIOCtrl with a 1 s timeout into an 8 KB buffer. Both listener lists get the same
 * copy, full listeners first.
 */
package com.tutk.IOTC;

import com.tutk.utils.LogUtils;

/**
 * Receives the device's IO control messages on one channel and hands each to the camera's IOTC
 * listeners as receiveIOCtrlData(camera, channel, type, data).
 */
public class IOCtrlRecvThread extends Thread {
    private final String logTag = "IOTCamera_IOCtrlRecvThread";
    private final AVChannel avChannel;
    private final Camera camera;
    private volatile boolean running = true;

    public IOCtrlRecvThread(AVChannel avChannel, Camera camera) {
        this.avChannel = avChannel;
        this.camera = camera;
    }

    @Override
    public void run() {
        int[] ioType = new int[1];
        byte[] buf = new byte[8192];
        while (running) {
            try {
                if (camera.getSessionId() < 0 || avChannel.getAVIndex() < 0) {
                    synchronized (camera.getLock()) {
                        camera.getLock().wait(1000);
                    }
                    continue;
                }
                int ret = AVAPIs.avRecvIOCtrl(avChannel.getAVIndex(), ioType, buf, buf.length, 1000);
                if (ret >= 0) {
                    // Copied out to exactly ret bytes, since buf is reused by the next receive.
                    byte[] data = new byte[ret];
                    System.arraycopy(buf, 0, data, 0, ret);
                    LogUtils.I(logTag, "avRecvIOCtrl(" + avChannel.getAVIndex() + ", 0x" + Integer.toHexString(ioType[0]) + ", " + ret + " bytes)");
                    for (int i = 0; i < camera.getIotcListeners().size(); i++) {
                        camera.getIotcListeners().get(i).receiveIOCtrlData(camera, avChannel.getChannel(), ioType[0], data);
                    }
                    for (int i = 0; i < camera.getSimpleIotcListeners().size(); i++) {
                        camera.getSimpleIotcListeners().get(i).receiveIOCtrlData(camera, avChannel.getChannel(), ioType[0], data);
                    }
                } else if (ret != AVAPIs.AV_ER_TIMEOUT) {
                    Thread.sleep(100);
                }
            } catch (InterruptedException e) {
                break;
            }
        }
        LogUtils.I(logTag, "===IOCtrlRecvThread exit===");
    }

    public void stopThread() {
        running = false;
    }
}

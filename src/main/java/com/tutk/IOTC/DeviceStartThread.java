package com.tutk.IOTC;

import com.tutk.utils.LogUtils;

/**
 * Starts the AV client of one channel once the session is up, logging in with the camera's view
 * account and password. On success the AV index is set on the channel and the camera's lock is
 * notified; listeners hear the channel's CONNECTION_STATE_*. The client is stopped by stopThread.
 */
public class DeviceStartThread extends Thread {
    private final String logTag = "IOTCamera_DeviceStartThread";
    private final AVChannel avChannel;
    private final Camera camera;
    private volatile boolean running = true;

    public DeviceStartThread(AVChannel avChannel, Camera camera) {
        this.avChannel = avChannel;
        this.camera = camera;
    }

    /**
     * servType is the service type the caller asks for; the device reports its own, which is
     * kept on the channel.
     */
    public DeviceStartThread(AVChannel avChannel, Camera camera, int servType) {
        this(avChannel, camera);
    }

    @Override
    public void run() {
        // Waits for a session id. ConnectThread's notifyAll ends the wait early; otherwise the
        // check repeats every second.
        while (running && camera.getSessionId() < 0) {
            try {
                synchronized (camera.getLock()) {
                    camera.getLock().wait(1000);
                }
            } catch (InterruptedException e) {
                // An interrupt ends the thread with no client started and no listener told.
                return;
            }
        }
        if (!running) {
            return;
        }
        avChannel.notifyChannelInfo(camera, Camera.CONNECTION_STATE_CONNECTING);
        int[] servType = new int[1];
        // 30 is the timeout argument; servType receives the type the device reports.
        int avIndex = AVAPIs.avClientStart2(camera.getSessionId(), camera.getAccount(), camera.getPassword(),
                30, servType, avChannel.getChannel(), camera.getResendFlags());
        LogUtils.I(logTag, "avClientStart2(" + camera.getSessionId() + ", ch " + avChannel.getChannel() + ") returns " + avIndex);
        if (avIndex >= 0) {
            // Stopped during the start: the new client is stopped again and the channel keeps no
            // index.
            if (!running) {
                AVAPIs.avClientStop(avIndex);
                return;
            }
            avChannel.setServiceType(servType[0]);
            avChannel.setAVIndex(avIndex);
            // Threads waiting on the lock for an AV index, such as IOCtrlRecvThread, wake at once.
            synchronized (camera.getLock()) {
                camera.getLock().notifyAll();
            }
            avChannel.notifyChannelInfo(camera, Camera.CONNECTION_STATE_CONNECTED);
        } else if (avIndex == AVAPIs.AV_ER_WRONG_VIEWACCorPWD) {
            avChannel.notifyChannelInfo(camera, Camera.CONNECTION_STATE_WRONG_PASSWORD);
        } else if (avIndex == AVAPIs.AV_ER_TIMEOUT) {
            avChannel.notifyChannelInfo(camera, Camera.CONNECTION_STATE_TIMEOUT);
        } else {
            avChannel.notifyChannelInfo(camera, Camera.CONNECTION_STATE_CONNECT_FAILED);
        }
    }

    /**
     * Stops the AV client if it was started, or a start still under way.
     */
    public void stopThread() {
        running = false;
        int avIndex = avChannel.getAVIndex();
        if (avIndex >= 0) {
            // The index is cleared before the stop, so other threads stop using it.
            avChannel.setAVIndex(-1);
            AVAPIs.avClientStop(avIndex);
        } else if (camera.getSessionId() >= 0) {
            // There is no client yet but there is a session: this ends a start still blocked on
            // this session and channel.
            AVAPIs.avClientExit(camera.getSessionId(), avChannel.getChannel());
        }
    }
}

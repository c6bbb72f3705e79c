/*
 * Loops until stopThread or an interrupt, reading the session id fresh on each pass so it follows
 * ConnectThread's setSessionId; with no session it only waits. Each wait is up to 1 s on the
 * camera's lock, so a notifyAll after a connect ends it early.
 */
package com.tutk.IOTC;

import com.tutk.utils.LogUtils;

/**
 * Checks the camera's session once a second. A session that no longer answers is closed, the
 * session id and mode are cleared and listeners hear CONNECTION_STATE_DISCONNECTED.
 */
public class KeepAliveThread extends Thread {
    private final String logTag = "IOTCamera_KeepAliveThread";
    private final Camera camera;
    private volatile boolean running = true;

    public KeepAliveThread(Camera camera) {
        this.camera = camera;
    }

    @Override
    public void run() {
        St_SInfo info = new St_SInfo();
        while (running) {
            int sid = camera.getSessionId();
            if (sid >= 0) {
                int ret = IOTCAPIs.IOTC_Session_Check(sid, info);
                if (ret < 0) {
                    LogUtils.E(logTag, "IOTC_Session_Check(" + sid + ") returns " + ret);
                    IOTCAPIs.IOTC_Session_Close(sid);
                    // Cleared so that threads which test getSessionId, such as IOCtrlRecvThread,
                    // go back to waiting instead of using the closed id.
                    camera.setSessionId(-1);
                    camera.setSessionMode(-1);
                    ConnectThread.notifySessionInfo(camera, Camera.CONNECTION_STATE_DISCONNECTED);
                } else {
                    camera.setSessionMode(info.Mode);
                    camera.setConnectionMode(info.Mode);
                }
            }
            try {
                synchronized (camera.getLock()) {
                    camera.getLock().wait(1000);
                }
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    public void stopThread() {
        running = false;
    }
}

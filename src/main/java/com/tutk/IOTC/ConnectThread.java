package com.tutk.IOTC;

import com.tutk.utils.LogUtils;

/**
 * Opens the camera's IOTC session by UID: reserves a session id (kept as the pending id), connects
 * on it, and on success stores it as the session id and wakes the threads waiting on the camera's
 * lock. Listeners hear CONNECTING, then CONNECTED or the failure.
 */
public class ConnectThread extends Thread {
    private final String logTag = "IOTCamera_ConnectThread";
    private final Camera camera;
    private volatile boolean running = true;
    /**
     * Set once run reserves an id; it stays -1 before that, so abortConnect then has nothing to
     * stop.
     */
    private volatile int sid = -1;

    public ConnectThread(Camera camera) {
        this.camera = camera;
    }

    /**
     * A CONNECTION_STATE_* of the session to the camera's IOTC listeners.
     */
    static void notifySessionInfo(Camera camera, int state) {
        // Runs on this thread and on KeepAliveThread. IOTC listeners are told before the simple
        // ones.
        for (int i = 0; i < camera.getIotcListeners().size(); i++) {
            camera.getIotcListeners().get(i).receiveSessionInfo(camera, state);
        }
        for (int i = 0; i < camera.getSimpleIotcListeners().size(); i++) {
            camera.getSimpleIotcListeners().get(i).receiveSessionInfo(camera, state);
        }
    }

    @Override
    public void run() {
        notifySessionInfo(camera, Camera.CONNECTION_STATE_CONNECTING);
        // A negative id is an SDK error; the connect ends before any pending id is stored.
        sid = IOTCAPIs.IOTC_Get_SessionID();
        if (sid < 0) {
            LogUtils.E(logTag, "IOTC_Get_SessionID() returns " + sid);
            notifySessionInfo(camera, Camera.CONNECTION_STATE_CONNECT_FAILED);
            return;
        }
        camera.setPendingSid(sid);
        // ret is the session id on success, or a negative IOTC_ER_* code.
        int ret = IOTCAPIs.IOTC_Connect_ByUID_Parallel(camera.getDevUid(), sid);
        LogUtils.I(logTag, "IOTC_Connect_ByUID_Parallel(" + camera.getDevUid() + ", " + sid + ") returns " + ret);
        // Stopped during the connect: a session that did open is closed again, and nothing is
        // stored or reported.
        if (!running) {
            if (ret >= 0) {
                IOTCAPIs.IOTC_Session_Close(ret);
            }
            return;
        }
        if (ret >= 0) {
            St_SInfo info = new St_SInfo();
            IOTCAPIs.IOTC_Session_Check(ret, info);
            camera.setSessionMode(info.Mode);
            camera.setConnectionMode(info.Mode);
            // The session id is stored before the wake-up, so threads waiting on the lock for a
            // session find it when they wake.
            camera.setSessionId(ret);
            synchronized (camera.getLock()) {
                camera.getLock().notifyAll();
            }
            notifySessionInfo(camera, Camera.CONNECTION_STATE_CONNECTED);
            return;
        }
        // Only a timeout keeps the pending id, so the reconnect check tries once more.
        if (ret != IOTCAPIs.IOTC_ER_TIMEOUT) {
            camera.setPendingSid(-1);
        }
        if (ret == IOTCAPIs.IOTC_ER_UNLICENSE) {
            notifySessionInfo(camera, Camera.CONNECTION_STATE_UNKNOWN_DEVICE);
        } else if (ret == IOTCAPIs.IOTC_ER_TIMEOUT) {
            notifySessionInfo(camera, Camera.CONNECTION_STATE_TIMEOUT);
        } else {
            notifySessionInfo(camera, Camera.CONNECTION_STATE_CONNECT_FAILED);
        }
    }

    public void stopThread() {
        running = false;
    }

    /**
     * Stops a connect still under way on the pending session id.
     */
    public void abortConnect() {
        running = false;
        // The connect can only still be under way while the camera has no session id yet.
        if (sid >= 0 && camera.getSessionId() < 0) {
            IOTCAPIs.IOTC_Connect_Stop_BySID(sid);
        }
    }
}

/*
 * Relays callbacks from the IOTC camera layer onto the fisheye live view's uiHandler as Messages,
 * so the activity handles them in its handler instead of in the callback. Callbacks from any
 * camera other than the activity's current one are dropped. Frame info is also filtered by
 * channel, and its statistics are copied into activity fields before the message is posted. The
 * message codes mix connection states, IO control types and the fixed codes 96 to 99, so the
 * handler tells events apart only by value.
 */
package com.tutk.kalay;

import android.os.Bundle;
import android.os.Message;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.camera.InterfaceCtrl;

/**
 * Forwards the events of the shown camera to the activity's UI handler: connection states as
 * their own codes, 96 listen result, 97 talk channel result, 99 frame info, IO control replies by
 * type.
 */
class LiveIOTCListener extends InterfaceCtrl.SimpleIRegisterIOTCListener {
    final FisheyeLiveViewActivity activity;

    LiveIOTCListener(FisheyeLiveViewActivity activity) {
        this.activity = activity;
    }

    /**
     * Compares references, so a camera the activity has switched away from can no longer post
     * anything; obtainMessage takes a pooled Message instead of allocating one.
     */
    private void send(Camera camera, int what, Bundle bundle) {
        if (camera != activity.camera) {
            return;
        }
        Message msg = activity.uiHandler.obtainMessage();
        msg.what = what;
        msg.setData(bundle);
        activity.uiHandler.sendMessage(msg);
    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
        // The session result code is the message code itself, with an empty bundle.
        send(camera, resultCode, new Bundle());
    }

    @Override
    public void receiveChannelInfo(Camera camera, int avIndex, int resultCode) {
        Bundle bundle = new Bundle();
        bundle.putInt("avChannel", avIndex);
        send(camera, resultCode, bundle);
    }

    @Override
    public void receiveFrameInfo(Camera camera, int avIndex, long bitRate, int frameRate, int onlineNum, int frameCount, int incompleteFrameCount) {
        // Checked here as well as in send because the activity fields below are written before
        // send runs.
        if (camera != activity.camera || avIndex != activity.channel) {
            return;
        }
        activity.bitRate = (int) bitRate;
        activity.frameRate = frameRate;
        activity.onlineNumber = onlineNum;
        activity.frameCount = frameCount;
        activity.incompleteFrameCount = incompleteFrameCount;
        Bundle bundle = new Bundle();
        bundle.putInt("avChannel", avIndex);
        send(camera, 99, bundle);
    }

    @Override
    public void receiveIOCtrlData(Camera camera, int avIndex, int type, byte[] data) {
        Bundle bundle = new Bundle();
        bundle.putInt("avChannel", avIndex);
        bundle.putByteArray("data", data);
        // The reply's type becomes the message code, and its raw payload is passed under "data"
        // for the handler to parse.
        send(camera, type, bundle);
    }

    @Override
    public void retStartChannel(Camera camera, int avIndex, int resultCode) {
        Bundle bundle = new Bundle();
        bundle.putInt("avChannel", avIndex);
        bundle.putInt("ret", resultCode);
        send(camera, 97, bundle);
    }

    @Override
    public void retStartListen(Camera camera, int sessionId, Boolean resultCode) {
        Bundle bundle = new Bundle();
        // putBoolean unboxes the Boolean, so a null result would throw NullPointerException here;
        // sessionId is not forwarded.
        bundle.putBoolean("listenRet", resultCode);
        send(camera, 96, bundle);
    }
}

/*
 * Each callback checks the camera reference before it builds a bundle; send itself posts to
 * messageHandler without filtering. Frame info is also filtered by the shown channel and copies
 * its statistics onto the activity. debugIOCtrlData stores its values on the camera object and
 * posts 95 with an empty bundle.
 */
package com.tutk.kalay;

import android.os.Bundle;
import android.os.Message;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.camera.InterfaceCtrl;

/**
 * Turns the live view camera's callbacks into messages for messageHandler: session and channel
 * states keep their state number (1 connecting, 2 connected, ...), IO control replies their type,
 * 95 debug values, 96 listen result, 97 talk channel result, 99 frame statistics. Callbacks of
 * other cameras are dropped.
 */
class LiveViewIotcListener extends InterfaceCtrl.SimpleIRegisterIOTCListener {
    final LiveViewNewActivity activity;

    LiveViewIotcListener(LiveViewNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
        if (activity.camera == camera) {
            // The session state is the message code itself, and the bundle stays empty.
            send(resultCode, new Bundle());
        }
    }

    @Override
    public void receiveChannelInfo(Camera camera, int avIndex, int resultCode) {
        if (activity.camera == camera) {
            Bundle bundle = new Bundle();
            bundle.putInt("avChannel", avIndex);
            send(resultCode, bundle);
        }
    }

    @Override
    public void receiveIOCtrlData(Camera camera, int avIndex, int type, byte[] data) {
        if (activity.camera == camera) {
            Bundle bundle = new Bundle();
            bundle.putInt("avChannel", avIndex);
            // The raw reply bytes are passed unparsed; the message code is the IO control type.
            bundle.putByteArray("data", data);
            send(type, bundle);
        }
    }

    @Override
    public void receiveFrameInfo(Camera camera, int avIndex, long bitRate, int frameRate, int onlineNum, int frameCount, int incompleteFrameCount) {
        // Statistics from other channels of the same camera are ignored.
        if (activity.camera == camera && avIndex == activity.channel) {
            // Message 99 shows these fields in the debug panel.
            activity.bitRate = bitRate;
            activity.frameRate = frameRate;
            activity.onlineNumber = onlineNum;
            activity.frameCount = frameCount;
            activity.incompleteFrameCount = incompleteFrameCount;
            Bundle bundle = new Bundle();
            bundle.putInt("avChannel", avIndex);
            send(99, bundle);
        }
    }

    @Override
    public void retStartChannel(Camera camera, int avIndex, int resultCode) {
        if (activity.camera == camera) {
            Bundle bundle = new Bundle();
            bundle.putInt("avChannel", avIndex);
            bundle.putInt("ret", resultCode);
            send(97, bundle);
        }
    }

    @Override
    public void retStartListen(Camera camera, int sessionId, Boolean resultCode) {
        if (activity.camera == camera) {
            Bundle bundle = new Bundle();
            // putBoolean unboxes the result, so a null Boolean would throw here; sessionId is not
            // forwarded.
            bundle.putBoolean("listenRet", resultCode);
            send(96, bundle);
        }
    }

    @Override
    public void debugIOCtrlData(Camera camera, int avIndex, int type, int resultCode, byte[] data) {
        if (activity.camera == camera) {
            // Message 95 carries an empty bundle, so these fields on the camera object are the
            // only place its values are kept.
            activity.camera.sid = camera.getMSID();
            activity.camera.avIndex = avIndex;
            activity.camera.avIOType = type;
            activity.camera.avIOStatus = resultCode;
            send(95, new Bundle());
        }
    }

    private void send(int what, Bundle bundle) {
        // obtainMessage reuses a pooled Message rather than allocating one.
        Message message = activity.messageHandler.obtainMessage();
        message.what = what;
        message.setData(bundle);
        activity.messageHandler.sendMessage(message);
    }
}

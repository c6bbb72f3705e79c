package com.tutk.IOTC;

/**
 * Session, channel, frame and IO control events of a Camera, delivered on its worker threads.
 * avIndex is the channel number the caller started, resultCode a CONNECTION_STATE_* value for the
 * session and channel callbacks, or the SDK's return code otherwise.
 */
public interface IRegisterIOTCListener {
    /**
     * Called on ConnectThread and KeepAliveThread, so a slow handler delays the connect or the
     * session check.
     */
    void receiveSessionInfo(Camera camera, int resultCode);

    void receiveChannelInfo(Camera camera, int avIndex, int resultCode);

    void receiveFrameInfo(Camera camera, int avIndex, long bitRate, int frameRate, int onlineNum, int frameCount, int incompleteFrameCount);

    /**
     * data is a fresh array holding exactly the received payload; type is the device's IO control
     * type.
     */
    void receiveIOCtrlData(Camera camera, int avIndex, int type, byte[] data);

    void receiveFrameData(Camera camera, int avIndex, int length, int frameSeries, boolean isIFrame);

    void receiveFrameDataForMediaCodec(Camera camera, int avIndex, byte[] sps, int spsLength, int frameSeries, byte[] data, boolean isIFrame, int channelIndex);

    void retStartChannel(Camera camera, int avIndex, int resultCode);

    void retStartListen(Camera camera, int sessionId, Boolean resultCode);

    void debugSessionInfo(Camera camera, int resultCode);

    void debugChannelInfo(Camera camera, int avIndex, int resultCode);

    /**
     * An IO control request as sent: resultCode is what avSendIOCtrl returned.
     */
    void debugIOCtrlData(Camera camera, int avIndex, int type, int resultCode, byte[] data);
}

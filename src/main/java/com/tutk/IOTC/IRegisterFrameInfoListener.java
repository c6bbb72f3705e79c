package com.tutk.IOTC;

/**
 * Once-a-second statistics of a channel's video, the same values as
 * IRegisterIOTCListener.receiveFrameInfo.
 */
public interface IRegisterFrameInfoListener {
    /**
     * The parameters match IRegisterIOTCListener.receiveFrameInfo one for one, in the same order.
     */
    void receiveFrameInfo(Camera camera, int avIndex, long bitRate, int frameRate, int onlineNum, int frameCount, int incompleteFrameCount);
}

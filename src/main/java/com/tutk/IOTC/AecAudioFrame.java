package com.tutk.IOTC;

/**
 * One frame of encoded talk audio handed to Camera.TK_sendAecAudio, queued for AecAudioSendThread.
 */
public class AecAudioFrame {
    /**
     * Only the first size bytes of buffer are sent.
     */
    public byte[] buffer;
    public int size;
}

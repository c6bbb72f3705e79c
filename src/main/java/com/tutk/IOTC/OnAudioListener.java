package com.tutk.IOTC;

/**
 * Raw audio: PCM captured for the device (didSendAudioOutput; the listener then sends it
 * itself) and audio received from the device (didRecvAudioOutput, still encoded with codec).
 */
public interface OnAudioListener {
    void didSendAudioOutput(byte[] data, int size, int codec, int channel);

    /**
     * data is still encoded; codec says which decoder it needs.
     */
    void didRecvAudioOutput(byte[] data, int size, int codec, int channel);
}

/*
 * Declares, as abstract methods only, the set of camera operations a concrete subclass must
 * supply: session start and connect, IO control sends, live display in plain, YUV or RGB form,
 * snapshots, frame and audio receipt, two-way audio with echo cancellation, recording, codec and
 * channel queries, listener registration and a group of RDT calls. No state and no call order are
 * defined here, so every rule about what must come before what lives in the subclass, and callers
 * see only these signatures.
 */
package com.tutk.IOTC.camera;

/**
 * Holds no fields and no code, so a subclass inherits nothing but the duty to implement every
 * method below.
 */
public abstract class  CameraMethod {
    public abstract void TK_start(int channel);

    /**
     * Overload of TK_start with an extra service type; a subclass must implement both forms.
     */
    public abstract void TK_start(int channel, int servType);

    public abstract void TK_connect(String uid, String viewAcc, String viewPwd);

    /**
     * Adds a connection-info string to the three-argument form; the UID, view account and view
     * password are the same in both.
     */
    public abstract void TK_connect(String uid, String viewAcc, String viewPwd, String connectionInfo);

    public abstract void TK_disconnect();

    public abstract boolean TK_isSessionConnected();

    public abstract boolean TK_isChannelConnected(int channel);

    public abstract void TK_sendIOCtrlToChannel(int channel, int ioType, byte[] ioData);

    /**
     * TK_startShow, TK_startShowWithYUV and TK_startShowWithRGB take the same four arguments, so a
     * caller picks the output form by choosing the method, not by a flag.
     */
    public abstract void TK_startShow(int channel, boolean clearBuffer, boolean softwareDecode, boolean dropFrame);

    public abstract void TK_startShowWithYUV(int channel, boolean clearBuffer, boolean softwareDecode, boolean dropFrame);

    public abstract void TK_startShowWithRGB(int channel, boolean clearBuffer, boolean softwareDecode, boolean dropFrame);

    public abstract void TK_setOnDecodeListener(InterfaceCtrl.SimpleOnDecodeListener onDecodeListener);

    public abstract void TK_stopShow(int channel);

    /**
     * This overload names no channel, unlike TK_stopShow(int).
     */
    public abstract void TK_stopShow();

    public abstract void TK_setSnapshot(int channel, String path);

    /**
     * Unlike TK_setSnapshot, this reports success as a boolean and takes a size limit.
     */
    public abstract boolean TK_setSnapshotByCurrentBitmap(int channel, String path, long size);

    public abstract void TK_startRecvFrame(int channel, boolean clearBuffer);

    public abstract void TK_stopRecvFrame(int channel);

    public abstract void TK_setOutputFrameData(int channel, boolean enable);

    public abstract void TK_setOutputAudioData(int channel, boolean enable);

    public abstract void TK_stop(int channel);

    public abstract void TK_startRecvAudio(int channel);

    public abstract void TK_stopRecvAudio(int channel);

    public abstract void TK_startSendAudioChannel(int channel);

    public abstract void TK_sendAecAudio(int inChannel, byte[] data, int encLen, boolean supportUplink);

    public abstract void TK_stopSendAudioChannel(int channel);

    public abstract void TK_startSoundToPhone(int channel, boolean avAudio);

    public abstract void TK_stopSoundToPhone(int channel);

    public abstract void TK_playAECAudio(byte[] buffer, int size, int channel, boolean channelLayout16_1);

    public abstract void TK_startSoundToDevice(int channel, boolean resend);

    /**
     * Overload of the start that also takes the capture size.
     */
    public abstract void TK_startSoundToDevice(int channel, boolean resend, int captureSize);

    public abstract void TK_stopSoundToDevice(int channel);

    public abstract int TK_getFreeChannelCommand();

    public abstract int TK_getAVChannelCount();

    /**
     * Both recording starts take the same arguments, including addSound, and report success as a
     * boolean; TK_stopRecording also returns a boolean.
     */
    public abstract boolean TK_startRecordingForChannel(String path, boolean addSound,int channel, long limitTime);

    public abstract boolean TK_startRecordingWithoutAudio(String path, boolean addSound,int channel, long limitTime);

    public abstract boolean TK_stopRecording(int channel);

    public abstract int TK_getVideoCodecId(int channel);

    public abstract int TK_getAudioOutputCodecId(int channel);

    public abstract int TK_getAudioInputCodecId(int channel);

    public abstract void TK_setAudioInputCodecId(int channel, int codecId);

    /**
     * Returns long, unlike the int codec getters above.
     */
    public abstract long TK_getServiceTypeOfChannel(int channel);

    public abstract void TK_startAcousticEchoCanceler();

    public abstract void TK_stopAcousticEchoCanceler();

    public abstract void TK_setAcousticEchoCancelerDelaySize(int channel, int delaySize);

    /**
     * Listener methods come in two shapes: most register and unregister pairs take the listener
     * and return a boolean, while the frame-info and audio pairs return void and unregister
     * without an argument.
     */
    public abstract boolean TK_registerIOTCListener(InterfaceCtrl.SimpleIRegisterIOTCListener listener);

    public abstract boolean TK_unregisterIOTCListener(InterfaceCtrl.SimpleIRegisterIOTCListener listener);

    public abstract boolean TK_registerKYSDKListeners(InterfaceCtrl.SimpleKYSDKListener listener);

    public abstract boolean TK_unregisterKYSDKListeners(InterfaceCtrl.SimpleKYSDKListener listener);

    public abstract void TK_registerFrameInfoListener(InterfaceCtrl.SimpleIRegisterFrameInfoListener listener);

    /**
     * Takes no listener, so it cannot single out one registered listener among several.
     */
    public abstract void TK_unRegisterFrameInfoListener();

    public abstract boolean TK_registerVideoDataListeners(InterfaceCtrl.SimpleIRegisterVideoDataListener listener);

    public abstract boolean TK_unregisterVideoDataListeners(InterfaceCtrl.SimpleIRegisterVideoDataListener listener);

    public abstract void TK_registerAudioListener(InterfaceCtrl.SimpleOnAudioListener listener);

    public abstract void TK_setCameraListener(InterfaceCtrl.SimpleCameraListener listener);

    public abstract void TK_unregisterAudioListener();

    public abstract boolean TK_registerYuvListener(InterfaceCtrl.OnDecoderYuvListener listener);

    public abstract boolean TK_unRegisterYuvListener(InterfaceCtrl.OnDecoderYuvListener listener);

    public abstract boolean TK_registerRgbListener(InterfaceCtrl.OnDecoderRgbListener listener);

    public abstract boolean TK_unRegisterRgbListener(InterfaceCtrl.OnDecoderRgbListener listener);

    public abstract boolean TK_registerDisplayYuvListener(InterfaceCtrl.OnDisplayYuvListener listener);

    public abstract boolean TK_unRegisterDisplayYuvListener(InterfaceCtrl.OnDisplayYuvListener listener);

    public abstract boolean TK_registerRDTListener(InterfaceCtrl.SimpleIRegisterRDTListener listener);

    public abstract boolean TK_unRegisterRDTListener(InterfaceCtrl.SimpleIRegisterRDTListener listener);

    /**
     * The RDT group holds init, create, connect, exit, destroy, read by path, write of raw bytes
     * and a download by file name and size; no order among them is enforced here.
     */
    public abstract void TK_initRDT();

    public abstract void TK_connectRDT(int channel);

    public abstract void TK_createRDT(int channel);

    public abstract void TK_destroyRDT();

    public abstract void TK_createExitRDT();

    public abstract void TK_exitRDT();

    public abstract void TK_readRDT(String path);

    public abstract void TK_writeRDT(byte[] data);

    public abstract void TK_downloadData(String filename, int size);
}

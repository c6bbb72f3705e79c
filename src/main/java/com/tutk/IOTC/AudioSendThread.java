/*
 * Streams microphone speech to a remote device on a background thread. run checks the camera and
 * channel, reserves a channel index and starts an AV server on it when needed, then tells the
 * device which channel to listen on. It then sets up the encoder and the AudioRecord stored on the
 * camera. Each captured buffer goes either to the camera's audio listeners or through
 * processAudioData, which applies echo cancellation and noise suppression, encodes the buffer and
 * passes it to sendFrame. stopThread, called from another thread, exits the server and clears
 * running, and run then releases the recorder, encoder, echo canceler and channel.
 */
package com.tutk.IOTC;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.text.TextUtils;

import com.tutk.IOTC.camera.InterfaceCtrl;
import com.tutk.libSLC.AcousticEchoCanceler;
import com.tutk.utils.LogUtils;
import com.tutk.webrtc.NoiseSuppressor;

import java.util.ArrayList;

/**
 * Captures microphone PCM, optionally runs it through echo cancellation and noise suppression,
 * encodes it and sends it to the device as talk audio over an AV channel. It runs until
 * stopThread clears running, then releases everything it opened.
 */
public class AudioSendThread extends Thread  {
    private final String logTag = "Debug_ThreadSendAudio" + AudioSendThread.class.getSimpleName();
    private final String threadTag = "ThreadSendAudio";
    /**
     * Written by stopThread on the caller's thread and read by the capture loop, so it is volatile
     * so that the loop sees the change.
     */
    private volatile boolean running = true;
    private AVChannel avChannel;
    private NoiseSuppressor noiseSuppressor = null;
    private boolean noiseSuppressEnabled = false;
    private Camera camera = null;
    /**
     * Read from the AV channel in run: 0 means this thread starts its own AV server and must turn
     * off the session channel afterwards; 1 reuses the channel's existing AV index.
     */
    private int avServChannel;
    private boolean resend = false;
    /**
     * Bytes read per capture; zero or less means use the codec's input size instead.
     */
    private int captureSize;
    private final int defaultSampleRate = 8000;
    /**
     * Both indices stay -1 until acquired; the cleanup paths test for >= 0 before stopping or
     * freeing anything.
     */
    private int avIndexForSendAudio = -1;
    private int chIndexForSendAudio = -1;
    private byte[] encodeBuffer = null;
    private int audioSampleRate = 8000;
    /**
     * Both defaults are overwritten in run from the codec's mapping of the channel's sample-rate
     * number.
     */
    private int audioSampleType = 3;

    short streamMarkerHi = 32512;
    short streamMarkerLo = -32512;


    private ArrayList<Object> listenerList = new ArrayList();

    public AudioSendThread(AVChannel avChannel, Camera camera, boolean resend, int captureSize) {
        this.avChannel = avChannel;
        this.camera = camera;
        this.resend = resend;
        this.captureSize = captureSize;
    }

    @Override
    public void run() {
        LogUtils.I(threadTag, "=====ThreadSendAudio start ===");
        if (camera == null) {
            LogUtils.E(threadTag, "===ThreadSendAudio mCamera==null exit===");
            return;
        }
        if (avChannel == null) {
            LogUtils.E(threadTag, "=== ThreadSendAudio mAVChannel==null===");
            return;
        }

        // A negative session id means there is no connection, so listeners get that id as the
        // start result and the thread ends before reserving anything.
        final int sid = camera.getSessionId();
        if (sid < 0) {
            for (int i = 0; i < this.camera.getIotcListeners().size(); i++) {
                this.camera.getIotcListeners().get(i).retStartChannel(camera, avChannel.getChannel(), camera.getSessionId());
            }
            for (int i = 0; i < this.camera.getSimpleIotcListeners().size(); i++) {
                this.camera.getSimpleIotcListeners().get(i).retStartChannel(camera, avChannel.getChannel(), camera.getSessionId());
            }
            LogUtils.I(threadTag, "=== ThreadSendAudio exit because SID < 0 ===" + camera.getSessionId());
            return;
        }

        avServChannel = avChannel.getAvservchannel();

        int sampleRateNumber = avChannel.getSampleRate();
        audioSampleRate = camera.getState().audioCodec.toSampleRate(sampleRateNumber);
        audioSampleType = camera.getState().audioCodec.toSampleType(sampleRateNumber);

        LogUtils.E(threadTag, "avservchannel = " + avServChannel);
        // Value 1 reuses the AV index the channel already has; for any other value a free channel
        // is taken from the session, and a negative result means none is left.
        if (1 == avServChannel) {
            chIndexForSendAudio = this.avChannel.getAVIndex();
            LogUtils.I(threadTag, "SID = " + camera.getSessionId() + ", 1 chIndexForSendAudio = " + chIndexForSendAudio);
        }else {
            chIndexForSendAudio = IOTCAPIs.IOTC_Session_Get_Free_Channel(camera.getSessionId());
            LogUtils.I(threadTag, "SID = " + camera.getSessionId() + ", 2 chIndexForSendAudio = " + chIndexForSendAudio);
        }
        if (chIndexForSendAudio < 0) {
            for (int i = 0; i < this.camera.getIotcListeners().size(); i++) {
                this.camera.getIotcListeners().get(i).retStartChannel(camera, avChannel.getChannel(), chIndexForSendAudio);
            }
            for (int i = 0; i < this.camera.getSimpleIotcListeners().size(); i++) {
                this.camera.getSimpleIotcListeners().get(i).retStartChannel(camera, avChannel.getChannel(), chIndexForSendAudio);
            }
            LogUtils.E(threadTag, "=== ThreadSendAudio exit becuase no more channel for connection ===");
            return;
        }
        // Sends control message 848 carrying the chosen channel index, so the device knows where
        // the talk stream will arrive.
        camera.TK_sendIOCtrlToChannel(avChannel.getChannel(), 848, AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(chIndexForSendAudio));
        LogUtils.I(threadTag, "start avServerStart(" + camera.getSessionId() + ", " + chIndexForSendAudio + ") mAudioSample_rate = " + audioSampleRate + " mAudioSample = " + audioSampleType);

        // Only this mode starts a server; with 1 the existing channel index is used directly by
        // sendFrame.
        if (avServChannel == 0) {
            String passport = "";
            String authkey = "";

            // The AVAPI3 path passes a config with a 30-second timeout and the callback objects
            // below; the other path calls the older start functions with a 10-second timeout.
            if (Camera.isAVAPI3) {
                St_AVServStartInConfig stAvServStartInConfig = new St_AVServStartInConfig();
                St_AVServStartOutConfig stAvServStartOutConfig = new St_AVServStartOutConfig();
                stAvServStartInConfig.iotc_session_id = camera.getSessionId();
                stAvServStartInConfig.iotc_channel_id = chIndexForSendAudio;
                stAvServStartInConfig.timeout_sec = 30;
                stAvServStartInConfig.server_type = 0;
                if (resend) {
                    stAvServStartInConfig.resend = 1;
                } else {
                    stAvServStartInConfig.resend = 0;
                }
                stAvServStartInConfig.security_mode = 2;
                stAvServStartInConfig.password_auth = new PasswordAuth();
                stAvServStartInConfig.token_auth = new TokenAuth();
                stAvServStartInConfig.token_request = new TokenRequest();
                stAvServStartInConfig.token_delete = new TokenDelete();
                stAvServStartInConfig.identity_array_request = new IdentityArrayRequest();
                stAvServStartInConfig.ability_request = new AbilityRequest();
                stAvServStartInConfig.change_password_request = new ChangePasswordRequest();
                avIndexForSendAudio = AVAPIs.avServStartEx(stAvServStartInConfig, stAvServStartOutConfig);
            } else {
                // The resend variant also passes the camera's talk resend flags; both calls use
                // empty passport and auth-key strings.
                if (resend) {
                    avIndexForSendAudio = AVAPIs.avServStart3(camera.getSessionId(), passport, authkey,
                            10, 0, chIndexForSendAudio, camera.getTalkResendFlags());
                } else {
                    avIndexForSendAudio = AVAPIs.avServStart2(camera.getSessionId(), passport, authkey, 10, 0, chIndexForSendAudio);
                }
            }
            LogUtils.I(logTag, "[AVAPIs.avServStart]-chIndexForSendAudio = " + chIndexForSendAudio
                    + ", avIndexForSendAudio = " + avIndexForSendAudio + " ,  mAudioSpeakCodec:" + avChannel.mAudioSpeakCodec);
            // Listeners get the AV index whether or not the start worked, so a negative value
            // reaches them as the failure code.
            for (int i = 0; i < camera.getIotcListeners().size(); i++) {
                camera.getIotcListeners().get(i).retStartChannel(camera, avChannel.getChannel(), avIndexForSendAudio);
            }
            for (int i = 0; i < camera.getSimpleIotcListeners().size(); i++) {
                camera.getSimpleIotcListeners().get(i).retStartChannel(camera, avChannel.getChannel(), avIndexForSendAudio);
            }
            // On failure the reserved channel is turned off and both indices reset, so no later
            // code touches them.
            if (avIndexForSendAudio < 0) {
                if (chIndexForSendAudio >= 0 && avServChannel == 0)
                    IOTCAPIs.IOTC_Session_Channel_OFF(camera.getSessionId(), chIndexForSendAudio);
                avIndexForSendAudio = -1;
                chIndexForSendAudio = -1;
                return;
            }
        }

        camera.getState().audioCodec.setBufferSizes(512, 512);
        // Sets up the encoder for the channel's speak codec at the chosen sample rate with one
        // channel; a false result is reported to listeners as -99.
        boolean bEncoder = camera.getState().audioCodec.initEncoder(avChannel.mAudioSpeakCodec, audioSampleRate, 1, 0);
        if (!bEncoder) {
            for (int i = 0; i < this.camera.getIotcListeners().size(); i++) {
                this.camera.getIotcListeners().get(i).retStartChannel(this.camera, this.avChannel.getChannel(), -99);
            }
            for (int i = 0; i < this.camera.getSimpleIotcListeners().size(); i++) {
                this.camera.getSimpleIotcListeners().get(i).retStartChannel(this.camera, this.avChannel.getChannel(), -99);
            }
            LogUtils.E(threadTag, "Can not find this encode format ( " + avChannel.mAudioSpeakCodec + "), -99");
            // Nothing will be sent: stop the server and give back the channel this thread reserved.
            if (avIndexForSendAudio >= 0)
                AVAPIs.avServStop(avIndexForSendAudio);
            if (chIndexForSendAudio >= 0 && avServChannel == 0)
                IOTCAPIs.IOTC_Session_Channel_OFF(camera.getSessionId(), chIndexForSendAudio);
            return;
        }

        // A recorder already held by the camera is reused as is; only when there is none is a mono
        // 16-bit one created with the platform minimum buffer size and started.
        if (camera.getAudioRecord() == null) {
            camera.setAudioRecord(new AudioRecord(MediaRecorder.AudioSource.MIC, audioSampleRate,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    AudioRecord.getMinBufferSize(audioSampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)));
            camera.getAudioRecord().startRecording();
        }

        // For example, captureSize 640 gives a 640-byte buffer, while 0 or -1 falls back to the
        // codec's input size.
        byte[] inBuffer = new byte[(captureSize <= 0) ? camera.getState().audioCodec.getInputSize() : captureSize];
        LogUtils.I(threadTag, "captureSize = " + captureSize + ", inBuffer = " + inBuffer.length);

        // Sized by the codec's output size, and reused by every encode call in processAudioData.
        encodeBuffer = new byte[camera.getState().audioCodec.getOutputSize()];

        noiseSuppressor = new NoiseSuppressor();
        // The suppressor runs at the recorder's real sample rate; if init fails, processAudioData
        // skips suppression.
        noiseSuppressEnabled = noiseSuppressor.init(camera.getAudioRecord().getSampleRate());
        while (running) {
            if (bEncoder) {
                int read = camera.getAudioRecord().read(inBuffer, 0, inBuffer.length);
                // Zero or error results from read are skipped rather than ending the loop, so only
                // stopThread ends capture.
                if (read <= 0) {
                    continue;
                }

                // When either audio listener is set, raw PCM goes only to the listeners and
                // processAudioData is not called here, so nothing is encoded or sent by this loop.
                if (camera.getOnAudioListener() != null || camera.getAudioListener() != null) {
                    if (camera.getOnAudioListener() != null) {
                        camera.getOnAudioListener().didSendAudioOutput(inBuffer, read, avChannel.mAudioSpeakCodec, avChannel.getChannel());
                    }
                    if (camera.getAudioListener() != null) {
                        camera.getAudioListener().didSendAudioOutput(inBuffer, read, avChannel.mAudioSpeakCodec, avChannel.getChannel());
                    }
                } else {
                    processAudioData(inBuffer, read, false);
                }
            }
        }
        // Cleanup runs only after the loop ends; the recorder and echo canceler are released and
        // cleared on the camera so the next thread creates fresh ones.
        noiseSuppressor.release();
        camera.getState().audioCodec.releaseEncoder();
        if (camera.getAudioRecord() != null) {
            camera.getAudioRecord().stop();
            camera.getAudioRecord().release();
            camera.setAudioRecord(null);
        }
        if (camera.getEchoCanceler() != null) {
            camera.getEchoCanceler().close();
            camera.setEchoCanceler(null);
        }
        if (avIndexForSendAudio >= 0) {
            AVAPIs.avServStop(avIndexForSendAudio);
        }
        // The session channel is turned off only in mode 0, matching the only mode in which run
        // started a server on it.
        if (chIndexForSendAudio >= 0 && avServChannel == 0)
            IOTCAPIs.IOTC_Session_Channel_OFF(camera.getSessionId(), chIndexForSendAudio);
        avIndexForSendAudio = -1;
        chIndexForSendAudio = -1;
        LogUtils.I(threadTag, "===ThreadSendAudio exit===");
    }

    /**
     * Gives the AV server the camera password when the account string is non-empty and the output
     * array exists; otherwise writes an empty string.
     */
    private class PasswordAuth implements AVAPIs.avPasswordAuthFn {
        @Override
        public int password_auth(String s, String[] value) {
            if (!TextUtils.isEmpty(s) && value != null) {
                value[0] = camera.getPassword();
            }else {
                value[0] = "";
            }

            return 0;
        }

    }

    /**
     * Answers every token check with the camera password and result 0.
     */
    private class TokenAuth implements AVAPIs.avTokenAuthFn {

        @Override
        public int token_auth(String s, String[] value) {
            value[0] = camera.getPassword();
            return 0;
        }

    }

    /**
     * Returns 1 without writing a token.
     */
    private class TokenRequest implements AVAPIs.avTokenRequestFn {
        @Override
        public int token_request(int avIndex, String account, String password, String[] value) {
            return 1;
        }
    }

    /**
     * Returns 1 without deleting anything.
     */
    private class TokenDelete implements AVAPIs.avTokenDeleteFn {
        @Override
        public int token_delete(int sessionid, String account) {
            return 1;
        }
    }

    /**
     * Leaves the identity list and status array as passed in.
     */
    private class IdentityArrayRequest implements AVAPIs.avIdentityArrayRequestFn {

        @Override
        public void identity_array_request(int sessionid, ArrayList<St_AvIdentity> st_avIdentityArray, int[] status) {
        }

    }

    /**
     * Writes nothing into the ability array.
     */
    private class AbilityRequest implements AVAPIs.avAbilityRequestFn {
        @Override
        public void ability_request(int i, String[] strings) {

        }
    }

    /**
     * Logs only the account and returns 1; the passwords and auth key are not used.
     */
    private class ChangePasswordRequest implements AVAPIs.avChangePasswordRequestFn {

        @Override
        public int change_password_request(int sid, String account, String old_password, String new_password, String new_iotc_authkey) {
            LogUtils.I(threadTag, " account = " + account);
            return 1;
        }

    }

    /**
     * Called from another thread. When both the session and channel are valid, it exits the AV
     * server on that channel and sends message 849 with the same index. Clearing running comes
     * last, and run then does the rest of the cleanup when its loop next checks the flag.
     */
    public void stopThread() {
        LogUtils.I(threadTag, "=====ThreadSendAudio   stopThread() ===");
        if (camera.getSessionId() >= 0) {
            if (chIndexForSendAudio >= 0) {
                AVAPIs.avServExit(camera.getSessionId(), chIndexForSendAudio);
                camera.TK_sendIOCtrlToChannel(avChannel.getChannel(), 849, AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(chIndexForSendAudio));
            }
        }
        running = false;
    }

    /**
     * Wraps one encoded frame with a 16-byte frame header holding the codec, flags and current
     * time in milliseconds, then sends it as audio data.
     */
    private void sendFrame(int audioCodec, byte[] data, int length) {
        final int FRAME_INFO_SIZE = 16;
        // flags: sample type in the upper bits, fixed bits 2 in the lower
        byte[] frameInfo = AVIOCTRLDEFs.SFrameInfo.parseContent((short) audioCodec, (byte) (audioSampleType << 2 | 2 | 0), (byte) 0, (byte) 0, (int) System.currentTimeMillis());
        // Mode 0 sends on the server's AV index; other modes send on the channel index.
        final int sendResult = (avServChannel == 0) ? AVAPIs.avSendAudioData(avIndexForSendAudio, data, length, frameInfo, FRAME_INFO_SIZE) : AVAPIs.avSendAudioData(chIndexForSendAudio, data, length, frameInfo, FRAME_INFO_SIZE);
        // When the send buffer is full, it is reset on the same index; the frame that failed is
        // not sent again.
        if (AVAPIs.AV_ER_EXCEED_MAX_SIZE == sendResult) {
            int resetResult = (avServChannel == 0) ? AVAPIs.avServResetBuffer(avIndexForSendAudio, 1, 30) : AVAPIs.avServResetBuffer(chIndexForSendAudio, 1, 30);
            LogUtils.E(threadTag, "avServResetBuffer resetResult = " + resetResult);
        }
    }

    /**
     * Also callable from outside the thread; remoteMute true skips echo cancellation for this
     * buffer.
     */
    public void processAudioData(byte[] buffer, int read, boolean remoteMute) {

        // The echo canceler is created lazily on first use and kept on the camera. It is opened
        // with the recorder's sample rate and with 8 bits for 8-bit PCM, else 16.
        if (camera.isEchoCancelerEnabled() && camera.getAudioCapture() != null && !remoteMute) {
            if (camera.getEchoCanceler() == null) {
                camera.setEchoCanceler(new AcousticEchoCanceler());
                camera.getEchoCanceler().Open(camera.getAudioRecord().getSampleRate(), (camera.getAudioRecord().getAudioFormat() == AudioFormat.ENCODING_PCM_8BIT) ? 8 : 16);
            }
            camera.getEchoCanceler().Play(buffer, read);
        }

        // A false result from the suppressor drops the buffer, so it is neither encoded nor sent.
        if (this.noiseSuppressEnabled) {
            if (!this.noiseSuppressor.process(buffer)) {
                return;
            }
        }

        if (buffer != null) {
            int result = camera.getState().audioCodec.encode(buffer, read, encodeBuffer);
            // Only a positive encoded length is sent; zero or negative results leave nothing to
            // send.
            if (result > 0) {
                sendFrame(avChannel.mAudioSpeakCodec, encodeBuffer, result);
            }
        }
    }
}

// Stand-in for the camera maker's closed P2P SDK (AVAPIs): AV channels over the simulated sessions of IOTCAPIs.
package com.tutk.IOTC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * An AV index is either a client on a channel the device serves (IO control both ways, video and
 * audio from the device) or a server the device joins for talk audio. Frames are made when asked
 * for, at 10 video and 25 audio frames a second from the start of the client, less the time a
 * playback was paused; a video frame's timestamp is its time in the stream.
 */
public class AVAPIs {
    public static final int AV_ER_INVALID_ARG = -20000;
    public static final int AV_ER_BUFPARA_MAXSIZE_INSUFF = -20001;
    public static final int AV_ER_EXCEED_MAX_CHANNEL = -20002;
    /** The send buffer is full; the caller resets it with avServResetBuffer. */
    public static final int AV_ER_EXCEED_MAX_SIZE = -20006;
    public static final int AV_ER_WRONG_VIEWACCorPWD = -20009;
    public static final int AV_ER_INVALID_SID = -20010;
    public static final int AV_ER_TIMEOUT = -20011;
    public static final int AV_ER_DATA_NOREADY = -20012;
    public static final int AV_ER_NOT_INITIALIZED = -20019;

    /** Video codec of the simulated cameras' frames. */
    public static final int VIDEO_CODEC = 78;
    /** Audio codec of the simulated cameras' frames: PCM, 8 kHz, 16 bit, mono. */
    public static final int AUDIO_CODEC = 140;

    private static final int FRAME_INFO_SIZE = 16;

    private static boolean initialized;
    private static int maxChannels;
    private static final Map<Integer, Av> avs = new HashMap<>();

    private static class Av {
        int sid;
        int channel;
        final long start = System.currentTimeMillis();
        long pausedAt;
        long pausedFor;
        boolean ended;
        int videoFrames;
        int audioFrames;
        final LinkedBlockingQueue<Object[]> ioctrl = new LinkedBlockingQueue<>();
    }

    public interface avPasswordAuthFn {
        int password_auth(String account, String[] password);
    }

    public interface avTokenAuthFn {
        int token_auth(String identity, String[] token);
    }

    public interface avTokenRequestFn {
        int token_request(int avIndex, String account, String password, String[] token);
    }

    public interface avTokenDeleteFn {
        int token_delete(int avIndex, String account);
    }

    public interface avIdentityArrayRequestFn {
        void identity_array_request(int avIndex, ArrayList<St_AvIdentity> identities, int[] status);
    }

    public interface avAbilityRequestFn {
        void ability_request(int avIndex, String[] ability);
    }

    public interface avChangePasswordRequestFn {
        int change_password_request(int avIndex, String account, String oldPassword, String newPassword, String newIotcAuthkey);
    }

    public static synchronized int avInitialize(int maxChannelNum) {
        maxChannels = maxChannelNum;
        initialized = true;
        return maxChannelNum;
    }

    public static synchronized int avDeInitialize() {
        initialized = false;
        avs.clear();
        return 0;
    }

    public static int avGetAVApiVer() {
        return 0x01000000;
    }

    private static synchronized int open(int sid, int channel) {
        for (int i = 0; i < maxChannels; i++) {
            if (!avs.containsKey(i)) {
                Av av = new Av();
                av.sid = sid;
                av.channel = channel;
                avs.put(i, av);
                return i;
            }
        }
        return AV_ER_EXCEED_MAX_CHANNEL;
    }

    private static synchronized Av av(int avIndex) {
        return avs.get(avIndex);
    }

    /**
     * Starts a client on an IOTC channel the device serves, logging in with the view account and
     * password. servType[0] gets the device type, resend[0] 1 (resend is on).
     */
    public static int avClientStart2(int sid, String account, String password, int timeoutSec, int[] servType, int channel, int[] resend) {
        IOTCAPIs.Session s;
        synchronized (IOTCAPIs.class) {
            if (!initialized) {
                return AV_ER_NOT_INITIALIZED;
            }
            s = IOTCAPIs.session(sid);
            if (s == null) {
                return AV_ER_INVALID_SID;
            }
            if (!s.serves(channel)) {
                return AV_ER_TIMEOUT;
            }
            if (!s.device.password.equals(password)) {
                return AV_ER_WRONG_VIEWACCorPWD;
            }
        }
        servType[0] = s.device.type;
        if (resend != null) {
            resend[0] = 1;
        }
        return open(sid, channel);
    }

    public static synchronized void avClientStop(int avIndex) {
        avs.remove(avIndex);
    }

    /**
     * A client start here never waits, so there is nothing to abort.
     */
    public static int avClientExit(int sid, int channel) {
        return 0;
    }

    /**
     * Drops the video frames that are due but not yet received.
     */
    public static int avClientCleanVideoBuf(int avIndex) {
        Av av = av(avIndex);
        if (av == null) {
            return AV_ER_INVALID_ARG;
        }
        av.videoFrames = (int) ((System.currentTimeMillis() - av.start - av.pausedFor) / 100);
        return 0;
    }

    /**
     * Drops the audio frames that are due but not yet received.
     */
    public static int avClientCleanAudioBuf(int avIndex) {
        Av av = av(avIndex);
        if (av == null) {
            return AV_ER_INVALID_ARG;
        }
        av.audioFrames = (int) ((System.currentTimeMillis() - av.start - av.pausedFor) / 40);
        return 0;
    }

    /**
     * Hands the request to the device; its response, if any, waits for avRecvIOCtrl.
     */
    public static int avSendIOCtrl(int avIndex, int ioType, byte[] data, int size) {
        Av av = av(avIndex);
        if (av == null) {
            return AV_ER_INVALID_ARG;
        }
        byte[] req = new byte[size];
        System.arraycopy(data, 0, req, 0, size);
        byte[] resp;
        synchronized (IOTCAPIs.class) {
            IOTCAPIs.Session s = IOTCAPIs.session(av.sid);
            if (s == null) {
                return AV_ER_INVALID_SID;
            }
            resp = s.device.ioctrl(s, ioType, req);
        }
        if (resp != null) {
            av.ioctrl.add(new Object[]{ioType + 1, resp});
        }
        return 0;
    }

    public static int avSendIOCtrlExit(int avIndex) {
        return 0;
    }

    /**
     * Waits up to timeoutMs for the device's next IO control; returns its length and its type in
     * ioType[0].
     */
    public static int avRecvIOCtrl(int avIndex, int[] ioType, byte[] buf, int maxSize, int timeoutMs) {
        Av av = av(avIndex);
        if (av == null) {
            return AV_ER_INVALID_ARG;
        }
        if (IOTCAPIs.session(av.sid) == null) {
            return AV_ER_INVALID_SID;
        }
        Object[] msg;
        try {
            msg = av.ioctrl.poll(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            return AV_ER_TIMEOUT;
        }
        if (msg == null) {
            return AV_ER_TIMEOUT;
        }
        byte[] payload = (byte[]) msg[1];
        if (payload.length > maxSize) {
            return AV_ER_BUFPARA_MAXSIZE_INSUFF;
        }
        ioType[0] = (Integer) msg[0];
        System.arraycopy(payload, 0, buf, 0, payload.length);
        return payload.length;
    }

    /**
     * Whether the av's frames are held back: while its playback is paused (resumed, it goes on
     * from where it was), and once it has played its event to the end, which it reports once with
     * the playback reply: command 7 (end), result 0.
     */
    private static boolean held(Av av, IOTCAPIs.Session s) {
        synchronized (IOTCAPIs.class) {
            long now = System.currentTimeMillis();
            if (s.playback[av.channel] && !av.ended && av.videoFrames * 100L >= s.playLength[av.channel]) {
                av.ended = true;
                byte[] end = new byte[8];
                IOTCAPIs.put(end, 0, 7);
                av.ioctrl.add(new Object[]{795, end});
            }
            if (s.paused[av.channel]) {
                if (av.pausedAt == 0) {
                    av.pausedAt = now;
                }
                return true;
            }
            if (av.pausedAt != 0) {
                av.pausedFor += now - av.pausedAt;
                av.pausedAt = 0;
            }
            return av.ended;
        }
    }

    private static void frameInfo(byte[] info, int codec, int flags, int channel, int timestamp) {
        info[0] = (byte) codec;
        info[1] = (byte) (codec >> 8);
        info[2] = (byte) flags;
        info[3] = (byte) channel;
        info[4] = (byte) 1;
        IOTCAPIs.put(info, 12, timestamp);
    }

    /**
     * The next video frame once it is due (AV_ER_DATA_NOREADY before), with its 16-byte frame
     * info; every frame is a key frame (flags bit 0).
     */
    public static int avRecvFrameData2(int avIndex, byte[] buf, int bufMaxSize, int[] outBufSize, int[] outFrameSize,
                                       byte[] frameInfo, int frameInfoMaxSize, int[] outFrameInfoSize, int[] frameIdx) {
        Av av = av(avIndex);
        if (av == null) {
            return AV_ER_INVALID_ARG;
        }
        IOTCAPIs.Session s = IOTCAPIs.session(av.sid);
        if (s == null) {
            return AV_ER_INVALID_SID;
        }
        if (held(av, s) || System.currentTimeMillis() < av.start + av.pausedFor + av.videoFrames * 100L) {
            return AV_ER_DATA_NOREADY;
        }
        byte[] frame = s.device.videoFrame(av.channel, av.videoFrames);
        if (frame.length > bufMaxSize || frameInfoMaxSize < FRAME_INFO_SIZE) {
            return AV_ER_BUFPARA_MAXSIZE_INSUFF;
        }
        System.arraycopy(frame, 0, buf, 0, frame.length);
        frameInfo(frameInfo, VIDEO_CODEC, 1, av.channel, (int) (av.start + av.videoFrames * 100L));
        outBufSize[0] = frame.length;
        outFrameSize[0] = frame.length;
        outFrameInfoSize[0] = FRAME_INFO_SIZE;
        frameIdx[0] = av.videoFrames++;
        return frame.length;
    }

    /**
     * The next audio frame once it is due (AV_ER_DATA_NOREADY before); frame info flags hold the
     * sample rate (0 = 8 kHz) in bits 2+, 16 bit in bit 1, mono in bit 0.
     */
    public static int avRecvAudioData(int avIndex, byte[] buf, int bufMaxSize, byte[] frameInfo, int frameInfoMaxSize, int[] frameIdx) {
        Av av = av(avIndex);
        if (av == null) {
            return AV_ER_INVALID_ARG;
        }
        IOTCAPIs.Session s = IOTCAPIs.session(av.sid);
        if (s == null) {
            return AV_ER_INVALID_SID;
        }
        long now = System.currentTimeMillis();
        if (held(av, s) || now < av.start + av.pausedFor + av.audioFrames * 40L) {
            return AV_ER_DATA_NOREADY;
        }
        byte[] frame = s.device.audioFrame(av.audioFrames);
        if (frame.length > bufMaxSize || frameInfoMaxSize < FRAME_INFO_SIZE) {
            return AV_ER_BUFPARA_MAXSIZE_INSUFF;
        }
        System.arraycopy(frame, 0, buf, 0, frame.length);
        frameInfo(frameInfo, AUDIO_CODEC, 2, av.channel, (int) now);
        frameIdx[0] = av.audioFrames++;
        return frame.length;
    }

    /**
     * Starts a server on an IOTC channel that is on; the device joins it as a client and is
     * checked through password_auth against its view password.
     */
    public static int avServStartEx(St_AVServStartInConfig in, St_AVServStartOutConfig out) {
        int ret = serverStart(in.iotc_session_id, in.iotc_channel_id, in.password_auth);
        out.resend = in.resend;
        return ret;
    }

    public static int avServStart3(int sid, String account, String password, int timeoutSec, int servType, int channel, int[] resend) {
        resend[0] = 1;
        return serverStart(sid, channel, null);
    }

    public static int avServStart2(int sid, String account, String password, int timeoutSec, int servType, int channel) {
        return serverStart(sid, channel, null);
    }

    private static int serverStart(int sid, int channel, avPasswordAuthFn auth) {
        String password;
        synchronized (IOTCAPIs.class) {
            if (!initialized) {
                return AV_ER_NOT_INITIALIZED;
            }
            IOTCAPIs.Session s = IOTCAPIs.session(sid);
            if (s == null) {
                return AV_ER_INVALID_SID;
            }
            if (channel < 0 || channel >= IOTCAPIs.MAX_CHANNELS || !s.channelOn[channel]) {
                return AV_ER_INVALID_ARG;
            }
            password = s.device.password;
        }
        if (auth != null) {
            String[] expected = new String[1];
            auth.password_auth("admin", expected);
            if (!password.equals(expected[0])) {
                return AV_ER_WRONG_VIEWACCorPWD;
            }
        }
        return open(sid, channel);
    }

    public static synchronized void avServStop(int avIndex) {
        avs.remove(avIndex);
    }

    public static int avServExit(int sid, int channel) {
        return 0;
    }

    public static int avServResetBuffer(int avIndex, int target, int timeoutMs) {
        return av(avIndex) == null ? AV_ER_INVALID_ARG : 0;
    }

    /**
     * The device takes the audio; it counts the bytes it got.
     */
    public static int avSendAudioData(int avIndex, byte[] data, int size, byte[] frameInfo, int frameInfoSize) {
        Av av = av(avIndex);
        if (av == null) {
            return AV_ER_INVALID_ARG;
        }
        synchronized (IOTCAPIs.class) {
            IOTCAPIs.Session s = IOTCAPIs.session(av.sid);
            if (s == null) {
                return AV_ER_INVALID_SID;
            }
            s.device.audioBytesReceived += size;
        }
        return 0;
    }
}

package com.tutk.kalay;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.Packet;

import java.util.UUID;

/**
 * One camera of the device list: the SDK camera plus the app's state for it. The uuid is made
 * anew for every object and ties it to its CameraInfo.
 * <p>
 * IO control requests are numbered as the replies the screens handle, one below each reply:
 * 800/801 set stream quality, 802/803 get stream quality, 818/819 set password, 880/881 set
 * video mode, 882/883 get video mode, 2070/2071 time sync. The record-mode query (786/787) and
 * the playback control (794/795) follow the same numbering. Every int is little-endian.
 */
public class CameraDevice extends Camera {
    public String nickName;
    public String uid;
    public String viewAccount;
    public String viewPassword;
    /**
     * Random for each object. Two objects for the same UID get different values, so this, not uid,
     * identifies the object.
     */
    private final String uuid = UUID.randomUUID().toString();

    /** 1 once a connect has been started for the device. */
    public int connectState;
    /** 1 for a device added in this run of the list. */
    public int addedFlag;
    /** When set, a push for the device does not open its viewer. */
    public boolean isBusy;
    /** True while a live view shows this device. */
    public boolean inLive;
    /** The channel shown in live view. */
    public int channel;
    /** Audio open when the live view was left: 1 listening, 2 talking, 0 none. */
    public int lastAudioMode;
    /** Stream state set when live view starts (0). */
    public int streamFlag;
    /** Debug values shown by the live views (message 95). */
    public int sid;
    public int avIndex;
    public int avIOType;
    public int avIOStatus;
    /** Told of new frames for the list's thumbnail. */
    public FrameCallback frameCallback;

    public CameraDevice(String nickName, String uid, String viewAccount, String viewPassword) {
        this.nickName = nickName;
        this.uid = uid;
        this.viewAccount = viewAccount;
        this.viewPassword = viewPassword;
    }

    public String getUID() {
        return uid;
    }

    public String getUUID() {
        return uuid;
    }

    public void setStreamFlag(int streamFlag) {
        this.streamFlag = streamFlag;
    }

    /**
     * Asks for the stream quality of the channel (reply 803).
     */
    public void refreshChannel(int channel) {
        TK_sendIOCtrlToChannel(channel, 802, channelPayload(channel, 0));
    }

    /**
     * Sets the stream quality of the channel (reply 801).
     */
    public void setVideoQuality(int channel, byte quality) {
        TK_sendIOCtrlToChannel(channel, 800, channelPayload(channel, quality));
    }

    /**
     * Asks for the video mode (flip/mirror) of the channel (reply 883).
     */
    public void requestVideoMode(int channel) {
        TK_sendIOCtrlToChannel(channel, 882, channelPayload(channel, 0));
    }

    /**
     * Sets the video mode of the channel (reply 881).
     */
    public void setVideoMode(int channel, byte mode) {
        TK_sendIOCtrlToChannel(channel, 880, channelPayload(channel, mode));
    }

    /**
     * Asks for the recording mode of channel 0 (reply 787).
     */
    public void requestRecordingMode() {
        TK_sendIOCtrlToChannel(0, 786, channelPayload(0, 0));
    }

    /**
     * Controls playback of a recorded event: channel, command, param (ints), then the 8-byte
     * event time and 4 reserved bytes (reply 795); sent on channel 0, as the event search is.
     */
    public void sendPlaybackControl(int channel, int command, int param, byte[] time) {
        // 4 + 4 + 4 + 8 = 20 bytes written; the last 4 stay zero.
        byte[] data = new byte[24];
        System.arraycopy(Packet.intToByteArray_Little(channel), 0, data, 0, 4);
        System.arraycopy(Packet.intToByteArray_Little(command), 0, data, 4, 4);
        System.arraycopy(Packet.intToByteArray_Little(param), 0, data, 8, 4);
        // time must hold at least 8 bytes; only the first 8 are sent.
        System.arraycopy(time, 0, data, 12, 8);
        TK_sendIOCtrlToChannel(0, 794, data);
    }

    /**
     * Sets the device clock on channel 0: eight ints (reply 2071).
     */
    public void setDeviceTime(int year, int month, int day, int hour, int minute, int second, int flag, int offset) {
        int[] values = {year, month, day, hour, minute, second, flag, offset};
        // 8 ints × 4 bytes = 32 bytes, in the order listed.
        byte[] data = new byte[values.length * 4];
        for (int i = 0; i < values.length; i++) {
            System.arraycopy(Packet.intToByteArray_Little(values[i]), 0, data, i * 4, 4);
        }
        TK_sendIOCtrlToChannel(0, 2070, data);
    }

    /**
     * Changes the view password on channel 0: old and new password, 32 bytes each (reply 819).
     */
    public void changePassword(String oldPassword, String newPassword) {
        byte[] data = new byte[64];
        // getBytes uses the default charset, UTF-8 on Android.
        byte[] oldBytes = oldPassword.getBytes();
        byte[] newBytes = newPassword.getBytes();
        // Each password is cut to 32 bytes, and shorter ones are padded with zeros. A 32-byte
        // password has no zero after it.
        System.arraycopy(oldBytes, 0, data, 0, Math.min(oldBytes.length, 32));
        System.arraycopy(newBytes, 0, data, 32, Math.min(newBytes.length, 32));
        TK_sendIOCtrlToChannel(0, 818, data);
    }

    /**
     * 8 bytes: channel (int), one value byte, 3 reserved bytes.
     */
    private static byte[] channelPayload(int channel, int value) {
        // Channel 2 with value 1 gives 02 00 00 00 01 00 00 00.
        byte[] data = new byte[8];
        System.arraycopy(Packet.intToByteArray_Little(channel), 0, data, 0, 4);
        // Only the low 8 bits are kept: 300 becomes 44.
        data[4] = (byte) value;
        return data;
    }
}

// Stand-in for the camera maker's closed P2P SDK (IOTCAPIs): sessions to cameras simulated in-process from a settings file.
package com.tutk.IOTC;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

/**
 * The cameras are read by IOTC_Initialize2 from the file named by the system property
 * "iotc.cameras", by default stubs/cameras.properties under the working directory. Connecting
 * happens at once; a session then serves the camera's channels through AVAPIs.
 */
public class IOTCAPIs {
    public static final int IOTC_ER_NoERROR = 0;
    /** No device is registered under the UID. */
    public static final int IOTC_ER_UNLICENSE = -10;
    public static final int IOTC_ER_NOT_INITIALIZED = -12;
    public static final int IOTC_ER_TIMEOUT = -13;
    public static final int IOTC_ER_INVALID_SID = -14;
    public static final int IOTC_ER_CH_NOT_ON = -26;
    public static final int IOTC_ER_EXCEED_MAX_CHANNEL = -44;

    static final int MAX_CHANNELS = 32;

    private static boolean initialized;
    private static int nextSid;
    private static Region masterRegion = Region.REGION_ALL;
    static final Map<String, Device> devices = new LinkedHashMap<>();
    static final Map<Integer, Session> sessions = new HashMap<>();

    /**
     * One simulated camera: its settings from the file and the state that IO control changes.
     */
    static class Device {
        static final int VIDEO_WIDTH = 160;
        static final int VIDEO_HEIGHT = 120;

        String uid;
        String password;
        int type;
        int channels;
        String ip;
        /** Seconds each recorded event lasts; its playback ends there. */
        int length;
        /** Each event: UTC time in ms, event type, channel. */
        final List<long[]> events = new ArrayList<>();
        final byte[] quality = new byte[MAX_CHANNELS];
        final byte[] videoMode = new byte[MAX_CHANNELS];
        final String[] channelNames = new String[MAX_CHANNELS];
        final int[] recordType = new int[MAX_CHANNELS];
        final int[] sensitivity = new int[MAX_CHANNELS];
        byte[] time;
        long audioBytesReceived;
        /** The Wi-Fi networks the camera sees, and the one it was told to join. */
        final List<String> wifiAps = new ArrayList<>();
        String wifiSsid;
        String wifiPassword;

        /**
         * Answers one IO control request; returns the response payload, sent with
         * type + 1, or null where the request has none. Called holding the IOTCAPIs lock.
         */
        byte[] ioctrl(Session session, int type, byte[] req) {
            try {
                return answer(session, type, req);
            } catch (IndexOutOfBoundsException e) {
                // Like a device, it ignores a request too short for its type or naming no channel.
                return null;
            }
        }

        private byte[] answer(Session session, int type, byte[] req) {
            byte[] resp;
            switch (type) {
                case 792: // IOTYPE_USER_IPCAM_LISTEVENT_REQ
                    return listEvents(req);
                case 794: // IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_REQ
                    return playControl(session, req);
                case 784: // IOTYPE_USER_IPCAM_SETRECORD_REQ: channel, record type
                    recordType[req[0]] = get(req, 4);
                    return new byte[8];
                case 786: // IOTYPE_USER_IPCAM_GETRECORD_REQ: channel
                    resp = new byte[8];
                    resp[0] = req[0];
                    put(resp, 4, recordType[req[0]]);
                    return resp;
                case 800: // IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ: channel, quality
                    quality[req[0]] = req[4];
                    return new byte[8];
                case 802: // IOTYPE_USER_IPCAM_GETSTREAMCTRL_REQ: channel
                    resp = new byte[8];
                    resp[0] = req[0];
                    resp[4] = quality[req[0]];
                    return resp;
                case 804: // IOTYPE_USER_IPCAM_SETMOTIONDETECT_REQ: channel, sensitivity
                    sensitivity[req[0]] = get(req, 4);
                    return new byte[8];
                case 806: // IOTYPE_USER_IPCAM_GETMOTIONDETECT_REQ: channel
                    resp = new byte[8];
                    resp[0] = req[0];
                    put(resp, 4, sensitivity[req[0]]);
                    return resp;
                case 808: // IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ: number, then index/channel pairs
                    resp = new byte[4 + 4 * channels];
                    put(resp, 0, channels);
                    for (int i = 0; i < channels; i++) {
                        resp[4 + 4 * i] = (byte) i;
                        resp[5 + 4 * i] = (byte) i;
                    }
                    return resp;
                case 818: // IOTYPE_USER_IPCAM_SETPASSWORD_REQ: old (32), new (32)
                    resp = new byte[8];
                    if (text(req, 0, 32).equals(password)) {
                        password = text(req, 32, 32);
                    } else {
                        put(resp, 0, -1);
                    }
                    return resp;
                case 880: // set video mode: channel, mode
                    videoMode[req[0]] = req[4];
                    resp = new byte[8];
                    resp[0] = req[0];
                    return resp;
                case 882: // get video mode: channel
                    resp = new byte[8];
                    resp[0] = req[0];
                    resp[4] = videoMode[req[0]];
                    return resp;
                case 1456: // IOTYPE_USER_IPCAM_GET_CHANNEL_NAME_REQ: count, then channel (4) + name (24)
                    resp = new byte[4 + 28 * channels];
                    put(resp, 0, channels);
                    for (int i = 0; i < channels; i++) {
                        put(resp, 4 + 28 * i, i);
                        String name = channelNames[i] != null ? channelNames[i] : "CH" + (i + 1);
                        byte[] b = name.getBytes();
                        System.arraycopy(b, 0, resp, 8 + 28 * i, Math.min(b.length, 24));
                    }
                    return resp;
                case 1458: // set channel name: channel (4), name (24)
                    channelNames[req[0]] = text(req, 4, 24);
                    return new byte[4];
                case 832: // list Wi-Fi: count, then per network ssid (32), mode, enctype, signal, status (1 = joined)
                    resp = new byte[4 + 36 * wifiAps.size()];
                    put(resp, 0, wifiAps.size());
                    for (int i = 0; i < wifiAps.size(); i++) {
                        byte[] b = wifiAps.get(i).getBytes();
                        System.arraycopy(b, 0, resp, 4 + 36 * i, Math.min(b.length, 32));
                        resp[4 + 36 * i + 35] = (byte) (wifiAps.get(i).equals(wifiSsid) ? 1 : 0);
                    }
                    return resp;
                case 834: // set Wi-Fi: ssid (32), password (32), mode, enctype; result 0, or -1 for a network it does not see
                    resp = new byte[4];
                    if (wifiAps.contains(text(req, 0, 32))) {
                        wifiSsid = text(req, 0, 32);
                        wifiPassword = text(req, 32, 32);
                    } else {
                        put(resp, 0, -1);
                    }
                    return resp;
                case 896: // IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_REQ: storage; the recordings are gone
                    events.clear();
                    resp = new byte[8];
                    put(resp, 0, get(req, 0));
                    return resp;
                case 2070: // time sync: the device takes the time it is given
                    time = req;
                    return new byte[4];
                default:
                    return null;
            }
        }

        /**
         * Request: channel (4), start STimeDay (8), end STimeDay (8), event type, status. Answer in
         * one page: channel (4), total (4), index, end flag, count, reserved, then SAvEvent records.
         */
        private byte[] listEvents(byte[] req) {
            int channel = req[0];
            long start = timeDay(req, 4);
            long end = timeDay(req, 12);
            List<long[]> found = new ArrayList<>();
            for (long[] e : events) {
                if (e[2] == channel && e[0] >= start && e[0] <= end) {
                    found.add(e);
                }
            }
            byte[] resp = new byte[12 + 12 * found.size()];
            put(resp, 0, channel);
            put(resp, 4, found.size());
            resp[9] = 1;
            resp[10] = (byte) found.size();
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            for (int i = 0; i < found.size(); i++) {
                int o = 12 + 12 * i;
                c.setTimeInMillis(found.get(i)[0]);
                resp[o] = (byte) c.get(Calendar.YEAR);
                resp[o + 1] = (byte) (c.get(Calendar.YEAR) >> 8);
                resp[o + 2] = (byte) (c.get(Calendar.MONTH) + 1);
                resp[o + 3] = (byte) c.get(Calendar.DAY_OF_MONTH);
                resp[o + 4] = (byte) (c.get(Calendar.DAY_OF_WEEK) - 1);
                resp[o + 5] = (byte) c.get(Calendar.HOUR_OF_DAY);
                resp[o + 6] = (byte) c.get(Calendar.MINUTE);
                resp[o + 7] = (byte) c.get(Calendar.SECOND);
                resp[o + 8] = (byte) found.get(i)[1];
            }
            return resp;
        }

        /**
         * Request: channel (4), command (4), param (4), STimeDay (8). Command 16 starts playback of
         * the event on a new IOTC channel, whose number is the result, from the time given to the
         * end of the channel's event that holds it; 1 stops it; 0 pauses or resumes it.
         * Answer: command (4), result (4).
         */
        private byte[] playControl(Session session, byte[] req) {
            int command = get(req, 4);
            int result = 0;
            if (command == 16) {
                result = session.freeChannel();
                if (result >= 0) {
                    session.playback[result] = true;
                    session.paused[result] = false;
                    long from = timeDay(req, 12);
                    session.playLength[result] = length * 1000L;
                    for (long[] e : events) {
                        if (e[2] == get(req, 0) && e[0] <= from && from < e[0] + length * 1000L) {
                            session.playLength[result] = e[0] + length * 1000L - from;
                        }
                    }
                }
            } else if (command == 0) {
                for (int ch = channels; ch < MAX_CHANNELS; ch++) {
                    session.paused[ch] = session.playback[ch] && !session.paused[ch];
                }
            } else if (command == 1) {
                for (int ch = channels; ch < MAX_CHANNELS; ch++) {
                    if (session.playback[ch]) {
                        session.playback[ch] = false;
                        session.channelOn[ch] = false;
                    }
                }
            }
            byte[] resp = new byte[8];
            put(resp, 0, command);
            put(resp, 4, result);
            return resp;
        }

        /**
         * Frame n of a channel, in the form the decoder stand-ins read (stubs/native/stub_video.h):
         * width and height as little-endian ints, then the payload, here the picture's colour as
         * R, G, B, which moves on with n.
         */
        byte[] videoFrame(int channel, int n) {
            byte[] frame = new byte[11];
            put(frame, 0, VIDEO_WIDTH);
            put(frame, 4, VIDEO_HEIGHT);
            frame[8] = (byte) (n * 8);
            frame[9] = (byte) (channel * 64);
            frame[10] = (byte) 128;
            return frame;
        }

        /**
         * Audio frame n: 40 ms of a 440 Hz tone, 8 kHz 16-bit mono PCM.
         */
        byte[] audioFrame(int n) {
            byte[] pcm = new byte[640];
            for (int i = 0; i < 320; i++) {
                short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * (n * 320 + i) / 8000.0));
                pcm[2 * i] = (byte) s;
                pcm[2 * i + 1] = (byte) (s >> 8);
            }
            return pcm;
        }
    }

    /**
     * One session: the device once connected, and which IOTC channels are on.
     */
    static class Session {
        Device device;
        boolean stopped;
        final boolean[] channelOn = new boolean[MAX_CHANNELS];
        final boolean[] playback = new boolean[MAX_CHANNELS];
        /** Per playback channel: whether it is paused, and the ms of the event it plays. */
        final boolean[] paused = new boolean[MAX_CHANNELS];
        final long[] playLength = new long[MAX_CHANNELS];

        int freeChannel() {
            for (int ch = 1; ch < MAX_CHANNELS; ch++) {
                if (!channelOn[ch] && (device == null || ch >= device.channels)) {
                    channelOn[ch] = true;
                    return ch;
                }
            }
            return IOTC_ER_EXCEED_MAX_CHANNEL;
        }

        /** Whether the device serves an AV client on this channel: a camera channel or a playback. */
        boolean serves(int ch) {
            return ch >= 0 && ch < MAX_CHANNELS && (ch < device.channels || playback[ch]);
        }
    }

    static void put(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
        b[off + 2] = (byte) (v >> 16);
        b[off + 3] = (byte) (v >> 24);
    }

    static int get(byte[] b, int off) {
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
    }

    private static String text(byte[] b, int off, int max) {
        int end = off;
        while (end < off + max && end < b.length && b[end] != 0) {
            end++;
        }
        return new String(b, off, end - off);
    }

    private static long timeDay(byte[] b, int off) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set((b[off] & 0xff) | (b[off + 1] & 0xff) << 8, b[off + 2] - 1, b[off + 3], b[off + 5], b[off + 6], b[off + 7]);
        return c.getTimeInMillis();
    }

    /**
     * Reads the cameras file: "cameras" lists the names, and each NAME.uid, NAME.password,
     * NAME.type, NAME.channels, NAME.ip, NAME.events (yyyyMMddHHmmss/type[/channel], comma
     * separated, UTC), NAME.length (seconds of each event, 60 by default) and NAME.wifi (SSIDs,
     * comma separated) describes one camera. A missing file means no cameras.
     */
    private static void loadDevices() {
        devices.clear();
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(System.getProperty("iotc.cameras", "stubs/cameras.properties"))) {
            p.load(in);
        } catch (IOException e) {
            return;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (String name : p.getProperty("cameras", "").split(",")) {
            name = name.trim();
            if (name.isEmpty()) {
                continue;
            }
            Device d = new Device();
            d.uid = p.getProperty(name + ".uid");
            d.password = p.getProperty(name + ".password", "");
            d.type = Integer.parseInt(p.getProperty(name + ".type", "0"));
            d.channels = Integer.parseInt(p.getProperty(name + ".channels", "1"));
            d.ip = p.getProperty(name + ".ip", "127.0.0.1");
            d.length = Integer.parseInt(p.getProperty(name + ".length", "60"));
            for (String event : p.getProperty(name + ".events", "").split(",")) {
                String[] parts = event.trim().split("/");
                if (parts.length < 2) {
                    continue;
                }
                try {
                    d.events.add(new long[]{format.parse(parts[0]).getTime(), Integer.parseInt(parts[1]),
                            parts.length > 2 ? Integer.parseInt(parts[2]) : 0});
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            for (String ssid : p.getProperty(name + ".wifi", "").split(",")) {
                if (!ssid.trim().isEmpty()) {
                    d.wifiAps.add(ssid.trim());
                }
            }
            devices.put(d.uid, d);
        }
    }

    /**
     * The connected session with this id, or null.
     */
    static synchronized Session session(int sid) {
        Session s = sessions.get(sid);
        return (s != null && s.device != null) ? s : null;
    }

    public static synchronized int IOTC_Initialize2(int udpPort) {
        loadDevices();
        initialized = true;
        return IOTC_ER_NoERROR;
    }

    public static synchronized int IOTC_DeInitialize() {
        initialized = false;
        sessions.clear();
        return IOTC_ER_NoERROR;
    }

    public static synchronized int IOTC_Set_Master_Region(Region region) {
        masterRegion = region;
        return IOTC_ER_NoERROR;
    }

    public static void IOTC_Get_Version(int[] version) {
        version[0] = 0x01000000;
    }

    /**
     * Devices are in-process, so there is no NAT: 0.
     */
    public static int IOTC_Get_Nat_Type() {
        return 0;
    }

    public static void IOTC_Setup_Session_Alive_Timeout(int timeoutSec) {
    }

    public static void IOTC_WakeUp_Setup_Auto_WakeUp(int enable) {
    }

    /**
     * Every configured camera answers at once; num[0] gets their count.
     */
    public static synchronized st_LanSearchInfo[] IOTC_Lan_Search(int[] num, int timeoutMs) {
        if (!initialized) {
            num[0] = IOTC_ER_NOT_INITIALIZED;
            return null;
        }
        st_LanSearchInfo[] result = new st_LanSearchInfo[devices.size()];
        int i = 0;
        for (Device d : devices.values()) {
            result[i] = new st_LanSearchInfo();
            result[i].UID = d.uid.getBytes();
            result[i].IP = d.ip.getBytes();
            result[i].port = 10000 + i;
            i++;
        }
        num[0] = result.length;
        return result;
    }

    /**
     * Reserves a session id for IOTC_Connect_ByUID_Parallel.
     */
    public static synchronized int IOTC_Get_SessionID() {
        if (!initialized) {
            return IOTC_ER_NOT_INITIALIZED;
        }
        sessions.put(nextSid, new Session());
        return nextSid++;
    }

    /**
     * Connects the reserved session to the device with this UID: returns the session id, or
     * IOTC_ER_UNLICENSE when no device has the UID.
     */
    public static synchronized int IOTC_Connect_ByUID_Parallel(String uid, int sid) {
        if (!initialized) {
            return IOTC_ER_NOT_INITIALIZED;
        }
        Session s = sessions.get(sid);
        if (s == null) {
            return IOTC_ER_INVALID_SID;
        }
        if (s.stopped) {
            sessions.remove(sid);
            return IOTC_ER_TIMEOUT;
        }
        Device d = devices.get(uid);
        if (d == null) {
            sessions.remove(sid);
            return IOTC_ER_UNLICENSE;
        }
        s.device = d;
        for (int ch = 0; ch < d.channels && ch < MAX_CHANNELS; ch++) {
            s.channelOn[ch] = true;
        }
        return sid;
    }

    public static synchronized int IOTC_Connect_Stop_BySID(int sid) {
        Session s = sessions.get(sid);
        if (s == null) {
            return IOTC_ER_INVALID_SID;
        }
        if (s.device == null) {
            s.stopped = true;
        }
        return IOTC_ER_NoERROR;
    }

    public static synchronized int IOTC_Session_Check(int sid, St_SInfo info) {
        if (session(sid) == null) {
            return IOTC_ER_INVALID_SID;
        }
        info.Mode = 2;
        info.NatType = 0;
        return IOTC_ER_NoERROR;
    }

    public static synchronized int IOTC_Session_Get_Free_Channel(int sid) {
        Session s = session(sid);
        return s == null ? IOTC_ER_INVALID_SID : s.freeChannel();
    }

    public static synchronized int IOTC_Session_Channel_OFF(int sid, int channel) {
        Session s = session(sid);
        if (s == null) {
            return IOTC_ER_INVALID_SID;
        }
        if (channel < 0 || channel >= MAX_CHANNELS || !s.channelOn[channel]) {
            return IOTC_ER_CH_NOT_ON;
        }
        s.channelOn[channel] = false;
        return IOTC_ER_NoERROR;
    }

    public static synchronized void IOTC_Session_Close(int sid) {
        sessions.remove(sid);
    }
}

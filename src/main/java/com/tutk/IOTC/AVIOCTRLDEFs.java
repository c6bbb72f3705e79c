package com.tutk.IOTC;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * IO control structures exchanged with the device. Every layout is little-endian and byte-packed;
 * parseContent builds the bytes of a request, the constructors read a response.
 */
public class AVIOCTRLDEFs {

    /**
     * 8 bytes: channel (int), reserved (4 bytes).
     */
    public static class SMsgAVIoctrlAVStream {
        public static byte[] parseContent(int channel) {
            byte[] result = new byte[8];
            // Bytes 4-7 stay zero.
            System.arraycopy(Packet.intToByteArray_Little(channel), 0, result, 0, 4);
            return result;
        }
    }

    /**
     * 8 bytes: control, speed, point, limit, aux, channel, reserved (2 bytes).
     */
    public static class SMsgAVIoctrlPtzCmd {
        public static byte[] parseContent(byte control, byte speed, byte point, byte limit, byte aux, byte channel) {
            // The last two bytes are reserved and always zero.
            return new byte[]{control, speed, point, limit, aux, channel, 0, 0};
        }
    }

    /**
     * 16 bytes: codec_id (short), flags, cam_index, onlineNum, reserved (3 bytes), reserved
     * (4 bytes), timestamp (int).
     */
    public static class SFrameInfo {
        public static byte[] parseContent(short codec_id, byte flags, byte cam_index, byte online_num, int timestamp) {
            byte[] result = new byte[16];
            // Low byte first, e.g. codec 0x008B gives 0x8B, 0x00.
            result[0] = (byte) codec_id;
            result[1] = (byte) (codec_id >>> 8);
            result[2] = flags;
            result[3] = cam_index;
            result[4] = online_num;
            // Bytes 5-11 stay zero; the timestamp lands where Frame.getTimestamp reads it.
            System.arraycopy(Packet.intToByteArray_Little(timestamp), 0, result, 12, 4);
            return result;
        }
    }

    /**
     * One event record of a list-event response, 12 bytes: STimeDay (8), event type, status,
     * reserved (2 bytes).
     */
    public static class SAvEvent {
        public static int getTotalSize() {
            return 12;
        }
    }

    /**
     * 8 bytes, device time in UTC: year (short), month (1-12), day, wday, hour, minute, second.
     */
    public static class STimeDay {
        private byte[] data;
        public short year;
        public byte month;
        public byte day;
        public byte wday;
        public byte hour;
        public byte minute;
        public byte second;

        public STimeDay(byte[] data) {
            // Keeps a copy of the first 8 bytes; a shorter array throws.
            this.data = new byte[8];
            System.arraycopy(data, 0, this.data, 0, 8);
            year = (short) ((data[0] & 0xff) | (data[1] & 0xff) << 8);
            month = data[2];
            day = data[3];
            wday = data[4];
            hour = data[5];
            minute = data[6];
            second = data[7];
        }

        public long getTimeInMillis() {
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            calendar.clear();
            // Calendar months start at 0, the device's at 1; clear() above leaves milliseconds at
            // zero.
            calendar.set(year, month - 1, day, hour, minute, second);
            return calendar.getTimeInMillis();
        }

        /**
         * The time in the phone's time zone as yyyy/MM/dd HH:mm:ss, for display.
         */
        public String getLocalTime() {
            return localTime("yyyy/MM/dd HH:mm:ss");
        }

        /**
         * The time in the phone's time zone as yyyyMMddHHmmss, usable in file names.
         */
        public String getLocalTime2() {
            return localTime("yyyyMMddHHmmss");
        }

        private String localTime(String pattern) {
            // Locale.US keeps the digits ASCII whatever the phone's language.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            // The phone's zone is read on every call, so a zone change shows at once.
            format.setTimeZone(TimeZone.getDefault());
            return format.format(getTimeInMillis());
        }

        public byte[] toByteArray() {
            return data;
        }

        /**
         * The 8 bytes of a UTC time, as sent in event search and playback requests.
         */
        public static byte[] parseContent(long utcMillis) {
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            calendar.setTimeInMillis(utcMillis);
            int year = calendar.get(Calendar.YEAR);
            // Year low byte first; DAY_OF_WEEK runs 1-7 from Sunday, so wday is 0 for Sunday.
            return new byte[]{(byte) year, (byte) (year >> 8), (byte) (calendar.get(Calendar.MONTH) + 1),
                    (byte) calendar.get(Calendar.DAY_OF_MONTH), (byte) (calendar.get(Calendar.DAY_OF_WEEK) - 1),
                    (byte) calendar.get(Calendar.HOUR_OF_DAY), (byte) calendar.get(Calendar.MINUTE),
                    (byte) calendar.get(Calendar.SECOND)};
        }
    }

    /**
     * One access point of a list-WiFi response, 36 bytes: ssid (32), mode, enctype, signal,
     * status.
     */
    public static class SWifiAp {
        public byte[] ssid = new byte[32];
        public byte mode;
        public byte enctype;
        public byte signal;
        public byte status;

        public SWifiAp(byte[] data, int offset) {
            // The record starts at offset and needs 36 bytes from there.
            System.arraycopy(data, offset, ssid, 0, 32);
            mode = data[offset + 32];
            enctype = data[offset + 33];
            signal = data[offset + 34];
            status = data[offset + 35];
        }
    }
}

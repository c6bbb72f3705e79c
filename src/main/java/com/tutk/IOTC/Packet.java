package com.tutk.IOTC;

/**
 * Byte-order helpers for IO control payloads and frame headers; the device side is
 * little-endian.
 */
public class Packet {

    /**
     * Four bytes, lowest first: 1 gives {1, 0, 0, 0}.
     */
    public static byte[] intToByteArray_Little(int value) {
        // Example: 0x12345678 gives {0x78, 0x56, 0x34, 0x12}.
        return new byte[]{(byte) value, (byte) (value >>> 8), (byte) (value >>> 16), (byte) (value >>> 24)};
    }

    public static int byteArrayToInt_Little(byte[] data) {
        return byteArrayToInt_Little(data, 0);
    }

    /**
     * Reads four bytes from the offset, lowest first.
     */
    public static int byteArrayToInt_Little(byte[] data, int offset) {
        // & 0xff stops sign extension: {0xff, 0, 0, 0} reads as 255, not -1. Four bytes must exist
        // from the offset.
        return (data[offset] & 0xff) | (data[offset + 1] & 0xff) << 8 | (data[offset + 2] & 0xff) << 16 | (data[offset + 3] & 0xff) << 24;
    }
}

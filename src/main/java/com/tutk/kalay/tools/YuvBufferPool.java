package com.tutk.kalay.tools;

/**
 * One reusable frame buffer for the decoded YUV frames of live view, grown to the largest frame
 * asked for; release drops it.
 */
public class YuvBufferPool {
    private static byte[] buffer;

    /**
     * Every caller gets the same array. Its contents are not cleared, and it may be longer than
     * size.
     */
    public static synchronized byte[] obtain(int size) {
        // The buffer only grows and is never shrunk, except by release.
        if (buffer == null || buffer.length < size) {
            buffer = new byte[size];
        }
        return buffer;
    }

    public static synchronized void release() {
        buffer = null;
    }
}

/*
 * Wraps a native noise suppressor reached through a handle. init creates and configures it for a
 * sample rate, process runs it over a PCM byte buffer, and release frees it. The native library is
 * loaded in the static block.
 */
package com.tutk.webrtc;

public class NoiseSuppressor {
    private long handle;
    private int frameSize;
    private boolean enabled = false;

    private native long nativeCreate();
    private native int nativeInit(long handle, int sampleRate);
    private native boolean nativeDo(long handle, byte[] pcmDataIn, int length, int readBytes);
    private native void nativeRelease(long handle);
    private native int nativeSetNsLeavl(long handle, int mode);

    public NoiseSuppressor() {
        enabled = false;
    }

    public boolean init(int sampleRate) {
        handle = nativeCreate();
        // -1 is the native failure value. On any failed step, enabled stays false while handle
        // keeps whatever value was returned.
        if (handle == -1) {
            return false;
        }

        if (nativeInit(handle, sampleRate) == -1) {
            return false;
        }

        if (nativeSetNsLeavl(handle, 2) == -1) {
            return false;
        }

        // Uses 160 per 8 kHz step with integer division, capped at 320. For example, 8000 gives
        // 160, 16000 gives 320, 48000 gives 960 capped to 320, and 11025 gives 160.
        frameSize = sampleRate / 8000 * 160;
        if (frameSize > 320) {
            frameSize = 320;
        }
        enabled = true;
        return true;
    }

    public boolean process(byte[] pcmDataIn) {
        // Passes the full buffer length along with frameSize in the readBytes slot. The native
        // call's result is returned unchanged.
        return nativeDo(handle, pcmDataIn, pcmDataIn.length, frameSize);
    }

    public void release() {
        nativeRelease(handle);
        enabled = false;
    }

    static {
        try {
            // A load failure is swallowed, so a missing library shows up only as an
            // UnsatisfiedLinkError on the first native call.
            System.loadLibrary("WebRtcNS");
        } catch (UnsatisfiedLinkError err) {
        }
    }
}

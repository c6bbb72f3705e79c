/*
 * Wraps native video decoding and recording from the tutk_media library behind one object that
 * keeps the native handles. startDecode or initDecoder stores a decoder handle; the decode,
 * render, surface and callback methods pass that stored handle to native code; startRecording
 * builds a recorder from it; and stopDecode releases it and resets it to zero.
 */
package com.tutk.ffmpeg;

import android.view.Surface;

public class FFmpeg {
    private int[] tmpInfo;
    /**
     * Zero means no decoder is open; set by startDecode or initDecoder and reset by stopDecode.
     */
    private long decoderHandle;
    private long recorderHandle;
    private long lastHandle;

    public FFmpeg() {
        this.decoderHandle = 0;
        this.recorderHandle = 0;
        this.lastHandle = -1;
        tmpInfo = new int[1];
    }

    public void registerDecodeCallback(int callbackType) {
        this.openDecodeCallback(this.decoderHandle, callbackType);
    }

    public byte[] decodeFrame(byte[] frameData, int frameSize, int[] outInfo) {
        return this.decodeOneFrame(this.decoderHandle, frameData, frameSize, outInfo);

    }

    public boolean startDecode(int codecId) {
        // Mode 0 is passed as the second native argument; success is judged only by a non-zero
        // handle.
        this.decoderHandle = this.startVideoDecode(codecId, 0);
        return this.decoderHandle != 0;
    }

    public boolean initDecoder(int codecId) {
        this.decoderHandle = this.nativeInitDecodeVideo(codecId);
        return this.decoderHandle != 0;
    }

    /**
     * Returns false without any native call when no decoder is open; otherwise true only if the
     * native recorder handle is non-zero.
     */
    public boolean startRecording(boolean flag) {
        if (this.decoderHandle != 0) {
            this.recorderHandle = this.nativeStartRecorder(flag, this.decoderHandle);
            if (this.recorderHandle != 0) {
                return true;
            }
        }

        return false;
    }

    public byte[] renderFrame(byte[] yData, byte[] uData, byte[] vData, int width, int height, boolean flag) {
        return this.nativeRenderFrame(this.decoderHandle, yData, uData, vData, width, height, flag);
    }

    /**
     * Static, so it needs no open decoder.
     */
    public static native void nativeI420ToArgb(byte[] yuv, int[] argb, int width, int height);

    public void setDisplaySurface(Surface surface) {
        this.setSurface(this.decoderHandle, surface);
    }

    private native long nativeInitDecodeVideo(int codecId);

    private native long startVideoDecode(int codecId, int mode);

    private native void openDecodeCallback(long handle, int callbackType);

    private native byte[] decodeOneFrame(long handle, byte[] frameData, int frameSize, int[] outInfo);

    private native void setSurface(long handle, Surface surface);

    private native long nativeStartRecorder(boolean flag, long decoder);

    private native byte[] nativeRenderFrame(long handle, byte[] yData, byte[] uData, byte[] vData, int width, int height, boolean flag);

    public void stopDecode() {
        // Cleared so that no later call hands the freed decoder to native code again.
        this.stopVideoDecode(this.decoderHandle);
        this.decoderHandle = 0;
    }

    private native void stopVideoDecode(long handle);

    static {
        System.loadLibrary("tutk_media");
    }

    public interface DecodeListener {
    }
}

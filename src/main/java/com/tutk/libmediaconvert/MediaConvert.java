package com.tutk.libmediaconvert;

import android.util.Log;

/**
 * Package-private holder of the shared native entry points; subclasses and VideoDecoder reach them
 * statically.
 */
class MediaConvert {
	static {
		try {
			System.loadLibrary("MediaConvert");
		} catch (UnsatisfiedLinkError e) {
			// Only the message is logged, so the class loads anyway and native calls later fail
			// with UnsatisfiedLinkError.
			Log.e("MediaConvert", e.getMessage());
		}
	}

	/**
	 * Returns a native handle; 0 is treated as failure by the Java wrappers.
	 */
	static native long nativeCreateAudioDecoder(int audioCodec, int bps, int channelFormat, int bitsPerSample);
	/**
	 * 
	 * @param audioCodec
	 * @param channelFormat
	 * @param bps
	 * @param bitsPerSample 
	 * @return (handle)
	 */
	static native long nativeCreateAudioEncoder(int audioCodec, int bps, int channelFormat, int bitsPerSample);
	/**
	 * 
	 * @param videoCodec
	 * @param colorFormat ordinal of VideoDecoder.ColorFormat
	 * @return (handle) 
	 */
	static native long nativeCreateVideoDecoder(int videoCodec, int colorFormat);
	/**
	 * audio decoder
	 * @param handle
	 * @param audioSrc
	 * @param srcLen
	 * @param audioDest
	 * @return (dest_len)
	 */
	static native int nativeDecodeAudio(long handle, byte[] audioSrc, int srcLen, byte[] audioDest);
	/**
	 * audio encoder
	 * @param handle
	 * @param audioSrc
	 * @param srcLen
	 * @param audioDest
	 * @return (dest_len)
	 */
	static native int nativeEncodeAudio(long handle, byte[] audioSrc, int srcLen, byte[] audioDest);
	/**
	 * video decoder
	 * @param handle
	 * @param videoSrc
	 * @param srcLen
	 * @param videoDest
	 * @param decodeInfo(width, height, pitch)
	 * @param destSize
	 * @return (dest_len), if this value <= 0, means decode fail.
	 */
	static native int nativeDecodeVideo(long handle, byte[] videoSrc, int srcLen, byte[] videoDest, int[] decodeInfo, int destSize);
	/**
	 * Each release function must be paired with the matching create function for its handle.
	 */
	static native void nativeReleaseAudioDecoder(long handle);
	static native void nativeReleaseAudioEncoder(long handle);
	static native void nativeReleaseVideoDecoder(long handle);
}

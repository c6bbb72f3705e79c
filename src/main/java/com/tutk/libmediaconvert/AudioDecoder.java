/*
 * Decodes audio through one native decoder handle: create must succeed, giving a nonzero handle,
 * before decode, and release frees it. All three methods lock on the instance.
 */
package com.tutk.libmediaconvert;

public class AudioDecoder extends AudioConvert {

	public final synchronized boolean create(AudioCodec audioCodec, int bps, int channelFormat, int bitsPerSample) {
		mHandle = nativeCreateAudioDecoder(audioCodec.getValue(), bps, channelFormat, bitsPerSample);
		return (mHandle != 0);
	}

	public final synchronized int decode(byte[] audioSrc, int srcLen, byte[] audioDest) {
		return nativeDecodeAudio(mHandle, audioSrc, srcLen, audioDest);
	}

	public final synchronized void release() {
		nativeReleaseAudioDecoder(mHandle);
	}

	private long	mHandle;
}

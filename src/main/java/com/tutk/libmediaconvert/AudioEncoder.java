/*
 * Encodes audio through one native encoder handle, like AudioDecoder: create returns true only for
 * a nonzero handle, encode writes into audioDest, and release frees the handle.
 */
package com.tutk.libmediaconvert;

import android.util.Log;

public class AudioEncoder extends AudioConvert {

	public final synchronized boolean create(AudioCodec audioCodec, int bps, int channelFormat, int bitsPerSample) {
		// Logs the codec in hex, e.g. G711A (138) prints 0x8A.
		Log.d("TTT", String.format("create audio encoder : 0x%02X , %d ,%d , %d",audioCodec.getValue(),bps, channelFormat, bitsPerSample ));
		mHandle = nativeCreateAudioEncoder(audioCodec.getValue(), bps, channelFormat, bitsPerSample);
		return (mHandle != 0);
	}

	public final synchronized int encode(byte[] audioSrc, int srcLen, byte[] audioDest) {
		return nativeEncodeAudio(mHandle, audioSrc, srcLen, audioDest);
	}

	public final synchronized void release() {
		nativeReleaseAudioEncoder(mHandle);
	}

	private long	mHandle;
}

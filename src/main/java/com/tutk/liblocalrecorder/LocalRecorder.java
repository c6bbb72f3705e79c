/*
 * Wraps a native recording library behind one handle. Open stores that handle, and every other
 * method passes it to its native counterpart, so Open must run first and Close ends use of the
 * handle. In between, SetAudioTrack, SetVideoParser and SetVideoTrack describe the streams.
 * WriteAudio and WriteVideo then feed frames, and the getters read the duration and timestamps
 * back from the native side.
 */
package com.tutk.liblocalrecorder;

public class LocalRecorder {

	public static final int VIDEO_TYPE_AVC = 0x01;
	public static final int VIDEO_TYPE_HEVC = 0x02;

	static {
		try {
			// A load failure is only printed, so the class still initializes and the first native
			// call then throws UnsatisfiedLinkError.
			System.loadLibrary("LocalRecorder");
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
	}

	public void SetAudioTrack(int codec_id, int sampling_rate) {
		nativeSetAudioTrack(mHandle, codec_id, sampling_rate);
	}

	public boolean SetVideoParser(byte[] data, int length) {

		return nativeSetVideoParser(mHandle, data, length);
	}

	public void SetVideoTrack(int codec_id, int framerate) {

		nativeSetVideoTrack(mHandle, codec_id, framerate);
	}

	/**
	 * Audio and video writes are serialized on this instance's lock, so concurrent writers cannot
	 * interleave native calls on the handle.
	 */
	public synchronized void WriteAudio(byte[] data, int frame_type, int length) {
		nativeWriteAudio(mHandle, data, frame_type, length);
	}

	public synchronized void WriteVideo(byte[] data, int frame_type, int length) {

		nativeWriteVideo(mHandle, data, frame_type, length);
	}

	public void Close() {
		nativeClose(mHandle);
	}

	public int GetVideoDuration() {
		return nativeGetVideoDuration(mHandle);
	}

	public long GetAudioTimeStamp() {
		return nativeGetAudioTimeStamp(mHandle);
	}

	public long GetVideoTimeStamp() {

		return nativeGetVideoTimeStamp(mHandle);
	}

	public void Open(String filename, int type) {
		// Overwrites any previous handle without closing it.
		mHandle = nativeOpen(type, filename);
	}

	private long mHandle;

	private native boolean nativeSetAudioTrack(long handle, int codec_id, int sampling_rate);

	private native boolean nativeSetVideoParser(long handle, byte[] data, int length);

	private native boolean nativeSetVideoTrack(long handle, int codec_id, int framerate);

	private native void nativeWriteAudio(long handle, byte[] data, int frame_type, int length);

	private native void nativeWriteVideo(long handle, byte[] data, int frame_type, int length);

	private native void nativeClose(long handle);

	private native int nativeGetVideoDuration(long handle);

	private native long nativeGetAudioTimeStamp(long handle);

	private native long nativeGetVideoTimeStamp(long handle);

	private native long nativeOpen(int type, String filename);

}

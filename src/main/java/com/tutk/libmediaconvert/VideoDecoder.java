/*
 * Decodes compressed video frames through a native decoder handle that create makes and release
 * frees, calling MediaConvert's static natives directly. Each public method locks on the instance.
 */
package com.tutk.libmediaconvert;

public class VideoDecoder {
	
	static public final int			DECODE_MAX_WIDTH 			= 1920;
    static public final int 		DECODE_MAX_HEIGHT			= 1088;    
	
	public enum VideoCodec {
		VIDEO_CODEC_NONE	(0,		null),			// None
		VIDEO_CODEC_MPEG4	(76,	"video/mp4v-es"),		// MPEG4
		VIDEO_CODEC_H263	(77,	"video/3gpp"),			// H.263
		VIDEO_CODEC_H264	(78,	"video/avc"),			// H.264
		VIDEO_CODEC_MJPEG	(79,	"video/mjpeg"),		// MJPEG
		VIDEO_CODEC_HEVC	(80,	"video/hevc");		// HEVC

		public int getValue() {
			return mValue;
		}
		
		public String getType() {
			return mType;
		}
		
		/**
		 * Unmatched ids fall back to VIDEO_CODEC_NONE, whose getType() returns null; e.g. 78 gives
		 * VIDEO_CODEC_H264 with type "video/avc".
		 */
		public static VideoCodec getVideoCodec(int codecId){
			if (codecId == VIDEO_CODEC_MPEG4.getValue()) {
				return VIDEO_CODEC_MPEG4;
			}
			else if (codecId == VIDEO_CODEC_H263.getValue()) {
				return VIDEO_CODEC_H263;
			}
			else if (codecId == VIDEO_CODEC_H264.getValue()) {
				return VIDEO_CODEC_H264;
			}
			else if (codecId == VIDEO_CODEC_MJPEG.getValue()){
				return VIDEO_CODEC_MJPEG;
			}
			else if (codecId == VIDEO_CODEC_HEVC.getValue()){
				return VIDEO_CODEC_HEVC;
			}
			
			return VIDEO_CODEC_NONE;
		}
		
		private VideoCodec(int value, String type) {
			mValue = value;
			mType = type;
		}
		
		private String mType;
		private int	mValue;
	}
	
	/**
	 * The ordinal is what reaches the native side (YUV420P is 0 through RGBA8888 at 3), so
	 * reordering the constants changes the requested format.
	 */
	public enum ColorFormat {
		YUV420P, RGB565, ARGB8888, RGBA8888;
	}

	/**
	 * Defaults to RGB565, and the result is read from the handle the other overload stored.
	 */
	public final synchronized boolean create(VideoCodec videoCodec) {
		create(videoCodec, ColorFormat.RGB565);
		
		return (mHandle != 0);
	}

	public final synchronized boolean create(VideoCodec videoCodec, ColorFormat colorFormat) {
		mHandle = MediaConvert.nativeCreateVideoDecoder(videoCodec.getValue(), colorFormat.ordinal());
		return (mHandle != 0);
	}

	/**
	 * Returns true only when the native call reports a positive output length; decodeInfo receives
	 * width, height and pitch as documented on nativeDecodeVideo.
	 */
	public final synchronized boolean decode(byte[] videoSrc, int srcLen, byte[] videoDest, int[] decodeInfo, int destSize) {
		return (MediaConvert.nativeDecodeVideo(mHandle, videoSrc, srcLen, videoDest, decodeInfo, destSize) > 0);
	}

	public final synchronized void release() {
		MediaConvert.nativeReleaseVideoDecoder(mHandle);
	}
	
	
	private long	mHandle;
}

/*
 * Holds shared audio constants and a codec enum whose numeric values are what the native
 * MediaConvert create calls receive. Extending MediaConvert gives the encoder and decoder
 * subclasses its static natives, and it loads its library when they are first initialized.
 */
package com.tutk.libmediaconvert;

public class AudioConvert extends MediaConvert {
	public static final int	SAMPLE_RATE_8K		= 8000;
	public static final int	SAMPLE_RATE_16K		= 16000;

	public final static int CHANNEL_FMT_MONO	= 0;
	public final static int CHANNEL_FMT_STERO	= 1;

	public static final int	SAMPLE_FMT_8		= 0;
	public static final int	SAMPLE_FMT_16		= 1;
	
	public enum AudioCodec {
		AUDIO_CODEC_NONE(0),				// None
		AUDIO_CODEC_AAC_RAW(134),
		AUDIO_CODEC_AAC_ADTS(135),
		AUDIO_CODEC_AAC_LATM(136),				
		AUDIO_CODEC_G711U(137),
		AUDIO_CODEC_G711A(138),
		AUDIO_CODEC_ADPCM(139),
		AUDIO_CODEC_PCM(140),
		AUDIO_CODEC_SPEEX(141),
		AUDIO_CODEC_MP3(142),
		AUDIO_CODEC_G726(143);
		
		/**
		 * This is the numeric code sent to nativeCreateAudioEncoder and nativeCreateAudioDecoder.
		 */
		public int getValue() {
			return mValue;
		}
		
		
		/**
		 * Searches the known values linearly, and any unmatched id, including 0, yields
		 * AUDIO_CODEC_NONE; e.g. 137 gives AUDIO_CODEC_G711U and 200 gives AUDIO_CODEC_NONE.
		 */
		public static AudioCodec getAudioCodec(int codecID){
			
			if (codecID == AUDIO_CODEC_AAC_ADTS.getValue()) {
				return AUDIO_CODEC_AAC_ADTS;
			}
			else if (codecID == AUDIO_CODEC_AAC_LATM.getValue()) {
				return AUDIO_CODEC_AAC_LATM;
			}
			else if (codecID == AUDIO_CODEC_AAC_RAW.getValue()) {
				return AUDIO_CODEC_AAC_RAW;
			}
			else if (codecID == AUDIO_CODEC_G711U.getValue()) {
				return AUDIO_CODEC_G711U;
			}
			else if (codecID == AUDIO_CODEC_G711A.getValue()) {
				return AUDIO_CODEC_G711A;
			}
			else if (codecID == AUDIO_CODEC_ADPCM.getValue()) {
				return AUDIO_CODEC_ADPCM;
			}
			else if (codecID == AUDIO_CODEC_PCM.getValue()) {
				return AUDIO_CODEC_PCM;
			}
			else if (codecID == AUDIO_CODEC_SPEEX.getValue()) {
				return AUDIO_CODEC_SPEEX;
			}
			else if (codecID == AUDIO_CODEC_MP3.getValue()) {
				return AUDIO_CODEC_MP3;
			}
			else if (codecID == AUDIO_CODEC_G726.getValue()) {
				return AUDIO_CODEC_G726;
			}
			
			return AUDIO_CODEC_NONE;
			
		}
		
		private AudioCodec(int value) {
			mValue = value;
		}
		
		/**
		 * Fixed per constant by the constructor.
		 */
		private int	mValue;
	}
}

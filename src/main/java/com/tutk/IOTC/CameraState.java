package com.tutk.IOTC;

import com.tutk.libmediaconvert.AudioConvert;
import com.tutk.libmediaconvert.AudioEncoder;

/**
 * State a Camera shares between its worker threads: the talk audio encoder.
 */
public class CameraState {
    public final AudioCodec audioCodec = new AudioCodec();

    /**
     * Encodes microphone PCM for the device. Sample rates are numbered in frame info flags by
     * their place in RATES (8 kHz is 0).
     */
    public static class AudioCodec {
        /**
         * The index is the frame info number, e.g. 3 gives 16000.
         */
        private static final int[] RATES = {8000, 11025, 12000, 16000, 22050, 24000, 32000, 44100, 48000};
        private AudioEncoder encoder;
        /**
         * 640 bytes are 320 16-bit samples, 40 ms at 8 kHz.
         */
        private int inputSize = 640;
        private int outputSize = 640;

        /**
         * The rate in Hz of a frame info sample rate number; 8000 for an unknown one.
         */
        public int toSampleRate(int sampleType) {
            // Unknown numbers such as 9 or -1 give 8000.
            return RATES[toSampleType(sampleType)];
        }

        /**
         * The number itself when frame info can carry it, else 0 (8 kHz).
         */
        public int toSampleType(int sampleType) {
            return (sampleType >= 0 && sampleType < RATES.length) ? sampleType : 0;
        }

        /**
         * Bytes of PCM read for one encoded frame, and room for the encoded frame.
         */
        public void setBufferSizes(int inputSize, int outputSize) {
            this.inputSize = inputSize;
            this.outputSize = outputSize;
        }

        public int getInputSize() {
            return inputSize;
        }

        public int getOutputSize() {
            return outputSize;
        }

        /**
         * sampleFormat and channelFormat are AudioConvert's SAMPLE_FMT_* and CHANNEL_FMT_*.
         */
        public boolean initEncoder(int codecId, int sampleRate, int sampleFormat, int channelFormat) {
            encoder = new AudioEncoder();
            // create takes the channel format before the sample format, the reverse of this
            // method's parameters.
            return encoder.create(AudioConvert.AudioCodec.getAudioCodec(codecId), sampleRate, channelFormat, sampleFormat);
        }

        public int encode(byte[] pcm, int length, byte[] out) {
            // initEncoder must have been called first; until then encoder is null.
            return encoder.encode(pcm, length, out);
        }

        public void releaseEncoder() {
            if (encoder != null) {
                encoder.release();
                encoder = null;
            }
        }
    }
}

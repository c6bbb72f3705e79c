// Stand-in for the camera maker's closed echo canceller library (com.tutk.libSLC); it passes audio through unchanged.
package com.tutk.libSLC;

/**
 * Echo cancellation per channel: Open with the PCM format, Play with each frame. This stand-in
 * has no echo model, so the delay, the format and the frames are taken and left as they are.
 */
public class AcousticEchoCanceler {

    /**
     * The playback-to-capture delay in bytes to assume for a channel.
     */
    public static void setDelaySize(int channel, int delaySize) {
    }

    public void Open(int sampleRate, int bitsPerSample) {
    }

    public void Play(byte[] data, int length) {
    }

    public void close() {
    }
}

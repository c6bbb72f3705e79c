/*
 * Consumer of AVChannel.AudioFrameQueue. run polls frames, keeps one AudioDecoder for the current
 * codec, and writes decoded PCM to an AudioTrack through play. playAecAudio also calls play from
 * other threads, so the track and trackRate are shared, which is why play and the teardown are
 * synchronized. Frames are decoded even while avAudio is off; the PCM is then dropped.
 */
package com.tutk.IOTC;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.tutk.libmediaconvert.AudioConvert;
import com.tutk.libmediaconvert.AudioDecoder;
import com.tutk.utils.LogUtils;

import java.util.concurrent.TimeUnit;

/**
 * Decodes the audio frames AudioRecvThread queued to 16-bit mono PCM and, with avAudio set, plays
 * them on the phone. playAecAudio plays PCM the caller decoded itself.
 */
public class AudioDecodeThread extends Thread {
    private final AVChannel avChannel;
    private final Camera camera;
    private volatile boolean running = true;
    private volatile boolean avAudio = false;
    private AudioTrack audioTrack;
    /**
     * Stays 0 until the first play; afterwards it is the rate of the open track.
     */
    private int trackRate;

    public AudioDecodeThread(AVChannel avChannel, Camera camera) {
        this.avChannel = avChannel;
        this.camera = camera;
    }

    public void setAvAudio(boolean avAudio) {
        this.avAudio = avAudio;
    }

    /**
     * channelLayout16_1: the PCM is 16-bit mono, the only layout played here.
     */
    public void playAecAudio(byte[] buffer, int size, boolean channelLayout16_1) {
        // Reuses the open track's rate so caller PCM never forces a reopen; before any track
        // exists, 8 kHz is used.
        play(buffer, size, trackRate > 0 ? trackRate : AudioConvert.SAMPLE_RATE_8K);
    }

    private synchronized void play(byte[] pcm, int size, int sampleRate) {
        // A rate change releases the old track and opens a new one. For example, frames with rate
        // number 0 and then 3 move the track from 8000 to 16000 Hz.
        if (audioTrack == null || trackRate != sampleRate) {
            if (audioTrack != null) {
                audioTrack.release();
            }
            trackRate = sampleRate;
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT), AudioTrack.MODE_STREAM);
            audioTrack.play();
        }
        // In stream mode this write blocks until the track has room, which paces the caller to
        // playback speed.
        audioTrack.write(pcm, 0, size);
    }

    @Override
    public void run() {
        AudioDecoder decoder = null;
        int codec = -1;
        byte[] pcm = new byte[16384];
        while (running) {
            AVChannel.Frame frame;
            try {
                frame = avChannel.AudioFrameQueue.poll(100, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                break;
            }
            if (frame == null) {
                continue;
            }
            // For example, flags 0x0E >> 2 = 3 gives RATES[3] = 16000. Numbers outside RATES map
            // to 8000.
            int sampleRate = camera.getState().audioCodec.toSampleRate(frame.getFlags() >> 2);
            // The decoder is kept while the codec id stays the same, with the sample rate of the
            // first frame of that codec.
            if (decoder == null || frame.getCodecId() != codec) {
                if (decoder != null) {
                    decoder.release();
                }
                codec = frame.getCodecId();
                decoder = new AudioDecoder();
                if (!decoder.create(AudioConvert.AudioCodec.getAudioCodec(codec), sampleRate, AudioConvert.CHANNEL_FMT_MONO, AudioConvert.SAMPLE_FMT_16)) {
                    LogUtils.E("IOTCamera_AudioDecodeThread", "no decoder for audio codec " + codec);
                }
            }
            int size = decoder.decode(frame.data, frame.data.length, pcm);
            if (size > 0 && avAudio) {
                play(pcm, size, sampleRate);
            }
        }
        if (decoder != null) {
            decoder.release();
        }
        // Synchronized with play so a concurrent playAecAudio cannot write to a track while it is
        // being released.
        synchronized (this) {
            if (audioTrack != null) {
                audioTrack.stop();
                audioTrack.release();
                audioTrack = null;
            }
        }
        LogUtils.I("IOTCamera_AudioDecodeThread", "===AudioDecodeThread exit===");
    }

    public void stopThread() {
        running = false;
    }
}

package com.tutk.IOTC;

import com.tutk.liblocalrecorder.LocalRecorder;
import com.tutk.libmediaconvert.VideoDecoder;
import com.tutk.utils.LogUtils;

/**
 * Records one channel to a file through LocalRecorder. The receive threads hand it every frame;
 * it writes them only while recording, from the first I-frame on, and stops by itself once the
 * video is as long as the limit given to startRecording.
 */
public class LocalRecording {
    private final String logTag = "LocalRecording";
    private LocalRecorder recorder = null;
    /**
     * All state is guarded by this object's lock, which the receive threads and the callers share.
     */
    private boolean recording = false;
    /**
     * true until the first I-frame of a recording. Until then nothing is written, audio included.
     */
    private boolean waitIFrame = true;
    private boolean addSound = false;
    /**
     * Cleared by stopRecording, so it holds for one recording only.
     */
    private boolean skipAudio = false;
    private boolean audioTrackSet = false;
    /**
     * Compared with GetVideoDuration; 0 or less means no limit.
     */
    private long limitTime;
    private int videoWidth;
    private int videoHeight;

    public synchronized boolean isRecording() {
        return recording;
    }

    /**
     * Audio is left out of the next recording, whatever bAddSound says.
     */
    public synchronized void setSkipAudio() {
        skipAudio = true;
    }

    public synchronized void setRecorderVideoTrack(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    /**
     * Opens the file; the video codec picks the recorder type (80 is HEVC, anything else AVC).
     * Returns false while a recording runs or without a path.
     */
    public synchronized boolean startRecording(int videoCodec, String path, boolean bAddSound, long limitTime) {
        if (recording || path == null) {
            return false;
        }
        LogUtils.I(logTag, "[startRecording]-path = " + path + ", codec = " + videoCodec + ", " + videoWidth + "x" + videoHeight);
        recorder = new LocalRecorder();
        recorder.Open(path, videoCodec == VideoDecoder.VideoCodec.VIDEO_CODEC_HEVC.getValue() ? LocalRecorder.VIDEO_TYPE_HEVC : LocalRecorder.VIDEO_TYPE_AVC);
        recorder.SetVideoTrack(videoCodec, 0);
        this.addSound = bAddSound && !skipAudio;
        this.limitTime = limitTime;
        // Each recording waits for its own I-frame and sets its audio track again.
        waitIFrame = true;
        audioTrackSet = false;
        recording = true;
        return true;
    }

    public synchronized boolean stopRecording() {
        if (!recording) {
            return false;
        }
        recording = false;
        skipAudio = false;
        recorder.Close();
        recorder = null;
        LogUtils.I(logTag, "[stopRecording]");
        return true;
    }

    /**
     * One received video frame. The first frame written is an I-frame, which also sets the
     * recorder's stream parameters.
     */
    public synchronized void recordVideoFrame(byte[] data, int size, boolean isIFrame) {
        if (!recording) {
            return;
        }
        if (waitIFrame) {
            if (!isIFrame) {
                return;
            }
            recorder.SetVideoParser(data, size);
            waitIFrame = false;
        }
        recorder.WriteVideo(data, isIFrame ? 1 : 0, size);
        if (limitTime > 0 && recorder.GetVideoDuration() >= limitTime) {
            // stopRecording takes the same lock again, which Java monitors allow on the same
            // thread.
            stopRecording();
        }
    }

    /**
     * One received audio frame, still encoded with codecId; written only when sound was asked
     * for and video has started.
     */
    public synchronized void recordAudioFrame(byte[] data, int size, int codecId, int sampleRate) {
        // Audio before the first I-frame is dropped, so the file starts with video.
        if (!recording || !addSound || waitIFrame) {
            return;
        }
        if (!audioTrackSet) {
            // The track is set from the first audio frame written, and its codec and rate hold for
            // the whole file.
            recorder.SetAudioTrack(codecId, sampleRate);
            audioTrackSet = true;
        }
        recorder.WriteAudio(data, 0, size);
    }
}

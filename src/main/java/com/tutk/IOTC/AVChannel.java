package com.tutk.IOTC;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.TextureView;

import com.tutk.ffmpeg.FFmpeg;
import com.tutk.libmediaconvert.AudioConvert;
import com.tutk.utils.LogUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * One started channel of a Camera: its AV index once DeviceStartThread has it, its worker threads,
 * the queues between receive and decode threads, and what was learnt from its frames. The
 * helpers below are shared by the threads: receiving a video frame, showing a decoded one, and
 * telling the listeners.
 */
public class AVChannel {
    private static final String TAG = "IOTCamera_AVChannel";

    /**
     * One received frame: its 16-byte frame info and its bytes.
     */
    public static class Frame {
        /**
         * Always 16 bytes in the SFrameInfo layout; the getters read fixed offsets up to byte 15.
         */
        public final byte[] info;
        public final byte[] data;
        public final int index;

        Frame(byte[] info, byte[] data, int index) {
            this.info = info;
            this.data = data;
            this.index = index;
        }

        public int getCodecId() {
            // Little-endian short in bytes 0-1, e.g. bytes 0x8B, 0x00 give codec 139.
            return (info[0] & 0xff) | (info[1] & 0xff) << 8;
        }

        /**
         * Flags bit 0 marks a key frame for video; for audio the flags hold the sample format.
         */
        public int getFlags() {
            return info[2] & 0xff;
        }

        public boolean isIFrame() {
            return (info[2] & 1) == 1;
        }

        public int getOnlineNum() {
            return info[4];
        }

        public int getTimestamp() {
            // Little-endian int in bytes 12-15, where SFrameInfo.parseContent writes it.
            return Packet.byteArrayToInt_Little(info, 12);
        }
    }

    private final int channel;
    /**
     * Written by DeviceStartThread and read by the worker threads; -1 until the channel has
     * started, and the receive methods return null while it is negative.
     */
    private volatile int avIndex = -1;
    private long serviceType = -1;
    /**
     * 0: talk audio gets its own AV server on a free IOTC channel; 1: it goes over this channel's
     * AV index. Always 0 here.
     */
    private int avservchannel = 0;
    private int sampleRate;
    private boolean listening;
    private boolean hwDecode;
    /**
     * Set from the caller's thread and read on the receive threads, hence volatile.
     */
    private volatile boolean outputFrameData;
    private volatile boolean outputAudioData;
    private volatile TextureView textureView;
    private final IOCtrlQueue ioCtrlQueue = new IOCtrlQueue();
    /**
     * One-second statistics window, touched only by the thread that calls recvVideoFrame.
     */
    private long statsStart;
    private long statsBytes;
    private int statsFrames;

    /**
     * Unbounded: frames pile up while nothing takes them.
     */
    public final LinkedBlockingQueue<Frame> VideoFrameQueue = new LinkedBlockingQueue<>();
    public final LinkedBlockingQueue<Frame> AudioFrameQueue = new LinkedBlockingQueue<>();

    public Bitmap bitmapDVR;
    /**
     * Set by the caller and cleared by the drawing thread after one save.
     */
    public volatile boolean isSnapshot;
    public String snapPath;
    public IHardSnapshot mIHardSnapshot;
    public LocalRecording mLocalRecording = new LocalRecording();
    public int mVideoCodec;
    public int mVideoWidth;
    public int mVideoHeight;
    public int mAudioListenerCodec;
    /**
     * Codec of talk audio: PCM until TK_setAudioInputCodecId sets another.
     */
    public int mAudioSpeakCodec = AudioConvert.AudioCodec.AUDIO_CODEC_PCM.getValue();

    public DeviceStartThread threadStartDev;
    public IOCtrlRecvThread threadRecvIOCtrl;
    public IOCtrlSender threadSendIOCtrl;
    public VideoRecvThread threadRecvVideo;
    public HwVideoRecvThread threadMediaCodecRecvVideo;
    public VideoFrameRecvThread threadOnlyRecvVideoFrame;
    public VideoDecodeThread threadDecVideo;
    public AudioRecvThread threadRecvAudio;
    public AudioDataRecvThread threadOnlyRecvAudioData;
    public AudioDecodeThread threadDecodeAudio;
    /**
     * Never started by Camera (AudioDecodeThread plays what it decodes); stopped with the others.
     */
    public AudioDecodeThread mThreadPlayAudio;
    public AudioSendThread mThreadSendAudio;
    public AecAudioSendThread mThreadSendAudioForAEC;

    public AVChannel(int channel) {
        this.channel = channel;
    }

    public int getChannel() {
        return channel;
    }

    public int getAVIndex() {
        return avIndex;
    }

    void setAVIndex(int avIndex) {
        this.avIndex = avIndex;
    }

    public long getServiceType() {
        return serviceType;
    }

    void setServiceType(long serviceType) {
        this.serviceType = serviceType;
    }

    public int getAvservchannel() {
        return avservchannel;
    }

    /**
     * Sample rate of the device's audio as numbered in frame info flags (0 = 8 kHz, the value
     * until audio has been received).
     */
    public int getSampleRate() {
        return sampleRate;
    }

    public boolean isListening() {
        return listening;
    }

    public void setListening(boolean listening) {
        this.listening = listening;
    }

    public void setHwDecode(boolean hwDecode) {
        this.hwDecode = hwDecode;
    }

    public void setOutputFrameData(boolean enable) {
        outputFrameData = enable;
    }

    public void setOutputAudioData(boolean enable) {
        outputAudioData = enable;
    }

    boolean isOutputAudioData() {
        return outputAudioData;
    }

    public IOCtrlQueue getIOCtrlQueue() {
        return ioCtrlQueue;
    }

    /**
     * The view decoded frames are drawn into; null stops drawing.
     */
    public void setTextureView(TextureView view) {
        textureView = view;
    }

    public void registerHardSnapshot(IHardSnapshot snapshot) {
        mIHardSnapshot = snapshot;
    }

    public void unregisterHardSnapshot() {
        mIHardSnapshot = null;
    }

    /**
     * Receives the next video frame, tells the listeners, records it and counts it; null when
     * none is ready. Raw frames go to the video data listeners when rawOut or the channel's raw
     * frame output is set.
     */
    Frame recvVideoFrame(Camera camera, byte[] buf, boolean rawOut) {
        // No session or no AV index yet: nothing to receive, and callers sleep and retry.
        if (camera.getSessionId() < 0 || avIndex < 0) {
            return null;
        }
        byte[] info = new byte[16];
        int[] outBufSize = new int[1];
        int[] outFrameSize = new int[1];
        int[] outInfoSize = new int[1];
        int[] frameIdx = new int[1];
        // ret is the frame size in bytes, or a negative error.
        int ret = AVAPIs.avRecvFrameData2(avIndex, buf, buf.length, outBufSize, outFrameSize, info, info.length, outInfoSize, frameIdx);
        if (ret < 0) {
            return null;
        }
        // buf is reused by the next call, so the frame keeps its own copy; the Frame may sit in a
        // queue long after.
        byte[] data = new byte[ret];
        System.arraycopy(buf, 0, data, 0, ret);
        Frame frame = new Frame(info, data, frameIdx[0]);
        mVideoCodec = frame.getCodecId();
        camera.increaseRecvFrmPreSec(false);
        // Every received frame is recorded, whether or not any listener wants raw data.
        mLocalRecording.recordVideoFrame(data, ret, frame.isIFrame());

        List<IRegisterIOTCListener> listeners = camera.getIotcListeners();
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).receiveFrameData(camera, channel, ret, frame.index, frame.isIFrame());
        }
        for (int i = 0; i < camera.getSimpleIotcListeners().size(); i++) {
            camera.getSimpleIotcListeners().get(i).receiveFrameData(camera, channel, ret, frame.index, frame.isIFrame());
        }
        // Raw bytes go out only on request; the counts above always go out.
        if (rawOut || outputFrameData) {
            for (int i = 0; i < camera.getVideoDataListeners().size(); i++) {
                camera.getVideoDataListeners().get(i).receiveVideoFrameData(camera, channel, info, data, ret, frame.isIFrame());
            }
            for (int i = 0; i < camera.getSimpleVideoDataListeners().size(); i++) {
                camera.getSimpleVideoDataListeners().get(i).receiveVideoFrameData(camera, channel, info, data, ret, frame.isIFrame());
            }
        }
        countFrame(camera, frame, ret);
        return frame;
    }

    /**
     * Once a second, the frame statistics go to the IOTC and frame info listeners.
     */
    private void countFrame(Camera camera, Frame frame, int size) {
        long now = System.currentTimeMillis();
        // The first frame opens the window.
        if (statsStart == 0) {
            statsStart = now;
        }
        statsBytes += size;
        statsFrames++;
        // Frames are only summed until a full second has passed.
        if (now - statsStart < 1000) {
            return;
        }
        // Bits per second over the actual window, e.g. 250000 bytes in 1000 ms give 2000000.
        long bitRate = statsBytes * 8 * 1000 / (now - statsStart);
        int frameRate = statsFrames;
        for (int i = 0; i < camera.getIotcListeners().size(); i++) {
            camera.getIotcListeners().get(i).receiveFrameInfo(camera, channel, bitRate, frameRate, frame.getOnlineNum(), frame.index + 1, 0);
        }
        for (int i = 0; i < camera.getSimpleIotcListeners().size(); i++) {
            camera.getSimpleIotcListeners().get(i).receiveFrameInfo(camera, channel, bitRate, frameRate, frame.getOnlineNum(), frame.index + 1, 0);
        }
        if (camera.getFrameInfoListener() != null) {
            camera.getFrameInfoListener().receiveFrameInfo(camera, channel, bitRate, frameRate, frame.getOnlineNum(), frame.index + 1, 0);
        }
        if (camera.getSimpleFrameInfoListener() != null) {
            camera.getSimpleFrameInfoListener().receiveFrameInfo(camera, channel, bitRate, frameRate, frame.getOnlineNum(), frame.index + 1, 0);
        }
        // The window restarts at this frame's time, so nothing is carried over.
        statsStart = now;
        statsBytes = 0;
        statsFrames = 0;
    }

    /**
     * Decodes a frame to I420 with the given decoder (made with initDecoder and
     * registerDecodeCallback(1)), hands it to the YUV (outputFormat 1) or RGB (3) listeners and
     * shows it.
     */
    void decodeFrame(Camera camera, FFmpeg decoder, Frame frame, int outputFormat) {
        int[] size = new int[2];
        // size receives width and height; yuv is null when no picture came out.
        byte[] yuv = decoder.decodeFrame(frame.data, frame.data.length, size);
        // Decode listeners hear about every frame, failed ones included, before the null return.
        if (camera.getOnDecodeListener() != null) {
            camera.getOnDecodeListener().onDecodeResult(camera, channel, size[0], size[1], yuv != null);
        }
        if (camera.getSimpleDecodeListener() != null) {
            camera.getSimpleDecodeListener().onDecodeResult(camera, channel, size[0], size[1], yuv != null);
        }
        if (yuv == null) {
            return;
        }
        int width = size[0];
        int height = size[1];
        mVideoWidth = width;
        mVideoHeight = height;
        // ARGB is built for every outputFormat because the bitmap below always needs it.
        int[] argb = new int[width * height];
        FFmpeg.nativeI420ToArgb(yuv, argb, width, height);
        if (outputFormat == 1) {
            for (int i = 0; i < camera.getYuvListeners().size(); i++) {
                camera.getYuvListeners().get(i).outputDecodeVideoYUVData(camera, yuv, width, height, frame.getTimestamp(), channel, false);
            }
        } else if (outputFormat == 3) {
            // Repacks ARGB ints to RGBA bytes, e.g. 0xFF102030 becomes 0x10, 0x20, 0x30, 0xFF.
            byte[] rgba = new byte[argb.length * 4];
            for (int i = 0; i < argb.length; i++) {
                rgba[4 * i] = (byte) (argb[i] >> 16);
                rgba[4 * i + 1] = (byte) (argb[i] >> 8);
                rgba[4 * i + 2] = (byte) argb[i];
                rgba[4 * i + 3] = (byte) (argb[i] >> 24);
            }
            for (int i = 0; i < camera.getRgbListeners().size(); i++) {
                camera.getRgbListeners().get(i).outputDecodeVideoRGBData(camera, rgba, width, height, frame.getTimestamp(), channel, false);
            }
        }
        // Any other outputFormat skips the listeners but the frame is still shown.
        showBitmap(camera, Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888));
    }

    /**
     * Keeps the picture as the last one, saves a pending snapshot, draws it into the view and
     * hands it to the video data listeners.
     */
    private void showBitmap(Camera camera, Bitmap bitmap) {
        bitmapDVR = bitmap;
        camera.increaseDispFrmPreSec(false);
        if (isSnapshot && snapPath != null) {
            // Cleared before writing, so one request saves one frame even when the write fails.
            isSnapshot = false;
            try (FileOutputStream out = new FileOutputStream(snapPath)) {
                // A .jpg path gives JPEG at quality 100; any other path gives PNG.
                bitmap.compress(snapPath.endsWith(".jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                LogUtils.E(TAG, "snapshot failed: " + e.getMessage());
            }
            // Fired even when the file could not be written.
            if (camera.getCameraListener() != null) {
                camera.getCameraListener().OnSnapshotComplete();
            }
            if (camera.getSimpleCameraListener() != null) {
                camera.getSimpleCameraListener().OnSnapshotComplete();
            }
        }
        // Read once so a concurrent setTextureView(null) cannot clear it between the check and the
        // drawing.
        TextureView view = textureView;
        if (view != null) {
            // lockCanvas gives null while the surface is unavailable, and the frame is then not
            // drawn.
            Canvas canvas = view.lockCanvas();
            if (canvas != null) {
                // Stretched to the whole canvas; the aspect ratio is not kept.
                canvas.drawBitmap(bitmap, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
                view.unlockCanvasAndPost(canvas);
            }
        }
        for (int i = 0; i < camera.getVideoDataListeners().size(); i++) {
            camera.getVideoDataListeners().get(i).receiveFrameData(camera, channel, bitmap);
        }
        for (int i = 0; i < camera.getSimpleVideoDataListeners().size(); i++) {
            camera.getSimpleVideoDataListeners().get(i).receiveFrameData(camera, channel, bitmap);
        }
    }

    /**
     * Receives the next audio frame, records it and hands it to the audio listeners when raw
     * output is on or rawOut is set; null when none is ready.
     */
    Frame recvAudioFrame(Camera camera, byte[] buf, boolean rawOut) {
        if (camera.getSessionId() < 0 || avIndex < 0) {
            return null;
        }
        byte[] info = new byte[16];
        int[] frameIdx = new int[1];
        int ret = AVAPIs.avRecvAudioData(avIndex, buf, buf.length, info, info.length, frameIdx);
        if (ret < 0) {
            return null;
        }
        byte[] data = new byte[ret];
        System.arraycopy(buf, 0, data, 0, ret);
        Frame frame = new Frame(info, data, frameIdx[0]);
        mAudioListenerCodec = frame.getCodecId();
        // The sample rate number sits in flags bits 2 and up, e.g. flags 14 give 3, which is 16000
        // Hz.
        sampleRate = frame.getFlags() >> 2;
        // An unknown rate number records as 8000 Hz.
        mLocalRecording.recordAudioFrame(data, ret, mAudioListenerCodec, camera.getState().audioCodec.toSampleRate(sampleRate));
        // Without rawOut or the channel's audio output, the frame is only recorded.
        if (rawOut || outputAudioData) {
            if (camera.getOnAudioListener() != null) {
                camera.getOnAudioListener().didRecvAudioOutput(data, ret, mAudioListenerCodec, channel);
            }
            if (camera.getAudioListener() != null) {
                camera.getAudioListener().didRecvAudioOutput(data, ret, mAudioListenerCodec, channel);
            }
        }
        return frame;
    }

    /**
     * A CONNECTION_STATE_* of this channel to the IOTC listeners.
     */
    void notifyChannelInfo(Camera camera, int state) {
        for (int i = 0; i < camera.getIotcListeners().size(); i++) {
            camera.getIotcListeners().get(i).receiveChannelInfo(camera, channel, state);
        }
        for (int i = 0; i < camera.getSimpleIotcListeners().size(); i++) {
            camera.getSimpleIotcListeners().get(i).receiveChannelInfo(camera, channel, state);
        }
    }
}

/*
 * Holds no state of its own, only nested adapter classes and four single-method interfaces for
 * decoded frames, displayed frames and play success. A caller extends the adapter that matches its
 * registration, overrides just the callbacks it needs and leaves the rest as no-ops.
 * AddDeviceIotcListener, for one, overrides only the session and channel callbacks and ignores
 * frames and IO control data. SimpleIRegisterRDTListener extends SimpleIRegisterIpcamListener, so
 * one RDT listener object also receives the stream-start result.
 */
package com.tutk.IOTC.camera;

import android.graphics.Bitmap;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.CameraListener;
import com.tutk.IOTC.IRegisterFrameInfoListener;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.IRegisterVideoDataListener;
import com.tutk.IOTC.MonitorClickListener;
import com.tutk.IOTC.OnAudioListener;
import com.tutk.IOTC.OnDecodeListener;
import com.tutk.rdt.FaceInfo;

import java.util.List;

/**
 * Listener types of the TK_ methods of CameraMethod. The Simple* classes implement every callback
 * with an empty body, so a subclass overrides only what it needs.
 */
public class InterfaceCtrl {

    /**
     * Extending this instead of implementing IRegisterIOTCListener directly spares a subclass the
     * methods it does not use.
     */
    public static class SimpleIRegisterIOTCListener implements IRegisterIOTCListener {
        /**
         * In AddDeviceIotcListener resultCode is a Camera.CONNECTION_STATE_ value, compared there
         * against CONNECTING and CONNECTED.
         */
        @Override
        public void receiveSessionInfo(Camera camera, int resultCode) {
        }

        @Override
        public void receiveChannelInfo(Camera camera, int avIndex, int resultCode) {
        }

        /**
         * Same parameters as the single callback of SimpleIRegisterFrameInfoListener.
         */
        @Override
        public void receiveFrameInfo(Camera camera, int avIndex, long bitRate, int frameRate, int onlineNum, int frameCount, int incompleteFrameCount) {
        }

        @Override
        public void receiveIOCtrlData(Camera camera, int avIndex, int type, byte[] data) {
        }

        /**
         * Reports a frame's length and series without its bytes; the MediaCodec variant below also
         * hands over the sps and the frame data.
         */
        @Override
        public void receiveFrameData(Camera camera, int avIndex, int length, int frameSeries, boolean isIFrame) {
        }

        @Override
        public void receiveFrameDataForMediaCodec(Camera camera, int avIndex, byte[] sps, int spsLength, int frameSeries, byte[] data, boolean isIFrame, int channelIndex) {
        }

        @Override
        public void retStartChannel(Camera camera, int avIndex, int resultCode) {
        }

        @Override
        public void retStartListen(Camera camera, int sessionId, Boolean resultCode) {
        }

        @Override
        public void debugSessionInfo(Camera camera, int resultCode) {
        }

        @Override
        public void debugChannelInfo(Camera camera, int avIndex, int resultCode) {
        }

        @Override
        public void debugIOCtrlData(Camera camera, int avIndex, int type, int resultCode, byte[] data) {
        }
    }

    public static class SimpleIRegisterVideoDataListener implements IRegisterVideoDataListener {
        @Override
        public void receiveVideoFrameData(Camera camera, int avIndex, byte[] frameInfo, byte[] frameData, int frameSize, boolean isIFrame) {
        }

        /**
         * Takes a Bitmap, unlike the IOTC adapter's receiveFrameData, which takes a length and a
         * series.
         */
        @Override
        public void receiveFrameData(Camera camera, int avIndex, Bitmap bitmap) {
        }
    }

    public static class SimpleIRegisterFrameInfoListener implements IRegisterFrameInfoListener {
        @Override
        public void receiveFrameInfo(Camera camera, int avIndex, long bitRate, int frameRate, int onlineNum, int frameCount, int incompleteFrameCount) {
        }
    }

    public static class SimpleOnAudioListener implements OnAudioListener {
        @Override
        public void didSendAudioOutput(byte[] data, int size, int codec, int channel) {
        }

        @Override
        public void didRecvAudioOutput(byte[] data, int size, int codec, int channel) {
        }
    }

    public static class SimpleOnDecodeListener implements OnDecodeListener {
        @Override
        public void onDecodeResult(Camera camera, int avIndex, int width, int height, boolean success) {
        }
    }

    /**
     * OnSnapshotComplete takes no arguments, so the listener itself must know which camera the
     * snapshot was for.
     */
    public static class SimpleCameraListener implements CameraListener {
        @Override
        public void OnSnapshotComplete() {
        }
    }

    /**
     * Results of the RDT (file transfer) calls, in the order RdtController makes them; the
     * stream start of TK_connectRDT comes through onStartIpcamStreamResp.
     */
    public static class SimpleIRegisterRDTListener extends SimpleIRegisterIpcamListener {
        public void onInitRDTResp(Camera camera, int result) {
        }

        /**
         * Passes the created RDT channel rather than a result code.
         */
        public void onCreateRDTResp(Camera camera, int rdtChannel) {
        }

        /**
         * Passes the session id, not a result code.
         */
        public void onConnectIOTCError(Camera camera, int sessionId) {
        }

        public void onDestroyRDTResp(Camera camera, int result) {
        }

        public void onCreateExitRDTResp(Camera camera, int result) {
        }

        public void onDownloadProgress(int percent) {
        }

        public void onDownloadError() {
        }

        public void onDownloadSuccess(List<FaceInfo> faceInfos) {
        }

        public void onUploadResp(Camera camera, int result) {
        }
    }

    /**
     * Base of SimpleIRegisterRDTListener; used alone, it carries only the stream-start result.
     */
    public static class SimpleIRegisterIpcamListener {
        public void onStartIpcamStreamResp(Camera camera, int result) {
        }
    }

    /**
     * Kept by Camera.TK_registerKYSDKListeners for callers outside the SDK; the SDK itself sends
     * it nothing.
     */
    public static class SimpleKYSDKListener {
    }

    /**
     * Events of a VideoMonitor: a tap, the first frame shown, the zoom level after a pinch.
     */
    public static class SimpleMonitorListener implements MonitorClickListener {
        @Override
        public void OnClick() {
        }

        public void monitorIsReady(int avIndex, boolean ready) {
        }

        public void returnScaleLevel(float scale) {
        }
    }

    /**
     * Decoded frames as I420 bytes (see TK_startShowWithYUV).
     */
    public interface OnDecoderYuvListener {
        void outputDecodeVideoYUVData(Camera camera, byte[] yuvData, int width, int height, long timestamp, int channel, boolean isG711);
    }

    /**
     * Decoded frames as RGBA bytes (see TK_startShowWithRGB).
     */
    public interface OnDecoderRgbListener {
        /**
         * Same parameters as the YUV decoder callback, differing only in the byte layout of the
         * frame.
         */
        void outputDecodeVideoRGBData(Camera camera, byte[] rgbData, int width, int height, long timestamp, int channel, boolean isG711);
    }

    /**
     * I420 frames at the moment they are drawn.
     */
    public interface OnDisplayYuvListener {
        /**
         * Unlike the decoder callbacks, it carries no timestamp and no isG711 flag.
         */
        void outputDisplayVideoYUVData(Camera camera, byte[] yuvData, int width, int height, int channel);
    }

    /**
     * Told on each frame a Monitor shows.
     */
    public interface OnPlaySuccessListener {
        /**
         * Runs once for every shown frame, so work done here runs at the frame rate.
         */
        void onSuccess(int avIndex);
    }
}

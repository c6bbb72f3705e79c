/*
 * Runs as a thread that forwards IO-control packets for one AV channel of a camera. run waits
 * until the camera's session id and the channel's AV index are both non-negative, sends one fixed
 * 4-byte command, then drains the channel's IOCtrlQueue through AVAPIs.avSendIOCtrl and reports
 * each result to both of the camera's listener lists. stopSending clears the shared running flag,
 * which ends whichever loop run is in.
 */
package com.tutk.IOTC;

import com.tutk.utils.LogUtils;

public class IOCtrlSender extends Thread {
    private final String debugTag = "Debug_ThreadSendIOCtrl" + IOCtrlSender.class.getSimpleName();
    private final String logTag = "IOTCamera_ThreadSendIOCtrl";

    private AVChannel avChannel = null;
    /**
     * Volatile, so a stopSending call on another thread is seen by the loops in run without any
     * locking.
     */
    private volatile boolean running = true;
    private Camera camera = null;

    public IOCtrlSender(AVChannel avChannel, Camera camera) {
        this.avChannel = avChannel;
        this.camera = camera;
    }

    public void stopSending() {
        running = false;

        // Only a non-negative index is passed to avSendIOCtrlExit; with a negative index only the
        // flag is cleared.
        if (avChannel.getAVIndex() >= 0) {
            LogUtils.I(logTag, "avSendIOCtrlExit(" + avChannel.getAVIndex() + ")");

            AVAPIs.avSendIOCtrlExit(avChannel.getAVIndex());
        }
    }

    public void run() {
        LogUtils.I(logTag, "=====ThreadSendIOCtrl   start ===");
        if (camera == null) {
            LogUtils.E(logTag, "===ThreadSendIOCtrl mCamera==null exit===");
            return;
        }
        int ioType;
        byte[] data;
        // Each round waits up to 1 s on the camera's lock, or less if that lock is notified;
        // exceptions are printed and the loop repeats until ready or stopped.
        while (running) {
            if (camera.getSessionId() >= 0 && avChannel.getAVIndex() >= 0)
                break;
            try {
                synchronized (camera.getLock()) {
                    camera.getLock().wait(1000);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Rechecked because the wait loop also ends when running is cleared; the payload is
        // intToByteArray_Little(0) with a length of 4.
        if (running && camera.getSessionId() >= 0 && avChannel.getAVIndex() >= 0) {
            ioType = 255;
            data = Packet.intToByteArray_Little(0);
            AVAPIs.avSendIOCtrl(avChannel.getAVIndex(), ioType, data, 4);
            LogUtils.I(logTag, "avSendIOCtrl(" + avChannel.getAVIndex() + ", 0x" + Integer.toHexString(ioType) + ", " + bytesToHex(data, 4) + ")");
        }

        while (running) {
            // Polls every 50 ms while either index is negative or the queue is empty, so packets
            // queued before the connection is up stay queued until it is.
            if (camera.getSessionId() < 0 || avChannel.getAVIndex() < 0 || avChannel.getIOCtrlQueue().isEmpty()) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }
            IOCtrlQueue.IOCtrlPacket ioCtrlPacket = avChannel.getIOCtrlQueue().dequeue();

            // A packet dequeued just after stopSending is dropped, not sent; the send length is
            // always the packet's full data length.
            if (running && ioCtrlPacket != null) {
                int result = AVAPIs.avSendIOCtrl(avChannel.getAVIndex(), ioCtrlPacket.ioType, ioCtrlPacket.data, ioCtrlPacket.data.length);
                for (int i = 0; i < camera.getIotcListeners().size(); i++) {
                    camera.getIotcListeners().get(i).debugIOCtrlData(camera, avChannel.getAVIndex(), ioCtrlPacket.ioType, result, ioCtrlPacket.data);
                }

                for (int i = 0; i < camera.getSimpleIotcListeners().size(); i++) {
                    camera.getSimpleIotcListeners().get(i).debugIOCtrlData(camera, avChannel.getAVIndex(), ioCtrlPacket.ioType, result, ioCtrlPacket.data);
                }
                if (result < 0) {
                    LogUtils.E(logTag, "avSendIOCtrl failed : "+ result);
                } else {
                    LogUtils.I(logTag, "avSendIOCtrl(" + avChannel.getAVIndex() + ", 0x" + Integer.toHexString(ioCtrlPacket.ioType) + ", " + bytesToHex(ioCtrlPacket.data, ioCtrlPacket.data.length) + ")  return " + result);
                }
            }
        }
        LogUtils.I(logTag, "===ThreadSendIOCtrl exit===");
    }

    private final String hexDigits = "0123456789ABCDEF";
    /**
     * Writes the first size bytes as upper-case hex pairs, each followed by a space; masking
     * handles negative bytes, e.g. {0x0A, (byte) 0xFF} gives "0A FF ". Null input yields null.
     */
    private String bytesToHex(byte[] bytes, int size) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        int i = 0;
        for (byte b : bytes) {
            sb.append(hexDigits.charAt((b & 0xf0) >> 4));
            sb.append(hexDigits.charAt(b & 0xf));
            sb.append(" ");
            i++;
            if (i >= size) break;
        }
        return sb.toString();
    }
}

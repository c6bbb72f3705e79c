package com.tutk.IOTC;

import java.util.LinkedList;

/**
 * IO control packets waiting to be sent on one AV channel, oldest first; IOCtrlSender drains it.
 */
public class IOCtrlQueue {

    public static class IOCtrlPacket {
        public int ioType;
        /**
         * The array given to enqueue is stored as is, not copied.
         */
        public byte[] data;

        IOCtrlPacket(int ioType, byte[] data) {
            this.ioType = ioType;
            this.data = data;
        }
    }

    private final LinkedList<IOCtrlPacket> packets = new LinkedList<>();

    /**
     * Every method locks the queue, so callers may enqueue while IOCtrlSender dequeues on its own
     * thread.
     */
    public synchronized boolean isEmpty() {
        return packets.isEmpty();
    }

    /**
     * The channel is the one the queue belongs to; it is not stored.
     */
    public synchronized void enqueue(int channel, int ioType, byte[] data) {
        packets.addLast(new IOCtrlPacket(ioType, data));
    }

    /**
     * Null when the queue is empty.
     */
    public synchronized IOCtrlPacket dequeue() {
        return packets.isEmpty() ? null : packets.removeFirst();
    }

    public synchronized void removeAll() {
        packets.clear();
    }
}

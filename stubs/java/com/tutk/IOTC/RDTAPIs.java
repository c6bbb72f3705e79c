// Stand-in for the camera maker's closed P2P SDK (RDTAPIs): reliable data channels over the simulated sessions of IOTCAPIs.
package com.tutk.IOTC;

import java.util.HashMap;
import java.util.Map;

/**
 * The simulated cameras take what is written to them and have no file to send: a read ends the
 * transfer with RDT_ER_REMOTE_EXIT.
 */
public class RDTAPIs {
    public static final int RDT_ER_NOT_INITIALIZED = -10000;
    public static final int RDT_ER_REMOTE_EXIT = -10006;
    public static final int RDT_ER_INVALID_RDT_ID = -10008;
    public static final int RDT_ER_INVALID_SID = -10010;

    private static boolean initialized;
    private static int nextId;
    private static final Map<Integer, Integer> channels = new HashMap<>();

    public static synchronized int RDT_Initialize() {
        initialized = true;
        return 0;
    }

    public static synchronized int RDT_Create(int sid, int timeoutMs, int channel) {
        if (!initialized) {
            return RDT_ER_NOT_INITIALIZED;
        }
        if (IOTCAPIs.session(sid) == null) {
            return RDT_ER_INVALID_SID;
        }
        channels.put(nextId, sid);
        return nextId++;
    }

    public static synchronized int RDT_Abort(int rdtId) {
        return channels.remove(rdtId) == null ? RDT_ER_INVALID_RDT_ID : 0;
    }

    public static synchronized int RDT_Create_Exit(int sid, int channel) {
        return 0;
    }

    public static synchronized int RDT_Read(int rdtId, byte[] buf, int size, int timeoutMs) {
        return channels.containsKey(rdtId) ? RDT_ER_REMOTE_EXIT : RDT_ER_INVALID_RDT_ID;
    }

    public static synchronized int RDT_Write(int rdtId, byte[] buf, int size) {
        return channels.containsKey(rdtId) ? size : RDT_ER_INVALID_RDT_ID;
    }
}

// Stand-in for the camera maker's closed P2P SDK (IOTCAPIs): session information.
package com.tutk.IOTC;

/**
 * Filled by IOTCAPIs.IOTC_Session_Check. Mode: 0 P2P, 1 relay, 2 LAN.
 */
public class St_SInfo {
    public byte Mode;
    public byte NatType;
}

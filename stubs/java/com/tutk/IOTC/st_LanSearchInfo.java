// Stand-in for the camera maker's closed P2P SDK (IOTCAPIs): one device answering a LAN search.
package com.tutk.IOTC;

public class st_LanSearchInfo {
    public byte[] UID;
    public byte[] IP;
    public int port;
}

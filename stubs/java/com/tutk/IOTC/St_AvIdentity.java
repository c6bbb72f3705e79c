// Stand-in for the camera maker's closed P2P SDK (AVAPIs): one account of an AV server.
package com.tutk.IOTC;

public class St_AvIdentity {
}

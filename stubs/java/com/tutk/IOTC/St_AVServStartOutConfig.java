// Stand-in for the camera maker's closed P2P SDK (AVAPIs): result of avServStartEx.
package com.tutk.IOTC;

public class St_AVServStartOutConfig {
    public int resend;
}

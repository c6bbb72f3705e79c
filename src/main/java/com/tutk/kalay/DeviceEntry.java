package com.tutk.kalay;

import java.util.ArrayList;

/**
 * A DVR of the device list with its channels (null until they are read).
 */
public class DeviceEntry {
    public String uid;
    /**
     * Null means not read yet; an empty list means read with no rows.
     */
    public ArrayList<ChannelInfo> channels;

    public DeviceEntry(String uid) {
        this.uid = uid;
    }
}

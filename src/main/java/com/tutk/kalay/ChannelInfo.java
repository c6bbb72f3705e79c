package com.tutk.kalay;

/**
 * One channel of a DVR: its index, the text stored with it, and its name.
 */
public class ChannelInfo {
    /**
     * Zero-based. A channel without a stored name is labelled CH(index + 1), so channel 0 shows as
     * CH1.
     */
    public int channelIndex;
    public String channelDetail;
    public String name;
}

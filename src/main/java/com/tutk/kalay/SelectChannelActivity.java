package com.tutk.kalay;

import android.app.Activity;
import android.os.Bundle;

/**
 * Lists the channels of a DVR device to choose from.
 */
public class SelectChannelActivity extends Activity {
    CameraDevice camera;
    MessageHandler<ChannelMessageHandler> handler;
    boolean isGetChanName = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    void updateChannelList() {
    }
}

package com.tutk.kalay;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.RelativeLayout;

/**
 * DVR channel view: pages of channels of one DVR device.
 */
public class ChannelViewActivity extends Activity {
    ViewPager viewPager;
    RelativeLayout moreMenuLayout;
    boolean isWaiting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

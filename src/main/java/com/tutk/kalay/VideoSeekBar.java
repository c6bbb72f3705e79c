package com.tutk.kalay;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Seek bar of the playback screen, in seconds of the event.
 */
public class VideoSeekBar extends SeekBar {

    /**
     * This two-argument constructor is the one layout inflation calls for views declared in XML.
     */
    public VideoSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

package com.tutk.kalay;

import android.app.Activity;
import android.os.Bundle;

/**
 * Live view of one DVR channel.
 */
public class DvrLiveViewNewActivity extends Activity {
    static final String TAG = "DvrLiveViewNewActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

/*
 * Click handler that opens the event channel selection screen for the current device. It passes
 * the device uid and current channel index in the intent, and waits for a result with request code
 * 2.
 */
package com.tutk.kalay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

class OpenEventChannelClickListener implements View.OnClickListener {

    final EventListActivity activity;

    OpenEventChannelClickListener(EventListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();

        Bundle bundle = new Bundle();
        bundle.putString("dev_uid", activity.devUid);
        bundle.putInt("Index", activity.cameraChannel);

        intent.putExtras(bundle);
        intent.setClass(activity, EventSelectChannelActivity.class);
        activity.startActivityForResult(intent, 2);
    }

}

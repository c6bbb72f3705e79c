/*
 * Handles the IO-control messages that the channel listener posts, and refreshes the activity's
 * channel list on the two reply types logged below.
 */
package com.tutk.kalay;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;


class ChannelMessageHandler implements MessageHandler.HandlerCallback {

    final SelectChannelActivity activity;

    ChannelMessageHandler(SelectChannelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle bundle = msg.getData();
        bundle.getInt("avChannel", 0);
        byte[] data = bundle.getByteArray("data");

        switch (msg.what) {
            case 809: {
                Log.i("SelectChannelActivity", "0x0329======IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_RESP============");
                activity.updateChannelList();
            }
            break;
            case 1457: {
                // The entry count takes 4 off the payload length and divides by 28, so 60 bytes
                // gives (60-4)/28 = 2. The list refreshes only when the count is at least 1 and
                // channel names have not yet been fetched.
                int num = (data.length - 4) / 28;

                Log.i("SelectChannelActivity", "0x5b1===IOTYPE_USER_IPCAM_GET_CHANNEL_NAME_RESP===num = " + num + ", isGetChanName = " + activity.isGetChanName);
                if (num > 0 && !activity.isGetChanName) {
                    activity.updateChannelList();
                }
            }
            break;
        }
    }
}

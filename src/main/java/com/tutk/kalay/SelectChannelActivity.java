/*
 * Starts from the channels that ChannelViewActivity.getChannels returns for the UID, shown as they
 * are until replies arrive. onCreate sends the stream and name requests on channel 0. The handler
 * stores each reply by type before passing it to ChannelMessageHandler. updateChannelList merges
 * the stored replies into the same list object the adapter shows, and writes every channel to the
 * database.
 */
package com.tutk.kalay;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.IOTC.Packet;
import com.tutk.onf.R;

import java.util.ArrayList;

/**
 * Reads the channels of a DVR (supported streams, 808/809, and channel names, 1456/1457), keeps
 * them in the DVR's shared channel list and the channel table, and returns the tapped channel as
 * "camera_channel".
 */
public class SelectChannelActivity extends Activity {
    /**
     * Matched on both UID and UUID from the intent. onCreate uses it without a null check, so both
     * extras must name a known device.
     */
    CameraDevice camera;
    MessageHandler<ChannelMessageHandler> handler;
    /** True once the channel names have been read. */
    boolean isGetChanName = false;
    private String devUid;
    /**
     * The list object the adapter wraps. updateChannelList refills it in place so the adapter
     * keeps showing it.
     */
    private ArrayList<ChannelInfo> channels;
    private ArrayAdapter<ChannelInfo> adapter;
    private final ChannelIOCtrlListener ioCtrlListener = new ChannelIOCtrlListener(this);
    /** The last reply of each type, read by updateChannelList. */
    private final SparseArray<byte[]> replies = new SparseArray<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.titlebar);
        setContentView(R.layout.event_selectchannel_activity);
        ((TextView) findViewById(R.id.bar_text)).setText(getText(R.string.txt_channellist));
        devUid = getIntent().getStringExtra("dev_uid");
        String devUuid = getIntent().getStringExtra("dev_uuid");
        for (CameraDevice cameraDevice : InitCamActivity.devices) {
            if (devUid.equalsIgnoreCase(cameraDevice.getUID()) && devUuid.equalsIgnoreCase(cameraDevice.getUUID())) {
                camera = cameraDevice;
                break;
            }
        }
        channels = ChannelViewActivity.getChannels(this, devUid);
        adapter = new ArrayAdapter<ChannelInfo>(this, R.layout.channel_list, R.id.channel_name, channels) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ((TextView) row.findViewById(R.id.channel_name)).setText(getItem(position).name);
                return row;
            }
        };
        ListView listView = (ListView) findViewById(R.id.mChannelList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent();
                // The result is the channel's device index, not the row position.
                result.putExtra("camera_channel", channels.get(position).channelIndex);
                setResult(RESULT_OK, result);
                finish();
            }
        });

        handler = new MessageHandler<ChannelMessageHandler>(new ChannelMessageHandler(this)) {
            @Override
            public void handleMessage(Message msg) {
                // The reply is stored before super.handleMessage, so a list rebuild started by the
                // callback already sees it.
                replies.put(msg.what, msg.getData().getByteArray("data"));
                super.handleMessage(msg);
            }
        };
        // The listener is registered before the requests are sent, so no reply can come before it.
        camera.TK_registerIOTCListener(ioCtrlListener);
        // IO control goes through channel 0.
        camera.TK_start(0);
        // Both requests carry an 8-byte zero payload.
        camera.TK_sendIOCtrlToChannel(0, 808, new byte[8]);
        camera.TK_sendIOCtrlToChannel(0, 1456, new byte[8]);
    }

    @Override
    protected void onDestroy() {
        camera.TK_unregisterIOTCListener(ioCtrlListener);
        super.onDestroy();
    }

    /**
     * Rebuilds the channel list from the last replies: 809 holds the count, then 4 bytes per
     * stream (index, channel); 1457 holds the count, then per channel its number (4 bytes) and
     * name (24 bytes). Known names are kept for channels the names reply does not cover.
     */
    void updateChannelList() {
        byte[] streams = replies.get(809);
        byte[] names = replies.get(1457);
        ArrayList<Integer> indexes = new ArrayList<>();
        // Without a usable stream reply, the current channels are kept in their order and only
        // their names are updated.
        if (streams != null && streams.length >= 4) {
            int count = Packet.byteArrayToInt_Little(streams, 0);
            // Entry i takes 4 bytes from 4+4i, and the bound 8+4i <= length makes sure the entry
            // fits. For example, with count 2 and length 12, the loop reads bytes 5 and 9. A count
            // larger than the data stops the loop early.
            for (int i = 0; i < count && 8 + 4 * i <= streams.length; i++) {
                // & 0xFF reads the byte as unsigned, so 0x80 gives 128, not -128.
                indexes.add(streams[5 + 4 * i] & 0xFF);
            }
        } else {
            for (ChannelInfo channel : channels) {
                indexes.add(channel.channelIndex);
            }
        }
        ArrayList<ChannelInfo> updated = new ArrayList<>();
        CameraDatabase database = new CameraDatabase(this);
        for (int index : indexes) {
            ChannelInfo channel = null;
            // Known ChannelInfo objects are reused with their detail and name. A new index gets an
            // empty detail and a name such as CH3 for index 2.
            for (ChannelInfo known : channels) {
                if (known.channelIndex == index) {
                    channel = known;
                    break;
                }
            }
            if (channel == null) {
                channel = new ChannelInfo();
                channel.channelIndex = index;
                channel.channelDetail = "";
                channel.name = "CH" + (index + 1);
            }
            if (names != null && names.length >= 4) {
                int count = Packet.byteArrayToInt_Little(names, 0);
                // Entry i takes 28 bytes from 4+28i: a channel number, then a 24-byte name ending
                // before 32+28i. For example, entry 1 has its number at 32..35 and its name at
                // 36..59.
                for (int i = 0; i < count && 32 + 28 * i <= names.length; i++) {
                    if (Packet.byteArrayToInt_Little(names, 4 + 28 * i) == index) {
                        int end = 8 + 28 * i;
                        // The name stops at the first zero byte or after 24 bytes. An empty name
                        // keeps the earlier one.
                        while (end < 32 + 28 * i && names[end] != 0) {
                            end++;
                        }
                        if (end > 8 + 28 * i) {
                            // new String decodes the bytes with the platform default charset.
                            channel.name = new String(names, 8 + 28 * i, end - (8 + 28 * i));
                        }
                        // Turns true as soon as any entry matches a listed channel, even one with
                        // an empty name.
                        isGetChanName = true;
                    }
                }
            }
            // Every listed channel is written back, whether or not it changed.
            database.updateChannel(devUid, channel.channelIndex, channel.channelDetail, channel.name);
            updated.add(channel);
        }
        // When a stream reply exists, channels missing from it drop out of the list.
        channels.clear();
        channels.addAll(updated);
        adapter.notifyDataSetChanged();
    }
}

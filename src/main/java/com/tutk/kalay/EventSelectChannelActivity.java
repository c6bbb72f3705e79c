/*
 * Lets the user choose one channel of a device, or a final All row, and hands the chosen row back
 * to the caller. onCreate finds the device's channels in InitCamActivity.deviceNameList by uid,
 * turns them into list items plus the All row, and marks the row that matches the Index extra.
 * Tapping a row moves the mark by updating selectedPos and refreshing the adapter, and the
 * title-bar save button returns selectedPos as clickpos with RESULT_OK.
 */
package com.tutk.kalay;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.onf.R;

import java.util.ArrayList;

public class EventSelectChannelActivity extends Activity implements View.OnClickListener{

    private String devUid;
    /**
     * Row position in items, not a channel index; it stays 0 when no row matches initialIndex.
     */
    private int selectedPos;
    /**
     * Channel index from the Index extra, 0 when absent; a value equal to the channel count
     * matches the All row.
     */
    private int initialIndex;
    private ListView channelList;
    private ChannelAdapter adapter;
    private ArrayList<ChannelItem> items = new ArrayList<>();
    ArrayList<ChannelInfo> channels = null;

    /**
     * Registered on the save button in onCreate. clickpos is a row position: with channels whose
     * indexes are 2 and 5, choosing index 5 returns 1 and choosing All returns 2.
     */
    @Override
    public void onClick(View v) {
        Intent result = new Intent();
        Bundle b = new Bundle();
        b.putInt("clickpos", selectedPos);
        result.putExtras(b);
        setResult(RESULT_OK, result);
        AppLog.debug("VT", "clickpos = " + selectedPos);
        finish();
    }

    /**
     * One list row; channelId is the channel's index, or the channel count for the All row.
     */
    private class ChannelItem {
        public int channelId;
        public String channelName;

        public ChannelItem(int channelId, String name){
            this.channelId = channelId;
            this.channelName = name;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionbar = getActionBar();
        actionbar.setDisplayOptions( ActionBar.DISPLAY_SHOW_CUSTOM );
        actionbar.setCustomView(R.layout.titlebar);
        TextView bartext = (TextView) findViewById(R.id.bar_text);
        bartext.setVisibility(View.VISIBLE);
        bartext.setText(this.getText(R.string.txt_channellist));
        Button saveButton = (Button) findViewById(R.id.bar_right_btn);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText( getText(R.string.save) );
        saveButton.setTextColor(getResources().getColor(R.color.white));
        saveButton.setOnClickListener(this);
        ImageButton mbackbutton = (ImageButton) findViewById(R.id.bar_btn);
        setContentView(R.layout.event_selectchannel_activity);
        devUid = getIntent().getStringExtra("dev_uid");
        initialIndex = getIntent().getIntExtra("Index",0);

        // The uid compares with equals, so case matters; the first matching device wins, and no
        // match leaves channels null and the list empty.
        for(int i =0;i <InitCamActivity.deviceNameList.size();i++) {
            if (InitCamActivity.deviceNameList.get(i).uid.equals(devUid)) {
                channels = InitCamActivity.deviceNameList.get(i).channels;
                break;
            }
        }

        if (channels != null) {
            if (channels.size() > 0) {
                // Runs one step past the last channel, so j equal to the size adds the All row.
                // The match test uses channelIndex for real channels and j itself for the All row,
                // and a later match overwrites an earlier one: with indexes {2, 5} and Index 2,
                // row 0 matches first, but the All row at j = 2 matches too and ends up selected.
                for (int j = 0; j <= channels.size(); j++) {
                    if(j!=channels.size() ? channels.get(j).channelIndex == initialIndex : j == initialIndex){
                        selectedPos = j;
                    }
                    ChannelItem item;
                    if(j == channels.size()){
                        item = new ChannelItem(channels.size(),getText(R.string.txtAll).toString());
                    }
                    else item = new ChannelItem(channels.get(j).channelIndex,channels.get(j).name);
                    items.add(item);
                }
            }
        }
        channelList = (ListView)findViewById(R.id.mChannelList);
        adapter = new ChannelAdapter(this);
        channelList.setAdapter(adapter);
    }

    /**
     * Shows items in order, reusing row views through a ChannelViewHolder kept as the view tag;
     * the check icon is visible only on the row at selectedPos.
     */
    private class ChannelAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        public ChannelAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
             return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ChannelItem item = items.get(position);
            if (item == null)
                return null;
            ChannelViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.channel_list, null);
                holder = new ChannelViewHolder();
                holder.selectIcon = (ImageView) convertView.findViewById(R.id.channel_select);
                holder.thumbView = (ImageView) convertView.findViewById(R.id.img);
                holder.nameText = (TextView) convertView.findViewById(R.id.channel_name);
                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.channel_lyt);
                convertView.setTag(holder);
            } else {
                holder = (ChannelViewHolder) convertView.getTag();
            }
            if (holder != null) {
                holder.nameText.setText(item.channelName);
                // A new listener is attached on every bind, so a recycled row reports its current
                // position rather than the one it was first built for.
                holder.itemLayout.setOnClickListener(new ItemClickListener(position,holder));
                if (position == selectedPos){
                    Log.i("TV", "isSelect clickpos = " + selectedPos);
                    holder.selectIcon.setVisibility(View.VISIBLE);
                }else {
                    holder.selectIcon.setVisibility(View.GONE);
                }
            }
            return convertView;
        }
        private class ItemClickListener implements View.OnClickListener {
            private int position;
            private ChannelViewHolder holder;

            public ItemClickListener(int pos, ChannelViewHolder holder) {
                this.position = pos;
                this.holder = holder;
            }

            @Override
            public void onClick(View v) {
                // notifyDataSetChanged rebinds the visible rows, which hides the old check mark
                // and shows the new one.
                selectedPos = position;
                adapter.notifyDataSetChanged();
            }
        }
        private class ChannelViewHolder {
            public LinearLayout itemLayout;
            public ImageView selectIcon;
            public ImageView thumbView;
            public TextView nameText;
        }
    }
}

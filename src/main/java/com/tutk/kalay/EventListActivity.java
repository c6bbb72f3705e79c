/*
 * Lists the events one camera recorded in a time range, filters them by type and plays one back.
 * onCreate reads the intent extras, finds the camera by UUID among InitCamActivity.devices and
 * registers a listener whose callbacks send turns into handler messages. It then clicks the
 * time-range button once to run the first search. startSearch and startSearchAll clear the list,
 * send one request per searched channel and arm a 20-second timeout. EventListMessageHandler is
 * built with this activity, whose package-visible fields such as allEvents, isSearching,
 * pendingSearchCount and the type counts hold the search state.
 */
package com.tutk.kalay;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.camera.InterfaceCtrl;
import com.tutk.onf.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * Events recorded by one camera (extras dev_uid, dev_uuid, dev_nickname, conn_status, view_acc,
 * view_pwd, camera_channel, dev_type): searches a time range (IO control 792, replies 793 handled
 * by EventListMessageHandler), filters by type and opens an event in PlaybackNewActivity.
 */
public class EventListActivity extends Activity {

    /**
     * These request codes tell apart the two results that onActivityResult handles: a playback
     * snapshot and a picked channel.
     */
    private static final int REQUEST_PLAYBACK = 1;
    private static final int REQUEST_CHANNEL = 2;

    MessageHandler<EventListMessageHandler> handler;
    /**
     * Each search start re-arms this runnable for 20 seconds, and cancelTimeout removes it,
     * including in onDestroy, so it does not fire after the screen is gone.
     */
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // No page came for 20 seconds: the search ends with what has arrived.
            isSearching = false;
            pendingSearchCount = 0;
            loadingLayout.setVisibility(View.GONE);
            handler.sendEmptyMessage(12);
        }
    };

    CameraDevice camera;
    String devUid;
    String devUuid;
    String devNickname;
    String connStatus;
    String viewAccount;
    String viewPassword;
    /**
     * This is the channel that gets searched. For a DVR (deviceType 2), the value
     * deviceChannels.size() means all channels, as onActivityResult sets it.
     */
    int cameraChannel;
    int deviceType;
    /**
     * These are the DVR's channels, taken from the InitCamActivity.deviceNameList entry with this
     * UID when that entry has any. Otherwise the list stays empty.
     */
    ArrayList<ChannelInfo> deviceChannels = new ArrayList<>();

    /** Every event of the search, newest first once the last page is in. */
    List<EventItem> allEvents = new ArrayList<>();
    /** The events of the chosen type; allEvents itself for all types. */
    List<EventItem> displayedEvents = allEvents;
    /** -1 all, 0 full-time recording, 1 motion. */
    int defaultFilterType = -1;
    /** Event type of the search request; 0 asks for all. */
    int eventType = 0;
    /** 0 last 12 hours, 1 last day, 2 custom. */
    int searchType = 0;
    /**
     * These are the bounds of the search range in epoch milliseconds. The custom-range dialog sets
     * both before it starts its search.
     */
    long startTime;
    long stopTime;
    boolean isSearching = false;
    /**
     * This counts the search requests still outstanding: startSearch sets it to 1, startSearchAll
     * to one per DVR channel, and the timeout sets it back to 0.
     */
    int pendingSearchCount = 0;
    /** Counts of full-time (type 0) and motion (type 1) records of the running search. */
    int fullTimeCount = 0;
    int motionCount = 0;
    /**
     * Records whether the search panel is shown, so the title-bar button can toggle it.
     */
    boolean panelShowing = false;

    Button searchButton;
    Button screenButton;
    Button allTabButton;
    Button fullTimeTabButton;
    Button motionTabButton;
    TextView allCountText;
    TextView fullTimeCountText;
    TextView motionCountText;
    ListView listView;
    View loadingLayout;
    View searchLayout;
    ViewPager searchWheel;
    TextView offlineView;
    TextView noResultView;
    /**
     * The adapter reads displayedEvents on every call, so pointing that field at another list and
     * calling notifyDataSetChanged is enough to refresh the rows.
     */
    BaseAdapter eventAdapter = new EventAdapter();

    private Calendar customFrom;
    private Calendar customTo;

    /**
     * Each camera callback is packed into a Message by send and handled by
     * EventListMessageHandler. Session and channel results use their result code as msg.what, so
     * they share one code space with IO control types.
     */
    private InterfaceCtrl.SimpleIRegisterIOTCListener iotcListener = new InterfaceCtrl.SimpleIRegisterIOTCListener() {
        @Override
        public void receiveSessionInfo(Camera camera, int resultCode) {
            // A session result has no channel, so it is tagged with channel 0.
            send(resultCode, 0, null);
        }

        @Override
        public void receiveChannelInfo(Camera camera, int avIndex, int resultCode) {
            send(resultCode, avIndex, null);
        }

        @Override
        public void receiveIOCtrlData(Camera camera, int avIndex, int type, byte[] data) {
            send(type, avIndex, data);
        }
    };

    /**
     * One event of the list; uuid ties it to the playback result.
     */
    class EventItem {
        /**
         * The fields hold one record of a search reply. When completed is 1, the list shows the
         * finished wording for the event type.
         */
        byte channel;
        byte type;
        AVIOCTRLDEFs.STimeDay time;
        byte completed;
        Drawable image;
        /**
         * Each item gets a random id, so a playback result can be matched to its item even after
         * filtering. A new search creates new items, so a result meant for an older list matches
         * nothing.
         */
        String uuid = UUID.randomUUID().toString();

        EventItem(byte channel, byte type, AVIOCTRLDEFs.STimeDay time, byte completed) {
            this.channel = channel;
            this.type = type;
            this.time = time;
            this.completed = completed;
        }

        EventItem(byte channel, byte type, AVIOCTRLDEFs.STimeDay time, byte completed, Drawable image) {
            this(channel, type, time, completed);
            this.image = image;
        }
    }

    /**
     * Builds one Message from a callback. msg.what carries the result code or IO control type,
     * sessionChannel carries the AV index, and data carries the raw payload. The payload is null
     * for session and channel results.
     */
    private void send(int what, int sessionChannel, byte[] data) {
        Bundle bundle = new Bundle();
        bundle.putInt("sessionChannel", sessionChannel);
        bundle.putByteArray("data", data);
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets up the custom title bar first; its right-hand button toggles the search panel.
        ActionBar actionbar = getActionBar();
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setCustomView(R.layout.titlebar);
        ((TextView) findViewById(R.id.bar_text)).setText(getText(R.string.txt_events));
        searchButton = (Button) findViewById(R.id.bar_right_btn);
        searchButton.setVisibility(View.VISIBLE);
        searchButton.setText(getText(R.string.txt_search));
        setContentView(R.layout.event_list);
        handler = new MessageHandler<>(new EventListMessageHandler(this));

        // The identifying extras are passed on to PlaybackNewActivity together with the chosen
        // event.
        Bundle bundle = getIntent().getExtras();
        devUid = bundle.getString("dev_uid");
        devUuid = bundle.getString("dev_uuid");
        devNickname = bundle.getString("dev_nickname");
        connStatus = bundle.getString("conn_status");
        viewAccount = bundle.getString("view_acc");
        viewPassword = bundle.getString("view_pwd");
        cameraChannel = bundle.getInt("camera_channel");
        deviceType = bundle.getInt("dev_type");

        // The camera is matched by UUID, ignoring case. The listener is registered only when a
        // match exists. Otherwise camera stays null and sendSearch sends nothing.
        for (CameraDevice device : InitCamActivity.devices) {
            if (device.getUUID().equalsIgnoreCase(devUuid)) {
                camera = device;
                camera.TK_registerIOTCListener(iotcListener);
                break;
            }
        }
        // The UID must match exactly. An entry with null channels is skipped, so the loop keeps
        // looking.
        for (DeviceEntry entry : InitCamActivity.deviceNameList) {
            if (entry.uid.equals(devUid) && entry.channels != null) {
                deviceChannels = entry.channels;
                break;
            }
        }

        allTabButton = (Button) findViewById(R.id.btnAllEvents);
        fullTimeTabButton = (Button) findViewById(R.id.btnFullTimeEvents);
        motionTabButton = (Button) findViewById(R.id.btnMotionEvents);
        allCountText = (TextView) findViewById(R.id.txtAllCount);
        fullTimeCountText = (TextView) findViewById(R.id.txtFullTimeCount);
        motionCountText = (TextView) findViewById(R.id.txtMotionCount);
        listView = (ListView) findViewById(R.id.lstEventList);
        loadingLayout = findViewById(R.id.event_loading);
        searchLayout = findViewById(R.id.layout_event_search);
        searchWheel = (ViewPager) findViewById(R.id.search_wheel);
        screenButton = (Button) findViewById(R.id.btnEventSearch);
        offlineView = new TextView(this);
        offlineView.setText(getText(R.string.connstus_disconnect));
        noResultView = new TextView(this);
        noResultView.setText(getText(R.string.txt_no_event));

        allTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tabs pass the filter codes -1, 0 and 1 described on defaultFilterType.
                applyEventFilter(-1);
            }
        });
        fullTimeTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyEventFilter(0);
            }
        });
        motionTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyEventFilter(1);
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchPanel(!panelShowing);
            }
        });
        // The time-range listener starts the search chosen on the wheel; the performClick at the
        // end of onCreate runs it once.
        screenButton.setOnClickListener(new TimeRangeClickListener(this));
        Button channelButton = (Button) findViewById(R.id.btnEventChannel);
        // Only a DVR (deviceType 2) shows the channel button.
        if (deviceType == 2) {
            channelButton.setVisibility(View.VISIBLE);
            channelButton.setOnClickListener(new OpenEventChannelClickListener(this));
        }
        // The wheel has three pages in the order of searchType's codes: 12 hours, one day and
        // custom. Each page is a bare TextView, which is also the key object that isViewFromObject
        // compares.
        searchWheel.setAdapter(new PagerAdapter() {
            private final int[] texts = {R.string.txt_search_12h, R.string.txt_search_1day, R.string.txt_search_custom};

            @Override
            public int getCount() {
                return texts.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView text = new TextView(EventListActivity.this);
                text.setText(getText(texts[position]));
                container.addView(text);
                return text;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });

        listView.setAdapter(eventAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is checked because the list can also hold footer views such as
                // noResultView, which lie past the end of displayedEvents.
                if (position < displayedEvents.size()) {
                    openEvent(displayedEvents.get(position));
                }
            }
        });

        // The list opens with the last 12 hours.
        screenButton.performClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending timeout and unregisters the listener, so no further callbacks are
        // turned into messages for this closed screen.
        cancelTimeout();
        if (camera != null) {
            camera.TK_unregisterIOTCListener(iotcListener);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_CHANNEL) {
            // Position deviceChannels.size() is "All", which stands for all channels.
            int pos = data.getIntExtra("clickpos", 0);
            // Example: with three DVR channels, positions 0 to 2 give those channels' channelIndex
            // and position 3 gives 3. That is the all-channels value that showCustomSearchDialog
            // checks for.
            cameraChannel = pos < deviceChannels.size() ? deviceChannels.get(pos).channelIndex : deviceChannels.size();
        } else if (requestCode == REQUEST_PLAYBACK) {
            // The snapshot taken during playback becomes the event's picture.
            String uuid = data.getStringExtra("event_uuid");
            String path = data.getStringExtra("file_path");
            // Each item whose uuid matches gets the picture, but only if the returned file exists.
            // An unknown uuid or a missing file leaves every item unchanged, and the adapter is
            // refreshed either way.
            for (EventItem item : allEvents) {
                if (item.uuid.equals(uuid) && path != null && new File(path).exists()) {
                    item.image = Drawable.createFromPath(path);
                }
            }
            eventAdapter.notifyDataSetChanged();
        }
    }

    final void cancelTimeout() {
        // Removes only timeoutRunnable from the handler; other queued messages stay.
        handler.removeCallbacks(timeoutRunnable);
    }

    /**
     * Shows only the events of the type (-1 all).
     */
    final void applyEventFilter(int type) {
        defaultFilterType = type;
        if (type == -1) {
            // The "all" filter shares the allEvents reference, so events added to allEvents show
            // up at once.
            displayedEvents = allEvents;
        } else {
            // A type filter builds a separate list. Events added to allEvents later do not show
            // under it until a filter is applied again.
            displayedEvents = new ArrayList<>();
            for (EventItem item : allEvents) {
                if (item.type == type) {
                    displayedEvents.add(item);
                }
            }
        }
        eventAdapter.notifyDataSetChanged();
    }

    /**
     * Searches one channel from start to stop (UTC ms).
     */
    final void startSearch(long start, long stop, int type, int channel) {
        // Clearing allEvents and pointing displayedEvents back at it shows every type while new
        // results arrive.
        allEvents.clear();
        displayedEvents = allEvents;
        eventAdapter.notifyDataSetChanged();
        listView.removeFooterView(noResultView);
        isSearching = true;
        // One request is outstanding. The 20-second timer is re-armed after sending and replaces
        // any timer left by an earlier search.
        pendingSearchCount = 1;
        loadingLayout.setVisibility(View.VISIBLE);
        sendSearch(start, stop, type, channel);
        cancelTimeout();
        handler.postDelayed(timeoutRunnable, 20000);
    }

    /**
     * Searches every channel of the DVR; each answers with its own last page.
     */
    final void startSearchAll(long start, long stop, int type) {
        allEvents.clear();
        displayedEvents = allEvents;
        eventAdapter.notifyDataSetChanged();
        listView.removeFooterView(noResultView);
        isSearching = true;
        // Example: with four channels, four requests go out and the count starts at 4. With an
        // empty channel list no request is sent and the count is 0.
        pendingSearchCount = deviceChannels.size();
        loadingLayout.setVisibility(View.VISIBLE);
        for (ChannelInfo channel : deviceChannels) {
            sendSearch(start, stop, type, channel.channelIndex);
        }
        cancelTimeout();
        // A single timer covers all the per-channel requests.
        handler.postDelayed(timeoutRunnable, 20000);
    }

    /**
     * 24 bytes: channel (int), start and end STimeDay, event type, status, 2 reserved; sent on the
     * session's channel 0, which names the searched channel inside.
     */
    private void sendSearch(long start, long stop, int type, int channel) {
        if (camera == null) {
            return;
        }
        // Bytes 21 to 23 are never written, so the status and reserved fields go out as 0.
        byte[] data = new byte[24];
        // The channel goes little-endian into bytes 0 to 3. Each time bound is then written as an
        // 8-byte STimeDay, at offsets 4 and 12.
        System.arraycopy(Packet.intToByteArray_Little(channel), 0, data, 0, 4);
        System.arraycopy(AVIOCTRLDEFs.STimeDay.parseContent(start), 0, data, 4, 8);
        System.arraycopy(AVIOCTRLDEFs.STimeDay.parseContent(stop), 0, data, 12, 8);
        data[20] = (byte) type;
        camera.TK_sendIOCtrlToChannel(0, 792, data);
    }

    /**
     * The custom range: first and last day, chosen with date pickers.
     */
    final void showCustomSearchDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View view = dialog.getLayoutInflater().inflate(R.layout.event_search_custom, null);
        dialog.setView(view);
        // Both dates start at today. Each picker replaces only the year, month and day, so the
        // time of day is fixed later, when OK is pressed.
        customFrom = Calendar.getInstance();
        customTo = Calendar.getInstance();
        final Button fromButton = (Button) view.findViewById(R.id.btnSearchFrom);
        final Button toButton = (Button) view.findViewById(R.id.btnSearchTo);
        fromButton.setText(dateText(customFrom));
        toButton.setText(dateText(customTo));
        fromButton.setOnClickListener(new DatePickerClickListener(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker picker, int year, int month, int day) {
                customFrom.set(year, month, day);
                fromButton.setText(dateText(customFrom));
            }
        }));
        toButton.setOnClickListener(new DatePickerClickListener(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker picker, int year, int month, int day) {
                customTo.set(year, month, day);
                toButton.setText(dateText(customTo));
            }
        }));
        view.findViewById(R.id.btnSearchCancel).setOnClickListener(new DialogDismissListener(this, dialog));
        view.findViewById(R.id.btnSearchOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Example: picking the same day for both ends gives 00:00:00 to 23:59:59 of that
                // day in local time, so whole days are searched.
                customFrom.set(Calendar.HOUR_OF_DAY, 0);
                customFrom.set(Calendar.MINUTE, 0);
                customFrom.set(Calendar.SECOND, 0);
                customTo.set(Calendar.HOUR_OF_DAY, 23);
                customTo.set(Calendar.MINUTE, 59);
                customTo.set(Calendar.SECOND, 59);
                startTime = customFrom.getTimeInMillis();
                stopTime = customTo.getTimeInMillis();
                // Only a DVR set to the all-channels value searches each channel. Otherwise the
                // shown totals and the type counts are reset to zero and one channel is searched.
                if (deviceType == 2 && cameraChannel == deviceChannels.size()) {
                    startSearchAll(startTime, stopTime, eventType);
                } else {
                    allCountText.setText("0");
                    fullTimeCountText.setText("0");
                    motionCountText.setText("0");
                    fullTimeCount = 0;
                    motionCount = 0;
                    startSearch(startTime, stopTime, eventType, cameraChannel);
                }
                showSearchPanel(false);
            }
        });
        dialog.show();
    }

    private static String dateText(Calendar calendar) {
        // Calendar counts months from 0, hence the +1. For example, MONTH 0 with day 5 prints as
        // .../01/05, with the year padded to four digits.
        return String.format("%04d/%02d/%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    private void showSearchPanel(boolean show) {
        panelShowing = show;
        // The panel's search button is re-enabled each time the panel is shown or hidden.
        screenButton.setEnabled(true);
        // The slide animation runs on the layout while its visibility switches at once.
        searchLayout.startAnimation(AnimationUtils.loadAnimation(this,
                show ? R.anim.bottombar_slide_show : R.anim.bottombar_slide_hide));
        searchLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Plays the event back; the result brings the snapshot taken there.
     */
    private void openEvent(EventItem item) {
        Bundle bundle = new Bundle();
        bundle.putString("dev_uuid", devUuid);
        bundle.putString("dev_uid", devUid);
        bundle.putString("dev_nickname", devNickname);
        // The event's own channel is passed rather than cameraChannel, so an event found by an
        // all-channels search plays from the channel it was recorded on.
        bundle.putInt("camera_channel", item.channel);
        bundle.putString("view_acc", viewAccount);
        bundle.putString("view_pwd", viewPassword);
        bundle.putInt("event_type", item.type);
        bundle.putString("event_uuid", item.uuid);
        // The event time is passed as the raw STimeDay bytes.
        bundle.putByteArray("event_time2", item.time.toByteArray());
        Intent intent = new Intent(this, PlaybackNewActivity.class);
        intent.putExtras(bundle);
        // Under REQUEST_PLAYBACK, the result is matched back to this item by event_uuid.
        startActivityForResult(intent, REQUEST_PLAYBACK);
    }

    private class EventAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return displayedEvents.size();
        }

        @Override
        public Object getItem(int position) {
            return displayedEvents.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so an id changes when the filter changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused, and every field of a row is set on each call. A reused row
            // therefore keeps no stale picture, because a null image clears the view.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.event_list_item, null);
            }
            EventItem item = displayedEvents.get(position);
            ((ImageView) convertView.findViewById(R.id.imgEventSnapshot)).setImageDrawable(item.image);
            ((TextView) convertView.findViewById(R.id.txtEventItemType)).setText(
                    InitCamActivity.getEventTypeText(EventListActivity.this, item.type, item.completed == 1));
            ((TextView) convertView.findViewById(R.id.txtEventItemTime)).setText(item.time.getLocalTime());
            return convertView;
        }
    }
}

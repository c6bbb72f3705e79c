/*
 * Shows the channels of one DVR as swipeable pages and opens the channel list or a channel's live
 * view from them. onCreate finds the shared CameraDevice and CameraInfo by uid and uuid, then
 * loads the channel list that is shared through InitCamActivity.deviceNameList. It also registers
 * a listener whose results for this camera end a wait started by waitForConnection, posting to a
 * main-looper handler. The pager reads that shared list on every rebuild, so edits made to it
 * elsewhere appear on resume and after any activity result. A result from the channel list also
 * moves the pager to the chosen channel.
 */
package com.tutk.kalay;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.camera.InterfaceCtrl;
import com.tutk.onf.R;

import java.util.ArrayList;

/**
 * DVR channel view: one page per channel of the DVR; a tap on a page opens the live view of that
 * channel. The more menu asks for the view password or opens the channel list
 * (SelectChannelActivity), which reads the channels from the DVR.
 */
public class ChannelViewActivity extends Activity {
    ViewPager viewPager;
    LinearLayout moreMenuLayout;
    ProgressBar progressView;
    /** True while the DVR reconnects with a new password. */
    boolean isWaiting = false;
    CameraDevice camera;
    CameraInfo device;
    /**
     * This is the same list object as the DeviceEntry's, so edits made through the entry show
     * here. getChannels never returns null, so it is never null once onCreate has run.
     */
    private ArrayList<ChannelInfo> channels;
    /**
     * Runs on the main looper, so the timeout and connectedTask touch views on the UI thread.
     * onDestroy clears everything posted here.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted 30 s after waitForConnection; a later waitForConnection removes it and posts it
     * again.
     */
    private final Runnable timeoutTask = new TimeoutDialogTask(this);

    /** The result of channel 0 that ends the wait: connected or a wrong password. */
    private int channelResult;

    /** Ends the wait once channel 0 has its result; a wrong password is shown as such. */
    private final Runnable connectedTask = new Runnable() {
        @Override
        public void run() {
            // With no wait pending, for example a result that arrives after the wait was already
            // ended, nothing changes.
            if (isWaiting) {
                isWaiting = false;
                // Cancelled so the 30 s timeout cannot fire after the wait has already ended.
                handler.removeCallbacks(timeoutTask);
                progressView.setVisibility(View.GONE);
                if (channelResult == Camera.CONNECTION_STATE_WRONG_PASSWORD) {
                    new MessageDialog(ChannelViewActivity.this, getText(R.string.connstus_wrong_password).toString(), getText(R.string.ok).toString()).show();
                }
            }
        }
    };

    private final InterfaceCtrl.SimpleIRegisterIOTCListener iotcListener = new InterfaceCtrl.SimpleIRegisterIOTCListener() {
        @Override
        public void receiveChannelInfo(Camera cam, int avIndex, int resultCode) {
            // This runs on the camera's callback thread, so only the code is stored and the UI
            // work is posted. Callbacks for other cameras and any other result codes are ignored.
            if (cam == camera && (resultCode == Camera.CONNECTION_STATE_CONNECTED || resultCode == Camera.CONNECTION_STATE_WRONG_PASSWORD)) {
                channelResult = resultCode;
                handler.post(connectedTask);
            }
        }
    };

    private final PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            // Read directly from channels, so the page count follows the shared list at each
            // rebuild.
            return channels.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final ChannelInfo channel = channels.get(position);
            View page = LayoutInflater.from(ChannelViewActivity.this).inflate(R.layout.channel_list, container, false);
            ((TextView) page.findViewById(R.id.channel_name)).setText(channel.name);
            page.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the channel by its stored index, not by the page position. For
                    // example, page 0 may hold channelIndex 2.
                    openLiveView(channel.channelIndex);
                }
            });
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged drop and rebuild every page, so renamed,
            // added or removed channels are redrawn.
            return POSITION_NONE;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        String devUid = bundle.getString("dev_uid");
        String devUuid = bundle.getString("dev_uuid");
        // Precondition: the intent must name a device in both shared lists, matched ignoring case.
        // Both results are used below without a null check.
        for (CameraDevice cameraDevice : InitCamActivity.devices) {
            if (devUid.equalsIgnoreCase(cameraDevice.getUID()) && devUuid.equalsIgnoreCase(cameraDevice.getUUID())) {
                camera = cameraDevice;
                break;
            }
        }
        for (CameraInfo cameraInfo : InitCamActivity.cameraList) {
            if (devUid.equalsIgnoreCase(cameraInfo.uid) && devUuid.equalsIgnoreCase(cameraInfo.uuid)) {
                device = cameraInfo;
                break;
            }
        }
        // The channel table is queried only on the first call for this uid; later calls return the
        // cached list.
        channels = getChannels(this, device.uid);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.titlebar);
        setContentView(R.layout.channel_view_activity);
        TextView titleText = (TextView) findViewById(R.id.bar_text);
        titleText.setText(device.nickName);
        View moreButton = findViewById(R.id.bar_right_imgBtn);
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the menu: visible becomes gone, and anything else becomes visible.
                moreMenuLayout.setVisibility(moreMenuLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        moreMenuLayout = (LinearLayout) findViewById(R.id.layout_more_menu);
        findViewById(R.id.btn_input_password).setOnClickListener(new ModifyPasswordClickListener(this));
        findViewById(R.id.btn_channel_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreMenuLayout.setVisibility(View.GONE);
                openChannelList();
            }
        });
        progressView = (ProgressBar) findViewById(R.id.channel_progress);
        viewPager = (ViewPager) findViewById(R.id.vp_channel);
        viewPager.setAdapter(pagerAdapter);
        viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ChannelLayoutListener(this));

        // Registered before any connect below, so the first channel result for this camera reaches
        // connectedTask. onDestroy unregisters it.
        camera.TK_registerIOTCListener(iotcListener);
        if (!camera.TK_isSessionConnected()) {
            // A session that is not up is torn down first, then reconnected with the stored view
            // account and password.
            camera.TK_disconnect();
            camera.TK_connect(device.uid, device.viewAccount, device.viewPassword);
        }
        // A push (its intent carries the event type) opens the live view of its channel at once;
        // with no channel known yet the channel list is read from the DVR.
        if (bundle.containsKey("event_type")) {
            openLiveView(bundle.getInt("camera_channel"));
        } else if (channels.isEmpty()) {
            openChannelList();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent may carry no extras, so they are checked for null here. A missing
        // camera_channel reads as 0.
        if (intent.getExtras() != null && intent.getExtras().containsKey("event_type")) {
            openLiveView(intent.getExtras().getInt("camera_channel"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forces a rebuild of all pages so that names changed on another screen are shown.
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        pagerAdapter.notifyDataSetChanged();
        // Request code 0 is the channel list opened by openChannelList. The pager jumps to the
        // first page whose channelIndex equals the returned camera_channel; for example, 5 selects
        // the page holding index 5. With no match the page stays, and a missing extra means 0.
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            int channel = data.getIntExtra("camera_channel", 0);
            for (int i = 0; i < channels.size(); i++) {
                if (channels.get(i).channelIndex == channel) {
                    viewPager.setCurrentItem(i);
                    break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the pending timeout and connectedTask so neither runs after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        camera.TK_unregisterIOTCListener(iotcListener);
        super.onDestroy();
    }

    /** Shows the spinner until channel 0 of the DVR has its result, at most 30 s. */
    void waitForConnection() {
        // The flag is set before the timer so connectedTask can end the wait. Removing the earlier
        // timeout means repeated calls restart the full 30 s.
        isWaiting = true;
        progressView.setVisibility(View.VISIBLE);
        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, 30000L);
    }

    private void openChannelList() {
        Intent intent = new Intent(this, SelectChannelActivity.class);
        intent.putExtra("dev_uid", device.uid);
        intent.putExtra("dev_uuid", device.uuid);
        // Request code 0 is the one onActivityResult checks for a selected channel.
        startActivityForResult(intent, 0);
    }

    private void openLiveView(int channel) {
        Bundle bundle = new Bundle();
        bundle.putString("dev_uid", device.uid);
        bundle.putString("dev_uuid", device.uuid);
        bundle.putString("dev_nickname", device.nickName);
        bundle.putString("conn_status", device.connStatus);
        bundle.putString("view_acc", device.viewAccount);
        bundle.putString("view_pwd", device.viewPassword);
        // DvrLiveViewNewActivity reads dev_uid, dev_uuid, conn_status and camera_channel from
        // these extras.
        bundle.putInt("camera_channel", channel);
        Intent intent = new Intent(this, DvrLiveViewNewActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * The channel list of a DVR, shared through its DeviceEntry; read from the channel table the
     * first time.
     */
    static ArrayList<ChannelInfo> getChannels(Context context, String uid) {
        DeviceEntry entry = null;
        for (DeviceEntry deviceEntry : InitCamActivity.deviceNameList) {
            // Matches the uid exactly (case-sensitive), unlike the case-insensitive lookups in
            // onCreate.
            if (uid.equals(deviceEntry.uid)) {
                entry = deviceEntry;
                break;
            }
        }
        if (entry == null) {
            // A new entry is added to the shared list so later calls for this uid reuse the same
            // list.
            entry = new DeviceEntry(uid);
            InitCamActivity.deviceNameList.add(entry);
        }
        // A null list means the channels were never read. An empty list means they were read and
        // no rows were found, so an empty DVR is still queried only once.
        if (entry.channels == null) {
            entry.channels = new ArrayList<>();
            // Selects this uid's rows ordered by channel_index, so the pages follow channel order.
            // Columns are read by position 0, 1 and 2 in the listed order.
            Cursor cursor = new CameraDatabase(context).getDatabase().query("channel",
                    new String[]{"channel_index", "channel_detail", "channel_name"}, "dev_uid = ?",
                    new String[]{uid}, null, null, "channel_index");
            while (cursor.moveToNext()) {
                ChannelInfo channel = new ChannelInfo();
                channel.channelIndex = cursor.getInt(0);
                channel.channelDetail = cursor.getString(1);
                channel.name = cursor.getString(2);
                entry.channels.add(channel);
            }
            cursor.close();
        }
        return entry.channels;
    }
}

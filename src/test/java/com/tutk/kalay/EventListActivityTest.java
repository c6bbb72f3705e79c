/*
 * Tests the event list and playback screens against a camera and a DVR whose events fall on two
 * days in UTC. searchCustomRange is the common entry. It initialises the SDK, saves and lists the
 * device, seeds four DVR channels when asked, and connects with channel 0 started. It then opens
 * the event list with the extras the live view would pass, waits for the opening search, and runs
 * searchAgain over a fixed custom range. The tests check per-type counts and ordering, the extras
 * that open PlaybackNewActivity, play, pause and resume, and the snapshot handed back. tearDown
 * destroys the list and clears InitCamActivity's shared lists.
 */
package com.tutk.kalay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.onf.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Method;
import java.time.Instant;
import java.util.function.BooleanSupplier;

/**
 * Events (job 17) and their playback (job 18) against the stand-in camera and DVR, whose events
 * lie on 2026-12-01 and 2026-12-02 (UTC): a custom range search, the type filter, opening an
 * event, and playing, pausing and leaving it.
 */
@RunWith(RobolectricTestRunner.class)
public class EventListActivityTest {
    private static final String UID = "SIMCAM0000000000001A";
    private static final String DVR = "SIMDVR0000000000002B";

    /**
     * Held in a field so tearDown can destroy it even when a test fails midway.
     */
    private ActivityController<NewMultiViewActivity> list;

    @After
    public void tearDown() {
        if (list != null) {
            list.destroy();
        }
        InitCamActivity.devices.clear();
        InitCamActivity.cameraList.clear();
        InitCamActivity.deviceNameList.clear();
    }

    /**
     * Polls up to 100 times at 50 ms, about 5 s in all, idling the main looper so that replies
     * posted from the SDK's threads are handled.
     */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /**
     * Opens the date picker behind one button of the custom dialog, sets the date and confirms.
     * The month is zero-based, as DatePicker expects. The looper is idled so the choice has
     * reached the dialog before the next step.
     */
    private static void pickDate(AlertDialog custom, int button, int year, int month, int day) {
        custom.findViewById(button).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the event list of the online camera (or DVR: its four channels known, channel 4 all)
     * with the live view's extras and searches a custom range of days around its events, whatever
     * the time zone.
     */
    private EventListActivity searchCustomRange(String uid, String password, int devType, int channel) throws Exception {
        // The jobs behind the licence check start from the SDK's own set-up.
        Method initSdk = Camera.class.getDeclaredMethod("initSdk");
        initSdk.setAccessible(true);
        assertTrue((Integer) initSdk.invoke(null) >= 0);
        CameraDatabase db = new CameraDatabase(RuntimeEnvironment.getApplication());
        db.addDevice("cam", uid, "", "", "admin", password, 0, 0, devType, 0);
        list = Robolectric.buildActivity(NewMultiViewActivity.class, new Intent()).setup();
        // For devType 2, the channel rows must exist before the event list opens. getChannels then
        // reads them from the database for this uid.
        if (devType == 2) {
            // The channel list saved the DVR's channels; its channel view keeps them.
            for (int i = 0; i < 4; i++) {
                // Indexes 0 to 3 get the names CH1 to CH4, each the index plus one.
                db.updateChannel(uid, i, "", "CH" + (i + 1));
            }
            ChannelViewActivity.getChannels(RuntimeEnvironment.getApplication(), uid);
        }
        // The live view leaves the camera connected with channel 0 started.
        CameraDevice camera = InitCamActivity.devices.get(0);
        camera.TK_connect(uid, "admin", password);
        camera.TK_start(0);
        // The extras copy the saved camera's fields. conn_status is left empty because no status
        // is passed in.
        CameraInfo info = InitCamActivity.cameraList.get(0);
        Bundle bundle = new Bundle();
        bundle.putString("dev_uid", info.uid);
        bundle.putString("dev_uuid", info.uuid);
        bundle.putString("dev_nickname", info.nickName);
        bundle.putString("conn_status", "");
        bundle.putString("view_acc", info.viewAccount);
        bundle.putString("view_pwd", info.viewPassword);
        bundle.putInt("camera_channel", channel);
        bundle.putInt("dev_type", info.devType);
        EventListActivity events = Robolectric.buildActivity(EventListActivity.class,
                new Intent().putExtras(bundle)).setup().get();
        View loading = events.findViewById(R.id.event_loading);
        // The opening 12 h search ends first.
        waitFor("12 h search", () -> loading.getVisibility() == View.GONE);

        ((ViewPager) events.findViewById(R.id.search_wheel)).setCurrentItem(2);
        searchAgain(events);
        return events;
    }

    /** Searches the custom range 2026-11-30 .. 2026-12-03 and waits for its end. */
    private static void searchAgain(EventListActivity events) throws InterruptedException {
        View loading = events.findViewById(R.id.event_loading);
        events.findViewById(R.id.btnEventSearch).performClick();
        AlertDialog custom = ShadowAlertDialog.getLatestAlertDialog();
        // Months are zero-based, so 10 and 11 are the eleventh and twelfth months. The range
        // covers four days around the events, wide enough to hold them in any time zone.
        pickDate(custom, R.id.btnSearchFrom, 2026, 10, 30);
        pickDate(custom, R.id.btnSearchTo, 2026, 11, 3);
        custom.findViewById(R.id.btnSearchOK).performClick();
        // Loading shows as soon as OK is pressed, and the wait ends when it hides, so the adapter
        // then holds the new results.
        assertEquals(View.VISIBLE, loading.getVisibility());
        waitFor("custom search", () -> loading.getVisibility() == View.GONE);
    }

    private static long utc(String time) {
        // Reads ISO-8601 text ending in Z as an instant and gives epoch milliseconds, the unit of
        // EventItem's time and of STimeDay.
        return Instant.parse(time).toEpochMilli();
    }

    @Test
    public void customSearchListsTheCamerasEventsFiltersByTypeAndOpensPlayback() throws Exception {
        EventListActivity events = searchCustomRange(UID, "123456", 0, 0);
        ListView listView = (ListView) events.findViewById(R.id.lstEventList);
        // Three events fall in range, one full-time and two motion, so the all count is the sum of
        // the two type counts.
        assertEquals(3, listView.getAdapter().getCount());
        assertEquals("3", ((TextView) events.findViewById(R.id.txtAllCount)).getText().toString());
        assertEquals("1", ((TextView) events.findViewById(R.id.txtFullTimeCount)).getText().toString());
        assertEquals("2", ((TextView) events.findViewById(R.id.txtMotionCount)).getText().toString());

        events.findViewById(R.id.btnFullTimeEvents).performClick();
        // The adapter is read again after the tab click because filtering may set a new one.
        ListAdapter adapter = listView.getAdapter();
        assertEquals(1, adapter.getCount());
        assertEquals(utc("2026-12-01T09:30:00Z"), ((EventListActivity.EventItem) adapter.getItem(0)).time.getTimeInMillis());

        // Motion events, newest first; the first one is played back.
        events.findViewById(R.id.btnMotionEvents).performClick();
        adapter = listView.getAdapter();
        assertEquals(2, adapter.getCount());
        // Position 0 under the motion tab is the newest motion event. Clicking it starts playback
        // for a result with request code 1.
        listView.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult started = shadowOf(events).getNextStartedActivityForResult();
        assertEquals(PlaybackNewActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.requestCode);
        assertEquals(UID, started.intent.getStringExtra("dev_uid"));
        assertEquals(InitCamActivity.cameraList.get(0).uuid, started.intent.getStringExtra("dev_uuid"));
        assertEquals(0, started.intent.getIntExtra("camera_channel", -1));
        assertEquals(1, started.intent.getIntExtra("event_type", -1));
        // event_time2 holds the event time packed as STimeDay bytes, and decoding them gives back
        // the same milliseconds.
        assertEquals(utc("2026-12-02T12:00:00Z"),
                new AVIOCTRLDEFs.STimeDay(started.intent.getByteArrayExtra("event_time2")).getTimeInMillis());
    }

    @Test
    public void playbackPlaysPausesAndReturnsItsSnapshotToTheList() throws Exception {
        // Storage must be mounted and writable for playback to save the snapshot it hands back to
        // the list.
        ShadowEnvironment.setExternalStorageState("mounted");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EventListActivity events = searchCustomRange(UID, "123456", 0, 0);
        ListView listView = (ListView) events.findViewById(R.id.lstEventList);
        listView.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult started = shadowOf(events).getNextStartedActivityForResult();

        PlaybackNewActivity playback = Robolectric.buildActivity(PlaybackNewActivity.class, started.intent).setup().get();
        SeekBar seekBar = (SeekBar) playback.findViewById(R.id.seek_progress);
        // The frames' timestamps move the play position on.
        waitFor("frames", () -> seekBar.getProgress() >= 1);
        assertEquals(View.GONE, playback.findViewById(R.id.progressBar).getVisibility());
        View playPause = playback.findViewById(R.id.btnPlayPause);
        assertEquals(R.drawable.btn_pause, shadowOf(playPause.getBackground()).getCreatedFromResId());

        playPause.performClick();
        // After the tap the test expects state 2 together with the play icon.
        assertEquals(2, PlaybackNewActivity.playState);
        assertEquals(R.drawable.btn_video_play, shadowOf(playPause.getBackground()).getCreatedFromResId());

        playback.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(playback.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(playback).getResultCode());
        Intent result = shadowOf(playback).getResultIntent();
        // Back returns RESULT_OK with the event_uuid it was given, so the list can find the item
        // the snapshot belongs to and set item 0's image.
        assertEquals(started.intent.getStringExtra("event_uuid"), result.getStringExtra("event_uuid"));
        shadowOf(events).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertNotNull(((EventListActivity.EventItem) listView.getAdapter().getItem(0)).image);
    }

    @Test
    public void allChannelSearchCountsTheEventsOfEveryChannel() throws Exception {
        // Channel 4 asks the DVR for every channel, so the counts take in events from all of them.
        EventListActivity events = searchCustomRange(DVR, "888888", 2, 4);
        assertEquals(4, ((ListView) events.findViewById(R.id.lstEventList)).getAdapter().getCount());
        assertEquals("4", ((TextView) events.findViewById(R.id.txtAllCount)).getText().toString());
        assertEquals("1", ((TextView) events.findViewById(R.id.txtFullTimeCount)).getText().toString());
        assertEquals("3", ((TextView) events.findViewById(R.id.txtMotionCount)).getText().toString());

        // The channel list opens on "All", and saving it keeps all channels.
        events.findViewById(R.id.btnEventChannel).performClick();
        ShadowActivity.IntentForResult started = shadowOf(events).getNextStartedActivityForResult();
        EventSelectChannelActivity channels = Robolectric.buildActivity(EventSelectChannelActivity.class, started.intent).setup().get();
        // Saving with the right bar button and no change returns the all-channel choice, so
        // cameraChannel stays 4.
        channels.findViewById(R.id.bar_right_btn).performClick();
        shadowOf(events).receiveResult(started.intent, shadowOf(channels).getResultCode(), shadowOf(channels).getResultIntent());
        assertEquals(4, events.cameraChannel);
    }

    @Test
    public void newSearchUnderATypeTabListsItsEventsNewestFirst() throws Exception {
        EventListActivity events = searchCustomRange(DVR, "888888", 2, 4);
        // The motion tab stays selected through the new search, so only the three motion events
        // come back, and they must be sorted.
        events.findViewById(R.id.btnMotionEvents).performClick();
        // The same range again; the DVR answers channel by channel, not in time order.
        searchAgain(events);
        ListAdapter adapter = ((ListView) events.findViewById(R.id.lstEventList)).getAdapter();
        // Newest first, one hour apart.
        String[] times = {"2026-12-01T11:00:00Z", "2026-12-01T10:00:00Z", "2026-12-01T09:00:00Z"};
        assertEquals(times.length, adapter.getCount());
        for (int i = 0; i < times.length; i++) {
            assertEquals(utc(times[i]), ((EventListActivity.EventItem) adapter.getItem(i)).time.getTimeInMillis());
        }
    }

    @Test
    public void dvrEventOnAChannelNotStartedPlays() throws Exception {
        // Channel 0 of the DVR is started, not channel 2 that holds the event.
        EventListActivity events = searchCustomRange(DVR, "888888", 2, 2);
        ((ListView) events.findViewById(R.id.lstEventList)).performItemClick(null, 0, 0);
        // Only channel 0 was started in searchCustomRange, so playback has to reach channel 2 on
        // its own.
        PlaybackNewActivity playback = Robolectric.buildActivity(PlaybackNewActivity.class,
                shadowOf(events).getNextStartedActivityForResult().intent).setup().get();
        SeekBar seekBar = (SeekBar) playback.findViewById(R.id.seek_progress);
        waitFor("frames", () -> seekBar.getProgress() >= 1);
        assertEquals(View.GONE, playback.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void playbackSnapshotIsFoundAgainByANewAllChannelSearch() throws Exception {
        ShadowEnvironment.setExternalStorageState("mounted");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EventListActivity events = searchCustomRange(DVR, "888888", 2, 4);
        ListView listView = (ListView) events.findViewById(R.id.lstEventList);
        listView.performItemClick(null, 0, 0);
        PlaybackNewActivity playback = Robolectric.buildActivity(PlaybackNewActivity.class,
                shadowOf(events).getNextStartedActivityForResult().intent).setup().get();
        // The first picture is saved as the event's snapshot.
        waitFor("first picture", () -> playback.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        playback.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        // No result is fed back to the list this time, so the image on item 0 after the new search
        // must come from the saved snapshot.
        searchAgain(events);
        assertNotNull(((EventListActivity.EventItem) listView.getAdapter().getItem(0)).image);
    }

    @Test
    public void pauseHoldsThePlayPosition() throws Exception {
        EventListActivity events = searchCustomRange(UID, "123456", 0, 0);
        ((ListView) events.findViewById(R.id.lstEventList)).performItemClick(null, 0, 0);
        PlaybackNewActivity playback = Robolectric.buildActivity(PlaybackNewActivity.class,
                shadowOf(events).getNextStartedActivityForResult().intent).setup().get();
        SeekBar seekBar = (SeekBar) playback.findViewById(R.id.seek_progress);
        waitFor("frames", () -> seekBar.getProgress() >= 1);
        playback.findViewById(R.id.btnPlayPause).performClick();
        // Frames under way when the pause reaches the camera have come in a second later.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        // The position is taken only after late frames are in. It must then stay put for the next
        // 2 s.
        int position = seekBar.getProgress();
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(position, seekBar.getProgress());
    }

    @Test
    public void playbackGoesOnWhenTheScreenComesBack() throws Exception {
        EventListActivity events = searchCustomRange(UID, "123456", 0, 0);
        ((ListView) events.findViewById(R.id.lstEventList)).performItemClick(null, 0, 0);
        ActivityController<PlaybackNewActivity> playback = Robolectric.buildActivity(PlaybackNewActivity.class,
                shadowOf(events).getNextStartedActivityForResult().intent).setup();
        SeekBar seekBar = (SeekBar) playback.get().findViewById(R.id.seek_progress);
        waitFor("frames", () -> seekBar.getProgress() >= 1);
        // Pause and stop act as the screen leaving. Restart and resume must carry playback on from
        // where it stood.
        playback.pause().stop();
        // Frames under way when the pause reaches the camera have come in a second later.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        playback.restart().resume();
        int position = seekBar.getProgress();
        // The bar must move more than one step past the resume position, so one frame still in
        // flight cannot pass the check alone. playState must be back at 1.
        waitFor("frames again", () -> seekBar.getProgress() > position + 1);
        assertEquals(1, PlaybackNewActivity.playState);
    }

    @Test
    public void playbackOfADeviceNoLongerListedOpensAndCloses() {
        // The uuid is not in cameraList. The screen must still open and then finish on Back.
        Intent intent = new Intent().putExtra("dev_uuid", "gone").putExtra("dev_uid", UID)
                .putExtra("event_time2", AVIOCTRLDEFs.STimeDay.parseContent(utc("2026-12-01T08:00:00Z")));
        PlaybackNewActivity playback = Robolectric.buildActivity(PlaybackNewActivity.class, intent).setup().get();
        playback.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(playback.isFinishing());
    }

    @Test
    public void endOfTheEventStopsItsPlayback() throws Exception {
        // The DVR's events last 2 s.
        EventListActivity events = searchCustomRange(DVR, "888888", 2, 0);
        ((ListView) events.findViewById(R.id.lstEventList)).performItemClick(null, 0, 0);
        PlaybackNewActivity playback = Robolectric.buildActivity(PlaybackNewActivity.class,
                shadowOf(events).getNextStartedActivityForResult().intent).setup().get();
        View playPause = playback.findViewById(R.id.btnPlayPause);
        // No tap is made: the button turns to the play icon when the 2 s event ends, and progress
        // stays at 2 or less, within the event's length.
        waitFor("end", () -> shadowOf(playPause.getBackground()).getCreatedFromResId() == R.drawable.btn_video_play);
        assertEquals(2, PlaybackNewActivity.playState);
        assertTrue(((SeekBar) playback.findViewById(R.id.seek_progress)).getProgress() <= 2);
    }
}

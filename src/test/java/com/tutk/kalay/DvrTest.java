/*
 * Drives the DVR flow under Robolectric with the SDK running. Tapping the device row on the main
 * list opens the channel view. That view either reads the channel names into a list or shows saved
 * pages, starts live video of the picked channel, and reports a wrong password. setUp initialises
 * the SDK and saves the same device before each test. tearDown disconnects every device, clears
 * InitCamActivity's static lists and shuts the SDK down, so no test sees another's devices. Each
 * screen is built by hand from the intent the previous screen recorded, and await polls for
 * results from the SDK's threads.
 */
package com.tutk.kalay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.IOTC.Camera;
import com.tutk.onf.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

/**
 * The DVR (job 19): the channel view opened from the main list, the channel list read from the
 * stand-in DVR, the live video of the chosen channel, and the channel view's password entry.
 */
@RunWith(RobolectricTestRunner.class)
public class DvrTest {
    private static final String UID = "SIMDVR0000000000002B";

    @Before
    public void setUp() throws Exception {
        // The jobs behind the licence check start from the SDK's own set-up.
        Method initSdk = Camera.class.getDeclaredMethod("initSdk");
        // initSdk is private, hence the reflection. A negative result means set-up failed, and the
        // test stops here.
        initSdk.setAccessible(true);
        assertTrue((Integer) initSdk.invoke(null) >= 0);
        // The flag is static and outlives a test, so it is set before each main list is built.
        NewMultiViewActivity.isPushLaunch = false;
        // The ninth argument, 2, is the device type that the event tests pass as devType for the
        // DVR. The password 888888 is the one every connect below uses.
        new CameraDatabase(RuntimeEnvironment.getApplication())
                .addDevice("dvr", UID, "", "", "admin", "888888", 0, 0, 2, 0);
    }

    @After
    public void tearDown() {
        // Devices are disconnected before the static lists are cleared and the SDK is
        // uninitialised; clearing first would drop the handles while their sessions stay open.
        for (CameraDevice device : InitCamActivity.devices) {
            device.TK_disconnect();
        }
        InitCamActivity.devices.clear();
        InitCamActivity.cameraList.clear();
        InitCamActivity.deviceNameList.clear();
        Camera.TK_unInitIOTC();
    }

    /**
     * Polls up to 100 times at 50 ms, about 5 s in all, idling the main looper each round so
     * results posted from other threads get handled. The last assert names the condition that
     * never came true.
     */
    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(what, condition.getAsBoolean());
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Checks that the recorded intent targets the expected class, because buildActivity would
        // start any class it is given.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void channelListFromTheDvrThenVideoOfTheChosenChannel() throws Exception {
        NewMultiViewActivity main = Robolectric.buildActivity(NewMultiViewActivity.class, new Intent()).setup().get();
        // The DVR has a name of its own for channel 1 (set request: channel, then the name).
        CameraDevice dvr = InitCamActivity.devices.get(0);
        // Connecting and starting channel 0 directly lets the name be set on the DVR before the
        // list screen asks for it.
        dvr.TK_connect(UID, "admin", "888888");
        dvr.TK_start(0);
        // 28-byte payload: byte 0 holds channel 1, the four bytes of "Gate" go in from offset 4,
        // and the rest stay zero.
        byte[] name = new byte[28];
        name[0] = 1;
        System.arraycopy("Gate".getBytes(), 0, name, 4, 4);
        dvr.TK_sendIOCtrlToChannel(0, 1458, name);
        await("DVR connected", dvr::TK_isSessionConnected);

        View row = ((ViewGroup) main.findViewById(R.id.cam_list_ll)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        row.findViewById(R.id.item_image).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        row.findViewById(R.id.item_image).performClick();
        ChannelViewActivity channelView = start(ChannelViewActivity.class, shadowOf(main).getNextStartedActivity());

        // No channel is known yet, so the channel list opens and reads the channels from the DVR.
        Intent listIntent = shadowOf(channelView).getNextStartedActivityForResult().intent;
        SelectChannelActivity select = start(SelectChannelActivity.class, listIntent);
        ListView list = (ListView) select.findViewById(R.id.mChannelList);
        // Four entries must appear, and entry 1 must carry the name sent above. That shows the
        // list came from the DVR and not from default names.
        await("4 channels with the DVR's names", () -> list.getAdapter().getCount() == 4
                && "Gate".equals(((ChannelInfo) list.getAdapter().getItem(1)).name));
        // The names are also saved in the channel table. Ordering by channel_index makes row 1 the
        // row for channel 1.
        try (Cursor c = new CameraDatabase(select).getDatabase().query("channel", new String[]{"channel_name"},
                "dev_uid = ?", new String[]{UID}, null, null, "channel_index")) {
            assertEquals(4, c.getCount());
            c.moveToPosition(1);
            assertEquals("Gate", c.getString(0));
        }
        // Position 2 is the third channel. The list screen must finish and return it as its
        // result, which is then handed to the channel view by hand.
        list.performItemClick(null, 2, 2);
        assertTrue(select.isFinishing());
        shadowOf(channelView).receiveResult(listIntent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        ViewPager pager = (ViewPager) channelView.findViewById(R.id.vp_channel);
        assertEquals(2, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idle();

        View page = null;
        // Pages are matched by label rather than by child order. CH3 is the label of index 2.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if ("CH3".equals(((TextView) pager.getChildAt(i).findViewById(R.id.channel_name)).getText().toString())) {
                page = pager.getChildAt(i);
            }
        }
        assertNotNull(page);
        page.performClick();
        Intent liveIntent = shadowOf(channelView).getNextStartedActivity();
        assertEquals(2, liveIntent.getIntExtra("camera_channel", -1));
        DvrLiveViewNewActivity live = start(DvrLiveViewNewActivity.class, liveIntent);
        String connected = live.getString(R.string.connstus_connected);
        // Comparing with the app's own string keeps the check valid in any locale.
        await("connected", () -> connected.equals(live.connStatusText.getText().toString()));

        // The play button starts the video of channel 2 only, and its frames reach the monitor.
        live.findViewById(R.id.rl_online).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        await("frames on the monitor", () -> live.adjustDebugLayout && live.camera.getLastBitmap(2) != null);
        // Channel 0 was started on this connection earlier, so a null here shows that the play
        // button started video on channel 2 only.
        assertNull(live.camera.getLastBitmap(0));
    }

    @Test
    public void dvrRowOpensTheChannelViewAfterAFullScreenRoundTrip() throws Exception {
        // The DVR's channel list has been read before.
        new CameraDatabase(RuntimeEnvironment.getApplication()).updateChannel(UID, 0, "", "CH1");
        NewMultiViewActivity main = Robolectric.buildActivity(NewMultiViewActivity.class, new Intent()).setup().get();
        View image = ((ViewGroup) main.findViewById(R.id.cam_list_ll)).getChildAt(0).findViewById(R.id.item_image);
        long now = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        image.performClick();
        ChannelViewActivity channelView = start(ChannelViewActivity.class, shadowOf(main).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewPager) channelView.findViewById(R.id.vp_channel)).getChildAt(0).performClick();
        // Page 0 opens the live screen. It is built straight from the recorded intent, without
        // start's class check.
        ActivityController<DvrLiveViewNewActivity> live = Robolectric.buildActivity(DvrLiveViewNewActivity.class,
                shadowOf(channelView).getNextStartedActivity()).setup();

        // Full screen; Back turns it to portrait, Back again closes it, and the channel view.
        live.get().findViewById(R.id.btnFullScreen).performClick();
        // A qualifier change reaches the activity only through configurationChange, so each turn
        // is paired with one.
        RuntimeEnvironment.setQualifiers("+land");
        live.configurationChange();
        live.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        RuntimeEnvironment.setQualifiers("+port");
        live.configurationChange();
        live.get().onBackPressed();
        channelView.onBackPressed();

        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        image.performClick();
        ChannelViewActivity again = start(ChannelViewActivity.class, shadowOf(main).getNextStartedActivity());
        // With the channel already saved, the new channel view must not open the channel list
        // again, so nothing is started.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordInTheChannelViewShowsWrongPassword() throws Exception {
        NewMultiViewActivity main = Robolectric.buildActivity(NewMultiViewActivity.class, new Intent()).setup().get();
        View row = ((ViewGroup) main.findViewById(R.id.cam_list_ll)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        row.findViewById(R.id.item_image).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        row.findViewById(R.id.item_image).performClick();
        ChannelViewActivity channelView = start(ChannelViewActivity.class, shadowOf(main).getNextStartedActivity());

        channelView.findViewById(R.id.bar_right_imgBtn).performClick();
        channelView.findViewById(R.id.btn_input_password).performClick();
        // The newest alert dialog is the password prompt. 123456 differs from the 888888 saved in
        // setUp.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edtText)).setText("123456");
        dialog.findViewById(R.id.btnOK).performClick();
        View progress = channelView.findViewById(R.id.channel_progress);
        // The progress view shows right after OK and hides once the DVR's reply has been handled.
        assertEquals(View.VISIBLE, progress.getVisibility());
        await("the DVR's answer", () -> progress.getVisibility() == View.GONE);
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvText);
        assertNotNull(message);
        assertEquals(channelView.getString(R.string.connstus_wrong_password), message.getText().toString());
    }
}

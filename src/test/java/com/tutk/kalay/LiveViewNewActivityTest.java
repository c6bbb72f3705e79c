/*
 * Robolectric tests of the plain live view, opened the same way the main screen opens it: a device
 * row is added with a chosen view password, the row is tapped, and the activity is built from the
 * resulting intent. The password decides which path a test reaches: "123456" connects and "wrong1"
 * ends in the wrong-password status. setUp initialises the SDK, mounts external storage and grants
 * storage and microphone before every test. tearDown destroys any activity still open and clears
 * the static device lists and IOTC. The tests cover snapshot, audio, quality, password prompts,
 * recording and held PTZ arrows, waiting on UI state through await.
 */
package com.tutk.kalay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.ScheduledExecutorService;
import java.util.function.BooleanSupplier;

/**
 * Live view (job 15), opened from the main screen's device list with the stand-in camera of
 * stubs/cameras.properties answering.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveViewNewActivityTest {
    /**
     * The device UID; the snapshot and record folders under external storage are named after it.
     */
    private static final String UID = "SIMCAM0000000000001A";

    /**
     * Set by open and cleared by tests that destroy the activity themselves, so that tearDown
     * never destroys it twice.
     */
    private ActivityController<LiveViewNewActivity> controller;

    @Before
    public void setUp() throws Exception {
        // The jobs behind the licence check start from the SDK's own set-up.
        Method initSdk = Camera.class.getDeclaredMethod("initSdk");
        initSdk.setAccessible(true);
        assertTrue((Integer) initSdk.invoke(null) >= 0);
        // Storage is mounted so that the snapshot and recording paths can be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Both permissions are granted up front, so no permission request interrupts play, listen,
        // talk or record.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        InitCamActivity.devices.clear();
        InitCamActivity.cameraList.clear();
        Camera.TK_unInitIOTC();
    }

    /** Adds the camera, taps its row on the main screen and starts the live view it asks for. */
    private LiveViewNewActivity open(String password) {
        // Only the view password varies between tests; it is what the camera checks on connect.
        new CameraDatabase(RuntimeEnvironment.getApplication())
                .addDevice("cam", UID, "", "", "admin", password, 0, 0, 0, 0);
        NewMultiViewActivity main = Robolectric.buildActivity(NewMultiViewActivity.class).setup().get();
        View image = ((ViewGroup) main.findViewById(R.id.cam_list_ll)).getChildAt(0).findViewById(R.id.item_image);
        long now = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        image.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LiveViewNewActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(LiveViewNewActivity.class, intent).setup();
        return controller.get();
    }

    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /**
     * Connection state is read from the status button's text, which the tests compare against
     * string resources.
     */
    private static String status(LiveViewNewActivity activity) {
        return ((Button) activity.findViewById(R.id.btn_ConnectionStatus)).getText().toString();
    }

    @Test
    public void connectPlaySnapshotListenTalkAndQuality() throws Exception {
        LiveViewNewActivity activity = open("123456");
        String connected = activity.getString(R.string.connstus_connected);
        await("connected", () -> connected.equals(status(activity)));
        ImageView play = (ImageView) activity.findViewById(R.id.play_img);
        // getCreatedFromResId checks which drawable the play image holds: the play icon while the
        // camera is connected but not yet streaming.
        assertEquals(R.drawable.btn_play, shadowOf(play.getDrawable()).getCreatedFromResId());

        // Tapping play asks to change the weak password first; keeping it starts the video.
        activity.findViewById(R.id.rl_online).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof QuestionDialog);
        prompt.findViewById(R.id.btnCancel).performClick();
        View snapshot = activity.findViewById(R.id.buttonSnapshot);
        // The snapshot button being enabled is the signal that decoded frames have arrived.
        await("video frames reach the monitor", snapshot::isEnabled);

        snapshot.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        File[] pictures = new File(Environment.getExternalStorageDirectory(), "Snapshot/" + UID).listFiles();
        assertNotNull(pictures);
        assertEquals(1, pictures.length);
        // A non-empty file shows that image data was written, not merely that a file was created.
        assertTrue(pictures[0].length() > 0);
        TextView tip = (TextView) activity.findViewById(R.id.recording_tip);
        assertEquals(activity.getString(R.string.tips_snapshot_ok), tip.getText().toString());

        // Listen and talk: the buttons light up when the camera's audio channels answer.
        activity.findViewById(R.id.btnSound).performClick();
        // autoStartFlag turns true once listening has started.
        await("listening", () -> activity.autoStartFlag);
        activity.findViewById(R.id.btnSpeaker).performClick();
        await("talking", () -> activity.talkFlag);
        // The speaker background switches to its talking drawable while talk is active.
        assertEquals(R.drawable.btn_lv_talking_h, shadowOf(activity.findViewById(R.id.btnSpeaker).getBackground()).getCreatedFromResId());

        // Quality: the camera accepts the highest level and the MAX button is marked.
        activity.findViewById(R.id.buttonQVGA).performClick();
        Button max = (Button) activity.findViewById(R.id.btnMAX);
        max.performClick();
        int highlight = activity.getResources().getColor(R.color.bg_hightlight);
        // The colour changes only once the camera's reply arrives, so the test polls rather than
        // checking straight after the click.
        await("quality set", () -> max.getCurrentTextColor() == highlight);
    }

    @Test
    public void wrongPasswordAndWeakPasswordChange() throws Exception {
        LiveViewNewActivity activity = open("wrong1");
        String wrong = activity.getString(R.string.connstus_wrong_password);
        await("wrong password", () -> wrong.equals(status(activity)));
        ImageView play = (ImageView) activity.findViewById(R.id.play_img);
        // With a wrong password the play image shows the unknown-device icon, and snapshot stays
        // disabled.
        assertEquals(R.drawable.btn_add_device_unknow, shadowOf(play.getDrawable()).getCreatedFromResId());
        assertFalse(activity.findViewById(R.id.buttonSnapshot).isEnabled());
        controller.pause().stop().destroy();
        controller = null;
        InitCamActivity.devices.clear();
        InitCamActivity.cameraList.clear();
        // Deleting every device row, together with clearing the lists above, lets the second open
        // add a fresh row that becomes child 0 on the main screen; try-with-resources closes the
        // database.
        try (SQLiteDatabase db = new CameraDatabase(RuntimeEnvironment.getApplication()).getDatabase()) {
            db.delete("device", null, null);
        }

        // The weak password prompt's OK opens the change dialog; the camera's reply saves the new one.
        LiveViewNewActivity weak = open("123456");
        String connected = weak.getString(R.string.connstus_connected);
        await("connected", () -> connected.equals(status(weak)));
        weak.findViewById(R.id.rl_online).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        Dialog change = ShadowDialog.getLatestDialog();
        ((EditText) change.findViewById(R.id.edtOldPassword)).setText("123456");
        ((EditText) change.findViewById(R.id.edtNewPassword)).setText("abc1234");
        ((EditText) change.findViewById(R.id.edtConfirmPassword)).setText("abc1235");
        change.findViewById(R.id.btnOK).performClick();
        // A confirm field that does not match keeps the dialog open, so the same dialog can be
        // corrected and submitted again.
        assertTrue(change.isShowing());
        ((EditText) change.findViewById(R.id.edtConfirmPassword)).setText("abc1234");
        change.findViewById(R.id.btnOK).performClick();
        // The activity's deviceInfo takes the new password only after the camera replies, so the
        // test polls before reading the database.
        await("password changed", () -> "abc1234".equals(weak.deviceInfo.viewPassword));
        // The stored view_pwd for this UID must match as well, so the change survives beyond the
        // activity.
        try (Cursor c = new CameraDatabase(weak).getDatabase()
                .query("device", new String[]{"view_pwd"}, "dev_uid = ?", new String[]{UID}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("abc1234", c.getString(0));
        }
    }

    @Test
    public void wrongPasswordPromptSavesTheTypedPasswordAndReconnects() throws Exception {
        LiveViewNewActivity activity = open("wrong1");
        String wrong = activity.getString(R.string.connstus_wrong_password);
        await("wrong password", () -> wrong.equals(status(activity)));
        // While the status is wrong password, the play area opens a prompt with a text field
        // instead of the weak-password question.
        activity.findViewById(R.id.rl_online).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        EditText password = (EditText) prompt.findViewById(R.id.edtText);
        assertNotNull("password prompt shown", password);
        password.setText("123456");
        prompt.findViewById(R.id.btnOK).performClick();
        String connected = activity.getString(R.string.connstus_connected);
        await("the stand-in camera accepts the typed password", () -> connected.equals(status(activity)));
        try (Cursor c = new CameraDatabase(activity).getDatabase()
                .query("device", new String[]{"view_pwd"}, "dev_uid = ?", new String[]{UID}, null, null, null)) {
            assertTrue(c.moveToFirst());
            // The password typed into the prompt replaces the stored one.
            assertEquals("123456", c.getString(0));
        }
    }

    @Test
    public void recordToPhoneTurnsTheRecordUiOnAndOff() throws Exception {
        // Registers block counts for the external storage directory, so StatFs queries on it
        // return these values.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
        LiveViewNewActivity activity = open("123456");
        String connected = activity.getString(R.string.connstus_connected);
        await("connected", () -> connected.equals(status(activity)));
        activity.findViewById(R.id.rl_online).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        await("video frames reach the monitor", activity.findViewById(R.id.buttonSnapshot)::isEnabled);

        View record = activity.findViewById(R.id.buttonRecording);
        View recording = activity.findViewById(R.id.layoutRecording);
        record.performClick();
        await("record UI on", () -> recording.getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.btn_lv_record_stop, shadowOf(record.getBackground()).getCreatedFromResId());
        // One second of recording gives frames time to reach the file before stopping.
        Thread.sleep(1000);
        record.performClick();
        // Stopping hides the recording layout immediately, without waiting.
        assertEquals(View.GONE, recording.getVisibility());
        File[] videos = new File(Environment.getExternalStorageDirectory(), "Record/" + UID).listFiles();
        assertNotNull(videos);
        // videos is listed once, so the await cannot change the file count; it only keeps
        // re-reading the size of that first file until data has been flushed into it.
        await("frames in the file", () -> videos.length == 1 && videos[0].length() > 0);
    }

    /** Presses an arrow past the long-press time and returns the pool that repeats its steps. */
    private static ScheduledExecutorService hold(LiveViewNewActivity activity, View arrow) throws Exception {
        long now = SystemClock.uptimeMillis();
        arrow.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Waiting in real time and also idling the looper by the same virtual time means the
        // long-press delay has passed on both clocks, whichever one the arrow's timer uses.
        Thread.sleep(activity.ptzDelayMs);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(activity.ptzDelayMs));
        // scheduledExecutor is non-null only once repetition has started; the pool is returned so
        // that its shutdown can be checked.
        assertNotNull("held arrow repeats", activity.scheduledExecutor);
        return activity.scheduledExecutor;
    }

    @Test
    public void aHeldPtzArrowStopsWhenTheTouchIsCancelledOrTheScreenCloses() throws Exception {
        LiveViewNewActivity activity = open("123456");
        String connected = activity.getString(R.string.connstus_connected);
        await("connected", () -> connected.equals(status(activity)));
        View up = activity.findViewById(R.id.iv_lv_ptz_up);
        ScheduledExecutorService repeats = hold(activity, up);
        long now = SystemClock.uptimeMillis();
        up.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        // Cancel must shut the pool down just as a release would.
        assertTrue(repeats.isShutdown());

        // A press that is never released ends with the screen.
        repeats = hold(activity, up);
        controller.pause().stop().destroy();
        controller = null;
        // Destroying the screen while the arrow is still pressed must shut down that executor.
        assertTrue(repeats.isShutdown());
    }
}

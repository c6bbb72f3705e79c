/*
 * Tests the device settings screen reached two ways. From the main list's long-press menu, the
 * recording mode is read from and written to the camera, and the screen's result returns to the
 * list. From the live view's settings button, the test checks the debug switch, the device info
 * text and removal of the screen's listener. startList initialises the SDK, saves one camera and
 * builds the main list into the list field, which tearDown destroys before clearing
 * InitCamActivity's static lists. openViewer builds on startList, and waitFor polls while idling
 * the main looper.
 */
package com.tutk.kalay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.tutk.IOTC.Camera;
import com.tutk.onf.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Device settings (job 14), opened from the device list's long-press menu: the recording mode is
 * read from the camera, changed there, and the screen's result goes back to the list. Opened from
 * a viewer's settings button: the debug mode is kept and device info shows the viewer's status.
 */
@RunWith(RobolectricTestRunner.class)
public class EditDeviceActivityTest {
    private static final String UID = "SIMCAM0000000000001A";

    /**
     * Kept as a field so tearDown can destroy whatever list a test left, including one rebuilt
     * mid-test.
     */
    private ActivityController<NewMultiViewActivity> list;

    @After
    public void tearDown() {
        if (list != null) {
            list.destroy();
        }
        InitCamActivity.devices.clear();
        InitCamActivity.cameraList.clear();
    }

    /**
     * Up to 100 rounds of 50 ms, about 5 s in all, idling the main looper each round so that
     * posted results run.
     */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /** The jobs behind the licence check start from the SDK's own set-up; then the list with the camera. */
    private void startList() throws Exception {
        Method initSdk = Camera.class.getDeclaredMethod("initSdk");
        initSdk.setAccessible(true);
        assertTrue((Integer) initSdk.invoke(null) >= 0);
        new CameraDatabase(RuntimeEnvironment.getApplication())
                .addDevice("cam", UID, "", "", "admin", "123456", 0, 0, 0, 0);
        // The list is built only after the device row exists, so it shows exactly this one camera.
        list = Robolectric.buildActivity(NewMultiViewActivity.class, new Intent()).setup();
    }

    @Test
    public void recordingModeIsChangedOnTheCameraAndTheResultGoesBackToTheList() throws Exception {
        startList();
        NewMultiViewActivity activity = list.get();
        // The camera is online, as a viewer leaves it.
        CameraDevice camera = InitCamActivity.devices.get(0);
        camera.TK_connect(UID, "admin", "123456");
        camera.TK_start(0);
        // Both the session and channel 0 must be up before settings opens, so that the screen's
        // first read can reach the camera.
        waitFor("connected", () -> camera.TK_isSessionConnected() && camera.TK_isChannelConnected(0));

        // Long press, then "settings" from the device menu.
        View row = ((ViewGroup) activity.findViewById(R.id.cam_list_ll)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        row.findViewById(R.id.item_image).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // After a down event with no up, 700 ms of looper time passes the long-press timeout and
        // opens the device menu; item 0 is settings.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(EditDeviceActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(2, started.requestCode);

        EditDeviceActivity settings = Robolectric.buildActivity(EditDeviceActivity.class, started.intent).setup().get();
        // The labels come from the app's own array, so modes 0 and 2 are compared as that text.
        String[] modes = settings.getResources().getStringArray(R.array.recording_mode_cam);
        TextView recording = (TextView) settings.findViewById(R.id.tvRecording);
        View recordingRow = settings.findViewById(R.id.layoutRecording);
        assertTrue(recordingRow.isEnabled());
        // The row is enabled from the start, but the label shows mode 0 only after the camera's
        // reply has been handled.
        waitFor("mode read", () -> modes[0].contentEquals(recording.getText()));

        recordingRow.performClick();
        // Item 2 of the mode dialog is chosen. The loading layout shows until the camera answers;
        // then the label takes mode 2 and a MessageDialog is the last dialog shown.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.layout_loading).getVisibility());
        waitFor("mode set", () -> settings.findViewById(R.id.layout_loading).getVisibility() == View.GONE);
        assertEquals(modes[2], recording.getText().toString());
        assertTrue(ShadowDialog.getLatestDialog() instanceof MessageDialog);

        // Back hands the list the device's ids; nothing but a password change asks it for more.
        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(settings.isFinishing());
        Intent result = shadowOf(settings).getResultIntent();
        // Back finishes with RESULT_CANCELED but still sets an intent with the ids. Reading
        // PWDChange with a default of true and getting false proves the extra was set.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
        assertEquals(UID, result.getStringExtra("dev_uid"));
        assertEquals(InitCamActivity.cameraList.get(0).uuid, result.getStringExtra("dev_uuid"));
        assertFalse(result.getBooleanExtra("PWDChange", true));
        shadowOf(activity).receiveResult(started.intent, shadowOf(settings).getResultCode(), result);
        // After handling the result the list still shows one row, so the camera was neither
        // removed nor duplicated.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.cam_list_ll)).getChildCount());

        // Opened again, the screen reads the mode the camera now keeps.
        EditDeviceActivity again = Robolectric.buildActivity(EditDeviceActivity.class, started.intent).setup().get();
        waitFor("mode kept", () -> modes[2].contentEquals(((TextView) again.findViewById(R.id.tvRecording)).getText()));
    }

    /** Starts the list with the camera and taps its row: the live view. */
    private LiveViewNewActivity openViewer() throws Exception {
        startList();
        View image = ((ViewGroup) list.get().findViewById(R.id.cam_list_ll)).getChildAt(0).findViewById(R.id.item_image);
        long now = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        image.performClick();
        return Robolectric.buildActivity(LiveViewNewActivity.class, shadowOf(list.get()).getNextStartedActivity()).setup().get();
    }

    @Test
    public void debugModeSurvivesARestartOfTheMainScreen() throws Exception {
        // Tap the row, then the live view's settings button.
        Activity viewer = openViewer();
        viewer.findViewById(R.id.bar_right_imgBtn).performClick();
        EditDeviceActivity settings = Robolectric.buildActivity(EditDeviceActivity.class, shadowOf(viewer).getNextStartedActivity()).setup().get();
        Switch debug = (Switch) settings.findViewById(R.id.swDebugMode);
        assertFalse(debug.isChecked());
        // Turning the switch on is the only step; no Back follows, so the value must already be
        // stored when the list is rebuilt.
        debug.performClick();

        list.destroy();
        list = Robolectric.buildActivity(NewMultiViewActivity.class, new Intent()).setup();
        // The rebuilt list reloads cameraList, and logEnabled 1 there shows the switch outlived
        // the destroyed list.
        assertEquals(1, InitCamActivity.cameraList.get(0).logEnabled);
    }

    @Test
    public void deviceInfoShowsTheStatusTheViewerPassedIn() throws Exception {
        LiveViewNewActivity viewer = openViewer();
        String online = viewer.getString(R.string.connstus_connected);
        // The viewer passes its status in when settings opens, so connStatus must hold the
        // connected text first.
        waitFor("connected", () -> online.equals(viewer.connStatus));
        viewer.findViewById(R.id.bar_right_imgBtn).performClick();
        EditDeviceActivity settings = Robolectric.buildActivity(EditDeviceActivity.class, shadowOf(viewer).getNextStartedActivity()).setup().get();

        settings.findViewById(R.id.layoutInfo).performClick();
        String info = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // The info message needs a line made of the status label, a colon and a space, the
        // viewer's status, and a newline.
        assertTrue(info, info.contains(settings.getString(R.string.txt_status) + ": " + online + "\n"));
    }

    @Test
    public void aDestroyedScreenNoLongerListensToTheCamera() throws Exception {
        Activity viewer = openViewer();
        viewer.findViewById(R.id.bar_right_imgBtn).performClick();
        ActivityController<EditDeviceActivity> settings = Robolectric.buildActivity(EditDeviceActivity.class, shadowOf(viewer).getNextStartedActivity()).setup();
        // The listener is read before destroy so that the same object can be looked for in the
        // camera's list afterwards.
        Object listener = ReflectionHelpers.getField(settings.get(), "iotcListener");
        // The system destroys the screen; the back key never came.
        settings.pause().stop().destroy();
        List<?> listeners = ReflectionHelpers.callInstanceMethod(Camera.class, InitCamActivity.devices.get(0), "getSimpleIotcListeners");
        assertFalse(listeners.contains(listener));
    }
}

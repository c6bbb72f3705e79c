/*
 * Drives the main camera-list screen under Robolectric against a real CameraDatabase. Each test
 * seeds device rows with addCamera, launches the activity through start, and then acts on the rows
 * of cam_list_ll by click, touch or the long-press menu. The list state is held in the static
 * InitCamActivity.devices and cameraList, which tearDown empties. The tests read back started
 * intents, shown dialogs, list views and the device table, so a change to row order, menu order or
 * intent extras shows up here.
 */
package com.tutk.kalay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.webkit.WebView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tutk.IOTC.Camera;
import com.tutk.onf.R;
import com.tutk.utils.SharedPreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.Duration;

/**
 * The main screen (jobs 1-11): the privacy notice, the device list from the database, opening,
 * sharing, changing the password of and removing a camera, push intents and the drawer pages.
 */
@RunWith(RobolectricTestRunner.class)
public class NewMultiViewActivityTest {
    private static final String UID = "SIMCAM0000000000001A";

    static {
        // The push server of the removal's unmapping: this machine, not the host the code names.
        System.setProperty("push.jpush_url", "http://127.0.0.1:9/tpns");
    }

    /**
     * Set by the last call to start, so a test can destroy the activity, send it a new intent or
     * step its lifecycle.
     */
    private ActivityController<NewMultiViewActivity> controller;

    /**
     * The lists are static, so they outlive the activity and would otherwise carry cameras into
     * the next test.
     */
    @After
    public void tearDown() {
        InitCamActivity.devices.clear();
        InitCamActivity.cameraList.clear();
    }

    private static void addCamera(String uid, String password, int devType) {
        // Writes straight to the app's device table, so the row must exist before start for the
        // activity to list it; the name comes from the type, e.g. devType 3 gives "cam 3".
        CameraDatabase database = new CameraDatabase(RuntimeEnvironment.getApplication());
        database.addDevice("cam " + devType, uid, "", "", "admin", password, 0, 0, devType, 0);
    }

    private NewMultiViewActivity start(Intent intent) {
        // setup() runs create, start and resume, and idling the main looper afterwards runs work
        // the activity posted in those steps, such as acting on a push intent, before the test
        // looks at it.
        controller = Robolectric.buildActivity(NewMultiViewActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static ViewGroup rows(NewMultiViewActivity activity) {
        return (ViewGroup) activity.findViewById(R.id.cam_list_ll);
    }

    private static void pressRow(View row) {
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_DOWN is sent, at (1, 1) inside the row image, so the press stays held;
        // longPressAndChoose then advances the clock to turn it into a long press.
        row.findViewById(R.id.item_image).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    /** Presses the row for the long-press time and picks an entry of the device menu. */
    private static void longPressAndChoose(View row, int item) {
        pressRow(row);
        // 700 ms of looper time passes the long-press delay so the device menu opens; in these
        // tests entry 0 opens the settings, 1 leads to the password change and 2 removes the
        // camera.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void privacyNoticeExitThenEnterMeetsTheLicenceCheck() {
        NewMultiViewActivity activity = start(new Intent());
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        notice.findViewById(R.id.btn_exit).performClick();
        // Exit closes the screen without storing acceptance, so the next start shows the notice
        // again.
        assertTrue(activity.isFinishing());
        assertFalse((Boolean) SharedPreferenceUtils.getPreference(activity, NewMultiViewActivity.PRIVACY_PREF_KEY, false));

        activity = start(new Intent());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_enter).performClick();
        assertTrue((Boolean) SharedPreferenceUtils.getPreference(activity, NewMultiViewActivity.PRIVACY_PREF_KEY, false));
        // Once accepted, the next start initialises the camera SDK, which the licence check refuses.
        try {
            start(new Intent());
            fail("licence check passed");
        } catch (UnknownError expected) {
            // The message is compared exactly, so only this refusal counts, not some other
            // UnknownError.
            assertEquals("Please use permissible package name!", expected.getMessage());
        }
    }

    @Test
    public void listIsBuiltFromDatabaseRowsWithTypeIconsAndEmptyState() {
        NewMultiViewActivity empty = start(new Intent());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.layout_no_device).getVisibility());
        assertFalse(empty.findViewById(R.id.btn_more_photo).isEnabled());
        controller.destroy();

        addCamera(UID, "123456", 0);
        addCamera("SIMFSH0000000000003C", "admin", 3);
        NewMultiViewActivity activity = start(new Intent());
        // Rows follow insertion order, so child 1 is the devType 3 camera whose icon is checked
        // below.
        assertEquals(2, rows(activity).getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_no_device).getVisibility());
        ImageView icon = (ImageView) rows(activity).getChildAt(1).findViewById(R.id.img_devtype);
        // The shadow records the drawable's resource id, so the icon is checked by id, not by
        // pixels.
        assertEquals(R.drawable.ic_list_fisheye, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tapOpensTheViewerOfTheDeviceType() {
        addCamera(UID, "123456", 0);
        addCamera("SIMDVR0000000000002B", "888888", 2);
        addCamera("SIMFSH0000000000003C", "admin", 3);
        NewMultiViewActivity activity = start(new Intent());
        // Index i pairs with the i-th camera added above: devType 0, 2 and 3 open these three
        // viewers in turn.
        Class<?>[] viewers = {LiveViewNewActivity.class, ChannelViewActivity.class, FisheyeLiveViewActivity.class};
        for (int i = 0; i < viewers.length; i++) {
            View row = rows(activity).getChildAt(i);
            pressRow(row);
            row.findViewById(R.id.item_image).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(viewers[i].getName(), started.getComponent().getClassName());
            // The viewer gets its camera through dev_uid, matched against the same index of the
            // static list.
            assertEquals(InitCamActivity.cameraList.get(i).uid, started.getStringExtra("dev_uid"));
        }
    }

    @Test
    public void shareShowsTheUidAsQrCode() throws Exception {
        addCamera(UID, "123456", 0);
        NewMultiViewActivity activity = start(new Intent());
        rows(activity).getChildAt(0).findViewById(R.id.img_dev_share).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof QrCodeDialog);
        Bitmap qr = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.imgView)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        // ZXing reads the dialog's bitmap pixels back, and the decoded text must be exactly the
        // camera UID.
        assertEquals(UID, new QRCodeReader().decode(image).getText());
    }

    @Test
    public void passwordChangeReplyUpdatesTheDatabase() throws Exception {
        // The jobs behind the licence check start from the SDK's own set-up.
        Method initSdk = Camera.class.getDeclaredMethod("initSdk");
        initSdk.setAccessible(true);
        // The test requires a non-negative return before the screen starts.
        assertTrue((Integer) initSdk.invoke(null) >= 0);
        addCamera(UID, "123456", 0);
        NewMultiViewActivity activity = start(new Intent());

        longPressAndChoose(rows(activity).getChildAt(0), 1);
        // Menu entry 1 first shows a dialog whose OK leads on to the password form.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edtOldPassword)).setText("123456");
        ((EditText) dialog.findViewById(R.id.edtNewPassword)).setText("abc1234");
        ((EditText) dialog.findViewById(R.id.edtConfirmPassword)).setText("abc1234");
        dialog.findViewById(R.id.btnOK).performClick();

        // The reply is awaited for at most 100 rounds of 50 ms, about 5 s, idling the main looper
        // each round so posted updates run; the loop stops as soon as isPasswordChanging clears.
        for (int i = 0; i < 100 && activity.isPasswordChanging; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The new password must reach both the static camera list and the view_pwd column of the
        // device row.
        assertEquals("abc1234", InitCamActivity.cameraList.get(0).viewPassword);
        try (Cursor c = new CameraDatabase(activity).getDatabase()
                .query("device", new String[]{"view_pwd"}, "dev_uid = ?", new String[]{UID}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("abc1234", c.getString(0));
        }
        controller.destroy();
    }

    @Test
    public void removeDropsTheRowFromListAndDatabase() {
        addCamera(UID, "123456", 0);
        NewMultiViewActivity activity = start(new Intent());
        // Menu entry 2 removes the camera; the static block points its push unmapping at the local
        // address.
        longPressAndChoose(rows(activity).getChildAt(0), 2);
        assertEquals(0, rows(activity).getChildCount());
        // The list, the empty-state view and the device table must all agree that nothing is left.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_no_device).getVisibility());
        try (Cursor c = new CameraDatabase(activity).getDatabase().query("device", null, null, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void intentWithUidAndEventTypeOpensThatCamerasViewer() {
        addCamera("SIMFSH0000000000003C", "admin", 3);
        // A launch intent carrying both dev_uid and event_type is handled as a notification tap.
        Intent push = new Intent().putExtra("dev_uid", "SIMFSH0000000000003C").putExtra("event_type", "1");
        NewMultiViewActivity activity = start(push);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FisheyeLiveViewActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(NewMultiViewActivity.isPushLaunch);

        // A new intent without an event type opens nothing.
        controller.newIntent(new Intent().putExtra("dev_uid", "SIMFSH0000000000003C"));
        // getNextStartedActivity gives null when nothing more was started, so the new intent
        // opened no viewer.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void drawerButtonsOpenTheirPages() {
        NewMultiViewActivity activity = start(new Intent());
        int[] buttons = {R.id.btnAbout, R.id.btn_privacy, R.id.btnTerms};
        Class<?>[] pages = {AboutActivity.class, PrivacyPolicyActivity.class, TermsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(pages[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        // The policy page adds its WebView at runtime as the first child of this container.
        WebView page = (WebView) ((ViewGroup) policy.findViewById(R.id.web_view_container)).getChildAt(0);
        assertEquals("file:///android_asset/onf/privacy_policy_onf_cn.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void theBroadcastReceiverGoesWithTheScreen() {
        start(new Intent());
        // Stepping through to destroy must leave no receiver registered for the "deleteReceiver"
        // action.
        controller.pause().stop().destroy();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("deleteReceiver")));
    }
}

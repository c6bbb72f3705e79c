/*
 * Robolectric tests that drive the fisheye viewer end to end. Each test adds a device row to
 * CameraDatabase, taps that row on NewMultiViewActivity and starts FisheyeLiveViewActivity from
 * the intent the tap produced. The tests then poll with await, which idles the main looper between
 * checks. The dewarp view's renderer is taken by reflection and given surface and draw calls by
 * hand, with either a GL10 proxy or null. tearDown destroys any activity a test left running,
 * clears the static device lists and uninitialises IOTC, so no test inherits camera state from
 * another.
 */
package com.tutk.kalay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tutk.IOTC.Camera;
import com.tutk.kalay.dewarp.DewarpView;
import com.tutk.kalay.dewarp.ProfileStore;
import com.tutk.module.kidewarp.CamProfile;
import com.tutk.module.kidewarp.KIDewarp;
import com.tutk.onf.R;
import com.tutk.utils.TaskScheduler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

/**
 * Fisheye live view (job 16), opened from the main screen's device list with the stand-in fisheye
 * camera of stubs/cameras.properties answering. There is no EGL on the JVM, so the test stands in
 * for the GL thread's surface and draw calls on the view's renderer; everything the view queues
 * runs on its own GL thread.
 */
@RunWith(RobolectricTestRunner.class)
public class FisheyeLiveViewActivityTest {
    /**
     * The device UID written to the database; it also names the snapshot folder and is the key
     * under which ProfileStore files calibration profiles.
     */
    private static final String UID = "SIMFSH0000000000003C";

    /**
     * Set by open; a test that destroys the activity itself sets this to null so that tearDown
     * does not pause, stop and destroy it a second time.
     */
    private ActivityController<FisheyeLiveViewActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // These lists are static on InitCamActivity, so without clearing them the next test's main
        // screen would start with this test's devices.
        InitCamActivity.devices.clear();
        InitCamActivity.cameraList.clear();
        Camera.TK_unInitIOTC();
    }

    /**
     * Polls at most 100 times, 50 ms apart (about five seconds), and idles the main looper after
     * each sleep so that UI updates posted from background threads run; a condition that is
     * already true costs no wait, and one still false at the end fails with the message in what.
     */
    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /** Adds the fisheye camera, taps its row on the main screen and starts the viewer it asks for. */
    private FisheyeLiveViewActivity open(String... granted) throws Exception {
        // The jobs behind the licence check start from the SDK's own set-up.
        Method initSdk = Camera.class.getDeclaredMethod("initSdk");
        // setAccessible lets the reflective call reach initSdk whatever its access modifier is.
        initSdk.setAccessible(true);
        // invoke with a null target requires initSdk to be static; a negative return code fails
        // the test before any activity is built.
        assertTrue((Integer) initSdk.invoke(null) >= 0);
        // The varargs may be empty, in which case no permission is granted and the viewer has to
        // ask for storage itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        // The row must exist before the main screen is built, so that its device list shows this
        // camera as child 0.
        new CameraDatabase(RuntimeEnvironment.getApplication())
                .addDevice("fisheye", UID, "", "", "admin", "admin", 0, 0, 3, 0);

        NewMultiViewActivity main = Robolectric.buildActivity(NewMultiViewActivity.class).setup().get();
        View image = ((ViewGroup) main.findViewById(R.id.cam_list_ll)).getChildAt(0).findViewById(R.id.item_image);
        long now = SystemClock.uptimeMillis();
        // A press is dispatched before performClick so that the image sees a touch down followed
        // by a click, in the order a finger produces them.
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        image.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Checking the started class confirms that the main screen picked the fisheye viewer for
        // this device, not the plain live view.
        assertEquals(FisheyeLiveViewActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume with the intent from the tap, so the viewer receives
        // the same extras that the main screen sent.
        controller = Robolectric.buildActivity(FisheyeLiveViewActivity.class, intent).setup();
        return controller.get();
    }

    @Test
    public void videoThroughDewarpViewModeChangeAndSnapshot() throws Exception {
        FisheyeLiveViewActivity activity = open(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DewarpView dewarp = (DewarpView) activity.findViewById(R.id.dewarpview);
        // mRender is private, so the test reads it reflectively in order to make the GL thread's
        // calls itself.
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(dewarp, "mRender");
        // Every GL10 call on the proxy returns null, which works only while the renderer calls
        // methods that return void or objects; a primitive return would fail on unboxing with
        // NullPointerException.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
                (proxy, method, args) -> null);
        // Created comes before changed, the order in which the GL thread reports a new surface,
        // and the size passed is the view's own.
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, dewarp.getWidth(), dewarp.getHeight());

        String connected = activity.getString(R.string.connstus_connected);
        Button status = (Button) activity.findViewById(R.id.btn_ConnectionStatus);
        await("connected", () -> connected.equals(status.getText().toString()));

        // Tapping play asks to change the weak password first; keeping it starts the video.
        activity.findViewById(R.id.rl_online).performClick();
        // The weak-password question is the latest dialog; Cancel keeps the password and goes on
        // to start the stream.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof QuestionDialog);
        prompt.findViewById(R.id.btnCancel).performClick();
        View snapshot = activity.findViewById(R.id.button_snapshot);
        // Both conditions are needed: the button alone does not show that the activity has
        // recorded the video's size, and the size check below depends on that size.
        await("video frames reach the dewarp view", () -> snapshot.isEnabled() && activity.videoWidth > 0);
        // The play overlay is hidden once video is playing.
        assertEquals(View.GONE, activity.findViewById(R.id.rl_online).getVisibility());

        // The mode button switches the dewarp view from sphere to panorama.
        assertEquals(KIDewarp.KIDewarpMode.KIDewarp_Sphere, dewarp.getMode());
        // A single tap moves the mode from sphere to panorama.
        activity.findViewById(R.id.btn_DewarpMode).performClick();
        assertEquals(KIDewarp.KIDewarpMode.KIDewarp_Pano, dewarp.getMode());

        // The snapshot is read from the next frame the dewarp view draws, at the video's size.
        snapshot.performClick();
        // The snapshot request only takes effect on a draw, so the test calls onDrawFrame; idling
        // the main looper afterwards runs the file write and the tip update that it posts.
        renderer.onDrawFrame(gl);
        shadowOf(Looper.getMainLooper()).idle();
        // listFiles returns null when the folder does not exist, so assertNotNull separates a
        // missing folder from an empty one.
        File[] pictures = new File(Environment.getExternalStorageDirectory(), "Snapshot/" + UID).listFiles();
        assertNotNull(pictures);
        assertEquals(1, pictures.length);
        BitmapFactory.Options size = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the image header, so the saved picture's width and height
        // can be compared with the video without decoding pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pictures[0].getPath(), size);
        assertEquals(activity.videoWidth, size.outWidth);
        assertEquals(activity.videoHeight, size.outHeight);
        TextView tip = (TextView) activity.findViewById(R.id.recording_tip);
        assertEquals(activity.getString(R.string.tips_snapshot_ok), tip.getText().toString());
    }

    @Test
    public void startedWithThePhoneHeldSideways() throws Exception {
        // The landscape qualifier is added before open builds any activity, so both screens
        // inflate their landscape layouts.
        RuntimeEnvironment.setQualifiers("+land");
        FisheyeLiveViewActivity activity = open(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // toolbar_layout is asserted to exist in the landscape layout.
        assertNotNull(activity.findViewById(R.id.toolbar_layout));
        String connected = activity.getString(R.string.connstus_connected);
        // This test reads the activity's connStatus field rather than the button text.
        await("connected", () -> connected.equals(activity.connStatus));

        // The landscape layout's progress bar is the one driven: hidden at the start, shown by talk.
        View progress = activity.findViewById(R.id.recodingprogressBar);
        assertEquals(View.GONE, progress.getVisibility());
        // Microphone permission is granted only now, after open, so that tapping the speaker can
        // start talk.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.findViewById(R.id.btn_speaker).performClick();
        assertEquals(View.VISIBLE, progress.getVisibility());
    }

    @Test
    public void aDragStopsAFling() throws Exception {
        DewarpView dewarp = (DewarpView) open(Manifest.permission.WRITE_EXTERNAL_STORAGE).findViewById(R.id.dewarpview);
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(dewarp, "mRender");
        // The null GL argument works only as long as these two renderer calls never touch gl.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, dewarp.getWidth(), dewarp.getHeight());
        long now = SystemClock.uptimeMillis();
        // All three events share one timestamp, so the 100 px move is reported with no elapsed
        // time.
        dewarp.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 50, 0));
        dewarp.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 110, 50, 0));
        dewarp.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 110, 50, 0));
        // offsetX is sampled just after release; the await passes once the value moves on its own,
        // which shows motion continuing after the finger lifted.
        float flung = ReflectionHelpers.getField(dewarp, "offsetX");
        await("the fling glides", () -> (float) ReflectionHelpers.getField(dewarp, "offsetX") != flung);

        // A new press and a 5 px move, with the finger never lifted, must stop the glide.
        dewarp.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        dewarp.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 55, 50, 0));
        Thread.sleep(100);
        float dragged = ReflectionHelpers.getField(dewarp, "offsetX");
        Thread.sleep(300);
        // offsetX must be exactly unchanged 300 ms later (delta 0), so no fling step ran after the
        // drag began.
        assertEquals(dragged, (float) ReflectionHelpers.getField(dewarp, "offsetX"), 0f);
        ScheduledThreadPoolExecutor scheduler = ReflectionHelpers.getField(dewarp, "mScheduler");
        // An empty queue in mScheduler means that no further glide step is pending.
        assertTrue(scheduler.getQueue().isEmpty());
    }

    @Test
    public void pauseStopsTheStreamOnceStorageIsGranted() throws Exception {
        // No permissions are granted here, so the viewer must request storage; the assertion
        // checks that storage is the first permission asked for.
        FisheyeLiveViewActivity activity = open();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The result is delivered by hand with request code 100 and a grant, as the system would
        // report it after the user allows the request.
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        controller.pause().stop().destroy();
        // The controller is cleared so that tearDown does not destroy the activity again.
        controller = null;
        assertTrue(activity.paused);
        assertFalse(activity.camera.inLive);
    }

    /** A touch with one pointer per x, y pair. */
    private static MotionEvent touch(int action, float... xy) {
        // One pointer per x, y pair: four values give two pointers, and an odd trailing value is
        // ignored.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] points = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            // Pointer ids run 0, 1, … in argument order, matching the pointer indices used in the
            // action masks below.
            ids[i].id = i;
            points[i] = new MotionEvent.PointerCoords();
            points[i].x = xy[2 * i];
            points[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Meta state, button state, device, edge flags, source and flags are all 0, and both
        // precisions are 1.
        return MotionEvent.obtain(now, now, action, ids.length, ids, points, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void aPinchIsNoTapButATapTogglesTheBars() throws Exception {
        RuntimeEnvironment.setQualifiers("+land");
        FisheyeLiveViewActivity activity = open(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DewarpView dewarp = (DewarpView) activity.findViewById(R.id.dewarpview);
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(dewarp, "mRender");
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, dewarp.getWidth(), dewarp.getHeight());
        boolean shown = activity.toolbarShown;
        // Pointer index 1 is shifted into the action's index bits, so POINTER_DOWN or POINTER_UP
        // combined with this refers to the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // The first finger stays put while the second spreads away from it.
        dewarp.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        dewarp.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | second, 100, 100, 200, 100));
        // The second finger moves from x 200 to 300, so the distance between the fingers grows
        // from 100 to 200 px while the first finger stays at 100, 100.
        dewarp.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 300, 100));
        dewarp.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | second, 100, 100, 300, 100));
        dewarp.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 100));
        // Waiting 300 ms and idling lets any delayed tap handling run before the test checks that
        // the bars did not toggle.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, activity.toolbarShown);

        // A lone press and release on the same point is a tap, and it must flip toolbarShown.
        dewarp.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        dewarp.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 100));
        await("a tap toggles the bars", () -> activity.toolbarShown != shown);
    }

    @Test
    public void aCalibrationKeepsToTheSizeOfItsFrame() throws Exception {
        DewarpView dewarp = (DewarpView) open(Manifest.permission.WRITE_EXTERNAL_STORAGE).findViewById(R.id.dewarpview);
        // Only the surface-created call is made here.
        ReflectionHelpers.<GLSurfaceView.Renderer>getField(dewarp, "mRender").onSurfaceCreated(null, null);
        // The stream goes from 640x480 to 320x240 while the scheduler's threads are all busy.
        CountDownLatch busy = new CountDownLatch(1);
        // Five tasks block on the latch, so the work that each setBitmap triggers must wait in the
        // queue until countDown releases them.
        for (int i = 0; i < 5; i++) {
            TaskScheduler.schedule(() -> {
                try {
                    busy.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }, 0);
        }
        dewarp.setBitmap(Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888));
        // The second frame arrives before any work for the first frame can run.
        dewarp.setBitmap(Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        busy.countDown();

        Context context = RuntimeEnvironment.getApplication();
        // Profiles are stored per UID, width and height, so each frame size needs its own saved
        // entry.
        await("a profile saved for each size", () -> ProfileStore.loadProfile(context, UID, 640, 480) != null
                && ProfileStore.loadProfile(context, UID, 320, 240) != null);
        // Each radius is half its frame's height: 480 / 2 gives 240, and 240 / 2 gives 120.
        assertEquals(240, ProfileStore.loadProfile(context, UID, 640, 480).Radius);
        assertEquals(120, ProfileStore.loadProfile(context, UID, 320, 240).Radius);
        // The view ends up holding the later frame's profile, not the first one.
        assertEquals(120, ((CamProfile) ReflectionHelpers.getField(dewarp, "mProfile")).Radius);
    }

    @Test
    public void newSecurityCodesDifferingInLetterCaseDoNotMatch() throws Exception {
        FisheyeLiveViewActivity activity = open(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String connected = activity.getString(R.string.connstus_connected);
        await("connected", () -> connected.equals(activity.connStatus));
        // Tapping play asks to change the weak password.
        activity.findViewById(R.id.rl_online).performClick();
        // OK on the weak-password question opens the change-password dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        Dialog change = ShadowDialog.getLatestDialog();
        ((EditText) change.findViewById(R.id.edtOldPassword)).setText("admin");
        ((EditText) change.findViewById(R.id.edtNewPassword)).setText("Abc12345");
        ((EditText) change.findViewById(R.id.edtConfirmPassword)).setText("abc12345");
        // The new and confirm fields differ only in the case of the first letter, and the mismatch
        // message shows that the comparison is case-sensitive.
        change.findViewById(R.id.btnOK).performClick();
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvText);
        assertEquals(activity.getString(R.string.tips_new_passwords_do_not_match), message.getText().toString());
    }
}

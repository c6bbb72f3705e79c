/*
 * Tests the add-device screens from the app's own buttons down to the device database and the push
 * server. setUp reaches Camera.initSdk by reflection and starts a local HTTP server on a free port
 * that queues each request's query string. It also points JPushClient.serverUrl at that server.
 * tearDown restores the URL, stops the server and clears InitCamActivity's static lists, which
 * would otherwise carry devices into the next test. Helpers build and submit AddDeviceActivity,
 * read the latest dialog's text and count stored devices, while await polls conditions that
 * background threads make true.
 */
package com.tutk.kalay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melvirex.jpush.JPushClient;
import com.sun.net.httpserver.HttpServer;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Adding a camera (job 12): by UID from the plus button's dialog, checked against the stand-in
 * camera, saved, mapped on the push server and shown in the list; the input and password checks;
 * and the QR route from an album picture.
 */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceActivityTest {
    /**
     * The UID the tests add; the QR test encodes it into the album picture.
     */
    private static final String UID = "SIMCAM0000000000001A";

    private HttpServer server;
    /**
     * Filled on the server's thread and polled by the tests with a timeout, so a missing request
     * fails instead of hanging.
     */
    private final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
    private String savedServerUrl;
    /**
     * Kept so a test can drive the screen's lifecycle, as the session test does with pause, stop
     * and destroy.
     */
    private ActivityController<AddDeviceActivity> addScreen;

    @Before
    public void setUp() throws Exception {
        // initSdk is not reachable from this package, so it is called through reflection; a
        // negative result is an error.
        Method initSdk = Camera.class.getDeclaredMethod("initSdk");
        initSdk.setAccessible(true);
        assertTrue((Integer) initSdk.invoke(null) >= 0);
        // The push server: this machine.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The "/" context catches every path, including /tpns; each request gets 200 with no body
        // (length -1).
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getQuery());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // serverUrl is static, so it is saved here and restored in tearDown to keep other tests
        // off this server.
        savedServerUrl = JPushClient.serverUrl;
        JPushClient.serverUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/tpns";
    }

    @After
    public void tearDown() {
        JPushClient.serverUrl = savedServerUrl;
        server.stop(0);
        InitCamActivity.devices.clear();
        InitCamActivity.cameraList.clear();
        Camera.TK_unInitIOTC();
    }

    /**
     * Between checks it idles the main looper, so results that background threads post to the main
     * thread run; it gives up after 100 tries at 50 ms.
     */
    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(what, condition.getAsBoolean());
    }

    private AddDeviceActivity fillIn(Intent intent, String uid, String password) {
        // Checks that the intent targets AddDeviceActivity before the screen is built from it.
        assertEquals(AddDeviceActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, so the views exist when the fields are filled.
        addScreen = Robolectric.buildActivity(AddDeviceActivity.class, intent).setup();
        AddDeviceActivity add = addScreen.get();
        ((EditText) add.findViewById(R.id.edtUID)).setText(uid);
        ((EditText) add.findViewById(R.id.edtSecurityCode)).setText(password);
        ((EditText) add.findViewById(R.id.edtNickName)).setText("door");
        // The title bar's right button submits the form.
        add.findViewById(R.id.bar_right_imgBtn).performClick();
        return add;
    }

    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvText)).getText().toString();
    }

    private static int deviceRows(Activity activity) {
        // Counts the rows of the device table; try-with-resources closes the cursor.
        try (Cursor c = new CameraDatabase(activity).getDatabase().query("device", null, null, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void addByUidConnectsSavesMapsAndShowsTheCamera() throws Exception {
        // The plus button opens a dialog, and btn_Nbcttr on it starts AddDeviceActivity for a
        // result.
        NewMultiViewActivity main = Robolectric.buildActivity(NewMultiViewActivity.class, new Intent()).setup().get();
        main.findViewById(R.id.btn_plus).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_Nbcttr).performClick();
        Intent addIntent = shadowOf(main).getNextStartedActivityForResult().intent;

        AddDeviceActivity add = fillIn(addIntent, UID, "123456");
        // The screen finishes only once the device has been checked and added, so this waits for
        // that.
        await("added", add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals(1, deviceRows(add));
        // The mapping is sent asynchronously; up to five seconds are allowed for it.
        String mapping = requests.poll(5, TimeUnit.SECONDS);
        assertNotNull(mapping);
        assertTrue(mapping, mapping.startsWith("cmd=mapping&os=jiguang") && mapping.contains("&uid=" + UID));

        // Hands the add screen's result back to the main screen, which must then list the camera
        // with its UID and password.
        shadowOf(main).receiveResult(addIntent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.cam_list_ll)).getChildCount());
        assertEquals(UID, InitCamActivity.cameraList.get(0).uid);
        assertEquals("123456", InitCamActivity.cameraList.get(0).viewPassword);
    }

    @Test
    public void shortUidAndWrongPasswordAreRefused() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddDeviceActivity.class).putExtra("dev_tmptype", 0);
        // A UID one character short is refused by the input check before any connection starts.
        AddDeviceActivity add = fillIn(intent, UID.substring(1), "123456");
        assertEquals(add.getString(R.string.tips_dev_uid_character), dialogText());
        assertFalse(add.connecting);

        ((EditText) add.findViewById(R.id.edtUID)).setText(UID);
        ((EditText) add.findViewById(R.id.edtSecurityCode)).setText("wrong");
        add.findViewById(R.id.bar_right_imgBtn).performClick();
        // With the wrong password the check runs, so the test waits for connecting to turn false
        // before reading the dialog.
        await("refused", () -> !add.connecting);
        assertEquals(add.getString(R.string.connstus_wrong_password), dialogText());
        assertFalse(add.isFinishing());
        assertEquals(0, deviceRows(add));
        // No request within 200 ms shows that nothing was mapped for the refused camera.
        assertNull(requests.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void leavingWhileTheCameraIsCheckedClosesItsSession() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddDeviceActivity.class).putExtra("dev_tmptype", 0);
        CameraDevice camera = fillIn(intent, UID, "123456").camera;
        // Leaving the screen while the check runs must close the session; one second is allowed
        // for that.
        addScreen.pause().stop().destroy();
        Thread.sleep(1000);
        assertFalse(camera.TK_isSessionConnected());
    }

    /**
     * Native graphics give the bitmap real pixels and PNG output, which the QR decode of the album
     * picture needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void qrCodeInAnAlbumPictureOpensAddDeviceWithItsUid() throws Exception {
        NewMultiViewActivity main = Robolectric.buildActivity(NewMultiViewActivity.class, new Intent()).setup().get();
        main.findViewById(R.id.btn_plus).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_Bcttr).performClick();
        Intent scanIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(qr_codeActivity.class.getName(), scanIntent.getComponent().getClassName());
        // The scanner prepares its beep sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        qr_codeActivity scan = Robolectric.buildActivity(qr_codeActivity.class, scanIntent).setup().get();

        // The album picture: the UID as a QR code, at the path the picked item's provider gives.
        BitMatrix matrix = new QRCodeWriter().encode(UID, BarcodeFormat.QR_CODE, 300, 300);
        // Each module of the 300x300 matrix becomes one black or white pixel.
        Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                picture.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File file = File.createTempFile("album", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri image = Uri.parse("content://gallery/images/1");
        // The resolver answers a query on the image URI with a cursor that reports column 0 for
        // any name and the file's path for any value, so the scan screen finds the picture file.
        shadowOf(scan.getContentResolver()).setCursor(image, new BaseCursor() {
            @Override
            public int getColumnIndexOrThrow(String column) {
                return 0;
            }

            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public String getString(int column) {
                return file.getPath();
            }
        });

        // The album button must start an ACTION_PICK for a result.
        scan.findViewById(R.id.tv_album).performClick();
        Intent pick = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returning the picked URI makes the scan screen decode the file and start
        // AddDeviceActivity with the code's text as SCAN_RESULT.
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        Intent addIntent = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals(AddDeviceActivity.class.getName(), addIntent.getComponent().getClassName());
        assertEquals(UID, addIntent.getStringExtra("SCAN_RESULT"));
    }

    @Test
    public void albumItemTheMediaStoreCannotResolveHasNoQrCode() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        qr_codeActivity scan = Robolectric.buildActivity(qr_codeActivity.class).setup().get();
        scan.findViewById(R.id.tv_album).performClick();
        Intent pick = shadowOf(scan).getNextStartedActivityForResult().intent;
        // No cursor is registered for this URI, so no file path is found and the screen shows the
        // no-QR-code toast.
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/images/2")));
        assertEquals(scan.getString(R.string.tips_no_qrcode), ShadowToast.getTextOfLatestToast());
    }
}

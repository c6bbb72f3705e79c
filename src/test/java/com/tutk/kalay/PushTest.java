/*
 * Runs each push path under Robolectric. setUp starts a local HTTP server that queues the query
 * string of every request, points JPushClient and PushNotifier at it, and seeds one camera row.
 * Messages go to the FCM or GCM service through receive or buildService, and the tests read back
 * the posted notifications, their content intents and the queued requests. Requests may arrive on
 * other threads, so the tests poll the queue with a timeout, often idling the main looper between
 * polls so work posted there can run. tearDown restores the two static URLs and resets the static
 * camera lists and push flag.
 */
package com.tutk.kalay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.iid.FirebaseInstanceId;
import com.melvirex.google.PushListenerService;
import com.melvirex.googlefcm.FcmUnmapper;
import com.melvirex.googlefcm.MyFirebaseInstanceIdService;
import com.melvirex.googlefcm.MyFirebaseMessagingService;
import com.melvirex.jpush.JPushClient;
import com.sun.net.httpserver.HttpServer;
import com.tutk.kalay.push.PushNotifier;
import com.tutk.onf.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Push (jobs 20, 21): a message through the FCM, GCM or JPush service posts a notification that
 * opens its camera; the push server, on this machine, gets the tokens and mappings.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private static final String UID = "SIMCAM0000000000001A";

    private HttpServer server;
    /**
     * Filled by the server thread and drained by the test thread, hence a blocking queue; each
     * entry is one request's raw query, e.g. starting "cmd=rm_mapping&os=".
     */
    private final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
    /**
     * The static URLs outlive a test, so they are saved here and restored in tearDown.
     */
    private String savedJPushUrl;
    private String savedTpnsUrl;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, read back below to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getQuery());
            // A length of -1 sends the 200 with no body; the handler never looks at the path.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/tpns";
        savedJPushUrl = JPushClient.serverUrl;
        savedTpnsUrl = PushNotifier.serverUrl;
        JPushClient.serverUrl = url;
        // PushNotifier's URL ends in "?" and JPushClient's does not; both reach the same handler,
        // which keeps only the query.
        PushNotifier.serverUrl = url + "?";
        // Every test starts with this devType 0 camera in the table, and pushes for its UID are
        // treated as a known camera.
        new CameraDatabase(RuntimeEnvironment.getApplication()).addDevice("door", UID, "", "", "admin", "123456", 0, 0, 0, 0);
    }

    @After
    public void tearDown() {
        JPushClient.serverUrl = savedJPushUrl;
        PushNotifier.serverUrl = savedTpnsUrl;
        server.stop(0);
        InitCamActivity.devices.clear();
        InitCamActivity.cameraList.clear();
        NewMultiViewActivity.isPushLaunch = false;
    }

    /** Delivers a message the way FCM starts the service, with the keys the service reads. */
    private static void receive(String uid, String receivedAt) {
        Intent message = new Intent()
                .putExtra("uid", uid)
                .putExtra("alert", "Motion detected")
                .putExtra("event_type", "1")
                .putExtra("received_at", receivedAt);
        // startCommand calls the service's onStartCommand with the message intent, so its
        // synchronous work is done when receive returns.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void pushPostsNotificationWhoseTapOpensTheCamera() {
        receive(UID, "1765530000");
        // A known camera's push posts exactly one notification, with the alert as its text.
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Motion detected", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The shadow keeps the intent inside the pending intent, so the tap target is checked
        // without sending it.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NewMultiViewActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(UID, tap.getStringExtra("dev_uid"));
        assertEquals("1", tap.getStringExtra("event_type"));
        // Launching the main screen with the tap intent must go on to the viewer of the devType 0
        // camera.
        NewMultiViewActivity main = Robolectric.buildActivity(NewMultiViewActivity.class, tap).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(LiveViewNewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(UID, viewer.getStringExtra("dev_uid"));
    }

    @Test
    public void removingACameraUnmapsItOnThePushServer() throws Exception {
        NewMultiViewActivity main = Robolectric.buildActivity(NewMultiViewActivity.class, new Intent()).setup().get();
        View image = ((ViewGroup) main.findViewById(R.id.cam_list_ll)).getChildAt(0).findViewById(R.id.item_image);
        long now = SystemClock.uptimeMillis();
        // The same long-press as in the list tests: a down event, 700 ms of looper time, then menu
        // entry 2 removes.
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);

        // The test waits up to 5 s for the request without idling the looper; the jiguang form
        // must end with the UID and interval=0.
        String unmapping = requests.poll(5, TimeUnit.SECONDS);
        assertNotNull(unmapping);
        assertTrue(unmapping, unmapping.startsWith("cmd=rm_mapping&os=jiguang") && unmapping.endsWith("&uid=" + UID + "&interval=0"));
    }

    @Test
    public void unknownCameraIsUnmappedAndARepeatedPushIsDropped() throws Exception {
        // A push for a camera that is not in the list posts nothing and unmaps it.
        receive("SIMXXX0000000000009Z", "1765530100");
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
        String unmapping = null;
        // Up to 100 rounds of idle-then-poll, about 5 s, ending at the first request.
        for (int i = 0; i < 100 && unmapping == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            unmapping = requests.poll(50, TimeUnit.MILLISECONDS);
        }
        assertNotNull(unmapping);
        // An unknown camera is unmapped under os=android, unlike the removal from the list.
        assertTrue(unmapping, unmapping.startsWith("cmd=rm_mapping&os=android") && unmapping.contains("&uid=SIMXXX0000000000009Z"));

        // The same push delivered twice is shown once.
        receive(UID, "1765530200");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        receive(UID, "1765530200");
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
        // No request may follow, so a known camera's push does not unmap it.
        assertNull(requests.poll(100, TimeUnit.MILLISECONDS));
    }

    @Test
    public void refreshedFcmTokenReachesThePushServer() throws Exception {
        // Starting the token service is enough for it to send the token to the push server.
        Robolectric.buildService(MyFirebaseInstanceIdService.class).create().startCommand(0, 1);
        String client = null;
        for (int i = 0; i < 100 && client == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            client = requests.poll(50, TimeUnit.MILLISECONDS);
        }
        assertNotNull(client);
        // The request must carry the app id, a device id and the current FCM token, and end with
        // dev=0.
        assertTrue(client, client.startsWith("cmd=client&os=android&appid=" + FcmUnmapper.appId + "&udid=")
                && client.contains("&token=" + FirebaseInstanceId.getInstance().getToken() + "&") && client.endsWith("&dev=0"));
    }

    @Test
    public void jpushRegistrationSyncsTheMappings() throws Exception {
        Robolectric.buildActivity(NewMultiViewActivity.class, new Intent()).setup();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("cn.jpush.android.intent.REGISTRATION")
                .addCategory("com.tutk.onf").putExtra("cn.jpush.android.REGISTRATION_ID", "1a0018970a"));
        shadowOf(Looper.getMainLooper()).idle();
        // The two requests come in no fixed order, so the mapsync one is picked by its prefix.
        String first = requests.poll(5, TimeUnit.SECONDS), second = requests.poll(5, TimeUnit.SECONDS);
        assertNotNull(second);
        String sync = first.startsWith("cmd=mapsync") ? first : second;
        assertTrue(sync, sync.startsWith("cmd=mapsync&os=jiguang"));
        // Everything after "&map=" is Base64-decoded, so map must be the last parameter; the
        // decoded text must name the seeded UID.
        String map = new String(Base64.getDecoder().decode(sync.substring(sync.indexOf("&map=") + 5)));
        assertTrue(map, map.contains("\"uid\":\"" + UID + "\""));
    }

    @Test
    public void twoGcmPushesGiveTwoNotifications() {
        // Distinct received_at values, so neither push counts as a repeat of the other.
        for (String receivedAt : new String[]{"1765530300", "1765530301"}) {
            Intent message = new Intent().putExtra("from", "sender").putExtra("uid", UID).putExtra("alert", "Motion detected")
                    .putExtra("event_type", "1").putExtra("received_at", receivedAt);
            Robolectric.buildService(PushListenerService.class, message).create().startCommand(0, 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(2, shadowOf(notifications()).getAllNotifications().size());
    }

    @Test
    public void eachNotificationOpensItsOwnCamera() {
        new CameraDatabase(RuntimeEnvironment.getApplication()).addDevice("cam2", "SIMDVR0000000000002B", "", "", "admin", "888888", 0, 0, 0, 0);
        receive(UID, "1765530400");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        receive("SIMDVR0000000000002B", "1765530401");
        Set<String> opened = new HashSet<>();
        // dev_uid is read from each notification's saved intent; getting both UIDs shows neither
        // intent was replaced by the other's.
        for (Notification notification : shadowOf(notifications()).getAllNotifications()) {
            opened.add(shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("dev_uid"));
        }
        assertEquals(new HashSet<>(Arrays.asList(UID, "SIMDVR0000000000002B")), opened);
    }

    @Test
    public void dvrPushWithNoAppTaskPostsItsNotification() {
        // A devType 2 camera, with no activity started before the push.
        new CameraDatabase(RuntimeEnvironment.getApplication()).addDevice("dvr", "SIMDVR0000000000002B", "", "", "admin", "888888", 0, 0, 2, 0);
        receive("SIMDVR0000000000002B", "1765530500");
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
    }

    @Test
    public void removingACameraFromItsSettingsUnmapsItOnce() throws Exception {
        NewMultiViewActivity main = Robolectric.buildActivity(NewMultiViewActivity.class, new Intent()).setup().get();
        View image = ((ViewGroup) main.findViewById(R.id.cam_list_ll)).getChildAt(0).findViewById(R.id.item_image);
        long now = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Menu entry 0 starts the settings screen for a result, and its intent is reused to build
        // EditDeviceActivity.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        EditDeviceActivity settings = Robolectric.buildActivity(EditDeviceActivity.class, started.intent).setup().get();
        settings.findViewById(R.id.layoutRemove).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        int unmappings = 0;
        // All 60 rounds run, about 3 s, so a second unmapping would also be counted.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String request = requests.poll(50, TimeUnit.MILLISECONDS);
            unmappings += request != null && request.startsWith("cmd=rm_mapping") ? 1 : 0;
        }
        assertEquals(1, unmappings);
        // The removal must also leave the static camera list empty.
        assertEquals(0, InitCamActivity.cameraList.size());
    }

    @Test
    public void doorbellPushRingsTheChosenTone() {
        new CameraDatabase(RuntimeEnvironment.getApplication()).addDevice("bell", "SIMDVR0000000000002B", "", "", "admin", "888888", 0, 0, 1, 0);
        // The chosen tone file is stored under "sound" before the push; commit writes it at once.
        RuntimeEnvironment.getApplication().getSharedPreferences("tone_shpreference", Context.MODE_PRIVATE).edit()
                .putString("sound", "ring01.mp3").commit();
        receive("SIMDVR0000000000002B", "1765530600");
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        NotificationChannel channel = notifications().getNotificationChannel(notification.getChannelId());
        // The channel needs at least default importance and the same sound as the notification, a
        // URI ending in the ring01 raw resource id.
        assertTrue(channel.getImportance() >= NotificationManager.IMPORTANCE_DEFAULT);
        assertEquals(notification.sound, channel.getSound());
        assertTrue(channel.getSound().toString().endsWith("/" + R.raw.ring01));
    }
}

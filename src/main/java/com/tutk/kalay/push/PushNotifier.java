/*
 * Derives a push identity for the device and turns incoming push messages into system
 * notifications or broadcasts. getUdid builds a device id once and caches it in shared
 * preferences, and getModel and getLanguage give device details ready for a query string. The
 * three show methods share recentIds to drop repeated deliveries. Each builds a notification that
 * opens NewMultiViewActivity, then checks InitCamActivity.devices and the top running task to
 * decide whether to post it, make it insistent, broadcast instead, or stay silent. hasDevice and
 * getDeviceType read the local camera table.
 */
package com.tutk.kalay.push;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.tutk.kalay.AppLog;
import com.tutk.kalay.CameraDatabase;
import com.tutk.kalay.InitCamActivity;
import com.tutk.kalay.NewMultiViewActivity;
import com.tutk.kalay.CameraDevice;
import com.tutk.utils.SharedPreferenceUtils;
import com.tutk.onf.R;
import com.tutk.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PushNotifier {
    private static final String TAG = "PushNotifier";

    /**
     * Holds the value from the latest getUdid call.
     */
    public static String udid;

    /**
     * Candidate push endpoints; serverUrl starts as the first entry unless the system property
     * overrides it.
     */
    public static String[] serverUrls = new String[]{
            "https://notify.vendor.example:7380/tpns?",
            "http://www.customer.example:80/apns/apns.php?"};

    /**
     * Mutable and shared, and TpnsHostnameVerifier matches hostnames against whatever this
     * currently holds. The system property push.tpns_url points it elsewhere (tests).
     */
    public static String serverUrl = System.getProperty("push.tpns_url", serverUrls[0]);

    /**
     * Returns the stored id when one exists. Otherwise it builds one from a serial and a MAC-style
     * string, saves it, and returns it, so the value stays the same across calls until the
     * preference is cleared.
     */
    public static String getUdid(Context context) {
        udid = (String) SharedPreferenceUtils.getPreference(context, "device_imei", "");
        // The empty default means no id has been saved yet.
        if (TextUtils.isEmpty(udid)) {
            String serial_number;
            // From API 26 the serial is always treated as unknown, so the random branch below
            // always runs there.
            if (VERSION.SDK_INT >= 26) {
                serial_number = Build.UNKNOWN;
            } else {
                serial_number = Build.SERIAL;
            }

            LogUtils.I(TAG, "serial_number = " + serial_number);

            if (TextUtils.isEmpty(serial_number)
                    || Build.UNKNOWN.equals(serial_number)) {
                // Every term is at least 1. The first is always 1 and the last can reach 10000000,
                // so the sum runs from 8 to 11111111.
                int result = ((int) (Math.random() * 1 + 1))
                        + ((int) (Math.random() * 10 + 1))
                        + ((int) (Math.random() * 100 + 1))
                        + ((int) (Math.random() * 1000 + 1))
                        + ((int) (Math.random() * 10000 + 1))
                        + ((int) (Math.random() * 100000 + 1))
                        + ((int) (Math.random() * 1000000 + 1))
                        + ((int) (Math.random() * 10000000 + 1));

                // Lifts small sums to eight digits: 8 becomes 10000008, and every result lands
                // between 10000000 and 19999999. The serial splits at index 4 below therefore
                // always have characters on both sides.
                if (result < 10000000) {
                    result += 10000000;
                }

                serial_number = String.valueOf(result);
            }

            // A missing service or connection info leaves macAddress null, and the check below
            // then handles it.
            WifiManager wifiMan = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            String macAddress = null;
            if (wifiMan != null) {
                WifiInfo wifiInfo = wifiMan.getConnectionInfo();
                if (wifiInfo != null) {
                    macAddress = wifiInfo.getMacAddress();
                }
            }

            // Without a MAC the current time is used. With the colons removed, yyyyMMddHHmmss is
            // 14 characters, so the first six are year and month and the rest are day to seconds.
            if (TextUtils.isEmpty(macAddress)) {
                macAddress = (new SimpleDateFormat("yyyy:MM:dd:HH:mm:ss"))
                        .format(new Date(System.currentTimeMillis()));
            }

            // Interleaves the halves. Serial 12345678 with AA:BB:CC:DD:EE:FF gives AN + AABBCC +
            // 5678 + DDEEFF + 1234, which is ANAABBCC5678DDEEFF1234.
            udid = "AN"
                    + macAddress.replace(":", "").substring(0, 6)
                    + serial_number.substring(4)
                    + macAddress.replace(":", "").substring(6)
                    + serial_number.substring(0, 4);
            // 保存imei号
            SharedPreferenceUtils.putPreference(context, "device_imei", udid);

        }
        Log.i(TAG, "getUDID udid = " + udid);
        return udid;
    }

    public static String getModel() {
        // Encoded so the model can go into a URL query.
        return Uri.encode(Build.MODEL);
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Scans the device table for a dev_uid equal to uid, ignoring case. It returns true at the
     * first match and false otherwise. The orderBy argument carries LIMIT 16, so only the 16 rows
     * with the lowest _id are checked.
     */
    public static boolean hasDevice(Context context, String uid) {
        boolean found = false;
        CameraDatabase db = new CameraDatabase(context);
        SQLiteDatabase mDatabase = db.getDatabase();
        String[] cols = new String[]{"_id", "dev_nickname", "dev_uid",
                "dev_name", "dev_pwd", "view_acc", "view_pwd",
                "event_notification", "camera_channel", "snapshot",
                "ask_format_sdcard"};

        Cursor cursor = mDatabase.query("device", cols, null, null, null,
                null, "_id LIMIT 16");
        while (cursor.moveToNext()) {
            // Index 2 of cols is dev_uid.
            String id = cursor.getString(2);
            if (id.equalsIgnoreCase(uid)) {
                found = true;
                break;
            }
        }
        cursor.close();
        mDatabase.close();
        return found;
    }

    // Push ids already handled; a repeated delivery of the same id is dropped once.
    private static final ArrayList<Double> recentIds = new ArrayList<Double>(5);

    /**
     * Posts a notification that opens NewMultiViewActivity with dev_uid and event_type. It stays
     * silent if the id was just handled, or if the matching camera is live while
     * LiveViewNewActivity is the top activity. Any exception while building or posting is printed
     * and swallowed, so callers never see a failure.
     */
    public static void showNotification(Context context, String devuid,
                                        String msgText, String devtype, double id) {

        // The double is boxed, so contains and remove compare with Double.equals. remove picks the
        // Object overload because a double cannot widen to int. Since the second delivery clears
        // the id, a third delivery of it is shown again.
        if (recentIds.contains(id)) {
            recentIds.remove(id);
            return;
        }
        recentIds.add(id);
        try {
            NotificationManager manager = (NotificationManager) context
                    .getSystemService(Service.NOTIFICATION_SERVICE);
            Notification notifyDetails = null;
            // The cast keeps the low 32 bits of the time. This value is both the notification id
            // and the PendingIntent request code, so posts in different milliseconds neither
            // replace each other nor share extras under FLAG_UPDATE_CURRENT.
            int notify_id = (int) System.currentTimeMillis();

            Bundle arguments = new Bundle();
            arguments.putString("dev_uid", devuid);
            arguments.putString("event_type", devtype);
            Intent i = new Intent(context, NewMultiViewActivity.class);
            i.putExtras(arguments);
            // An existing NewMultiViewActivity on top of the task is reused instead of a second
            // copy being stacked.
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent intent = PendingIntent.getActivity(context, notify_id, i,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            Notification.Builder builder = new Notification.Builder(context);

            // Channels exist only from Android 8. Creating the same id again keeps the existing
            // channel, so calling this on every post does not reset it.
            if (VERSION.SDK_INT >= VERSION_CODES.O) {

                NotificationChannel channel = new NotificationChannel(
                        "PUSH_NOTIFY_ID", "PUSH_NOTIFY_NAME",
                        NotificationManager.IMPORTANCE_DEFAULT);
                manager.createNotificationChannel(channel);
                builder.setChannelId("PUSH_NOTIFY_ID");
            }

            if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
                // setColor is only called from API 21 up; older versions get just the two icons.
                builder.setColor(0xFF2A3548)
                        .setSmallIcon(R.drawable.ic_launcher_s)
                        .setLargeIcon(BitmapFactory.decodeResource(
                                context.getResources(), R.drawable.ic_launcher));
            } else {
                builder.setSmallIcon(R.drawable.ic_launcher_s)
                        .setLargeIcon(BitmapFactory.decodeResource(
                                context.getResources(), R.drawable.ic_launcher));
            }
            builder.setContentIntent(intent)
                    .setTicker(msgText)
                    .setAutoCancel(true)
                    .setContentTitle(context.getText(R.string.app_name))
                    .setContentText(msgText).setFullScreenIntent(null, true);
            notifyDetails = builder.build();
            // DEFAULT_ALL asks for the default sound, vibration and lights on versions that read
            // these fields. From Android 8 the channel settings govern these instead.
            notifyDetails.defaults = Notification.DEFAULT_ALL;

            boolean findActivity = false;

            // Stops at the first camera whose uid matches, ignoring case, so findActivity only
            // ever reflects that camera's live state. A live camera also gets FLAG_INSISTENT,
            // which repeats the alert sound until the notification is cancelled or the shade is
            // opened.
            for (CameraDevice camera : InitCamActivity.devices) {
                Log.i(TAG, "uid = " + camera.uid + " camera.bIsInLive = "
                        + camera.inLive);
                if (camera.uid.equalsIgnoreCase(devuid)) {

                    findActivity = camera.inLive;
                    if (camera.inLive) {
                        notifyDetails.flags |= Notification.FLAG_INSISTENT;
                    }
                    break;
                }
            }

            // Checks only whether LiveViewNewActivity is the top activity of the most recent task.
            Boolean mIsForeground = isActivityInForeground(context,
                    "com.tutk.kalay.LiveViewNewActivity");
            Log.i(TAG, "mIsForeground = " + mIsForeground);

            // Silent only when both conditions hold. A live camera with another screen in front
            // still posts, and insistently.
            if (findActivity && mIsForeground)
                return;
            manager.notify(notify_id, notifyDetails);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return;
    }

    /**
     * Follows the same flow as showNotification, with three differences. It adds the event time as
     * the event extra and launches with CLEAR_TOP. Insistence also needs the live camera's channel
     * to match the one encoded in eventDatetime. Suppression checks whether any activity of this
     * app is on top, not one specific class.
     */
    public static void showEventNotification(Context context, String devuid,
                                             String msgText, String devtype, String eventDatetime, double id) {

        if (recentIds.contains(id)) {
            recentIds.remove(id);
            return;
        }
        recentIds.add(id);
        try {
            NotificationManager manager = (NotificationManager) context
                    .getSystemService(Service.NOTIFICATION_SERVICE);
            Notification notifyDetails = null;
            int notify_id = (int) System.currentTimeMillis();

            Bundle arguments = new Bundle();
            arguments.putString("dev_uid", devuid);
            arguments.putString("event_type", devtype);
            arguments.putString("event", eventDatetime);
            Intent i = new Intent(context, NewMultiViewActivity.class);
            i.putExtras(arguments);
            // Any activities above an existing NewMultiViewActivity in its task are finished
            // before the intent is delivered.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent intent = PendingIntent.getActivity(context, notify_id, i,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            Notification.Builder builder = new Notification.Builder(context);

            if (VERSION.SDK_INT >= VERSION_CODES.O) {

                NotificationChannel channel = new NotificationChannel(
                        "PUSH_NOTIFY_ID", "PUSH_NOTIFY_NAME",
                        NotificationManager.IMPORTANCE_DEFAULT);
                manager.createNotificationChannel(channel);
                builder.setChannelId("PUSH_NOTIFY_ID");
            }

            if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
                builder.setColor(0xFF2A3548)
                        .setSmallIcon(R.drawable.ic_push_white_s)
                        .setLargeIcon(BitmapFactory.decodeResource(
                                context.getResources(), R.drawable.ic_launcher_l));
            } else {
                builder.setSmallIcon(R.drawable.ic_launcher_s)
                        .setLargeIcon(BitmapFactory.decodeResource(
                                context.getResources(), R.drawable.ic_launcher_l));
            }
            builder.setContentIntent(intent)
                    .setTicker(msgText)
                    .setAutoCancel(true)
                    .setContentTitle(context.getText(R.string.app_name))
                    .setContentText(msgText).setFullScreenIntent(null, true);
            notifyDetails = builder.build();
            notifyDetails.defaults = Notification.DEFAULT_ALL;

            // The channel comes from the first two characters of eventDatetime when it is longer
            // than two characters, so "03..." gives 3. Shorter or empty values keep 0. A
            // non-numeric prefix throws NumberFormatException; the catch below swallows it and
            // nothing is posted.
            int channel = 0;

            if (!TextUtils.isEmpty(eventDatetime) && eventDatetime.length() > 2) {
                channel = Integer.valueOf(eventDatetime.substring(0, 2)).intValue();
            }
            boolean findActivity = false;
            for (CameraDevice camera : InitCamActivity.devices) {
                AppLog.i(TAG, "uid = " + camera.uid + " camera.bIsInLive = "
                        + camera.inLive);
                if (camera.uid.equalsIgnoreCase(devuid)) {
                    findActivity = camera.inLive;
                    // Only a live view of the same channel makes the alert insistent. findActivity
                    // still comes from liveness alone, so the suppression check below ignores the
                    // channel.
                    if (camera.inLive && camera.channel == channel) {
                        notifyDetails.flags |= Notification.FLAG_INSISTENT;
                    }
                    break;
                }
            }
            Boolean mIsForeground = isAppInForeground(context);
            AppLog.i(TAG, "mIsForeground = " + mIsForeground);
            if (findActivity && mIsForeground)
                return;
            manager.notify(notify_id, notifyDetails);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return;

    }

    /**
     * Compares the top activity of the most recent task with className by exact match. It returns
     * false for a null context, an empty name, or no tasks.
     */
    public static boolean isActivityInForeground(Context context, String className) {
        if (context == null || TextUtils.isEmpty(className)) {
            return false;
        }

        boolean isForeground = false;

        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningTaskInfo> taskList = am.getRunningTasks(1);
        if (taskList != null && taskList.size() > 0) {
            ComponentName cpn = taskList.get(0).topActivity;
            Log.i(TAG, "  className:"+className
                    + "  ,isForeground = " + "cpn.getClassName():" + cpn.getClassName());
            if (className.equals(cpn.getClassName())) {
                isForeground = true;
            }
        }
        return isForeground;
    }

    /**
     * True when the most recent task's top activity is in this app's package. False for a null
     * context or an empty task list.
     */
    public static boolean isAppInForeground(Context context) {
        if (context == null) {
            return false;
        }
        List<RunningTaskInfo> taskList = ((ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
        if (taskList.isEmpty()) {
            return false;
        }
        RunningTaskInfo info = taskList.get(0);
        String activityName = info.topActivity.getPackageName();
        if (!TextUtils.isEmpty(activityName)
                && activityName.equals(context.getPackageName())) {
            return true;
        }
        return false;
    }

    /**
     * Like showNotification, but it plays the tone saved under sound in tone_shpreference. For
     * event type 2000 it may send a pushReceiver broadcast instead of posting. Exceptions are
     * printed and swallowed.
     */
    public static void showSoundNotification(Context context, String devuid,
                                             String msgText, String devtype, double id) {

        if (recentIds.contains(id)) {
            recentIds.remove(id);
            return;
        }
        recentIds.add(id);

        SharedPreferences settings = context.getSharedPreferences("tone_shpreference",
                Context.MODE_PRIVATE);
        // An unset tone reads as the empty string, which gets the channel PUSH_SOUND_ and the
        // dingling fallback below.
        String sound = settings.getString("sound", "");

        try {
            NotificationManager manager = (NotificationManager) context
                    .getSystemService(Service.NOTIFICATION_SERVICE);
            Notification notifyDetails = null;
            int notify_id = (int) System.currentTimeMillis();

            Bundle arguments = new Bundle();
            arguments.putString("dev_uid", devuid);
            arguments.putString("event_type", devtype);
            Intent i = new Intent(context, NewMultiViewActivity.class);
            i.putExtras(arguments);
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent intent = PendingIntent.getActivity(context, notify_id, i,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            Notification.Builder builder = new Notification.Builder(context);

            if (VERSION.SDK_INT >= VERSION_CODES.O) {

                // From Android 8 the channel's sound plays, fixed when the channel is made, so
                // each tone has its own channel, made below once the tone is known.
                builder.setChannelId("PUSH_SOUND_" + sound);
            }

            if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
                builder.setColor(0xFF2A3548)
                        .setSmallIcon(R.drawable.ic_launcher_s)
                        .setLargeIcon(BitmapFactory.decodeResource(
                                context.getResources(), R.drawable.ic_launcher_l));
            } else {
                builder.setSmallIcon(R.drawable.ic_launcher_s)
                        .setLargeIcon(BitmapFactory.decodeResource(
                                context.getResources(), R.drawable.ic_launcher_l));
            }
            builder.setContentIntent(intent)
                    .setTicker(msgText)
                    .setAutoCancel(true)
                    .setContentTitle(context.getText(R.string.app_name))
                    .setContentText(msgText).setFullScreenIntent(null, true);

            notifyDetails = builder.build();

            // Four names map to their raw resources, compared ignoring case. Any other value,
            // including empty, falls back to dingling.
            if (sound.equalsIgnoreCase("dingling.mp3")) {
                notifyDetails.sound = Uri.parse("android.resource://"
                        + context.getPackageName() + "/" + R.raw.dingling);
            } else if (sound.equalsIgnoreCase("ring01.mp3")) {
                notifyDetails.sound = Uri.parse("android.resource://"
                        + context.getPackageName() + "/" + R.raw.ring01);
            } else if (sound.equalsIgnoreCase("ring02.mp3")) {
                notifyDetails.sound = Uri.parse("android.resource://"
                        + context.getPackageName() + "/" + R.raw.ring02);
            } else if (sound.equalsIgnoreCase("ring03.wav")) {
                notifyDetails.sound = Uri.parse("android.resource://"
                        + context.getPackageName() + "/" + R.raw.ring03);
            } else {
                notifyDetails.sound = Uri.parse("android.resource://"
                        + context.getPackageName() + "/" + R.raw.dingling);
            }
            // The channel is created only after the sound is chosen, so its fixed sound matches
            // the tone. This happens before notify below, which needs the channel the builder
            // already names.
            if (VERSION.SDK_INT >= VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(
                        "PUSH_SOUND_" + sound, "PUSH_NOTIFY_NAME",
                        NotificationManager.IMPORTANCE_DEFAULT);
                channel.setSound(notifyDetails.sound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
                manager.createNotificationChannel(channel);
            }

            Boolean findActivity = false;
            // findActivity becomes true only when the first camera matching devuid is live. Unlike
            // the other show methods, this one never sets the insistent flag.
            for (CameraDevice camera : InitCamActivity.devices) {
                AppLog.i(TAG, "uid = " + camera.uid + " camera.bIsInLive = "
                        + camera.inLive);
                if (camera.uid.equalsIgnoreCase(devuid)) {

                    if (camera.inLive) {

                        findActivity = true;
                    }
                    break;
                }
            }

            Boolean mIsForeground = isAppInForeground(context);
            AppLog.i(TAG, "mIsForeground = " + mIsForeground);
            Log.d(TAG, "mIsForeground = " + mIsForeground + "  ，dev_type:"+devtype + "  , isInlive:"+findActivity);
            // Event type 2000 is broadcast unless the app is in front and that camera is live; in
            // that case nothing happens. Any other type is posted only when the camera is not
            // live. For example, 2000 in the background with a live camera still broadcasts,
            // because this first branch does not check liveness.
            if (mIsForeground == false && devtype.equals("2000")) {
                AppLog.i(TAG, "mIsForeground = " + mIsForeground + " et =2000");
                Intent it = new Intent("pushReceiver");
                // The broadcast carries the notification's bundle plus push_ keys for the uid,
                // message, type and tone name.
                arguments.putString("push_dev_uid", devuid);
                arguments.putString("push_dev_alert", msgText);
                arguments.putString("push_event_type", devtype);
                arguments.putString("push_sound", sound);
                it.putExtras(arguments);
                context.sendBroadcast(it);
                return;
            } else if (findActivity) {
                AppLog.i(TAG, "isInlive = " + findActivity);
                return;
            } else if (mIsForeground && !findActivity && devtype.equals("2000")) {
                Intent it = new Intent("pushReceiver");
                arguments.putString("push_dev_uid", devuid);
                arguments.putString("push_dev_alert", msgText);
                arguments.putString("push_event_type", devtype);
                arguments.putString("push_sound", sound);
                it.putExtras(arguments);
                context.sendBroadcast(it);
                return;
            }

            manager.notify(notify_id, notifyDetails);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the dev_type column of the first row whose dev_uid matches uid, ignoring case. Like
     * hasDevice it scans at most 16 rows by _id, and it returns 0 when none match.
     */
    public static int getDeviceType(Context context, String uid) {
        int type = 0;
        CameraDatabase db = new CameraDatabase(context);
        SQLiteDatabase mDatabase = db.getDatabase();
        String[] cols = new String[]{"_id", "dev_nickname", "dev_uid",
                "dev_name", "dev_pwd", "view_acc", "view_pwd",
                "event_notification", "camera_channel", "snapshot",
                "ask_format_sdcard", "audioformat", "dev_type", "debug_mode",
                "notification_mode"};

        Cursor cursor = mDatabase.query("device", cols, null, null, null,
                null, "_id LIMIT 16");
        while (cursor.moveToNext()) {
            String id = cursor.getString(2);
            // The call is on uid, so a null dev_uid in a row does not throw, but a null uid does.
            if (uid.equalsIgnoreCase(id)) {
                // Index 12 of cols is dev_type.
                type = cursor.getInt(12);
                break;
            }
        }
        cursor.close();
        mDatabase.close();
        return type;
    }

}

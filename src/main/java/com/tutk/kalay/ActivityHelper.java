package com.tutk.kalay;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.view.WindowManager;
import android.widget.EditText;

import com.tutk.onf.R;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Small helpers shared by the activities: process name, saved screen settings, input and
 * password checks, runtime permissions.
 */
public final class ActivityHelper {

    /**
     * Static helpers only; never instantiated.
     */
    private ActivityHelper() {
    }

    /**
     * The name of the process with this pid, read from /proc; null when it cannot be read.
     */
    public static String getProcessName(int pid) {
        // cmdline has no line break, so readLine returns the whole file; an empty file gives null.
        // trim() strips the trailing NUL bytes, since it removes every char up to U+0020 at both
        // ends.
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"))) {
            String line = reader.readLine();
            return line == null ? null : line.trim();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The saved switch settings ("Swich Setting").
     */
    public static SharedPreferences loadSettings(Context context) {
        // Mode 0 is Context.MODE_PRIVATE. The file name must stay exactly as written, or the saved
        // settings are no longer found.
        return context.getSharedPreferences("Swich Setting", 0);
    }

    /**
     * Keeps the screen on while the activity is shown when the "wakeup" switch is set.
     */
    public static void applySettings(Activity activity, SharedPreferences settings) {
        if (settings.getBoolean("wakeup", false)) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Keeps spaces out of the field.
     */
    public static void setupEditText(EditText editText) {
        editText.setFilters(new InputFilter[]{new SpaceInputFilter()});
    }

    /**
     * A password is accepted when it holds at least one letter and one digit.
     */
    public static boolean isValidPassword(String password) {
        // matches() must cover the whole string, hence the .* on both sides. Only ASCII letters
        // and digits count: "abc123" passes, "abcdef" and "?????1" fail.
        return password != null && password.matches(".*[A-Za-z].*") && password.matches(".*[0-9].*");
    }

    /**
     * The tip for a rejected change of the security code, or 0 when the change may be sent.
     */
    static int checkPasswordChange(String oldPwd, String storedPwd, String newPwd, String confirmPwd) {
        // All four arguments must be non-null. The order of the checks decides which tip is shown
        // when several apply.
        if (oldPwd.length() == 0 || newPwd.length() == 0 || confirmPwd.length() == 0) {
            return R.string.tips_all_field_can_not_empty;
        } else if (!oldPwd.equals(storedPwd)) {
            return R.string.tips_old_password_is_wrong;
        } else if (!newPwd.equals(confirmPwd)) {
            return R.string.tips_new_passwords_do_not_match;
        } else if (oldPwd.equals(newPwd)) {
            return R.string.tips_old_password_is_sametonewpwd;
        } else if (newPwd.length() < 6 || newPwd.length() > 20 || !isValidPassword(newPwd)) {
            return R.string.txt_Change_Password;
        }
        return 0;
    }

    /**
     * True when recording audio is allowed; otherwise asks for it and returns false.
     */
    public static boolean checkAudioPermission(Activity activity) {
        return checkPermission(activity, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * True when writing to external storage is allowed; otherwise asks for it and returns false.
     */
    public static boolean checkStoragePermission(Activity activity) {
        return checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * True when recording audio is allowed; asks for nothing.
     */
    public static boolean isPermissionGranted(Context context) {
        // 0 is PackageManager.PERMISSION_GRANTED.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == 0;
    }

    private static boolean checkPermission(Activity activity, String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission) == 0) {
            return true;
        }
        // Request code 1 comes back in the activity's onRequestPermissionsResult. The answer
        // arrives later, so false means "not granted yet", not "denied".
        ActivityCompat.requestPermissions(activity, new String[]{permission}, 1);
        return false;
    }
}

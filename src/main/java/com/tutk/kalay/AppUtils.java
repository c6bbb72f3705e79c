package com.tutk.kalay;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.tutk.onf.R;

import java.util.Locale;

/**
 * App-wide helpers: version code, language and the app's folder on external storage.
 */
public class AppUtils {

    /**
     * The app's version code, 0 if the package cannot be found.
     */
    public static long getVersionCode(Context context) {
        long versionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // getLongVersionCode exists from API 28 (P). versionCode is deprecated there and holds
            // only the lower 32 bits.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = packageInfo.getLongVersionCode();
            } else {
                versionCode = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failure is only logged; 0 is returned.
            AppLog.i("AppUtils", "getVersionCode: " + e.getMessage());
        }
        return versionCode;
    }

    /**
     * The current language as "language-COUNTRY", e.g. "zh-CN".
     */
    public static String getLanguage(Context context) {
        // Configuration.locale is deprecated from API 24 but still gives the primary locale.
        Locale locale = context.getResources().getConfiguration().locale;
        // An empty country leaves a trailing dash, e.g. "en-".
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    /**
     * Name of the app's folder on external storage (the app name).
     */
    public static String getAppFolderName(Context context) {
        return context.getString(R.string.app_name);
    }
}

/*
 * Keeps camera calibration profiles in app-private preferences, one file per device id and frame
 * size, so each size only needs calibrating once. Saving writes every profile field plus an
 * availability flag; loading rebuilds a profile only when that flag is set.
 */
package com.tutk.kalay.dewarp;

import android.content.Context;
import android.content.SharedPreferences;

import com.tutk.module.kidewarp.CamProfile;

public class ProfileStore {

    public static void saveProfile(Context context, String uid, int width, int height,
                                   CamProfile profile) {
        // For example, id cam1 with a 1920x1080 frame uses the file cam1_1920x1080.
        SharedPreferences prefs = context.getSharedPreferences(uid + "_" +
                width + "x" + height, Context.MODE_PRIVATE);

        // The available flag marks the file as holding a full profile; it is written in the same
        // commit as the fields.
        prefs.edit()
                .putBoolean("available", true)
                .putFloat("VisualAngle", profile.VisualAngle)
                .putFloat("CutOff", profile.CutOff)
                .putFloat("RSPH", profile.RSPH)
                .putInt("Radius", profile.Radius)
                .putFloat("X0", profile.X0)
                .putFloat("Y0", profile.Y0)
                .apply();
    }

    public static CamProfile loadProfile(Context context, String uid, int width, int height) {
        SharedPreferences prefs = context.getSharedPreferences(uid + "_" +
                width + "x" + height, Context.MODE_PRIVATE);

        CamProfile profile;
        // Without the flag the result is null, which setBitmap takes as the signal to start a
        // calibration.
        if (prefs.getBoolean("available", false)) {
            profile = new CamProfile();
            profile.VisualAngle = prefs.getFloat("VisualAngle", 0);
            profile.CutOff = prefs.getFloat("CutOff", 0);
            profile.RSPH = prefs.getFloat("RSPH", 0);
            profile.Radius = prefs.getInt("Radius", 0);
            profile.X0 = prefs.getFloat("X0", 0);
            profile.Y0 = prefs.getFloat("Y0", 0);
        } else {
            profile = null;
        }

        return profile;
    }
}

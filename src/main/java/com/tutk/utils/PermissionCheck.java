/*
 * Checks at runtime that the running app's package name is accepted for a given bundle ID by a
 * native routine, and throws an error otherwise. verifyPackageName finds the current Application
 * by reflection on the framework's ActivityThread, reads its package name, and passes both strings
 * to the native check from the tutk_media library, which is loaded when the class initializes.
 */
package com.tutk.utils;

import android.annotation.TargetApi;
import android.app.Application;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class PermissionCheck {
    static {
        // Runs once when the class initializes. If the library cannot be loaded, the class fails
        // to initialize and none of its methods can be used.
        System.loadLibrary("tutk_media");
    }

    private native static int checkPackageName(String packageName, String bundleID);

    public static void verifyPackageName(String bundleID) {
        Application app = currentApplication();

        // currentApplication returns null when any reflective step fails, and the check cannot run
        // without a package name.
        if (app == null) {
            throw new UnknownError("Unknown Application!");
        }

        String packageName = app.getPackageName();

        int ret = checkPackageName(packageName, bundleID);

        // Only a return value of -1 counts as a rejection. Any other value lets the call return
        // normally.
        if(ret == -1) {
            throw new UnknownError("Please use permissible package name!");
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static Application currentApplication() {
        try {
            Class atClass = Class.forName("android.app.ActivityThread");
            Method currentActivityThreadMethod = atClass.getMethod("currentActivityThread");
            Object currentActivityThreadObject = currentActivityThreadMethod.invoke(null);
            Method getApplication = atClass.getMethod("getApplication");
            Object application = getApplication.invoke(currentActivityThreadObject);
            return (Application) application;
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        } catch (NoSuchMethodException ex) {
            ex.printStackTrace();
        } catch (InvocationTargetException ex) {
            ex.printStackTrace();
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        }
        return null;
    }
}

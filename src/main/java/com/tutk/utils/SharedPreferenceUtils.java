/*
 * Reads and writes single values in one private preferences file named "share_data", choosing the
 * typed getter or putter from the runtime class of the value passed in. getPreference picks its
 * getter from the type of the default, so the caller's default decides how a key is read.
 * putPreference fills an editor and hands it to the nested helper, which applies it in the
 * background when apply exists and commits it otherwise.
 */
package com.tutk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 *SharedPreference工具类
 */
public class SharedPreferenceUtils {
    /**
     *根据value类型获取对应的值
     */
    public static Object getPreference(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
        // A null default or one of an unsupported type returns null without reading. Reading a key
        // that was stored under a different type makes the typed getter throw ClassCastException,
        // for example getInt on a key saved as a String.
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else {
            return null;
        }
    }

    /**
     *根据value类型存储为对应的值
     */
    public static void putPreference(Context context, String key, Object object) {
        SharedPreferences.Editor editor = context.getSharedPreferences("share_data", Context.MODE_PRIVATE).edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Other non-null objects are stored as their toString text, so they read back only
            // through a String default. A null value writes nothing, but the empty edit is still
            // applied.
            if (object != null)
                editor.putString(key, object.toString());
        }

        EditorApplyHelper.applyOrCommit(editor);
    }

    /**
     *通过反射调用apply，不可用时改用commit
     */
    private static class EditorApplyHelper {
        /**
         * Looked up once, when the nested class initializes. A null value means the Editor class
         * has no apply method.
         */
        private static final Method applyMethod = loadApplyMethod();
        private static Method loadApplyMethod() {
            try {
                return SharedPreferences.Editor.class.getMethod("apply");
            }
            catch (NoSuchMethodException unused) {
                return null;
            }
        }

        public static void applyOrCommit(SharedPreferences.Editor editor) {
            try {
                // apply writes to memory at once and to disk in the background. If the reflective
                // call throws, control falls through to commit.
                if (applyMethod != null) {
                    applyMethod.invoke(editor);
                    return;
                }
            }
            catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException unused) {
            }
            // Reached when apply is missing or its reflective call failed. commit writes
            // synchronously, and its boolean result is ignored.
            editor.commit();
        }
    }
}

// Stand-in for the JPush SDK's JPushInterface (not served): the stopped state is the flag "push_stopped" of the app's "jpush" preferences.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static boolean isPushStopped(Context context) {
        return context.getSharedPreferences("jpush", Context.MODE_PRIVATE).getBoolean("push_stopped", false);
    }
}

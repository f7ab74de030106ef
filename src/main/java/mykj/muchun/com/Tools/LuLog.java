package mykj.muchun.com.Tools;

import android.util.Log;

/**
 * The app's log: the same levels as android.util.Log.
 */
public class LuLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}

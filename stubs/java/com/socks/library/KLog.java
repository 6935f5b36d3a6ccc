// Stands in for the KLog logging library: hands each message on to android.util.Log.
package com.socks.library;

import android.text.TextUtils;
import android.util.Log;

public final class KLog {
    private KLog() {
    }

    public static void d() {
        log(Log.DEBUG, null, "execute");
    }

    public static void d(Object msg) {
        log(Log.DEBUG, null, String.valueOf(msg));
    }

    public static void d(String tag, Object... msgs) {
        log(Log.DEBUG, tag, TextUtils.join(" ", msgs));
    }

    public static void e(String tag, Object... msgs) {
        log(Log.ERROR, tag, TextUtils.join(" ", msgs));
    }

    // Without a tag, the calling class is the tag; the message names the calling method and line.
    private static void log(int priority, String tag, String msg) {
        StackTraceElement caller = new Throwable().getStackTrace()[2];
        String name = caller.getClassName();
        if (tag == null) {
            tag = name.substring(name.lastIndexOf('.') + 1);
        }
        Log.println(priority, tag, caller.getMethodName() + ":" + caller.getLineNumber() + " " + msg);
    }
}

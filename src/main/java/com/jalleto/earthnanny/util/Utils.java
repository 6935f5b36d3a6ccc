/*
 * Small helpers: a mobile-number check, a dp-to-pixel conversion and the fixed path of the
 * recording file.
 */
package com.jalleto.earthnanny.util;

import android.content.Context;

import java.io.File;

public class Utils {
    /**
     * True when the text is NOT an 11-digit mobile number (1 followed by ten digits).
     */
    public static boolean isPhoneNum(String text) {
        // matches requires the whole string to fit, so "10000000000" gives false and the ten-digit
        // "1000000000" gives true.
        return !text.matches("1\\d{10}");
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, plus 0.5 gives 5.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The one audio file that is recorded and uploaded with a post.
     */
    public static String getAudioFileName(Context context) {
        // Every call returns the same path in internal storage.
        return new File(context.getFilesDir(), "record.wav").getAbsolutePath();
    }
}

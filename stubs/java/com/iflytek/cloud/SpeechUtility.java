// Stands in for iFlytek's speech service set-up; speech here goes through Android's TextToSpeech.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    // The app id has no use here.
    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }
}

// Stands in for iFlytek's SpeechError: why a text was not spoken.
package com.iflytek.cloud;

public class SpeechError extends Exception {
    public SpeechError(String message) {
        super(message);
    }
}

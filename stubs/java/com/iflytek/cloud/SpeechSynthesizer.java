// Stands in for iFlytek's speech synthesizer: hands the text on to Android's TextToSpeech.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

public class SpeechSynthesizer {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final TextToSpeech tts;
    private SynthesizerListener listener;
    private boolean speaking;

    private SpeechSynthesizer(Context context, final InitListener initListener) {
        tts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (initListener != null) {
                    initListener.onInit(status);
                }
            }
        });
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (speaking) {
                            listener.onSpeakBegin();
                        }
                    }
                });
            }

            @Override
            public void onDone(String utteranceId) {
                finish(null);
            }

            @Override
            public void onError(String utteranceId) {
                finish(new SpeechError("speech failed"));
            }
        });
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        return new SpeechSynthesizer(context, listener);
    }

    public boolean isSpeaking() {
        return speaking;
    }

    /**
     * Only onSpeakBegin and onCompleted are ever called here, while iFlytek's synthesizer also
     * reports buffering and speaking progress through the listener.
     */
    public int startSpeaking(String text, SynthesizerListener listener) {
        this.listener = listener;
        speaking = true;
        int result = tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "text");
        if (result != TextToSpeech.SUCCESS) {
            finish(new SpeechError("speech unavailable"));
        }
        return result;
    }

    public void stopSpeaking() {
        speaking = false;
        tts.stop();
    }

    public boolean destroy() {
        speaking = false;
        tts.shutdown();
        return true;
    }

    // Tells the listener once, on the main thread, unless speaking was stopped first.
    private void finish(final SpeechError error) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (speaking) {
                    speaking = false;
                    listener.onCompleted(error);
                }
            }
        });
    }
}

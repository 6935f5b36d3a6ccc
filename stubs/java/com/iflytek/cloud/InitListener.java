// Stands in for iFlytek's InitListener: told the TextToSpeech init status.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}

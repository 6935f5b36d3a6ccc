// Stands in for the online payment service, which can't be had here: every payment answers unpaid.
package com.stub.billing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class Billing {
    public interface PayCallback {
        void onPayResult(boolean paid, String message);
    }

    private static boolean answerPaid;

    private Billing() {
    }

    // Answers on the main thread, after the caller returns.
    public static void pay(Context context, String orderId, int fee, final PayCallback callback) {
        final boolean paid = answerPaid;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onPayResult(paid, paid ? "支付成功" : "支付未完成");
            }
        });
    }

    // For tests only.
    public static void setAnswerPaid(boolean paid) {
        answerPaid = paid;
    }
}

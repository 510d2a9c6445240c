// Stand-in for com.tsy.sdk.pay.alipay.Alipay: the Alipay app can't be had here, so every payment answers unpaid (cancelled).
package com.tsy.sdk.pay.alipay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Alipay {

    public interface AlipayResultCallBack {
        void onSuccess();

        void onDealing();

        void onError(int error_code);

        void onCancel();
    }

    private final AlipayResultCallBack callback;

    public Alipay(Context context, String params, AlipayResultCallBack callback) {
        this.callback = callback;
    }

    /** Answers on the main thread, through the cancel path. */
    public void doPay() {
        // Never reaches Alipay and ignores params, whereas the library's doPay reports the SDK's
        // real outcome.
        new Handler(Looper.getMainLooper()).post(callback::onCancel);
    }
}

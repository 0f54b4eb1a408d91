// Stand-in for the ADX ad network's SDK (an ad service, not served): initialising always
// succeeds, answered on the main looper as the SDK answers on the UI thread.
package com.adxcorp.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.adxcorp.gdpr.ADXGDPR;

public class ADXSdk {
    public interface OnInitializedListener {
        void onCompleted(boolean ready, ADXGDPR.ADXConsentState consentState);
    }

    private static final ADXSdk INSTANCE = new ADXSdk();

    public static ADXSdk getInstance() {
        return INSTANCE;
    }

    public void initialize(Activity activity, ADXConfiguration configuration, final OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCompleted(true, ADXGDPR.ADXConsentState.UNKNOWN);
            }
        });
    }
}

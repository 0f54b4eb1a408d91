// Stand-in for the ADX ad network's interstitial ad (an ad service, not served); see FullScreenAd.
package com.adxcorp.ads;

import android.app.Activity;

/**
 * In this stub, showing a loaded ad reports only an impression and then a close; onAdError and
 * onAdClicked are never called.
 */
public class InterstitialAd extends FullScreenAd {
    public interface InterstitialListener {
        void onAdLoaded();
        void onAdError(int errorCode);
        void onAdClicked();
        void onAdImpression();
        void onAdClosed();
        void onAdFailedToShow();
    }

    private InterstitialListener listener;

    public InterstitialAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    public void setInterstitialListener(InterstitialListener listener) {
        this.listener = listener;
    }

    @Override
    void fireLoaded() {
        listener.onAdLoaded();
    }

    @Override
    void firePlayed() {
        listener.onAdImpression();
        listener.onAdClosed();
    }

    @Override
    void fireFailedToShow() {
        listener.onAdFailedToShow();
    }
}

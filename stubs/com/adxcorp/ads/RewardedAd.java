// Stand-in for the ADX ad network's rewarded ad (an ad service, not served); see FullScreenAd.
package com.adxcorp.ads;

import android.app.Activity;

/**
 * In this stub, a shown ad always reports impression, reward and then close; onAdError and
 * onAdClicked are never called.
 */
public class RewardedAd extends FullScreenAd {
    public interface RewardedAdListener {
        void onAdLoaded();
        void onAdError(int errorCode);
        void onAdClicked();
        void onAdImpression();
        void onAdClosed();
        void onAdRewarded();
        void onAdFailedToShow();
    }

    private RewardedAdListener listener;

    public RewardedAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    public void setRewardedAdListener(RewardedAdListener listener) {
        this.listener = listener;
    }

    @Override
    void fireLoaded() {
        listener.onAdLoaded();
    }

    @Override
    void firePlayed() {
        listener.onAdImpression();
        listener.onAdRewarded();
        listener.onAdClosed();
    }

    @Override
    void fireFailedToShow() {
        listener.onAdFailedToShow();
    }
}

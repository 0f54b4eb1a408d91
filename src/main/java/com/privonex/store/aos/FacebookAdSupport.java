package com.privonex.store.aos;

import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

public class FacebookAdSupport {
    private final static String TAG = "WaraAlone";

    /**
     * Set by facebookAdInit and read each time facebookAdNew creates an ad.
     */
    public static String adFacebookAppID = "";

    public static RewardedVideoAd rewardedVideoAd = null;

    private static  boolean bLoading = false;

    public FacebookAdSupport() {

    }
    /**
     * adKey must not be null. An empty key leaves the previous ID in place.
     */
    public static void facebookAdInit(String adKey)
    {
        Log.d(TAG, "facebookAdInit");

        if(adKey.isEmpty()) {
            return;
        }
        adFacebookAppID = adKey;
    }

    /**
     * Reads adFacebookAppID at call time, so facebookAdInit must have set it first.
     */
    public static void facebookAdNew()
    {
        Log.d(TAG, "facebookAdNew" );
        // Destroying the previous ad first keeps a single object and listener delivering
        // callbacks.
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }
        Log.d(TAG, "facebookAdNew" + adFacebookAppID);
        // Instantiate a RewardedVideoAd object.
        rewardedVideoAd = new RewardedVideoAd(AppActivity.Instance(), adFacebookAppID);


        RewardedVideoAdListener rewardedVideoAdListener = new RewardedVideoAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Rewarded video ad failed to load
                Log.e(TAG, "Rewarded video ad failed to load: " + adError.getErrorMessage());
                facebookAdOnError(adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Rewarded video ad is loaded and ready to be displayed
                Log.d(TAG, "Rewarded video ad is loaded and ready to be displayed!");
                facebookAdOnLoaded();


            }

            @Override
            public void onAdClicked(Ad ad) {
                // Rewarded video ad clicked
                Log.d(TAG, "Rewarded video ad clicked!");
                facebookAdOnClicked();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Rewarded Video ad impression - the user saw the ad
                Log.d(TAG, "Rewarded video ad impression logged!");
                facebookAdOnLoggingImpression();
            }

            @Override
            public void onRewardedVideoCompleted() {
                // Rewarded Video View Complete - the video has been played to the end.
                Log.d(TAG, "Rewarded video completed!");
                facebookAdOnRewardedVideoCompleted();
            }

            @Override
            public void onRewardedVideoClosed() {
                // The Rewarded Video ad was closed
                Log.d(TAG, "Rewarded video ad closed!");
                facebookAdOnRewardedVideoClosed();
            }
        };

        // Request an ad
        rewardedVideoAd.loadAd(
                rewardedVideoAd.buildLoadAdConfig()
                        .withAdListener(rewardedVideoAdListener)
                        .build());
    }

    /**
     * Creation is posted with runOnGLThread, not the UI thread.
     */
    public static void facebookAd_Load() {
        AppActivity.Instance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                facebookAdNew();
            }
        });
    }

    /**
     * A loaded ad that is not invalidated is shown. Otherwise this only starts a load, and the caller
     * must call it again once facebookAdOnLoaded arrives.
     */
    public static void facebookAd_Show() {
        if(rewardedVideoAd != null && rewardedVideoAd.isAdLoaded() && !rewardedVideoAd.isAdInvalidated())
            adshow();
        else
            adLoad();
    }
    static public boolean facebookAd_IsLoaded()
    {
        boolean bLoaded = false;


        if(rewardedVideoAd != null &&  rewardedVideoAd.isAdLoaded())
            bLoaded = true;

        Log.d(TAG, "facebookAd_IsLoaded = "+bLoaded);
        return bLoaded;
    }

    /**
     * Unlike facebookAd_IsLoaded, this checks only that the ad is not invalidated, not that it has
     * finished loading.
     */
    static public boolean facebookAd_IsAvailable()
    {
        boolean bAvailable = false;

        if(rewardedVideoAd != null && !rewardedVideoAd.isAdInvalidated()) {
            bAvailable = true;
        }

        Log.d(TAG, "facebookAd_IsAvailable = "+bAvailable);
        return bAvailable;
    }

    static private void adshow()
    {
        Log.d(TAG, "adshow" );
        rewardedVideoAd.show();
    }

    static private void adLoad()
    {
        Log.d(TAG, "adLoad" );
        // No ad object yet: create one with its listener and load it
        if (rewardedVideoAd == null) {
            facebookAd_Load();
            return;
        }
        // An existing invalidated ad is reloaded in place, on the calling thread.
        rewardedVideoAd.loadAd();
    }

    static public native void Test(String str);

    /**
     * Each listener event is forwarded one-to-one to these native methods.
     */
    static private native void facebookAdOnError(String error_s);
    static private native void facebookAdOnLoaded();
    static private native void facebookAdOnClicked();
    static private native void facebookAdOnLoggingImpression();
    static private native void facebookAdOnRewardedVideoCompleted();
    static private native void facebookAdOnRewardedVideoClosed();


}

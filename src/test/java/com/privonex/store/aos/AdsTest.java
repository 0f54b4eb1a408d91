/*
 * Tests the ad wrappers through their static fields and the callbacks they record in NativeCalls.
 * It covers AdxcorpAsset's rewarded and interstitial ads from init through show and after destroy,
 * and FacebookAdSupport's rewarded video. On the JVM the Facebook SDK cannot load its ad code, so
 * it answers with an error.
 */
package com.privonex.store.aos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class AdsTest extends AppTestCase {
    @Test
    public void adxLoadsBothAdsAndShowsThemThrough() {
        // Destroying first means init starts from a torn-down state, whatever earlier calls left
        // in the static fields.
        AdxcorpAsset.onDestroy();
        AdxcorpAsset.AdxcorpAssetInit();
        idle();
        // Both flags being false after idle means neither load is still pending.
        assertFalse(AdxcorpAsset.mLoading);
        assertFalse(AdxcorpAsset.mInterstitialAdLoading);

        AdxcorpAsset.Adxcorp_Show();
        idle();
        AdxcorpAsset.Adxcorp_Show_Interstitial();
        idle();
        assertEquals(Arrays.asList("AdxcorpAdOnRewardedVideoCompleted()", "AdxcorpAdOnRewardedVideoClosed()",
                "AdxcorpAdInterstitalSuccess()"), NativeCalls.calls);
    }

    @Test
    public void adxShowsNothingAfterDestroy() {
        AdxcorpAsset.onDestroy();
        AdxcorpAsset.AdxcorpAssetInit();
        idle();
        // After destroy, neither show call reaches the game, not even as a failure callback.
        AdxcorpAsset.onDestroy();
        AdxcorpAsset.Adxcorp_Show();
        AdxcorpAsset.Adxcorp_Show_Interstitial();
        idle();
        assertEquals(Collections.emptyList(), NativeCalls.calls);
    }

    @Test
    public void facebookRewardedVideoKeepsItsKeyAndLoadsWhenNoneIsThere() throws InterruptedException {
        FacebookAdSupport.facebookAdInit("placement-1");
        // The empty key is ignored, so the first key stays.
        FacebookAdSupport.facebookAdInit("");
        assertEquals("placement-1", FacebookAdSupport.adFacebookAppID);

        // Clearing the ad makes show take the path that creates and loads a new one.
        FacebookAdSupport.rewardedVideoAd = null;
        FacebookAdSupport.facebookAd_Show();
        untilCalled(1);
        assertNotNull(FacebookAdSupport.rewardedVideoAd);
        assertFalse(FacebookAdSupport.facebookAd_IsLoaded());
        assertTrue(FacebookAdSupport.facebookAd_IsAvailable());
        // the SDK's answer reaches the game: its ad code (a DEX) can't load on the JVM, so an error
        assertTrue(NativeCalls.calls.get(0).startsWith("facebookAdOnError(Can't load Audience Network Dex"));

        // an ad that never loaded is not shown: showing again loads it again
        FacebookAdSupport.facebookAd_Show();
        // The wait is for two entries because the first error is still in the list.
        untilCalled(2);
        assertTrue(NativeCalls.calls.get(1).startsWith("facebookAdOnError(Can't load Audience Network Dex"));
    }
}

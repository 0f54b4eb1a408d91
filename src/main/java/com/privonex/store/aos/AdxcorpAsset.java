/*
 * Wraps the ADX SDK's rewarded and interstitial ads for the app's native code, which gets each
 * outcome through the JNI methods declared at the end. AdxcorpAssetInit sets up the SDK with the
 * app id and a GDPR popup, and once setup completes it starts loading both ad kinds. Loads and
 * rewarded shows are posted to AppActivity's UI thread. The static flags mLoading and
 * mInterstitialAdLoading block a second load of the same kind until one of that ad's listener
 * callbacks clears them. onDestroy releases both ad objects.
 */
package com.privonex.store.aos;

import android.util.Log;

import com.adxcorp.ads.ADXConfiguration;
import com.adxcorp.ads.ADXSdk;
import com.adxcorp.ads.InterstitialAd;
import com.adxcorp.ads.RewardedAd;
import com.adxcorp.gdpr.ADXGDPR;

public class AdxcorpAsset
{
	private final static String TAG = "WARACVSKR_ADX";
    /**
     * These are public so the app id and unit ids can be assigned before AdxcorpAssetInit and the
     * load methods read them.
     */
    public  static String adAppID = "YOUR_ADX_APP_ID";
    public  static String adUnitID = "YOUR_ADX_REWARDED_UNIT_ID";
    public  static String adInterstitialUnitID = "YOUR_ADX_INTERSTITIAL_UNIT_ID";
    /**
     * This is set by AdxloadAd and cleared by the rewarded listener on load, error, close or
     * failed show; while it is true, AdxloadAd returns without doing anything.
     */
    public static Boolean mLoading = false;

    private static RewardedAd mRewardedAd = null;
	public static Boolean mInterstitialAdLoading = false;
	private static InterstitialAd mInterstitialAd = null;

	public static void AdxcorpAssetInit()
	{
		// mRewardedAd is only assigned by loadAdThread, after setup completes, and onDestroy sets
		// it back to null, so init can run again after a destroy.
		if(mRewardedAd != null)
		{
			Log.d(TAG, "re AdxcorpAssetInit");
			return;
		}
		
		Log.d(TAG, "AdxcorpAssetInit"); 
		ADXConfiguration configuration = new ADXConfiguration.Builder().setAppId(adAppID)
				.setGdprType(ADXConfiguration.GdprType.POPUP_LOCATION).build();

		ADXSdk adxSdk = ADXSdk.getInstance();
		adxSdk.initialize(AppActivity.Instance(), configuration, new ADXSdk.OnInitializedListener()
		{
			@Override
			public void onCompleted(boolean ready, ADXGDPR.ADXConsentState consentState)
			{
				AdxloadAd();				
				Adxcorp_Load_Interstital();
			}
		});
	}
	
	static public void AdxloadAd()
	{
		if(mLoading)
			return;
		
		// The flag is set before the runnable is posted, so calls made before it runs don't queue
		// duplicate loads.
		mLoading = true;
		AppActivity.Instance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	loadAdThread();
            }
        });

	}

	/**
	 * Must run on the UI thread, as AdxloadAd arranges; each call builds a new RewardedAd, and the
	 * listener is attached before loadAd so load callbacks reach it.
	 */
	public static void loadAdThread()
	{
		Log.d(TAG, "loadAdThread"); 
		mRewardedAd = new RewardedAd(AppActivity.Instance(), adUnitID);
		mRewardedAd.setRewardedAdListener(new RewardedAd.RewardedAdListener() {
		    @Override
		    public void onAdLoaded() {		    	
		    	Log.d(TAG, "loadAdThread onAdLoaded"); 
		    	mLoading = false;
		    }

		    @Override
		    public void onAdError(int i) {		    	
		    	mLoading = false;
		    	// A load error reaches native code through the same closed callback as a
		    	// dismissal, so native code sees the rewarded flow end without a reward.
		    	AdxcorpAdOnRewardedVideoClosed();
		    	Log.d(TAG, "loadAdThread onAdError : "+i); 
		    }

		    @Override
		    public void onAdClicked() {
		    	Log.d(TAG, "loadAdThread onAdClosed");
		    }

		    @Override
		    public void onAdImpression() {
				Log.d(TAG, "loadAdThread onAdImpression");
		    }

		    @Override
		    public void onAdClosed() {
		    	// Clearing the flag lets the next AdxloadAd call load a new ad; no load is started
		    	// here.
		    	mLoading = false;
		    	AdxcorpAdOnRewardedVideoClosed();
		    	Log.d(TAG, "loadAdThread onAdImpression");
		    }

		    @Override
		    public void onAdRewarded() {
		    	Log.d(TAG, "loadAdThread onAdRewarded");
		    	// The reward is reported on its own; native code gets the closed callback
		    	// separately when the ad is dismissed.
		    	AdxcorpAdOnRewardedVideoCompleted();
		    }

		    @Override
		    public void onAdFailedToShow() {
		    	mLoading = false;
		    	AdxcorpAdOnRewardedVideoClosed();
		    	Log.d(TAG, "loadAdThread onAdFailedToShow");
		    }
		});

		
			
		mRewardedAd.loadAd();
	}

	
	static public void Adxcorp_Show()
	{
		AppActivity.Instance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	showAdThread();
            }
        });
	}

	public static void showAdThread()
	{
		// Nothing is shown and no load starts when no ad is ready; the caller has to request one
		// through AdxloadAd.
		if (mRewardedAd == null || !mRewardedAd.isLoaded()) {
                return;
         }
		mRewardedAd.show();
	}
		
	private static boolean Adxcorp_IsLoading()
	{
		return mLoading;
	}

	private static boolean Adxcorp_IsLoaded()
	{
		if(mRewardedAd == null || !mRewardedAd.isLoaded()) 
		{
			return false;
		}
		else
		{
			return true;
		}
	}
	
	

	private static void Adxcorp_Load()
	{
		Log.d(TAG, "Adxcorp_Load"); 
		AdxloadAd();
	}

	static public void Adxcorp_Load_Interstital()
	{
		if(mInterstitialAdLoading)
			return;
		
		// Follows the same rule as the rewarded flag: set before posting, and cleared by any
		// interstitial listener callback except click and impression.
		mInterstitialAdLoading = true;
		Log.d(TAG, "Adxcorp_Load_Interstital");
		
		AppActivity.Instance().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				loadInterstitialAd();

			}
		});
	}
	
	public static void loadInterstitialAd()
	{
		mInterstitialAd = new InterstitialAd(AppActivity.Instance(), adInterstitialUnitID);
		mInterstitialAd.setInterstitialListener(new InterstitialAd.InterstitialListener() {
		    @Override
		    public void onAdLoaded() {
		    	Log.d(TAG, "loadInterstitialAd onAdLoaded"); 
		    	mInterstitialAdLoading = false;
		    }

		    @Override
		    public void onAdError(int i) {
		    	Log.d(TAG, "loadInterstitialAd onAdError : "+i); 
		    	mInterstitialAdLoading = false;
		    }

		    @Override
		    public void onAdClicked() {
		    }

		    @Override
		    public void onAdImpression() {
		    }

		    @Override
		    public void onAdClosed() {
		    	// Closing the interstitial is what native code receives as success.
		    	AdxcorpAdInterstitalSuccess();
		    	mInterstitialAdLoading = false;
		    	Log.d(TAG, "loadInterstitialAd onAdClosed");
		    }

		    @Override
		    public void onAdFailedToShow() {
		    	// A failed show only clears the flag; native code gets no callback for it.
		    	mInterstitialAdLoading = false;
		    	Log.d(TAG, "loadInterstitialAd onAdFailedToShow");
		    }
		});
		
		mInterstitialAd.loadAd();
	}

	public static void Adxcorp_Show_Interstitial()
	{
		// Unlike the rewarded show, this runs on the caller's thread and returns without a
		// callback when no ad is loaded.
		if (mInterstitialAd == null || !mInterstitialAd.isLoaded()) {
                return;
         }
		mInterstitialAd.show();
	}
	
	
	/**
	 * Both references are nulled after destroy, so later show calls return early and
	 * AdxcorpAssetInit can run again.
	 */
	public static void onDestroy()
	{
		if(mRewardedAd != null)
		{
			mRewardedAd.destroy();
			mRewardedAd = null;
		}

		if(mInterstitialAd != null)
		{
			mInterstitialAd.destroy();
			mInterstitialAd = null;
		}	
	}
	
	/**
	 * These are implemented in native code through JNI and called from the SDK listener callbacks
	 * above.
	 */
	private static native void AdxcorpAdInterstitalSuccess();
	private static native void AdxcorpAdInterstitalClose();
	private static native void AdxcorpAdOnError(String error_s);
	private static native void AdxcorpAdOnLoaded();
	private static native void AdxcorpAdOnRewardedVideoClosed();
	private static native void AdxcorpAdOnRewardedVideoCompleted();
}

// Stand-in for the ADX ad network's SDK (an ad service, not served): what its rewarded and
// interstitial ads share. A load completes on the main looper; showing a loaded ad plays it
// through (impression, reward where there is one, close); a destroyed ad fires nothing more.
package com.adxcorp.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

abstract class FullScreenAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loaded;
    private boolean destroyed;

    FullScreenAd(Activity activity, String adUnitId) {
    }

    abstract void fireLoaded();
    abstract void firePlayed();
    abstract void fireFailedToShow();

    public void loadAd() {
        post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                fireLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded && !destroyed;
    }

    public void show() {
        final boolean playable = isLoaded();
        loaded = false;
        post(new Runnable() {
            @Override
            public void run() {
                if (playable) {
                    firePlayed();
                } else {
                    fireFailedToShow();
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
    }

    private void post(final Runnable event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    event.run();
                }
            }
        });
    }
}

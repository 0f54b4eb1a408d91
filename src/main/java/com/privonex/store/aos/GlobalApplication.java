/*
 * Starts the Adjust SDK when the application is created and attaches listeners that only log
 * attribution, event, session and deferred deep link results. It registers a lifecycle callback so
 * every activity's pause and resume reach Adjust.
 */
package com.privonex.store.aos;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.AdjustSessionFailure;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.adjust.sdk.OnSessionTrackingFailedListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;

/**
 * As the Application subclass, its onCreate runs before any activity, so Adjust is configured
 * before the first activity resumes and reports a session.
 */
public class GlobalApplication extends Application {
    private static final String TAG = "WARA_ADJUST";

    @Override
    public void onCreate() {
        super.onCreate();

        String appToken = "YOUR_ADJUST_APP_TOKEN";
        String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;

        Log.d(TAG, "onCreate!");

        // The listeners and flags below are set on this config object, so they must all be in
        // place before Adjust.onCreate(config) uses it.
        AdjustConfig config = new AdjustConfig(this, appToken, environment);
        config.setLogLevel(LogLevel.VERBOSE);
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                Log.d(TAG, "Attribution callback called!");
                Log.d(TAG, "Attribution: " + attribution.toString());
            }
        });
        config.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
                @Override
                public void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccessResponseData) {
                        Log.d(TAG, "Event success callback called!");
                        Log.d(TAG, "Event success data: " + eventSuccessResponseData.toString());
                }
        });
        config.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
                @Override
                public void onFinishedEventTrackingFailed(AdjustEventFailure eventFailureResponseData) {
                        Log.d(TAG, "Event failure callback called!");
                        Log.d(TAG, "Event failure data: " + eventFailureResponseData.toString());
                }
        });
        config.setOnSessionTrackingSucceededListener(new OnSessionTrackingSucceededListener() {
                @Override
                public void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess sessionSuccessResponseData) {
                        Log.d(TAG, "Session success callback called!");
                        Log.d(TAG, "Session success data: " + sessionSuccessResponseData.toString());
                }
        });
        config.setOnSessionTrackingFailedListener(new OnSessionTrackingFailedListener() {
                @Override
                public void onFinishedSessionTrackingFailed(AdjustSessionFailure sessionFailureResponseData) {
                        Log.d(TAG, "Session failure callback called!");
                        Log.d(TAG, "Session failure data: " + sessionFailureResponseData.toString());
                }
        });
        config.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
            @Override
            public boolean launchReceivedDeeplink(Uri deeplink) {
                Log.d(TAG, "Deferred deep link callback called!");
                Log.d(TAG, "Deep link URL: " + deeplink);
                // Returning true lets the SDK open the deferred deep link itself after logging it.
                return true;
            }
        });
        // Lets the SDK keep sending tracking data while the app is in the background.
        config.setSendInBackground(true);

        // These session parameter calls run in order before Adjust.onCreate. The reset calls come
        // last, so the session callback and partner parameter lists are emptied after the adds and
        // removes above.
        Adjust.addSessionCallbackParameter("sc_foo", "sc_bar");
        Adjust.addSessionCallbackParameter("sc_key", "sc_value");

        Adjust.addSessionPartnerParameter("sp_foo", "sp_bar");
        Adjust.addSessionPartnerParameter("sp_key", "sp_value");

        Adjust.removeSessionCallbackParameter("sc_foo");

        Adjust.removeSessionPartnerParameter("sp_key");

        Adjust.resetSessionCallbackParameters();

        Adjust.resetSessionPartnerParameters();

        Adjust.onCreate(config);

        // Forwarding lifecycle events through this callback covers every activity without changing
        // each activity's own onResume and onPause.
        registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
    }

    /**
     * Only pause and resume matter to Adjust session tracking. The other lifecycle hooks are
     * empty.
     */
    private static final class AdjustLifecycleCallbacks implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

        @Override
        public void onActivityDestroyed(Activity activity) {}

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle savedInstanceState) {}

        @Override
        public void onActivityStarted(Activity activity) {}

        @Override
        public void onActivityStopped(Activity activity) {}

        /**
         * Called as each activity pauses, telling Adjust the app has left the foreground.
         */
        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        /**
         * Called as each activity resumes, letting Adjust start or continue the session.
         */
        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }
    }
}

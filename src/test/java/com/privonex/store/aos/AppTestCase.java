/*
 * Base class for every test here. Before each test it grants install-time permissions, starts the
 * Firebase and Facebook init providers, clears the recorded native calls and runs AppActivity
 * through setup. The Config shadows replace the classes that call into native code, so their calls
 * land in NativeCalls. Subclasses get app, controller and activity, plus idle and untilCalled for
 * waiting on posted work.
 */
package com.privonex.store.aos;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.facebook.internal.FacebookInitProvider;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The host's part shared by the tests: Android brings the app up from its manifest (Robolectric
 * creates GlobalApplication; the providers are started and install-time permissions granted
 * here), then AppActivity is launched. The native side is NativeCalls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {NativeCalls.ShadowAppActivity.class, NativeCalls.ShadowFireBaseDbAccess.class,
        NativeCalls.ShadowGoogleInApp.class, NativeCalls.ShadowFacebookLoginSupport.class,
        NativeCalls.ShadowFacebookAdSupport.class, NativeCalls.ShadowAdxcorpAsset.class, NativeCalls.ShadowAnalytics.class,
        NativeCalls.ShadowDrm.class})
public abstract class AppTestCase {
    static {
        // Android's runtime has a default handler for uncaught exceptions, which Crashlytics hands
        // them on to; without one, Crashlytics ends the process (here: the test JVM).
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            // The handler only prints, so an exception on a background thread shows in the output
            // and the test run carries on.
            System.err.println("Uncaught exception in " + thread);
            e.printStackTrace();
        });
    }

    protected Application app;
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    @Before
    public void startApp() {
        app = RuntimeEnvironment.getApplication();
        // Granted before anything starts, so no start-up code finds these permissions missing.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WAKE_LOCK, Manifest.permission.SCHEDULE_EXACT_ALARM);
        // The providers are started before the activity is built, so the SDKs they initialise are
        // ready when AppActivity starts.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.privonex.store.aos.firebaseinitprovider");
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.privonex.store.aos.FacebookInitProvider");
        // Calls are cleared before setup, so whatever start-up sends to the native side stays in
        // the list for each test to check.
        NativeCalls.calls.clear();
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        // Draining after setup runs what start-up posted, so each test begins with an empty
        // looper.
        idle();
    }

    /**
     * Waits for answers that come from other threads (the Graph API fails at once: there is no
     * network here), running what they post to the main looper, delayed posts included.
     */
    protected static void untilCalled(int count) throws InterruptedException {
        // The loop runs at most 500 rounds of 10 ms, about 5 seconds, and stops as soon as the
        // list holds count entries. On timeout it returns without failing, leaving the test's own
        // assertion to fail.
        for (int i = 0; i < 500 && NativeCalls.calls.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        }
    }

    /** Runs what is posted to the main looper (the UI thread, and the GL thread's stand-in). */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

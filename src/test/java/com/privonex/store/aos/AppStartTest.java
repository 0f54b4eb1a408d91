/*
 * Checks start-up and tear-down as the manifest wires them: the application class, the AppActivity
 * singleton, and FireBaseDbAccess registered as a network callback for as long as the activity
 * lives.
 */
package com.privonex.store.aos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;

public class AppStartTest extends AppTestCase {
    private ShadowConnectivityManager connectivity() {
        return shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    @Test
    public void appStartsFromTheManifestWithTheNetworkMonitorRegistered() {
        assertTrue(app instanceof GlobalApplication);
        assertSame(activity, AppActivity.Instance());
        assertTrue(connectivity().getNetworkCallbacks().contains(AppActivity.mFireBaseDbAccess));
    }

    @Test
    public void backKeyIsIgnoredAndDestroyUnregistersTheMonitor() {
        // The back press is consumed, so the activity is not finishing afterwards.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        // Running the full lifecycle to destroy must leave no network callback registered at all.
        controller.pause().stop().destroy();
        assertEquals(0, connectivity().getNetworkCallbacks().size());
    }
}

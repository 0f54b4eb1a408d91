/*
 * Drives AppActivity.checkPermissions through Robolectric's dialogs and permission requests and
 * checks what reaches the native side. Permissions that are already granted report true with no
 * dialog; a confirmed rationale dialog followed by a grant reports true; two denials end at the
 * app's settings page with nothing reported.
 */
package com.privonex.store.aos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.privonex.store.aos.Permission.TedPermissionBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

public class PermissionTest extends AppTestCase {
    /**
     * The order must match the app's request, since answerRequest compares the arrays element by
     * element.
     */
    private static final String[] MEDIA = {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO};

    /** Confirms the dialog on screen and returns its message. */
    private String confirmDialog() {
        // Takes the newest dialog, clicks its positive button and idles, so whatever the click
        // posts has run before the test goes on.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return message;
    }

    /** Plays Android's permission screen: answers the request that is waiting. */
    private void answerRequest(boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(MEDIA, request.requestedPermissions);
        if (grant) {
            // Granting in the shadow app as well keeps later permission checks in line with the
            // answer sent.
            shadowOf(app).grantPermissions(MEDIA);
        }
        int answer = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        // One answer per permission, two because MEDIA has two entries.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{answer, answer});
        idle();
    }

    @Test
    public void grantedPermissionsGiveTrueAtOnce() {
        shadowOf(app).grantPermissions(MEDIA);
        AppActivity.checkPermissions();
        idle();
        assertEquals(Arrays.asList("setPermissionResult(true)"), NativeCalls.calls);
    }

    @Test
    public void dialogThenSystemRequestThenGrantGivesTrue() {
        assertTrue(TedPermissionBase.isFirstRequest(activity, MEDIA));
        AppActivity.checkPermissions();
        assertEquals(activity.getString(R.string.tedpermission_permission), confirmDialog());
        // Confirming the dialog is what marks these permissions as asked.
        assertFalse(TedPermissionBase.isFirstRequest(activity, MEDIA));
        answerRequest(true);
        assertEquals(Arrays.asList("setPermissionResult(true)"), NativeCalls.calls);
    }

    @Test
    public void lastingDenialOpensTheAppSettings() {
        AppActivity.checkPermissions();
        confirmDialog();
        answerRequest(false);
        // the first denial asks again; the second, with no rationale left, sends to the settings
        confirmDialog();
        answerRequest(false);
        // The third dialog carries the settings message, and confirming it starts the app-details
        // settings screen for this package.
        assertEquals(activity.getString(R.string.tedpermission_authority), confirmDialog());
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.privonex.store.aos", settings.getDataString());
        // Neither denial reported a result to the native side.
        assertTrue(NativeCalls.calls.isEmpty());
    }
}

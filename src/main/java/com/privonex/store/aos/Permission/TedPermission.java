/*
 * Runs a permission check in two steps. Builder.check reports a grant at once when nothing is
 * missing. Otherwise it records the permissions as asked, parks itself in the static pending slot
 * and asks Android for the missing ones. The static onRequestPermissionsResult later takes the
 * parked builder and reports through its listener. Only one check can wait at a time, because a
 * second check before the answer replaces the parked one.
 */
package com.privonex.store.aos.Permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks Android for permissions and reports the answer to a PermissionListener. The answer arrives
 * in the activity's onRequestPermissionsResult, which hands it to onRequestPermissionsResult here.
 */
public class TedPermission extends TedPermissionBase {

    /**
     * Results carrying any other request code are ignored by onRequestPermissionsResult.
     */
    private static final int REQ_CODE_PERMISSION_REQUEST = 10;

    /** The check waiting for Android's answer. */
    private static Builder pending;

    public static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A result with another code is dropped, and so is one that arrives with nothing parked,
        // such as a second delivery for the same check.
        if (requestCode != REQ_CODE_PERMISSION_REQUEST || pending == null) {
            return;
        }
        Builder answered = pending;
        // The slot is cleared before reporting, so a listener that starts a new check can park
        // itself without being wiped.
        pending = null;
        // The outcome is re-read from the current grant state, not from grantResults. For example,
        // if CAMERA and LOCATION were asked and only CAMERA is now granted, the listener gets
        // onPermissionDenied([LOCATION]).
        answered.report(answered.missing());
    }

    public static class Builder {
        private final Context context;
        private PermissionListener listener;
        private String[] permissions = new String[0];

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setPermissionListener(PermissionListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public void check() {
            List<String> missing = missing();
            if (missing.isEmpty()) {
                listener.onPermissionGranted();
                return;
            }
            // Every requested permission is marked as asked, including ones already granted.
            setFirstRequest(context, permissions);
            pending = this;
            // The context must be an Activity at this point; a plain Context fails the cast.
            ActivityCompat.requestPermissions((Activity) context, missing.toArray(new String[0]), REQ_CODE_PERMISSION_REQUEST);
        }

        private List<String> missing() {
            List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (!isGranted(context, permission)) {
                    missing.add(permission);
                }
            }
            return missing;
        }

        private void report(List<String> denied) {
            if (denied.isEmpty()) {
                listener.onPermissionGranted();
            } else {
                listener.onPermissionDenied(denied);
            }
        }
    }
}

/*
 * Keeps one boolean per permission name in a private SharedPreferences file. TedPermission.check
 * sets these before asking Android, and isFirstRequest reads them back on later launches.
 */
package com.privonex.store.aos.Permission;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers, across launches, which permissions have been asked of Android.
 */
public class TedPermissionBase {

    private static final String PREFS_NAME = "tedpermission";

    /**
     * true while any of the permissions has never been asked.
     */
    public static boolean isFirstRequest(Context context, String[] permissions) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        for (String permission : permissions) {
            // A name with no stored entry reads as false. So an empty array gives false, while one
            // never-asked name among asked ones gives true.
            if (!prefs.getBoolean(permission, false)) {
                return true;
            }
        }
        return false;
    }

    static void setFirstRequest(Context context, String[] permissions) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        for (String permission : permissions) {
            editor.putBoolean(permission, true);
        }
        // apply writes to disk in the background, but a later read in the same process already
        // sees the new values.
        editor.apply();
    }
}

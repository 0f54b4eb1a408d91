/*
 * Tests Google sign-in and saved games through AppActivity's static calls, with the test playing
 * the sign-in screen. Sign-in results, version info and snapshot loads are read from NativeCalls.
 * Started activities are checked by request code: RC_SIGN_IN for sign-in and RC_SAVED_GAMES for
 * the chooser.
 */
package com.privonex.store.aos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zbn;
import com.google.android.gms.common.api.Scope;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

public class GoogleSignInTest extends AppTestCase {
    /** The library keeps the signed-in account for the process: each test starts signed out. */
    @Before
    public void signedOut() {
        zbn.zbc(activity).zbd();
    }

    /** Plays Google's sign-in screen: it keeps the account (as the library's screen does) and answers with it. */
    private Intent signInScreenSignsIn() {
        // The options ask for email plus one extra scope, and the account gets exactly those
        // scopes, so ConnectionController's hasPermissions check passes.
        GoogleSignInOptions asked = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail()
                .requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata")).build();
        GoogleSignInAccount account = GoogleSignInAccount.zaa("player-1", null, "player@example.com", "Player One",
                null, null, null, Long.MAX_VALUE / 2000, "player-1", new HashSet<>(Arrays.asList(asked.getScopeArray())));
        zbn.zbc(activity).zbe(asked, account);
        return new Intent().putExtra("googleSignInAccount", account);
    }

    private ShadowActivity.IntentForResult startedForResult(int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Fails if the next activity started for a result has another request code; if none was
        // started, reading requestCode throws.
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    @Test
    public void getVersionReportsVersionNameAndDeviceIdThenStartsSignIn() {
        AppActivity.GetVersion();
        idle();
        // The device id is expected Base64-encoded with flags 0, trimmed of the trailing newline
        // those flags add.
        String deviceId = Base64.encodeToString(NativeCalls.DEVICE_ID, 0).trim();
        assertEquals(Arrays.asList("SetVersion(1.0.0, " + deviceId + ")"), NativeCalls.calls);
        startedForResult(AppActivity.RC_SIGN_IN);
    }

    @Test
    public void signInGivesTheAccountAndOpensTheSavedGamesChooser() {
        AppActivity.GoogleLogin();
        idle();
        ShadowActivity.IntentForResult signIn = startedForResult(AppActivity.RC_SIGN_IN);
        // Answering RESULT_OK with the account must give one success call with the id and display
        // name, and then open the chooser.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, signInScreenSignsIn());
        idle();
        assertEquals(Arrays.asList("SuccessGoogleLogin(true, player-1, Player One)"), NativeCalls.calls);
        Intent chooser = startedForResult(SavedGamesController.RC_SAVED_GAMES).intent;
        assertEquals("Store Tycoon", chooser.getStringExtra("title"));
    }

    @Test
    public void failedSignInGivesFalseWithEmptyIdAndName() {
        AppActivity.GoogleLogin();
        idle();
        shadowOf(activity).receiveResult(startedForResult(AppActivity.RC_SIGN_IN).intent, Activity.RESULT_CANCELED, null);
        assertEquals("the answer waits for the game's thread", Collections.emptyList(), NativeCalls.calls);
        // Only after idle runs the posted answer does the failure appear, and no chooser is
        // started.
        idle();
        assertEquals(Arrays.asList("SuccessGoogleLogin(false, , )"), NativeCalls.calls);
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void isSignedInFollowsSignInAndLogout() {
        assertFalse(AppActivity.isSignedIn());
        signInScreenSignsIn();
        // isSignedIn sees the stored account without any activity result. idle lets the sign-out
        // finish before the second check.
        assertTrue(AppActivity.isSignedIn());
        AppActivity.Logout_Google();
        idle();
        assertFalse(AppActivity.isSignedIn());
    }

    @Test
    public void chooserNewCreatesASnapshot() {
        signInScreenSignsIn();
        ShadowLog.clear();
        // A chooser answer flagged as new makes the activity create a snapshot. Its generated name
        // is taken from the commit log line, since the test has no other way to get it.
        activity.onActivityResult(SavedGamesController.RC_SAVED_GAMES, Activity.RESULT_OK,
                new Intent().putExtra("com.google.android.gms.games.SNAPSHOT_NEW", true));
        idle();
        String created = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WaraAlone")) {
            if (item.msg.startsWith("snapshot committed : ")) {
                created = item.msg.substring("snapshot committed : ".length());
            }
        }
        // The generated name is expected to begin with the same text as the log tag.
        assertTrue(created.startsWith("WaraAlone"));
        AppActivity.load_snapshot(created);
        idle();
        // A freshly created snapshot loads back as found, with empty data.
        assertEquals(Arrays.asList("onSnapshotBackData(true, )"), NativeCalls.calls);
    }

    @Test
    public void savedDataLoadsBackAndMissingOrSignedOutLoadsGiveNothing() {
        signInScreenSignsIn();
        // The first argument is not the name the data is read back under; the later load by
        // another name finds the saved string.
        AppActivity.save_snapshot("ignored", "coins=10;level=3", "level 3");
        idle();
        AppActivity.load_snapshot("Store Tycoon");
        AppActivity.load_snapshot("never saved");
        idle();
        // After this sign-out, ConnectionController gives null, so the next load answers false
        // without opening anything.
        zbn.zbc(activity).zbd();
        AppActivity.load_snapshot("Store Tycoon");
        idle();
        assertEquals(Arrays.asList("onSnapshotBackData(true, coins=10;level=3)", "onSnapshotBackData(false, )",
                "onSnapshotBackData(false, )"), NativeCalls.calls);
    }
}

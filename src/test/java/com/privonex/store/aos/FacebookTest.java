/*
 * Tests FacebookLoginSupport's login, logout, friends paging and request dialogs with no network,
 * so only cached SDK state and cancelled screens can answer. Each test ends by clearing the SDK's
 * current token and profile, which would otherwise carry into the next test. A LoginResult holds 1
 * with id, name and token when logged in, and 0 with three empty fields otherwise.
 */
package com.privonex.store.aos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.Profile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

public class FacebookTest extends AppTestCase {
    @Before
    public void init() {
        FacebookLoginSupport.facebookLoginInit();
    }

    @After
    public void loggedOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private static void cachedToken() {
        // An expiry of Long.MAX_VALUE / 2 ms keeps the token unexpired. Its user id matches the
        // profile one test sets later.
        AccessToken.setCurrentAccessToken(new AccessToken("token-1", "000000000000000", "fb-user-1",
                Collections.singletonList("public_profile"), null, null, null, new Date(Long.MAX_VALUE / 2), null, null));
    }

    /** Plays Facebook's screen: backs out of the request it was started for (a dialog echoes its call). */
    private void cancel(int requestCode, boolean dialog) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        // Passing the started intent back as data gives a dialog's handler its own call back; a
        // plain login gets no data.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, dialog ? started.intent : null);
        idle();
    }

    @Test
    public void cancelledLoginGivesZero() {
        FacebookLoginSupport.Login(true);
        idle();
        cancel(FacebookLoginSupport.FBcallbackLoginCode, false);
        assertEquals(Arrays.asList("LoginResult(0, , , )"), NativeCalls.calls);
    }

    @Test
    public void silentLoginUsesOnlyACachedToken() throws InterruptedException {
        FacebookLoginSupport.Login(false);
        idle();
        // With no cached token, a silent login answers at once with a logged-out result.
        assertEquals(Arrays.asList("LoginResult(0, , , )"), NativeCalls.calls);

        // the profile can't be fetched here (no network): only the SDK's cached profile answers
        cachedToken();
        FacebookLoginSupport.Login(false);
        // A token alone is not enough: with no profile available, the answer is still 0.
        untilCalled(2);
        assertEquals("LoginResult(0, , , )", NativeCalls.calls.get(1));

        // Once a profile with the token's user id is cached, the silent login answers 1 with that
        // id, the name and the token.
        Profile.setCurrentProfile(new Profile("fb-user-1", null, null, null, "Kim", null));
        FacebookLoginSupport.Login(false);
        untilCalled(3);
        assertEquals("LoginResult(1, fb-user-1, Kim, token-1)", NativeCalls.calls.get(2));
    }

    @Test
    public void logoutReportsOnlyWithAToken() {
        FacebookLoginSupport.LogoutFacebook();
        idle();
        cachedToken();
        FacebookLoginSupport.LogoutFacebook();
        idle();
        // The first logout, with no token, reports nothing; the second reports one logged-out
        // result.
        assertEquals(Arrays.asList("LoginResult(0, , , )"), NativeCalls.calls);
    }

    @Test
    public void friendsRestartAtTheFirstPage() throws InterruptedException {
        FacebookLoginSupport.g_facebook_friends_offset = 50;
        FacebookLoginSupport.GetFriendsForFacebook();
        untilCalled(1);
        // The offset left at 50 is reset to 0, and because the Graph request fails, the game is
        // only told that the list has ended.
        assertEquals(0, FacebookLoginSupport.g_facebook_friends_offset);
        assertEquals(Arrays.asList("EndFriendForFacebook()"), NativeCalls.calls);
    }

    @Test
    public void inviteResultGoesToTheInviteAndRequestResultsToTheRequest() {
        FacebookLoginSupport.ShowInviteFriendsFB();
        idle();
        // A cancelled invite clears FBisRequestInvite and tells the game nothing. A cancelled turn
        // request on the same request code reports 1.
        cancel(FacebookLoginSupport.FBcallbackRequestCode, true);
        assertFalse(FacebookLoginSupport.FBisRequestInvite);
        assertEquals(Collections.emptyList(), NativeCalls.calls);

        FacebookLoginSupport.ShowFBRequestTurn("fb-friend-1", "turn", "your turn");
        idle();
        cancel(FacebookLoginSupport.FBcallbackRequestCode, true);
        assertEquals(Arrays.asList("ReceiveMessageFromFacebook(1)"), NativeCalls.calls);
    }
}

// Stand-in for Firebase Authentication (a sign-in service, not served): the Play Games credential.
package com.google.firebase.auth;

public class PlayGamesAuthProvider {
    public static AuthCredential getCredential(String serverAuthCode) {
        // The server auth code is ignored, and the credential carries nothing.
        return new AuthCredential();
    }
}

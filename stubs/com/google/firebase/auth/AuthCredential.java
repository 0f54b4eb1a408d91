// Stand-in for Firebase Authentication (a sign-in service, not served): a credential to sign in with.
package com.google.firebase.auth;

public class AuthCredential {
    AuthCredential() {
    }
}

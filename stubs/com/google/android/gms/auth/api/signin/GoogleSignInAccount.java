// Stand-in for Google Sign-In's GoogleSignInAccount: a signed-in account and its ID token.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String idToken;
    private final long expirySeconds;

    GoogleSignInAccount(String idToken, long expirySeconds) {
        this.idToken = idToken;
        this.expirySeconds = expirySeconds;
    }

    public String getIdToken() {
        return idToken;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() / 1000 >= expirySeconds;
    }
}

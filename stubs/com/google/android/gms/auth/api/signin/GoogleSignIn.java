// Stand-in for Google Sign-In's GoogleSignIn: reads the sign-in screen's result and remembers the account.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public final class GoogleSignIn {
    private static final int SIGN_IN_CANCELLED = 12501;
    private static final long TOKEN_LIFETIME_SECONDS = 3600;

    // Options of the latest client, whose screen the result comes from.
    private static GoogleSignInOptions options;
    static GoogleSignInAccount lastAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        GoogleSignIn.options = options;
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        // Held only in memory, so null after a process restart; Google Sign-In keeps the account
        // across restarts.
        return lastAccount;
    }

    /**
     * The screen returns the chosen address under AccountManager.KEY_ACCOUNT_NAME; no address means cancelled.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (email == null) {
            return new Task<>(null, new ApiException(SIGN_IN_CANCELLED));
        }
        long expirySeconds = System.currentTimeMillis() / 1000 + TOKEN_LIFETIME_SECONDS;
        Map<String, Object> claims = new HashMap<>();
        claims.put("aud", options.serverClientId);
        claims.put("email", email);
        claims.put("exp", expirySeconds);
        // Only Base64url-encoded JSON claims, with no header or signature, unlike Google's signed
        // JWT.
        String idToken = Base64.getUrlEncoder().withoutPadding()
                .encodeToString(new JSONObject(claims).toString().getBytes(StandardCharsets.UTF_8));
        lastAccount = new GoogleSignInAccount(idToken, expirySeconds);
        return new Task<>(lastAccount, null);
    }
}

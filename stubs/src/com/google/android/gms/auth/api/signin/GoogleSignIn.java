/*
 * Stand-in for Google Sign-In (a sign-in service, not rebuilt here). The sign-in screen answers
 * with the sign-in intent's extras plus the chosen account's id and display name; no account in
 * the answer means the sign-in was cancelled.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {

    public static final String EXTRA_ACCOUNT_ID = "account_id";
    public static final String EXTRA_DISPLAY_NAME = "display_name";
    static final String EXTRA_SERVER_CLIENT_ID = "server_client_id";

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT_ID);
        if (id == null) {
            return new Task<>(null, new ApiException("sign-in cancelled"));
        }
        String clientId = data.getStringExtra(EXTRA_SERVER_CLIENT_ID);
        String idToken = clientId == null ? null : clientId + ":" + id;
        return new Task<>(new GoogleSignInAccount(id, data.getStringExtra(EXTRA_DISPLAY_NAME), idToken), null);
    }
}

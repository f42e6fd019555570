// Stand-in for Google Sign-In's entry point. A sign-in result is read from the result intent's
// "id" and "idToken" extras; without them the sign-in failed.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    /** Google's status code for a sign-in that was cancelled or failed. */
    public static final int SIGN_IN_FAILED = 12500;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra("id");
        String idToken = data == null ? null : data.getStringExtra("idToken");
        if (id == null || idToken == null) {
            return new Task<GoogleSignInAccount>(null, new ApiException(SIGN_IN_FAILED, "no signed-in account"));
        }
        return new Task<GoogleSignInAccount>(new GoogleSignInAccount(id, idToken), null);
    }
}

/*
 * Wraps Google Sign-In in static helpers. initGoogle launches the sign-in screen under a request
 * code chosen by the caller, and the caller must later pass its activity result here to
 * onActivityResult with that same code. A matching result becomes a task for handleSignInResult,
 * which reports either a JSON string holding the id token and account id or the exception text
 * through OnLoginSuccessListener. googleSignOut builds an identically configured client and signs
 * it out.
 */
package com.ixnevio.gamecenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

public class GoogleLoginManager {
    private static final String TAG = "GoogleLoginManager";

    /**
     * 调用谷歌登录-开启登录页面
     */
    public static void initGoogle(final Activity activity, String webClientId, int mSelfRequestCode) {

        // The id token read in handleSignInResult is issued only because requestIdToken is set
        // here; googleSignOut rebuilds the same options so that both operations use a client
        // configured the same way.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(webClientId)
                .requestEmail()
                .build();
        //google登录客户端
        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(activity, gso);


        Intent intent = googleSignInClient.getSignInIntent();
        activity.startActivityForResult(intent, mSelfRequestCode);

    }

    /**
     * 接收登录成功回调
     *
     * @param requestCode        请求码
     * @param intent             回调数据
     * @param mSelfRequestCode   父Activity 传的请求码
     * @param loginSuccessListen 接收idtoken 回调
     */
    public static void onActivityResult(int requestCode, Intent intent, int mSelfRequestCode, OnLoginSuccessListener loginSuccessListen) {
        // Results for other request codes are ignored; no result code is passed in, so success or
        // failure is read only from the task.
        if (requestCode == mSelfRequestCode) {

            Log.d("BaseMainActivity","requestCode == selfRequestCode");
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
            handleSignInResult(task, loginSuccessListen);


        }
    }

    /**
     * 获取登录结果
     *
     * @param loginSuccessListener 接收回调接口
     */
    private static void handleSignInResult(Task<GoogleSignInAccount> task, OnLoginSuccessListener loginSuccessListener) {
        try {
            // getResult throws ApiException when sign-in failed, which leads to onFailedResult. On
            // success, JSONObject.put with a null value removes the key, so a missing token yields
            // JSON without idToken; a put failure is only printed, and onSuccessResult still runs
            // with whatever was added.
            GoogleSignInAccount account = task.getResult(ApiException.class);
            JSONObject jsono = new JSONObject();
            try {
                jsono.put("idToken", account.getIdToken());
                jsono.put("id",account.getId());

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            Log.e("BaseMainActivity","signed in: " + account.getId());
            loginSuccessListener.onSuccessResult(jsono.toString());


        } catch (ApiException ex) {
            Log.e("BaseMainActivity",ex.toString());
            loginSuccessListener.onFailedResult(ex.toString());
            ex.printStackTrace();

        }


    }


    /**
     * 调用谷歌登出
     */
    public static void googleSignOut(final Context context, String webClientId, final OnGoogleSignOutListener mListener) {

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(webClientId)
                .requestEmail()
                .build();
        //google登录客户端
        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(context, gso);
        // The cast requires context to be an Activity. onComplete fires on both success and
        // failure, and isSuccessful is not checked, so onSignOutSuccess is called either way.
        googleSignInClient.signOut().addOnCompleteListener((Activity) context, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                mListener.onSignOutSuccess();
            }
        });

    }
}

/*
 * Callback that googleSignOut invokes once its sign-out task completes.
 */
package com.ixnevio.gamecenter;

interface OnGoogleSignOutListener {
    //登出成功回调
     void onSignOutSuccess();
}

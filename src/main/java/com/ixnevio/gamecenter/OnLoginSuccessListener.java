package com.ixnevio.gamecenter;

/**
 * Success receives a JSON string with idToken and id, and failure receives the ApiException text.
 */
interface OnLoginSuccessListener {
    /**
     * 登录成功回调
     *
     * @param result
     */
    public void onSuccessResult(String result);

    /**
     * 登录失败回调
     *
     * @param error
     */
    public void onFailedResult(String error);

}

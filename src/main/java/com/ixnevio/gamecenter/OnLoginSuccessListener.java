package com.ixnevio.gamecenter;

/**
 * Success receives a JSON string with idToken and id, and failure receives the ApiException text.
 */
interface OnLoginSuccessListener {
    /**
     * 登录成功回调
     *
     * @param Resultupdata
     */
    public void onSuccessResult(String Resultupdata);

    /**
     * 登录失败回调
     *
     * @param Error
     */
    public void onFailedResult(String Error);

}

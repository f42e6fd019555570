/*
 * Carries an IabResult as a checked exception whose message is the result's message. Every
 * constructor ends in the (IabResult, Exception) one, which stores the result and passes on an
 * optional cause.
 */
package com.soltanix.game.common.util.googleplay;

/**
 * 支付异常时反馈的异常集合
 */
public class IabException extends Exception {
    IabResult mResult;

    public IabException(IabResult r) {
        this(r, null);
    }
    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }
    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }
    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /** 返回失败的结果代码 */
    public IabResult getResult() { return mResult; }
}

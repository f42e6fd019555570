package com.soltanix.game.common.util.googleplay;

/**
 * The result of a billing call: the billing response code (0 is success) and its message.
 */
public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse() { return mResponse; }

    public String getMessage() { return mMessage; }
}

// Stand-in for Google Play billing (a store service, not rebuilt here). A purchase answers unpaid
// (USER_CANCELED) unless a test's own call to setPaidForTest made purchases paid.
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class PlayBilling {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";

    private static boolean paid = false;

    /** For tests only. */
    public static void setPaidForTest(boolean isPaid) {
        paid = isPaid;
    }

    /** Buys one product; the answer holds RESPONSE_CODE and, when paid, INAPP_PURCHASE_DATA (JSON). */
    public static Bundle purchase(String packageName, String productId, String developerPayload) throws JSONException {
        Bundle answer = new Bundle();
        if (!paid) {
            answer.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_USER_CANCELED);
            return answer;
        }
        JSONObject data = new JSONObject();
        data.put("orderId", "GPA." + UUID.randomUUID());
        data.put("packageName", packageName);
        data.put("productId", productId);
        data.put("purchaseTime", System.currentTimeMillis());
        data.put("purchaseToken", UUID.randomUUID().toString());
        data.put("developerPayload", developerPayload);
        answer.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        answer.putString(INAPP_PURCHASE_DATA, data.toString());
        return answer;
    }
}

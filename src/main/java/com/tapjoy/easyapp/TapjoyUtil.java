/*
 * Wraps the Tapjoy SDK in a lazily created singleton. init must run first: it stores the activity
 * used by start and stop, connects, and builds the shared placement listener only once the
 * connection succeeds. showContent requests a named placement, and the listener shows its content
 * as soon as it is ready. For the Offerwall placement, the currency balance is also fetched and
 * passed to the caller's TapjoyCallBack.
 */
package com.tapjoy.easyapp;

import android.app.Activity;
import android.util.Log;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;

public class TapjoyUtil {

    private Activity activity;
    private static TapjoyUtil tapjoyUtil=null;
    private TapjoyUtil()
    {
    }
    /**
     * Created on the first call; later calls return the same instance.
     */
    public static TapjoyUtil getInstance()
    {
        if(tapjoyUtil==null)
        {
            tapjoyUtil=new TapjoyUtil();
        }
        return tapjoyUtil;
    }

    /**
     * Last placement built by showContent. onContentReady shows its own placement argument, the
     * one whose content is ready.
     */
    TJPlacement p;
    /**
     * Created only in onConnectSuccess and used by every placement that showContent builds; null
     * until then.
     */
    TJPlacementListener tjPlacementListener;

    /**
     * Sets the user ID, then connects asynchronously with SDK logging on; the activity is kept for
     * start and stop.
     */
    public void init(final Activity ac, String userId, String tjaId) {
        activity = ac;
        Tapjoy.setUserID(userId);
        Hashtable<String, String> tapjoyConnectFlags = new Hashtable<String, String>();
        tapjoyConnectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");
        // The connection uses the application context; the activity itself is handed to the SDK
        // only after success.
        Tapjoy.connect(ac.getApplicationContext(), tjaId, tapjoyConnectFlags, new TJConnectListener() {
            @Override
            public void onConnectSuccess() {
                Tapjoy.setDebugEnabled(true);
                Log.d("Tapjoy", "onConnectSuccess");
                tjPlacementListener = new TJPlacementListener() {
                    // TJPlacementListener

                            @Override
                            public void onRequestSuccess(TJPlacement placement) {
                                Log.d("Tapjoy", "onRequestSuccess");
                            }

                            @Override
                            public void onRequestFailure(TJPlacement placement, TJError error) {
                                Log.d("Tapjoy", "onRequestFailure");
                            }

                            @Override
                            public void onContentReady(TJPlacement placement) {
                                Log.d("Tapjoy", "onContentReady");
                                // start TJ placement view
                                if (placement.isContentReady()){
                                    // Content is shown as soon as it arrives, with no separate
                                    // show step by the caller.
                                    placement.showContent();
                                } else {
                                    //handle situation where there is no content
                                    // to show, or it has not yet downloaded.
                                    Log.d("Tapjoy", "handle situation where there is no content to show, or it has not yet downloaded.");
                                }
                            }

                            @Override
                            public void onContentShow(TJPlacement placement) {
                                Log.d("Tapjoy", "onContentShow");
                            }

                            @Override
                            public void onContentDismiss(TJPlacement placement) {
                                Log.d("Tapjoy", "onContentDismiss");
                            }

                            @Override
                            public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
                                Log.d("Tapjoy", "onPurchaseRequest");
                            }

                            @Override
                            public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
                                Log.d("Tapjoy", "onRewardRequest");
                            }

                            @Override
                            public void onClick(TJPlacement placement) {
                                Log.d("Tapjoy", "onClick");
                            }
                        };

                Tapjoy.setActivity(ac);
            }

            // Failure leaves tjPlacementListener null and the activity not passed to the SDK.
            @Override
            public void onConnectFailure() {
            }
        });

        Tapjoy.setGcmSender("YOUR_GCM_SENDER_ID");

    }
    /**
     * start and stop forward lifecycle events for the activity that init stored.
     */
    public void start(){
        Tapjoy.onActivityStart(activity);
    }
    public void stop(){
        Tapjoy.onActivityStop(activity);
    }
    /**
     * Builds a placement with the shared listener and requests content only when connected; if not
     * connected it just logs. For the placement named exactly Offerwall it also asks for the
     * currency balance, whether or not content was requested.
     */
    public void showContent(String placementName,String userId,final TapjoyCallBack callBack){
        Log.d("Tapjoy","showContent placementName："+placementName);
        Tapjoy.setUserID(userId);
        p = Tapjoy.getPlacement(placementName, tjPlacementListener);
        if (Tapjoy.isConnected())
        {

            Tapjoy.setUserID(userId);
            p.requestContent();
        } else {
            Log.d("Tapjoy","Tapjoy SDK must finish connecting before requesting content.");
        }
        if("Offerwall".equals(placementName)){
            Tapjoy.getCurrencyBalance(new TJGetCurrencyBalanceListener() {
                @Override
                public void onGetCurrencyBalanceResponse(final String currencyName, final int balance) {
                    Log.i("Tapjoy", "getCurrencyBalance returned" + " " + currencyName + ":" + balance);
                    // Balance results reach the caller only through callBack, so for other
                    // placements it is never called.
                    callBack.success(currencyName,balance);
                }

                @Override
                public void onGetCurrencyBalanceResponseFailure(final String error) {
                    Log.i("Tapjoy", "getCurrencyBalance error: " + error);
                    callBack.failed(error);
                }
            });
        }
    }

    /**
     * Receives the currency balance result of an Offerwall showContent call.
     */
    public interface TapjoyCallBack{
        void success(String currencyName,int balance);
        void failed(String error);
    }

}

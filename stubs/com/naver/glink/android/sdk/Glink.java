// Stand-in for the Naver Cafe (Glink) SDK, an outside community service: it keeps what init and
// the listeners set and logs, under the tag "Glink", the screens it would open and the posts it would start.
package com.naver.glink.android.sdk;

import android.app.Activity;
import android.util.Log;

public class Glink {
    private static final String TAG = "Glink";

    public static String clientId;
    public static String clientSecret;
    public static int cafeId;
    public static boolean useScreenshot;
    public static boolean useVideoRecord;
    public static OnSdkStartedListener sdkStartedListener;
    public static OnSdkStoppedListener sdkStoppedListener;
    public static OnClickAppSchemeBannerListener appSchemeBannerListener;
    public static OnJoinedListener joinedListener;
    public static OnPostedArticleListener postedArticleListener;
    public static OnPostedCommentListener postedCommentListener;
    public static OnVotedListener votedListener;
    public static OnWidgetScreenshotClickListener widgetScreenshotClickListener;
    public static OnRecordFinishListener recordFinishListener;

    public interface OnSdkStartedListener { void onSdkStarted(); }

    public interface OnSdkStoppedListener { void onSdkStopped(); }

    public interface OnClickAppSchemeBannerListener { void onClickAppSchemeBanner(String scheme); }

    public interface OnJoinedListener { void onJoined(); }

    public interface OnPostedArticleListener { void onPostedArticle(int menuId, int accessLevel, int openLevel); }

    public interface OnPostedCommentListener { void onPostedComment(int articleId); }

    public interface OnVotedListener { void onVoted(int articleId); }

    public interface OnWidgetScreenshotClickListener { void onScreenshotClick(); }

    public interface OnRecordFinishListener { void onRecordFinished(String path); }

    private static void log(String line) {
        System.out.println("Glink: " + line);
        Log.i(TAG, line);
    }

    /**
     * Only stores the ids and ignores the activity.
     */
    public static void init(Activity activity, String clientId, String clientSecret, int cafeId) {
        Glink.clientId = clientId;
        Glink.clientSecret = clientSecret;
        Glink.cafeId = cafeId;
    }

    public static void setUseScreenshot(Activity activity, boolean use) { useScreenshot = use; }

    public static void setUseVideoRecord(Activity activity, boolean use) { useVideoRecord = use; }

    /**
     * Only logs the cafe id; the Naver SDK opens the cafe home screen here.
     */
    public static void startHome(Activity activity) { log("startHome cafe " + cafeId); }

    /**
     * Only logs; no widget appears over the activity, as it would with the SDK.
     */
    public static void startWidget(Activity activity) { log("startWidget cafe " + cafeId); }

    public static void startImageWrite(Activity activity, String imageUri) { log("startImageWrite " + imageUri); }

    public static void startVideoWrite(Activity activity, String path) { log("startVideoWrite " + path); }

    /**
     * Listeners are only stored and never called, so no SDK event reaches the game through this
     * stub.
     */
    public static void setOnSdkStartedListener(OnSdkStartedListener l) { sdkStartedListener = l; }

    public static void setOnSdkStoppedListener(OnSdkStoppedListener l) { sdkStoppedListener = l; }

    public static void setOnClickAppSchemeBannerListener(OnClickAppSchemeBannerListener l) { appSchemeBannerListener = l; }

    public static void setOnJoinedListener(OnJoinedListener l) { joinedListener = l; }

    public static void setOnPostedArticleListener(OnPostedArticleListener l) { postedArticleListener = l; }

    public static void setOnPostedCommentListener(OnPostedCommentListener l) { postedCommentListener = l; }

    public static void setOnVotedListener(OnVotedListener l) { votedListener = l; }

    public static void setOnWidgetScreenshotClickListener(OnWidgetScreenshotClickListener l) { widgetScreenshotClickListener = l; }

    public static void setOnRecordFinishListener(OnRecordFinishListener l) { recordFinishListener = l; }
}

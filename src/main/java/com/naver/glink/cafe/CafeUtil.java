package com.naver.glink.cafe;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import com.naver.glink.android.sdk.Glink;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CafeUtil {

    public static void openCafe(Activity activity) {
        Glink.startHome(activity);
    }

    public static void startWidget(Activity activity) {
        Glink.startWidget(activity);
    }

    /**
     * Looks the resource up by name at runtime and returns 0 when no such string exists, which
     * makes getString throw.
     */
    private static int getStringId(Activity activity, String key) {
        return activity.getResources().getIdentifier(key, "string", activity.getPackageName());
    }

    /**
     * Needs the string resources naver_cafeId, naver_clientId and naver_clientSecret in the app
     * package.
     */
    public static void initCafe(final Activity activity) {
        // The naver_cafeId resource must hold a plain integer, or Integer.valueOf throws
        // NumberFormatException.
        int nCafeId = Integer.valueOf(activity.getString(getStringId(activity, "naver_cafeId")));
        String sClientId = activity.getString(getStringId(activity, "naver_clientId"));
        String sClientSecret = activity.getString(getStringId(activity, "naver_clientSecret"));

        // 여기서는 스크린샷 사용 하지 않음으로 지정
        Glink.setUseScreenshot(activity, false);

        // true 로 지정하면 위젯에서 화면 녹화를 사용합니다.
        Glink.setUseVideoRecord(activity, true);

        // clientId, clientSecret, cafeId 순서입니다.
        Glink.init(activity, sClientId, sClientSecret, nCafeId);

        Glink.setOnSdkStartedListener(new Glink.OnSdkStartedListener() {
            @Override
            public void onSdkStarted() {
            }
        });

        Glink.setOnSdkStoppedListener(new Glink.OnSdkStoppedListener() {
            @Override
            public void onSdkStopped() {
            }
        });

        Glink.setOnClickAppSchemeBannerListener(new Glink.OnClickAppSchemeBannerListener() {
            @Override
            public void onClickAppSchemeBanner(String scheme) {
                // 앱 스키마 배너를 클릭하면 그 스키마를 토스트로 보여줍니다.
                Toast.makeText(activity, scheme, Toast.LENGTH_LONG).show();
            }
        });

        Glink.setOnJoinedListener(new Glink.OnJoinedListener() {
            @Override
            public void onJoined() {
                // 카페 회원이 가입하면 호출되는 리스너입니다.
                Toast.makeText(activity, "카페에 가입하였습니다. (from listener)", Toast.LENGTH_SHORT).show();
            }
        });

        Glink.setOnPostedArticleListener(new Glink.OnPostedArticleListener() {
            @Override
            public void onPostedArticle(int menuId, int accessLevel, int openLevel) {
                // 게시글 작성이 완료되면 호출되는 리스너입니다.
                Toast.makeText(activity, String.format("게시글이 작성되었습니다. (from listener, 메뉴: %d)", menuId), Toast.LENGTH_SHORT).show();
            }
        });

        Glink.setOnPostedCommentListener(new Glink.OnPostedCommentListener() {
            @Override
            public void onPostedComment(int articleId) {
                // 댓글 작성이 완료되면 호출되는 리스너입니다.
                Toast.makeText(activity, String.format("댓글이 작성되었습니다. (from listener, 게시글: %d)", articleId), Toast.LENGTH_SHORT).show();
            }
        });

        Glink.setOnVotedListener(new Glink.OnVotedListener() {
            @Override
            public void onVoted(int articleId) {
                // 투표가 완료되면 호출되는 리스너입니다.
                Toast.makeText(activity, String.format("투표가 완료 되었습니다. (from listener, 게시글: %d)", articleId), Toast.LENGTH_SHORT).show();
            }
        });

        // 위젯에서 스크린샷을 누르면 화면을 이미지로 저장하고 이미지 글쓰기를 시작합니다.
        Glink.setOnWidgetScreenshotClickListener(new Glink.OnWidgetScreenshotClickListener() {
            @Override
            public void onScreenshotClick() {
                // Null when the image could not be written, and then no post is started.
                String imageUri = screenshot(activity);
                if (imageUri != null) {
                    Glink.startImageWrite(activity, imageUri);
                }
            }

            /**
             * 액티비티 화면을 PNG 파일로 저장하고 그 파일의 URI 를 반환합니다.
             */
            String screenshot(Activity activity) {
                // 이미지로 만들고자 하는 액티비티의 root 뷰
                View rootView = activity.getWindow().getDecorView().findViewById(android.R.id.content).getRootView();

                // root 뷰를 비트맵으로 만듭니다.
                rootView.setDrawingCacheEnabled(true);
                rootView.buildDrawingCache(true);
                Bitmap captureBitmap = rootView.getDrawingCache(true);

                // 이미지 파일 이름을 생성합니다.
                String fileName = "screenshot" + System.currentTimeMillis() + ".png";

                // Stays null unless the whole image was written.
                String screenshot_uri = null;

                try {
                    // 이미지 파일을 저장합니다.
                    File file = new File(activity.getFilesDir(), fileName);
                    // Returns false without error if the file already exists, and the stream below
                    // then overwrites it.
                    file.createNewFile();

                    OutputStream os = new FileOutputStream(file);
                    boolean written;
                    try {
                        // PNG is lossless, so the quality value 100 has no effect here. The drawing
                        // cache is null when the view is too large for it.
                        written = captureBitmap != null && captureBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                    } finally {
                        os.close();
                    }
                    if (written) {
                        screenshot_uri = file.toURI().toString();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The drawing-cache bitmap is released when the cache is turned off, so it must be
                // compressed before this line.
                rootView.setDrawingCacheEnabled(false);

                return screenshot_uri;
            }
        });

        // 화면 녹화가 끝나면 녹화 파일로 동영상 글쓰기를 시작합니다.
        Glink.setOnRecordFinishListener(new Glink.OnRecordFinishListener() {
            @Override
            public void onRecordFinished(String path) {
                Glink.startVideoWrite(activity, path);
            }
        });
    }

}

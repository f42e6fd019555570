/*
 * Gates entry to GameCenterActivity behind runtime grants of the permissions in allPermissions,
 * asking for them one at a time. onCreate, onRequestPermissionsResult and onActivityResult each
 * recompute the missing set with needPermissionsList. Each then either calls jump, which starts
 * GameCenterActivity and finishes this activity, or requests the first missing permission through
 * requestNeedPermission. requestNeedPermission records the pending permission in the static
 * currentRequestPermission, and onSaveInstanceState writes it to the bundle so a recreated
 * activity can resume the sequence. A denial with the rationale flag off shows a dialog that leads
 * to the app details settings screen, whose return comes back through onActivityResult under the
 * same request code.
 */
package com.ixnevio.gamecenter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 动态申请权限是否同意界面
 */

@SuppressLint("NewApi")
public class IxnevioPermissionActivity extends Activity {

    // 权限请求码
    private static final int REQUEST_PHONE_PERMISSION_CODE = 10001;

    /**
     * Static, so it outlives a single instance; it holds the permission last passed to
     * requestNeedPermission and is read by onActivityResult when the settings screen returns, and
     * restored by onCreate from the saved bundle.
     */
    private static String currentRequestPermission;

    /**
     * Set when rebuilt from saved state and cleared in onResume. onCreate has then already
     * re-requested, so onActivityResult drops a result that arrives before the first onResume,
     * as the settings screen's return does.
     */
    private boolean isSavedInstanceState = false;

    // 需要请求的权限
    private String[] allPermissions = {Manifest.permission.GET_ACCOUNTS,Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        System.out.println("onCreate.....");



        // A non-null bundle means the system recreated this activity. The saved permission decides
        // whether to continue with the next missing one or ask for the same one again; with no
        // saved permission nothing is requested here.
        if(savedInstanceState != null){
            isSavedInstanceState = true;
            currentRequestPermission = savedInstanceState.getString("permission",null);

            System.out.println("onCreate  currentRequestPermission="+currentRequestPermission);

            if(! TextUtils.isEmpty(currentRequestPermission)){

                if(hasPermission(currentRequestPermission)){
                    ArrayList<String> needRequest = needPermissionsList(allPermissions);
                    if(needRequest.size() == 0){
                        jump();
                    }else{
                        System.out.println("还需要申请的个数："+needRequest.size());
                        requestNeedPermission(REQUEST_PHONE_PERMISSION_CODE,needRequest.get(0));
                    }
                }else{
                    requestNeedPermission(REQUEST_PHONE_PERMISSION_CODE,currentRequestPermission);
                }
            }
        }else{
            System.out.println("没有被系统意外回收");
            // Fresh start: the sequence begins from the first missing permission.
            checkPhonePermission();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("onResume..");
        isSavedInstanceState = false;

    }


    // 保存当前请求的权限
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        System.out.println("onSaveInstanceState  currentRequestPermission=" + currentRequestPermission);
        // Key "permission" is read back in onCreate; before any request this stores null, and
        // onCreate then skips the request step.
        outState.putString("permission",currentRequestPermission);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        System.out.println("onRestoreInstanceState");
    }

    /**
     * 判断是否有 p 权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasPermission(String p){
        System.out.println("hasPermission.....");
        return ActivityCompat.checkSelfPermission(this, p) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 获取没有获取的权限集
     */
    public ArrayList<String> needPermissionsList(String[] permissions){
        // Keeps the input order, so get(0) at the callers is the earliest missing entry of
        // allPermissions; an empty list means everything is granted.
        ArrayList<String> needRequestNameList = new ArrayList<>();
        for(String p : permissions){
            if(ActivityCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED){
                needRequestNameList.add(p);
            }
        }
        return needRequestNameList;
    }

    /***
     * 当前的权限如果点击  不在提示，再次进入程序需要提示
     * */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean isNeedNotice(String p){
        System.out.println("isNeedNotice...p:" + p);
        // Returns false both after a don't-ask-again denial and before any request has been made;
        // onRequestPermissionsResult calls it only after a denial, where false is taken as the
        // don't-ask-again case.
        return ActivityCompat.shouldShowRequestPermissionRationale(this, p);

    }

    /**
     * 请求没有同意的权限。
     *
     * @param requestCode 请求码。
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void requestNeedPermission(int requestCode,final String p){
        // Recorded before the request so onSaveInstanceState and onActivityResult know which
        // permission is pending.
        currentRequestPermission = p;
        System.out.println("requestNeedPermission...");
        System.out.println("开始申请");
        System.out.println("code= "+requestCode+" p="+p);
        // One permission per call, so the result arrays hold at most one entry.
        ActivityCompat.requestPermissions(this, new String[]{p}, requestCode);
    }

    public void detailSetting(int code){//打开应用的设置项
        // The code comes back in onActivityResult; openSettings passes
        // REQUEST_PHONE_PERMISSION_CODE, the only code that method acts on.
        startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName())),code);
    }


    /**
     * 提示用户并跳转到当前应用的系统设置界面。
     */
    private void openSettings(final int code) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage("게임 실행에 필요한 권한이 거부되어 정상적인 이용을 하실 수 없습니다.\n" +
                "게임을 정상적으로 진행하시려면 ‘설정 > 애플리케이션 > OOO > 권한’에서 다음의 권한을 허용해 주세요.\n" +
                " - 주소록 액세스\n" +
                " - 전화 걸기 및 관리 허용\n" +
                " - 기기 사진, 미디어, 파일 엑세스"
        );
        builder.setPositiveButton("설정으로 이동", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                detailSetting(code);
            }
        });
        builder.setNegativeButton("게임 종료", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Ends the whole process, not just this activity.
                System.exit(0);
            }
        });
        // Back and outside taps cannot close it, so one of the two buttons must be chosen.
        builder.setCancelable(false);
        builder.create().show();
    }



    /**
     * 请求权限结果回调。
     *
     * @param requestCode  请求码。
     * @param permissions  权限数组。
     * @param grantResults 请求结果。
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        System.out.println(
                "onRequestPermissionsResult....code ="+requestCode+" permissions:"+ Arrays.toString(permissions)+" grantResults:"+ Arrays.toString(grantResults)
        +"  PackageManager.PERMISSION_GRANTED="+PackageManager.PERMISSION_GRANTED);
        if(REQUEST_PHONE_PERMISSION_CODE == requestCode){
            // Empty arrays mean the request was cancelled, as when onCreate asks again after
            // recreation while the first request still shows; that one brings the answer.
            if(grantResults.length == 0){
                return;
            }
            // Example: GET_ACCOUNTS is granted but WRITE_EXTERNAL_STORAGE is not, so needRequest
            // is [WRITE_EXTERNAL_STORAGE] and it is requested next; once both are granted, jump
            // runs.
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                System.out.println("同意了这个权限。。。。");

                ArrayList<String> needRequest = needPermissionsList(allPermissions);
                if(needRequest.size() == 0){
                    jump();
                }else{
                    System.out.println("还需要申请的个数："+needRequest.size());
                    requestNeedPermission(REQUEST_PHONE_PERMISSION_CODE,needRequest.get(0));
                }

            }else{
                System.out.println("拒绝了这个权限   判断是否点击了不再提示");
                // After a denial, a false rationale flag is read as don't-ask-again, so the system
                // prompt would not appear again; the user is sent to the settings dialog instead.
                if(!isNeedNotice(permissions[0])){
                    System.out.println("拒绝了这个权限 ......点了不在提示  让他设置中打开权限");
                    openSettings(requestCode);
                }else {
                    System.out.println("拒绝了这个权限 ......重新申请");
                    // requestNeedPermission sends one permission per request, so this re-asks for
                    // the permission the user just denied.
                    if(permissions.length > 1) {
                        requestNeedPermission(requestCode, permissions[1]);
                    }else{
                        requestNeedPermission(requestCode, permissions[0]);
                    }
                }
            }
            System.out.println("...........");
        }
        System.out.println("onRequestPermissionsResult....end");
    }

    /**
     * 接收跳转过的回调 requestCode 由申请的时候决定的。
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(isSavedInstanceState){
            isSavedInstanceState = false;
            return;
        }

        if(requestCode == REQUEST_PHONE_PERMISSION_CODE){
            System.out.println("onActivityResult......requestcode="+requestCode+" resultCode="+resultCode+
            "currentRequestPermission==="+ currentRequestPermission);
            // Back from settings: if the pending permission is now granted, move on to the next
            // missing one; if not, request it again, and the denial path in
            // onRequestPermissionsResult chooses between re-asking and the settings dialog.
            if(hasPermission(currentRequestPermission)){
                ArrayList<String> needRequest = needPermissionsList(allPermissions);
                if(needRequest.size() == 0){
                    jump();
                }else{
                    System.out.println("还需要申请的个数："+needRequest.size());
                    requestNeedPermission(REQUEST_PHONE_PERMISSION_CODE,needRequest.get(0));
                }
            }else{
                requestNeedPermission(REQUEST_PHONE_PERMISSION_CODE,currentRequestPermission);
            }
        }
    }

    /**
     * 系统版本检测并且申请权限。
     *- 正常流程，第一次申请权限会在系统中弹出来的框只有两个选择 允许 拒绝。
     *-只有被拒绝以后，并且没有被选中 不再提示，再次申请此权限是，可以看到不在提示的选择。
     */
    private void checkPhonePermission(){

        // 系统版本和 targetSdkVersion 都不低于6.0 时走动态权限申请
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M){
            // Permissions are asked one by one in the order of allPermissions, GET_ACCOUNTS first.
            ArrayList<String> needRequest = needPermissionsList(allPermissions);
            if(needRequest.size() == 0){
                jump();
            }else{
                requestNeedPermission(REQUEST_PHONE_PERMISSION_CODE,needRequest.get(0));
            }
        }else { // 低于6.0 不需要申请权限
            System.out.println("低于6.0 不需要申请权限");
            // On these platforms, or with an older targetSdkVersion, manifest permissions are
            // granted at install, so there is nothing to request.
            jump();
        }
    }

    private void jump(){
        Intent intent = new Intent();
        intent.setClass(this, GameCenterActivity.class);
        startActivity(intent);
        // finish removes this activity from the back stack, so Back from GameCenterActivity does
        // not return here.
        finish();
    }

    /**
     * Single-button form of the openSettings dialog; its button ends the process instead of
     * opening settings.
     */
    public void exitDialog(){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage("게임 실행에 필요한 권한이 거부되어 정상적인 이용을 하실 수 없습니다.\n" +
                "게임을 정상적으로 진행하시려면 ‘설정 > 애플리케이션 > OOO > 권한’에서 다음의 권한을 허용해 주세요.\n" +
                " - 주소록 액세스\n" +
                " - 전화 걸기 및 관리 허용\n" +
                " - 기기 사진, 미디어, 파일 엑세스"
        );
        builder.setPositiveButton("설정으로 이동",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                System.exit(0);
            }
        });
        builder.create().show();
    }

}

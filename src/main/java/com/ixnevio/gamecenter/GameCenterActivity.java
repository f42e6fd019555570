/*
 * Exposes public void entry points, most of which forward their arguments, unchanged or reordered,
 * to a single inherited routine such as accountLogin, dynamicUpdate or buyCommodityById. When
 * isDebugMode() is true the call happens directly on the calling thread; otherwise it is wrapped
 * in a Runnable and posted through UnityPlayer.currentActivity.runOnUiThread, so the method may
 * return before the work runs. In debug mode onCreate also inflates a test layout whose buttons
 * call these wrappers, or their targets, with fixed arguments. loginEx, loginServer, login and, on
 * its posted path, buy first write the inherited helpStr1 field. No method returns a result, so
 * results have to come back by other routes.
 */
package com.ixnevio.gamecenter;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.unity3d.player.UnityPlayer;
import com.ixnevio.gamecenter.utl.ResourceUtils;

/**
 * The methods it calls but does not declare, such as accountLogin, dynamicUpdate and isDebugMode,
 * are inherited, and so are the ctx and helpStr1 fields; the wrappers here only choose the thread
 * and pass arguments through.
 */
public class GameCenterActivity extends BaseMainActivity{
	
	
	/**
	 * Like dynamicupdate, updatedown, maintainNoticeButton and udpPushButton below, these button
	 * fields are assigned only in onCreate's debug branch and stay null otherwise, so code outside
	 * that branch must not dereference them.
	 */
	private Button serverBtn;
	private Button loginBtn;
	private Button quickLoginBtn;
	private Button paymentBtn;
	private Button accountCenterBtn;
	private Button enterGameBtn;
	
	/**
	 * 更新静态资源 按钮
	 */
	private Button dynamicupdate;
	
	/**
	 * 更新静态资源，下载 点击事件
	 */
	private Button updatedown;
	
	private Button maintainNoticeButton;
	
	private Button udpPushButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("google 202003040927");
        Log.d("BaseMainActivity","onCreate");
        // Outside debug mode onCreate sets no layout of its own here and wires no buttons.
        if (isDebugMode()) {
            setContentView(ResourceUtils.getLayoutId(ctx, "ixnevio_z_game_center"));
            // Views are found by resource name; if an id is absent from the inflated layout,
            // findViewById returns null and the setOnClickListener call that follows throws.
            final View dynamicupdatezip = findViewById(ResourceUtils.getId(this, "dynamicupdatezip"));
            final View updatedownzip = findViewById(ResourceUtils.getId(this, "updatedownzip"));

            // This zip pair drives the "GameRes" path through the zip methods, while the
            // dynamicupdate/updatedown pair below drives "InitRes" through the non-zip methods; in
            // each pair one button calls the get method and the other the download method.
            dynamicupdatezip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDynamicUpdateZip("GameRes");
                }
            });
            updatedownzip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downDynamicUpdateZip();
                }
            });

            // 版本更新
            dynamicupdate = findViewById(  ResourceUtils.getId(ctx, "dynamicupdate")  );
            dynamicupdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDynamicUpdate("InitRes");
                }
            });
            // 静态资源 更新 - 点击下载按钮
            updatedown = findViewById(  ResourceUtils.getId(ctx, "updatedown")  );
            updatedown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downDynamicUpdate();
                }
            });

            serverBtn = findViewById(ResourceUtils.getId(ctx, "server"));
            serverBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getServerList();
                }
            });

            loginBtn = findViewById(ResourceUtils.getId(ctx, "login"));
            loginBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Calls accountLogin directly rather than through loginEx, so this button
                    // leaves helpStr1 unchanged.
                    accountLogin("13");
                }
            });
            quickLoginBtn = findViewById(ResourceUtils.getId(ctx, "quickLogin"));
            quickLoginBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes through the loginServer wrapper, so helpStr1 becomes "10002" before
                    // accountLoginServer runs.
                    loginServer("10002");
                }
            });

            accountCenterBtn = findViewById(ResourceUtils.getId(ctx, "accountcenter"));
            accountCenterBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            paymentBtn = findViewById(ResourceUtils.getId(ctx, "payment"));
            paymentBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Role info is reported before the purchase: in debug mode both wrappers call
                    // their targets synchronously within this click, so ykGameRoleInfo, with all
                    // seven values "1", returns before buyCommodityById("1") is called.
                    gameRoleInfo("1","1","1","1","1","1","1");
                    buy("1");
                }
            });

            enterGameBtn = findViewById(ResourceUtils.getId(ctx, "entergame"));
            enterGameBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            maintainNoticeButton = findViewById(ResourceUtils.getId(ctx, "maintainNotice"));
            maintainNoticeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getMaintainNotice();
                }
            });

            udpPushButton = findViewById(ResourceUtils.getId(ctx, "udppush"));
            udpPushButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This button calls openCafeBBS, not udpPush; startudppush is reached only
                    // through the public udpPush method.
                    openCafeBBS();
                }
            });

        }
    }

    /**
     * Pattern used by most wrappers below: in debug mode the target runs directly on the calling
     * thread, which here is the click handler's UI thread. Otherwise it is wrapped in a Runnable
     * for UnityPlayer.currentActivity.runOnUiThread, which runs it at once if already on the UI
     * thread and otherwise queues it, so this method can return before the work runs.
     * UnityPlayer.currentActivity must be non-null on that path. Parameters are final so the
     * anonymous Runnable can capture them.
     */
    public void getDynamicUpdateZip(final String subUrl) {
        if (isDebugMode())
        {
            dynamicUpdateZip(subUrl);
        }
        else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    dynamicUpdateZip(subUrl);
                }
            });

        }
    }

    /**
     * Zip counterpart of downDynamicUpdate: forwards to updateFilesZip, while getDynamicUpdateZip
     * forwards to dynamicUpdateZip.
     */
    public void downDynamicUpdateZip() {
        if (isDebugMode())
        {
            updateFilesZip();
        }
        else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateFilesZip();
                }
            });

        }
    }

    public void startGame() {
    }

    public void loginEx(final String param, int param_int){
        // helpStr1 is one field shared by loginEx, loginServer, login and buy. The posted runnable
        // uses param, fixed at call time, so a later call to any of them before it runs does not
        // change the value used here.
        helpStr1 = param;
        if (isDebugMode()){
            accountLogin(helpStr1);
        }else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    accountLogin(param);
                }
            });
        }
    }

    public void loginServer(final String param){
        // Same shared helpStr1 field as in loginEx; the posted runnable uses param.
        helpStr1 = param;
        if (isDebugMode()){
            accountLoginServer(helpStr1);
        }else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    accountLoginServer(param);
                }
            });
        }
    }

    public void updateInfo(){
        if (isDebugMode()) {
            updateInfoBasic();
        }
        else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateInfoBasic();
                }
            });
        }

    }
    /**
     * login forwards to quickLogin, whereas loginEx forwards to accountLogin and loginServer to
     * accountLoginServer.
     */
    public void login(final String param) {
        // Same shared helpStr1 field as in loginEx; the posted runnable uses param.
        helpStr1 = param;

        if (isDebugMode())
        {
            quickLogin(helpStr1);
        }
        else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    quickLogin(param);
                }
            });

        }
    }

    /**
     * Forwards to loginChange; helpStr1 is not cleared here.
     */
    public void loginout(){
        if (isDebugMode())
        {
            loginChange();
        }
        else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loginChange();
                }
            });

        }
    }

    /**
     * Despite its name this returns nothing; any login status has to be delivered by
     * checkLoginStatus itself.
     */
    public void isLogin() {
        if (isDebugMode())
        {
            checkLoginStatus();
        }
        else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    checkLoginStatus();
                }
            });

        }
    }

    public void getServerList() {
        if (isDebugMode())
        {
            serverList();
        }
        else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    serverList();
                }
            });

        }
    }

    /**
     * Non-zip counterpart of getDynamicUpdateZip; the debug layout calls it with "InitRes", and
     * subUrl is passed through unchanged.
     */
    public void getDynamicUpdate(final String subUrl) {
        if (isDebugMode())
        {
            dynamicUpdate(subUrl);
        }
        else
            {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dynamicUpdate(subUrl);
                }
            });

        }
    }

    /**
     * 静态资源更新 - 下载方法
     */
    public void downDynamicUpdate() {
        if (isDebugMode())
        {
            updateFiles();
        }
        else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    updateFiles();
                }
            });

        }
    }

    /**
     * Unlike the login wrappers, this writes helpStr1 only on the posted path; the debug path
     * calls buyCommodityById with param and leaves helpStr1 as it was.
     */
    public void buy(final String param){

        if (isDebugMode()){
            buyCommodityById(param);

        }
        else{
            helpStr1 = param;
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    buyCommodityById(param);
                }
            });
        }
    }

    /**
     * Passes product and subUrl to buyCommodityById_pro in the same order and does not touch
     * helpStr1.
     */
    public void buy_pro(final String product, final String subUrl) {

        if (isDebugMode()){

            buyCommodityById_pro(product, subUrl);

        }
        else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    buyCommodityById_pro(product, subUrl);
                }
            });
        }
    }

    public void enterSocial(){
        if (isDebugMode()){
            showSocial();
        }
        else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showSocial();
                }
            });
        }
    }

    /**
     * Posts through runOnUiThread in both modes, with no isDebugMode check; getPlatformUserId
     * below does the same.
     */
    public void getPlatform(){
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                platform();
            }
        });
    }

    public void getPlatformUserId(){
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                platformUserId();
            }
        });
    }

    /**
     * getGoodsList and getGoodsList_pro differ only in forwarding to getShopPropsList or to
     * getShopPropsList_pro.
     */
    public void getGoodsList(){
        if (isDebugMode())
        {
            getShopPropsList();
        }
        else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getShopPropsList();
                }
            });

        }
    }

    public void getGoodsList_pro(){
        if (isDebugMode())
        {
            getShopPropsList_pro();
        }
        else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getShopPropsList_pro();
                }
            });

        }
    }

    /**
     * exit forwards to exitPlatform, whereas showExit forwards to showExitGame.
     */
    public void exit(){
        if (isDebugMode())
        {
            exitPlatform();
        }
        else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    exitPlatform();
                }
            });

        }
    }

    /**
     * enterGame, createRole and gameRoleInfo take the same seven strings and forward them in the
     * same order to ykEnterGame, ykCreateRole and ykGameRoleInfo.
     */
    public void enterGame(final String roleId, final String roleName, final String roleLevel, final String zoneId,
                            final String zoneName,final String extra,final String createRoletime) {
        if (isDebugMode())
        {
            ykEnterGame(roleId, roleName, roleLevel, zoneId,zoneName,extra,createRoletime);
        }
        else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ykEnterGame(roleId, roleName, roleLevel, zoneId,zoneName,extra,createRoletime);
                }
            });

        }
    }

    /**
     * The level arrives as a string and is passed to ykLevelUp without parsing.
     */
    public void levelUp(final String levelUp) {
        if (isDebugMode())
        {
            ykLevelUp(levelUp);
        }
        else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ykLevelUp(levelUp);
                }
            });

        }
    }

    public void createRole(final String roleId, final String roleName,final String roleLevel, final String zoneId,
                           final String zoneName,final String extra,final String createRoletime) {
        if (isDebugMode())
        {
            ykCreateRole(roleId, roleName, roleLevel, zoneId,zoneName,extra,createRoletime);
        }
        else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    ykCreateRole(roleId, roleName, roleLevel, zoneId,zoneName,extra,createRoletime);
                }
            });

        }
    }

    /**
     * The argument order changes here: shareWay moves from first to last, so sharePlatform(2, "a",
     * "b") calls mShare("a", "b", 2).
     */
    public void sharePlatform(final int shareWay, final String param1, final String param2){
        if (isDebugMode())
        {
            mShare(param1, param2, shareWay);
        }
        else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mShare(param1, param2, shareWay);
                }
            });

        }
    }

    /**
     * The debug payment button calls this with all seven values "1"; the print runs on the calling
     * thread before any dispatch.
     */
    public void gameRoleInfo(final String roleId, final String roleName, final String roleLevel, final String zoneId,
                             final String zoneName, final String extra, final String createRoletime){
        System.out.println("enter gameRoleInfo");

        if (isDebugMode())
        {
            ykGameRoleInfo(roleId, roleName, roleLevel, zoneId,zoneName,extra,createRoletime);
        }
        else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ykGameRoleInfo(roleId, roleName, roleLevel, zoneId,zoneName,extra,createRoletime);
                }
            });

        }

    }

    /**
     * money, vip and payExtra are forwarded as strings, with no parsing, to ykPayGameRoleInfo.
     */
    public void payGameRoleInfo(final String money, final String vip, final String payExtra) {
        System.out.println("enter payGameRoleInfo");
        if (isDebugMode())
        {
            ykPayGameRoleInfo(money, vip, payExtra);
        }
        else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ykPayGameRoleInfo(money, vip, payExtra);
                }
            });

        }
    }

    /**
     * gameStepInfo and gameStepInfoFlag both forward to stepInfo, using the one-argument and the
     * two-argument overload respectively.
     */
    public void gameStepInfo(final String step){
        if (isDebugMode())
        {
            stepInfo(step);
        }
        else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    stepInfo(step);
                }
            });

        }
    }

    public void gameStepInfoFlag(final String step, final String result){
        if (isDebugMode())
        {
            stepInfo(step, result);
        }
        else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    stepInfo(step, result);
                }
            });

        }
    }

    /**
     * The debug maintainNotice button also reaches this method.
     */
    public void getMaintainNotice(){
        if (isDebugMode())
        {
            maintainNotice();
        }
        else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    maintainNotice();
                }
            });

        }
    }

    /**
     * content is passed unchanged to clipoboard.
     */
    public void setClipboard(final String content){
        if (isDebugMode())
        {
            clipoboard(content);
        }
        else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

                @Override
                 public void run() {
                    clipoboard(content);
                 }
            });

        }
    }

    public void startRecordVedio(final String vedioName, final String vediopath, final String vedioquality)
    {
        if (!isDebugMode())
        {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    public void stopRecordVedio()
    {
        if (isDebugMode())
        {
        }
    }

    public void playVedio(final String path){
        if (!isDebugMode())
        {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    /**
     * Returns nothing; any battery reading has to be delivered by getCurrBattery.
     */
    public void getBattery(){
        if (isDebugMode()) {
            getCurrBattery();
        }
        else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                getCurrBattery();
                }
            });
        }
    }

    /**
     * port is forwarded as a string, with no parsing or validation here.
     */
    public void udpPush(final String ipOrDomain, final String port, final String ID){

        if (isDebugMode()){

            startudppush(ipOrDomain, port, ID);

        }
        else{

            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startudppush(ipOrDomain, port, ID);
                }
            });
        }

    }

    public void showExit(){

        if (isDebugMode()) {
            showExitGame();
        }
        else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showExitGame();
                }
            });
        }

    }

    /**
     * Forwards to getIxnevioMemory; like the other getters, it returns nothing.
     */
    public void getMemory(){
        if (isDebugMode()) {
            getIxnevioMemory();
        }
        else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getIxnevioMemory();
                }
            });
        }
    }

    /**
     * Forwards to yk_restartApplication; on the posted path this method returns before that call
     * runs.
     */
    public void restartApplication(){
        if (isDebugMode()) {
            yk_restartApplication();
        }
        else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    yk_restartApplication();
                }
            });
        }
    }

    /**
     * Forwards to cleanCache; the print runs on the calling thread in both modes.
     */
    public void clearUpdateCache(){
        System.out.println("进入clearUpdateCache.....");
        if (isDebugMode()) {
            cleanCache();
        }
        else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cleanCache();
                }
            });
        }
    }

    /**
     * Forwards to ixnevioGetFlash; the print happens before dispatch.
     */
    public void getFlash(){
        System.out.println("进入getFlash");
        if (isDebugMode()) {
            ixnevioGetFlash();
        }
        else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ixnevioGetFlash();
                }
            });
        }
    }

    /**
     * placementName is forwarded unchanged to showContent.
     */
    public void tapjoyShowContent(final String placementName){
        System.out.println("进入tapjoyShowContent");
        if (isDebugMode()) {
            showContent(placementName);
        }
        else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showContent(placementName);
                }
            });
        }
    }
}

/*
 * Carries out the game's bridge calls and answers each one through answer(), which sends a JSON
 * message to the GameCenter object. Calls with quick local work answer on the caller's thread
 * through send, fail or runJob, while HTTP, billing and file work go through work() on a new
 * thread named after the method. userId, set by the login paths, travels with reports, purchases
 * and offer calls, and roleInfo collects the role fields that later reports and purchases carry.
 * Each PendingUpdate links a check call to its download call, so dynamicUpdate must run before
 * updateFiles and dynamicUpdateZip before updateFilesZip.
 */
package com.ixnevio.gamecenter;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.StatFs;
import android.util.Log;
import android.view.View;

import com.android.vending.billing.PlayBilling;
import com.ixnevio.android.service.OnlineService;
import com.ixnevio.gamecenter.utl.DialogManager;
import com.ixnevio.gamecenter.utl.ResourceUtils;
import com.naver.glink.cafe.CafeUtil;
import com.soltanix.game.common.util.googleplay.IabException;
import com.tapjoy.easyapp.TapjoyUtil;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Does the work of GameCenterActivity's bridge methods and answers the game with
 * UnityPlayer.UnitySendMessage("GameCenter", method name, json): {"code":0,"data":...} on success,
 * {"code":non-zero,"msg":...} on failure. Network work runs on a worker thread.
 */
public class BaseMainActivity extends Activity implements OnLoginSuccessListener, OnGoogleSignOutListener {
    private static final String TAG = "BaseMainActivity";
    private static final String GAME_OBJECT = "GameCenter";
    /**
     * Used both for request bodies and for decoding every response.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /** Request code of the Google sign-in screen. */
    public static final int RC_SIGN_IN = 9001;
    /**
     * Preferences file that holds the guest id.
     */
    private static final String PREFS = "gamecenter";
    private static final String GUEST_ID = "guestId";
    /**
     * Answer code for every failure that is not a billing response.
     */
    private static final int FAILED = -1;

    /**
     * Set in onCreate to the most recently created instance.
     */
    public static BaseMainActivity baseMainActivity;
    protected Context ctx;
    protected String helpStr1;

    /**
     * Empty until a login succeeds and again after sign-out; checkLoginStatus reads login state
     * from it being non-empty.
     */
    private String userId = "";
    /**
     * Set by accountLoginServer to the matching server list entry.
     */
    private JSONObject currentServer;
    /** The role info the game last gave; it goes with each report and purchase. */
    private final JSONObject roleInfo = new JSONObject();
    /**
     * Separate lists, so a plain-file check and a zip check never overwrite each other's pending
     * files.
     */
    private final PendingUpdate pendingFiles = new PendingUpdate();
    private final PendingUpdate pendingZips = new PendingUpdate();

    /** Choice of LoginChooseDialog: 0 Google sign-in, 1 play as guest. */
    public Handler loginHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main looper; what values other than 0 and 1 are ignored.
            if (msg.what == 0) {
                GoogleLoginManager.initGoogle(BaseMainActivity.this, webClientId(), RC_SIGN_IN);
            } else if (msg.what == 1) {
                quickLogin(helpStr1);
            }
        }
    };

    /** Files found by the last update check of one kind and not downloaded yet. */
    private static class PendingUpdate {
        /**
         * Null until the first check of this kind; set together with files under the object's
         * lock.
         */
        String subUrl;
        final List<JSONObject> files = new ArrayList<JSONObject>();
    }

    private interface Job {
        /**
         * May throw; runJob turns the exception into the failure answer.
         */
        Object run() throws Exception;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseMainActivity = this;
        ctx = this;
        // Sets the activity used by UnityPlayer.
        UnityPlayer.currentActivity = this;
        CafeUtil.initCafe(this);
        // userId is still "" here, because no login can have run before onCreate.
        TapjoyUtil.getInstance().init(this, userId, getString(ResourceUtils.getStringId(this, "tapjoy_key")));
    }

    @Override
    protected void onStart() {
        super.onStart();
        TapjoyUtil.getInstance().start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        TapjoyUtil.getInstance().stop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded; GoogleLoginManager is given RC_SIGN_IN to pick out its own
        // request.
        GoogleLoginManager.onActivityResult(requestCode, data, RC_SIGN_IN, this);
    }

    public boolean isDebugMode() {
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    // ---- answers to the game

    private void answer(String method, int code, String key, Object value) {
        // A null value leaves only the code: send("cleanCache", null) sends {"code":0}.
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            if (value != null) {
                json.put(key, value);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        UnityPlayer.UnitySendMessage(GAME_OBJECT, method, json.toString());
    }

    protected void send(String method, Object data) {
        answer(method, 0, "data", data);
    }

    protected void fail(String method, int code, String msg) {
        answer(method, code, "msg", msg);
    }

    private void runJob(String method, Job job) {
        try {
            // Runs on the caller's thread; the answer goes out before runJob returns.
            send(method, job.run());
        } catch (IabException e) {
            // A billing failure answers with the billing response code instead of -1.
            fail(method, e.getResult().getResponse(), e.getMessage());
        } catch (Exception e) {
            Log.d(TAG, method, e);
            fail(method, FAILED, e.toString());
        }
    }

    /** Runs the job on a worker thread and sends what it returns, or its failure. */
    private void work(final String method, final Job job) {
        // Each call gets its own thread, so answers of different calls may arrive in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                runJob(method, job);
            }
        }, method).start();
    }

    // ---- login

    private String webClientId() {
        return getString(ResourceUtils.getStringId(this, "google_web_client_id"));
    }

    public void accountLogin(String param) {
        new LoginChooseDialog(this).show();
    }

    @Override
    public void onSuccessResult(String result) {
        try {
            JSONObject account = new JSONObject(result);
            // optString gives "" when the account has no id, which leaves the user logged out for
            // checkLoginStatus.
            userId = account.optString("id");
            send("accountLogin", account);
        } catch (JSONException e) {
            fail("accountLogin", FAILED, e.toString());
        }
    }

    @Override
    public void onFailedResult(String error) {
        fail("accountLogin", FAILED, error);
    }

    /** Guest login: a guest id made once and kept becomes the user id. */
    public void quickLogin(String param) {
        SharedPreferences preferences = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String guestId = preferences.getString(GUEST_ID, null);
        // Created and committed on the first guest login only; later guest logins reuse the same
        // id.
        if (guestId == null) {
            guestId = UUID.randomUUID().toString();
            preferences.edit().putString(GUEST_ID, guestId).commit();
        }
        userId = guestId;
        runJob("quickLogin", new Job() {
            @Override
            public Object run() throws Exception {
                return new JSONObject().put("id", userId);
            }
        });
    }

    public void loginChange() {
        GoogleLoginManager.googleSignOut(this, webClientId(), this);
    }

    @Override
    public void onSignOutSuccess() {
        // After sign-out, checkLoginStatus answers false and platformUserId answers "".
        userId = "";
        send("loginChange", null);
    }

    public void checkLoginStatus() {
        send("checkLoginStatus", userId.length() > 0);
    }

    public void platform() {
        send("platform", "google");
    }

    public void platformUserId() {
        send("platformUserId", userId);
    }

    // ---- the platform server

    private byte[] http(String path, String body) throws IOException {
        // The path is appended to the server URL from the ixnevio_server_url string resource.
        URL url = new URL(getString(ResourceUtils.getStringId(this, "ixnevio_server_url")) + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(30000);
        try {
            // A body turns the request into a JSON POST; without one it stays a GET.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes(UTF8));
                out.close();
            }
            // Any status but 200 throws, which work() answers with code -1 and this message.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + path);
            }
            return readAll(connection.getInputStream());
        } finally {
            // Disconnects in the finally block, after a failed status as well as after a full
            // read.
            connection.disconnect();
        }
    }

    private static Object json(byte[] bytes) throws JSONException {
        // nextValue yields a JSONObject, a JSONArray or a plain value; callers cast it, and a
        // wrong shape fails the call with code -1.
        return new JSONTokener(new String(bytes, UTF8)).nextValue();
    }

    private Job get(final String path) {
        return new Job() {
            @Override
            public Object run() throws Exception {
                return json(http(path, null));
            }
        };
    }

    public void serverList() {
        work("serverList", get("serverlist.json"));
    }

    public void accountLoginServer(final String serverId) {
        work("accountLoginServer", new Job() {
            @Override
            public Object run() throws Exception {
                // The list is fetched again on each call instead of being cached.
                JSONArray servers = (JSONArray) json(http("serverlist.json", null));
                for (int i = 0; i < servers.length(); i++) {
                    if (servers.getJSONObject(i).optString("id").equals(serverId)) {
                        currentServer = servers.getJSONObject(i);
                        return currentServer;
                    }
                }
                // An id missing from the list leaves currentServer as it was and answers code -1.
                throw new IOException("unknown server id " + serverId);
            }
        });
    }

    public void getShopPropsList() {
        work("getShopPropsList", get("goods.json"));
    }

    public void getShopPropsList_pro() {
        work("getShopPropsList_pro", get("goods_pro.json"));
    }

    public void maintainNotice() {
        work("maintainNotice", new Job() {
            @Override
            public Object run() throws Exception {
                final JSONObject notice = (JSONObject) json(http("notice.json", null));
                // The dialog is posted to the UI thread only when content is non-empty; the answer
                // carries the notice at once, without waiting for the dialog to close.
                if (notice.optString("content").length() > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogManager.showDialog_yesButton(BaseMainActivity.this, notice.optString("title"),
                                    notice.optString("content"), "확인", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            DialogManager.dialogDismiss();
                                        }
                                    });
                        }
                    });
                }
                return notice;
            }
        });
    }

    // ---- reports

    private static JSONObject putAll(JSONObject json, String... fields) throws JSONException {
        // Takes the fields as name-value pairs; an odd last name is dropped: ("a", "1", "b") puts
        // only "a":"1".
        for (int i = 0; i + 1 < fields.length; i += 2) {
            json.put(fields[i], fields[i + 1]);
        }
        return json;
    }

    /** Keeps the fields in the role info when asked, then POSTs the event to report. */
    private void report(String event, boolean keep, String... fields) {
        final JSONObject body;
        try {
            // With keep, the fields are merged into roleInfo first, so later reports and purchases
            // carry them too.
            if (keep) {
                putAll(roleInfo, fields);
            }
            // The body starts from a copy of roleInfo, so stepInfo's fields never stick; event and
            // userId are put last and replace same-named fields. After ykLevelUp("12"),
            // stepInfo("3") posts roleLevel 12 with step 3, and roleInfo gains no step.
            body = putAll(new JSONObject(roleInfo.toString()), fields).put("event", event).put("userId", userId);
        } catch (JSONException e) {
            // The JSON failure is answered under the event name as the method.
            fail(event, FAILED, e.toString());
            return;
        }
        work(event, new Job() {
            @Override
            public Object run() throws Exception {
                return json(http("report", body.toString()));
            }
        });
    }

    private void role(String event, String roleId, String roleName, String roleLevel, String zoneId,
                      String zoneName, String extra, String createRoletime) {
        // The seven role fields are kept in roleInfo on every call.
        report(event, true, "roleId", roleId, "roleName", roleName, "roleLevel", roleLevel, "zoneId", zoneId,
                "zoneName", zoneName, "extra", extra, "createRoletime", createRoletime);
    }

    public void ykCreateRole(String roleId, String roleName, String roleLevel, String zoneId,
                             String zoneName, String extra, String createRoletime) {
        role("ykCreateRole", roleId, roleName, roleLevel, zoneId, zoneName, extra, createRoletime);
    }

    public void ykEnterGame(String roleId, String roleName, String roleLevel, String zoneId,
                            String zoneName, String extra, String createRoletime) {
        role("ykEnterGame", roleId, roleName, roleLevel, zoneId, zoneName, extra, createRoletime);
    }

    public void ykGameRoleInfo(String roleId, String roleName, String roleLevel, String zoneId,
                               String zoneName, String extra, String createRoletime) {
        role("ykGameRoleInfo", roleId, roleName, roleLevel, zoneId, zoneName, extra, createRoletime);
    }

    public void ykLevelUp(String level) {
        report("ykLevelUp", true, "roleLevel", level);
    }

    public void ykPayGameRoleInfo(String money, String vip, String payExtra) {
        report("ykPayGameRoleInfo", true, "money", money, "vip", vip, "payExtra", payExtra);
    }

    public void stepInfo(String step) {
        report("stepInfo", false, "step", step);
    }

    public void stepInfo(String step, String result) {
        report("stepInfo", false, "step", step, "result", result);
    }

    // ---- purchases

    /** Buys the product with the role info and user id as payload; an unpaid answer throws. */
    private JSONObject purchase(String product) throws Exception {
        // The payload is the current role info plus userId.
        String payload = new JSONObject(roleInfo.toString()).put("userId", userId).toString();
        Bundle answer = PlayBilling.purchase(getPackageName(), product, payload);
        int response = answer.getInt(PlayBilling.RESPONSE_CODE);
        // A response other than OK throws IabException carrying that response, which becomes the
        // answer code.
        if (response != PlayBilling.BILLING_RESPONSE_RESULT_OK) {
            throw new IabException(response, "purchase of " + product + " not paid");
        }
        return new JSONObject(answer.getString(PlayBilling.INAPP_PURCHASE_DATA));
    }

    public void buyCommodityById(final String product) {
        work("buyCommodityById", new Job() {
            @Override
            public Object run() throws Exception {
                return purchase(product);
            }
        });
    }

    public void buyCommodityById_pro(final String product, final String subUrl) {
        work("buyCommodityById_pro", new Job() {
            @Override
            public Object run() throws Exception {
                // The purchase runs first and its data is posted to subUrl; a failed purchase
                // posts nothing.
                return json(http(subUrl, purchase(product).toString()));
            }
        });
    }

    // ---- dynamic updates: filesDir/update/<subUrl>/ holds the copies

    private File updateRoot() {
        return new File(getFilesDir(), "update");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // Copies until read() gives no more bytes; the caller owns and closes both streams.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }

    private static void write(File file, InputStream in) throws IOException {
        // Creates missing parent folders, so nested paths from version.json or a zip can be
        // written directly.
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            copy(in, out);
        } finally {
            out.close();
        }
    }

    private static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            // Two lowercase hex digits per byte give 32 characters; comparisons use
            // equalsIgnoreCase, so an uppercase md5 in version.json also matches.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static void delete(File file) {
        // listFiles() gives null for a plain file or a missing path, so the recursion stops there
        // and only the delete runs.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** Lists the files (only zips when zip) whose md5 differs from the kept copy, and sends {count, size}. */
    private void checkUpdate(String method, final String subUrl, final PendingUpdate pending, final boolean zip) {
        work(method, new Job() {
            @Override
            public Object run() throws Exception {
                JSONArray files = ((JSONObject) json(http(subUrl + "/version.json", null))).getJSONArray("files");
                List<JSONObject> differ = new ArrayList<JSONObject>();
                long size = 0;
                for (int i = 0; i < files.length(); i++) {
                    JSONObject file = files.getJSONObject(i);
                    String path = file.getString("path");
                    // In zip mode only paths ending in .zip are considered.
                    if (zip && !path.endsWith(".zip")) {
                        continue;
                    }
                    File copy = new File(new File(updateRoot(), subUrl), path);
                    // A missing copy or a different md5 makes the file pending; size adds
                    // optLong("size"), 0 when absent. Two files of 100 and 250 bytes give
                    // {"count":2,"size":350}.
                    if (!copy.isFile() || !file.getString("md5").equalsIgnoreCase(md5(readAll(new FileInputStream(copy))))) {
                        differ.add(file);
                        size += file.optLong("size");
                    }
                }
                // The last check replaces the list; the same lock is held for a whole download, so
                // a check waits for a running download of its kind.
                synchronized (pending) {
                    pending.subUrl = subUrl;
                    pending.files.clear();
                    pending.files.addAll(differ);
                }
                return new JSONObject().put("count", differ.size()).put("size", size);
            }
        });
    }

    /** Downloads the pending files under the progress dialog, checking each md5; zips are unpacked. */
    private void downloadUpdate(String method, final PendingUpdate pending, final boolean zip) {
        // The progress dialog is shown on the caller's thread before the worker starts; the
        // finally block dismisses it on the UI thread even after a failure.
        DialogManager.showProgress(this, "Downloading...", false, false);
        work(method, new Job() {
            @Override
            public Object run() throws Exception {
                try {
                    int count = 0;
                    // The lock is held across all downloads of this kind.
                    synchronized (pending) {
                        File folder = new File(updateRoot(), String.valueOf(pending.subUrl));
                        for (Iterator<JSONObject> it = pending.files.iterator(); it.hasNext(); count++) {
                            JSONObject file = it.next();
                            String path = file.getString("path");
                            // Fetched from the server at subUrl/path.
                            byte[] bytes = http(pending.subUrl + "/" + path, null);
                            // The md5 is checked before writing, so bytes that fail the check
                            // never replace the kept copy, and the first mismatch ends the
                            // download.
                            if (!file.getString("md5").equalsIgnoreCase(md5(bytes))) {
                                throw new IOException("md5 mismatch for " + path);
                            }
                            File copy = new File(folder, path);
                            // Written where checkUpdate looks, so the next check finds this file
                            // up to date.
                            write(copy, new ByteArrayInputStream(bytes));
                            if (zip) {
                                // Entries are unpacked into the subUrl folder beside the zip, and
                                // the zip itself is kept so its own md5 still matches later.
                                unzip(copy, folder);
                            }
                            // A file leaves the list only after it is written, so after a failure
                            // a later call fetches just the remaining files; count covers this run
                            // only.
                            it.remove();
                        }
                    }
                    return new JSONObject().put("count", count);
                } finally {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogManager.dismiss();
                        }
                    });
                }
            }
        });
    }

    private static void unzip(File zipFile, File folder) throws IOException {
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile));
        try {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                // Directory entries are skipped, since write() creates the parent folders.
                if (!entry.isDirectory()) {
                    write(new File(folder, entry.getName()), in);
                }
            }
        } finally {
            in.close();
        }
    }

    public void dynamicUpdate(String subUrl) {
        checkUpdate("dynamicUpdate", subUrl, pendingFiles, false);
    }

    public void updateFiles() {
        downloadUpdate("updateFiles", pendingFiles, false);
    }

    public void dynamicUpdateZip(String subUrl) {
        checkUpdate("dynamicUpdateZip", subUrl, pendingZips, true);
    }

    public void updateFilesZip() {
        downloadUpdate("updateFilesZip", pendingZips, true);
    }

    public void cleanCache() {
        // Deletes the whole update tree; the answer is sent even if there was nothing to delete.
        delete(updateRoot());
        send("cleanCache", null);
    }

    // ---- device

    public void clipoboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        send("clipoboard", null);
    }

    public void getCurrBattery() {
        // A null receiver returns the last sticky battery state without registering, or null if
        // none was ever sent.
        Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            fail("getCurrBattery", FAILED, "no battery state");
            return;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Integer percent, truncated: level 2 of scale 3 gives 66, and level 40 of scale 50 gives
        // 80.
        send("getCurrBattery", level * 100 / scale);
    }

    public void getIxnevioMemory() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        // Read on the caller's thread before runJob answers.
        final long avail = info.availMem;
        final long total = info.totalMem;
        runJob("getIxnevioMemory", new Job() {
            @Override
            public Object run() throws Exception {
                return new JSONObject().put("avail", avail).put("total", total);
            }
        });
    }

    public void ixnevioGetFlash() {
        // Measures the partition that holds the data directory.
        final StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        runJob("ixnevioGetFlash", new Job() {
            @Override
            public Object run() throws Exception {
                return new JSONObject().put("avail", stat.getAvailableBytes()).put("total", stat.getTotalBytes());
            }
        });
    }

    public void updateInfoBasic() {
        runJob("updateInfoBasic", new Job() {
            @Override
            public Object run() throws Exception {
                PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                // Adds the package's version name and code to the device model and Android
                // release.
                return new JSONObject().put("versionName", info.versionName).put("versionCode", info.versionCode)
                        .put("model", Build.MODEL).put("release", Build.VERSION.RELEASE);
            }
        });
    }

    public void mShare(String subject, String text, int shareWay) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, subject);
        share.putExtra(Intent.EXTRA_TEXT, text);
        // Opens the system chooser and answers at once, whatever the user picks or cancels.
        startActivity(Intent.createChooser(share, subject));
        send("mShare", null);
    }

    public void showExitGame() {
        // Confirming closes the dialog and then exits through exitPlatform.
        DialogManager.showDialog(this, "게임 종료", "게임을 종료하시겠습니까?", "확인", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager.dialogDismiss();
                exitPlatform();
            }
        }, "취소", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager.dialogDismiss();
            }
        });
    }

    private void end(String method) {
        // The answer goes first, because nothing after killProcess runs.
        send(method, null);
        finish();
        Process.killProcess(Process.myPid());
    }

    public void exitPlatform() {
        end("exitPlatform");
    }

    public void yk_restartApplication() {
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // Starts the launch activity in a fresh task before this process is ended.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        end("yk_restartApplication");
    }

    // ---- push, Tapjoy, Naver Cafe

    public void startudppush(String ip, String port, String id) {
        Intent intent = new Intent(this, OnlineService.class);
        // Asks OnlineService to START with the server address, the user name and the class name of
        // GameCenterActivity.
        intent.putExtra("CMD", "START");
        intent.putExtra("serverIp", ip);
        intent.putExtra("serverPort", port);
        intent.putExtra("userName", id);
        intent.putExtra("path_activity", GameCenterActivity.class.getName());
        startService(intent);
        // Answered as soon as the service is started, not after it connects.
        send("startudppush", null);
    }

    public void showContent(String placementName) {
        // The callback answers with the currency name and balance on success, or fails with code
        // -1.
        TapjoyUtil.getInstance().showContent(placementName, userId, new TapjoyUtil.TapjoyCallBack() {
            @Override
            public void success(String currencyName, int balance) {
                try {
                    send("showContent", new JSONObject().put("currencyName", currencyName).put("balance", balance));
                } catch (JSONException e) {
                    fail("showContent", FAILED, e.toString());
                }
            }

            @Override
            public void failed(String error) {
                fail("showContent", FAILED, error);
            }
        });
    }

    public void showSocial() {
        CafeUtil.startWidget(this);
        // Answered right after the widget is started; the answer says nothing of what the user
        // does there.
        send("showSocial", null);
    }

    public void openCafeBBS() {
        CafeUtil.openCafe(this);
        // Answered right after the call to open it returns.
        send("openCafeBBS", null);
    }
}

/*
 * Runs the game activity against a local HttpServer from PlatformServer and checks the JSON
 * answers for the server list, server login, shop, dynamic update, purchases and notices. Each
 * test first copies PlatformServer.DATA into a new temp folder, so a test can rewrite served files
 * without touching the shared data. It then starts the server on PlatformServer.PORT, and only
 * after that the game. The server is stopped after each test, and a test may stop it early to see
 * the game's failure answer. Downloaded update files land under the activity's files folder, in
 * update/.
 */
package com.ixnevio.gamecenter;

import static com.ixnevio.gamecenter.StartExample.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.widget.TextView;

import com.android.vending.billing.PlayBilling;
import com.ixnevio.gamecenter.utl.ResourceUtils;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import standin.PlatformServer;

public class PlatformTest extends GameTestBase {

    /**
     * Per-test copy of PlatformServer.DATA that the server serves; tests rewrite files in it to
     * change what the platform answers.
     */
    private File data;
    private HttpServer platform;

    @Before
    public void startPlatform() throws Exception {
        data = Files.createTempDirectory("platform").toFile();
        // Files.walk gives each folder before its contents, so every folder exists by the time its
        // files are copied; try-with-resources closes the walk's stream.
        try (Stream<Path> files = Files.walk(PlatformServer.DATA.toPath())) {
            for (Path from : (Iterable<Path>) files::iterator) {
                Path to = data.toPath().resolve(PlatformServer.DATA.toPath().relativize(from).toString());
                // The root relativizes to an empty path and so resolves to data itself, which
                // createTempDirectory already made; copying it without REPLACE_EXISTING would
                // throw, so the exists check skips it.
                if (!Files.exists(to)) {
                    Files.copy(from, to);  // a folder is copied empty, its files follow
                }
            }
        }
        platform = PlatformServer.start(PlatformServer.PORT, data);
        // The game starts only once the server is listening.
        start(true);
    }

    @After
    public void stopPlatform() {
        // stop(0) closes the listener without waiting for exchanges still in progress.
        platform.stop(0);
    }

    /**
     * Parses the nth answer the game sent for method.
     */
    private static JSONObject answer(String method, int nth) throws Exception {
        return new JSONObject(await(method, nth));
    }

    /**
     * Where the game keeps a downloaded update file; update("") is the update folder itself.
     */
    private File update(String path) {
        return new File(game.getFilesDir(), "update/" + path);
    }

    @Test
    public void serverListAndEnteringAServer() throws Exception {
        // The server button asks for the list, whose second entry has id 10002.
        game.findViewById(ResourceUtils.getId(game, "server")).performClick();
        assertEquals("10002", answer("serverList", 1).getJSONArray("data").getJSONObject(1).getString("id"));
        // The quickLogin button then answers accountLoginServer with the server named Server 2.
        game.findViewById(ResourceUtils.getId(game, "quickLogin")).performClick();
        assertEquals("Server 2", answer("accountLoginServer", 1).getJSONObject("data").getString("name"));
        // An id missing from the list is answered with code -1 and the id in msg.
        game.loginServer("99");
        JSONObject unknown = answer("accountLoginServer", 2);
        assertEquals(-1, unknown.getInt("code"));
        assertTrue(unknown.getString("msg").contains("unknown server id 99"));
    }

    @Test
    public void callsFromTheGameThreadKeepTheirOwnArguments() throws Exception {
        game.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        // Both calls run one after the other on a thread other than the main one; the login answer
        // must still name the server that loginServer chose with 10002.
        Thread unity = new Thread(() -> {
            game.loginServer("10002");
            game.login("13");
        });
        unity.start();
        // join waits until both calls have been made before the answer is awaited.
        unity.join();
        assertEquals("Server 2", answer("accountLoginServer", 1).getJSONObject("data").getString("name"));
    }

    @Test
    public void unreachablePlatformIsAFailure() throws Exception {
        // With the server already stopped, the shop list request cannot connect and is answered
        // with code -1.
        platform.stop(0);
        game.getGoodsList();
        assertEquals(-1, answer("getShopPropsList", 1).getInt("code"));
    }

    @Test
    public void dynamicUpdateDownloadsTheFilesThatDifferThenCleanCacheRemovesThem() throws Exception {
        // The first check finds 2 files that differ, the download fetches both, and en.txt then
        // holds the served text.
        game.getDynamicUpdate("InitRes");
        assertEquals(2, answer("dynamicUpdate", 1).getJSONObject("data").getInt("count"));
        game.downDynamicUpdate();
        assertEquals(2, answer("updateFiles", 1).getJSONObject("data").getInt("count"));
        assertEquals("hello=Hello\n", new String(Files.readAllBytes(update("InitRes/lang/en.txt").toPath())));
        // After the download nothing differs, so the second check counts 0.
        game.getDynamicUpdate("InitRes");
        assertEquals(0, answer("dynamicUpdate", 2).getJSONObject("data").getInt("count"));

        // Rewriting one served file makes exactly that one file differ on the third check.
        Files.write(new File(data, "InitRes/config.txt").toPath(), "version=2\n".getBytes());
        game.getDynamicUpdate("InitRes");
        assertEquals(1, answer("dynamicUpdate", 3).getJSONObject("data").getInt("count"));

        // cleanCache removes the whole update folder, not only its files.
        game.clearUpdateCache();
        assertEquals("{\"code\":0}", await("cleanCache", 1));
        assertFalse(update("").exists());
    }

    @Test
    public void fileChangedSinceTheCheckFailsItsMd5() throws Exception {
        game.getDynamicUpdate("InitRes");
        answer("dynamicUpdate", 1);
        // The file changes between the check and the download, so its bytes no longer match the
        // md5 the check reported, and the answer is -1 naming config.txt.
        Files.write(new File(data, "InitRes/config.txt").toPath(), "tampered\n".getBytes());
        game.downDynamicUpdate();
        JSONObject failed = answer("updateFiles", 1);
        assertEquals(-1, failed.getInt("code"));
        assertTrue(failed.getString("msg").contains("md5 mismatch for config.txt"));
    }

    @Test
    public void zipUpdateIsUnpacked() throws Exception {
        // The zip variant reports a count of 1 for both the check and the download, and its
        // content lands under update/GameRes.
        game.findViewById(ResourceUtils.getId(game, "dynamicupdatezip")).performClick();
        assertEquals(1, answer("dynamicUpdateZip", 1).getJSONObject("data").getInt("count"));
        game.findViewById(ResourceUtils.getId(game, "updatedownzip")).performClick();
        assertEquals(1, answer("updateFilesZip", 1).getJSONObject("data").getInt("count"));
        assertEquals("texture data\n", new String(Files.readAllBytes(update("GameRes/textures/hero.txt").toPath())));
    }

    @Test
    public void unpaidPurchaseIsAFailure() throws Exception {
        // The payment button answers ykGameRoleInfo and then buys; with the billing stub unpaid,
        // the USER_CANCELED response comes back as the answer's code.
        game.findViewById(ResourceUtils.getId(game, "payment")).performClick();
        assertEquals(0, answer("ykGameRoleInfo", 1).getInt("code"));
        JSONObject buy = answer("buyCommodityById", 1);
        assertEquals(PlayBilling.BILLING_RESPONSE_RESULT_USER_CANCELED, buy.getInt("code"));
    }

    @Test
    public void paidPurchaseCarriesTheKeptRoleInfoAndUserId() throws Exception {
        // Makes PlayBilling purchases paid, so the buy answers with purchase data.
        PlayBilling.setPaidForTest(true);
        game.login("13");
        String userId = answer("quickLogin", 1).getJSONObject("data").getString("id");
        // The role set here is kept for payments: the payload carries the name Hero, level 5 from
        // levelUp, and the user id from quickLogin.
        game.createRole("r1", "Hero", "1", "z1", "Zone", "x", "123");
        game.levelUp("5");
        game.buy("gem");
        JSONObject purchase = answer("buyCommodityById", 1).getJSONObject("data");
        assertEquals("gem", purchase.getString("productId"));
        // developerPayload is a JSON string inside the purchase data, so it is parsed a second
        // time.
        JSONObject payload = new JSONObject(purchase.getString("developerPayload"));
        assertEquals("Hero", payload.getString("roleName"));
        assertEquals("5", payload.getString("roleLevel"));
        assertEquals(userId, payload.getString("userId"));
        assertEquals("{\"code\":0,\"data\":{\"code\":0}}", await("ykLevelUp", 1));

        game.buy_pro("pro_1", "pay");
        assertEquals("{\"code\":0,\"data\":{\"code\":0}}", await("buyCommodityById_pro", 1));
    }

    @Test
    public void goodsAndReports() throws Exception {
        // The _pro shop list comes from the platform, and its first product is pro_1.
        game.getGoodsList_pro();
        assertEquals("pro_1", answer("getShopPropsList_pro", 1).getJSONArray("data").getJSONObject(0).getString("productId"));
        game.gameStepInfoFlag("s2", "ok");
        assertEquals(0, answer("stepInfo", 1).getInt("code"));
    }

    @Test
    public void maintainNoticeIsShownAndItsButtonDismissesIt() throws Exception {
        // The maintainNotice button first answers with the notice and then shows it in a dialog.
        game.findViewById(ResourceUtils.getId(game, "maintainNotice")).performClick();
        assertEquals("Maintenance", answer("maintainNotice", 1).getJSONObject("data").getString("title"));
        // The dialog appears after the answer, so the test waits for it instead of reading it at
        // once.
        StartExample.until("notice dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(ResourceUtils.getId(game, "ixnevio_dialog_message_textview"));
        assertEquals("Servers restart at 04:00 for maintenance.", message.getText().toString());
        // The yes button must close the dialog.
        StartExample.click(dialog, "ixnevio_dialog_yes_button");
        assertFalse(dialog.isShowing());
    }
}

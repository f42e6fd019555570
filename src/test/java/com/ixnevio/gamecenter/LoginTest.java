/*
 * Drives the game activity's login calls under Robolectric and checks the JSON answers the game
 * sends back. Each answer is read by method name and by how many answers of that name came before,
 * so a second isLogin is checked as checkLoginStatus answer 2. Google login goes through the login
 * dialog's button and then the sign-in screen, whose result intent the tests hand back with the
 * stub's "id" and "idToken" extras; an intent without them makes the stub sign-in fail. Guest
 * login, Tapjoy content and the Naver cafe calls are checked through the stubs' static fields and
 * their "Glink" log lines.
 */
package com.ixnevio.gamecenter;

import static com.ixnevio.gamecenter.StartExample.answers;
import static com.ixnevio.gamecenter.StartExample.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.tapjoy.Tapjoy;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class LoginTest extends GameTestBase {

    @Before
    public void startGame() {
        start(false);
    }

    /** loginEx, the dialog's Google button, then the sign-in screen's result. */
    private void googleLogin(Intent result) {
        // loginEx opens the login dialog, and the click picks the Google button in it by its
        // resource name.
        game.loginEx("13", 0);
        StartExample.click(ShadowDialog.getLatestDialog(), "ixnevio_login_google");
        // Runs the tasks the click queued on the main looper, so the sign-in activity has been
        // started before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult screen = StartExample.signInScreen(game);
        // Hands the result back for the request the game started, so the game's onActivityResult
        // sees its own request code.
        shadowOf(game).receiveResult(screen.intent, Activity.RESULT_OK, result);
    }

    @Test
    public void googleLoginMakesTheAccountIdTheUserIdAndLogoutClearsIt() throws Exception {
        // With both extras the stub sign-in succeeds, with account id g-42 and token token-1.
        googleLogin(new Intent().putExtra("id", "g-42").putExtra("idToken", "token-1"));
        JSONObject login = new JSONObject(await("accountLogin", 1));
        assertEquals(0, login.getInt("code"));
        assertEquals("token-1", login.getJSONObject("data").getString("idToken"));
        // The token must reach the answer but appear in no log line under the BaseMainActivity
        // tag.
        assertTrue(ShadowLog.getLogsForTag("BaseMainActivity").stream().noneMatch(log -> log.msg.contains("token-1")));
        // The user id is the Google account id g-42 taken from the result intent.
        game.getPlatformUserId();
        assertEquals("{\"code\":0,\"data\":\"g-42\"}", await("platformUserId", 1));
        game.isLogin();
        assertEquals("{\"code\":0,\"data\":true}", await("checkLoginStatus", 1));

        // Logout answers loginChange, and the next login check, the second checkLoginStatus
        // answer, is false.
        game.loginout();
        assertEquals("{\"code\":0}", await("loginChange", 1));
        game.isLogin();
        assertEquals("{\"code\":0,\"data\":false}", await("checkLoginStatus", 2));
    }

    @Test
    public void signInWithoutAccountIsAFailure() throws Exception {
        // An empty intent lacks id and idToken, so the stub's task fails with an ApiException, and
        // its name shows up in msg.
        googleLogin(new Intent());
        JSONObject login = new JSONObject(await("accountLogin", 1));
        assertEquals(-1, login.getInt("code"));
        assertTrue(login.getString("msg").contains("ApiException"));
    }

    @Test
    public void resultOfAnotherRequestIsIgnored() throws Exception {
        // A request code other than RC_SIGN_IN must leave accountLogin unanswered, even when the
        // result carries a valid account.
        game.onActivityResult(BaseMainActivity.RC_SIGN_IN + 1, Activity.RESULT_OK,
                new Intent().putExtra("id", "g-42").putExtra("idToken", "token-1"));
        StartExample.settle();
        assertTrue(answers("accountLogin").isEmpty());
    }

    @Test
    public void guestIdIsMadeOnceAndKept() throws Exception {
        game.loginEx("13", 0);
        // The ixnevio_login_never button takes the guest path, answered as quickLogin with a guest
        // id.
        StartExample.click(ShadowDialog.getLatestDialog(), "ixnevio_login_never");
        String id = new JSONObject(await("quickLogin", 1)).getJSONObject("data").getString("id");
        // A second login, this time without the dialog, must answer the same id, so the id is kept
        // and not made again.
        game.login("13");
        assertEquals(id, new JSONObject(await("quickLogin", 2)).getJSONObject("data").getString("id"));
        // After a guest login the platform answered is still google.
        game.getPlatform();
        assertEquals("{\"code\":0,\"data\":\"google\"}", await("platform", 1));
    }

    @Test
    public void tapjoyOfferwallSendsTheBalanceForTheUser() throws Exception {
        game.login("13");
        String id = new JSONObject(await("quickLogin", 1)).getJSONObject("data").getString("id");
        game.tapjoyShowContent("Offerwall");
        // The stub placement shows and dismisses at once; the answer carries the currency name and
        // balance.
        assertEquals("{\"code\":0,\"data\":{\"currencyName\":\"Coins\",\"balance\":0}}", await("showContent", 1));
        // The Tapjoy stub's static userId equals the guest id, so the game passed its user id to
        // Tapjoy.
        assertEquals(id, Tapjoy.userId);
    }

    @Test
    public void naverCafeOpensTheWidgetAndTheHome() throws Exception {
        game.enterSocial();
        game.openCafeBBS();
        // The stub logs the cafe id it was given, so both lines show 28290504, with the widget
        // logged before the home.
        assertEquals("startWidget cafe 28290504", ShadowLog.getLogsForTag("Glink").get(0).msg);
        assertEquals("startHome cafe 28290504", ShadowLog.getLogsForTag("Glink").get(1).msg);
    }
}

/*
 * Runs the push service against a local UDP server on a fixed port, starting it through
 * game.udpPush and waiting on what the server has received. It covers acknowledging and showing
 * pushes, saving the user name and address, retrying login, rechecking a failed connect, and the
 * start limit.
 */
package com.ixnevio.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.ixnevio.gamecenter.GameTestBase;
import com.ixnevio.gamecenter.StartExample;
import com.ixnevio.pushNotice.PushNoticeClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import standin.PushServer;

public class OnlineServiceTest extends GameTestBase {
    private static final int PORT = 19091;

    private PushServer push;

    @Before
    public void startPush() throws Exception {
        // The private static startCount outlives a test, so reflection resets it to zero.
        Field count = OnlineService.class.getDeclaredField("startCount");
        count.setAccessible(true);
        count.setInt(null, 0);
        OnlineService.islogin = false;
        push = PushServer.start(PORT);
        start(false);
    }

    @After
    public void stopPush() {
        // Stops the client's receive thread and closes its socket, then the server, before the
        // next test binds the same port.
        PushNoticeClient.getInstance().setRun(false);
        push.stop();
    }

    private void login(String user, int logins) throws Exception {
        game.udpPush("127.0.0.1", String.valueOf(PORT), user);
        // Each answered ping logs a "0", so the n-th login waits for islogin and at least n
        // answered pings.
        StartExample.until("login " + logins, () -> OnlineService.islogin
                && Collections.frequency(push.received, "0") >= logins);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void pushedMessageIsAcknowledgedAndShownOnce() throws Exception {
        login("user1", 1);
        assertTrue(push.received.contains("1|user1"));
        push.push("m1", "42", "Castle under attack");
        StartExample.until("ack", () -> push.received.contains("5|m1|42"));
        StartExample.until("notification", () -> notifications().size() == 1);
        assertEquals("Castle under attack", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));

        // The repeat is acknowledged again but must not add a notification.
        push.push("m1", "42", "Castle under attack");
        StartExample.until("second ack", () -> Collections.frequency(push.received, "5|m1|42") == 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, notifications().size());
    }

    @Test
    public void settingsAreKeptWithEachNewUserName() throws Exception {
        login("user1", 1);
        login("user2", 2);
        // The second login sends the new name joined to the old one, and that joined name is what
        // gets saved.
        assertTrue(push.received.contains("1|user2|user1"));
        assertEquals("user2|user1", game.getSharedPreferences("udp", Context.MODE_PRIVATE).getString("userName", ""));
        assertEquals("127.0.0.1", game.getSharedPreferences("udp", Context.MODE_PRIVATE).getString("serverIp", ""));
    }

    @Test
    public void loginCheckRetriesWhenNotLoggedIn() throws Exception {
        login("user1", 1);
        // Clearing islogin and letting the login timeout pass makes the login check send the login
        // packet a second time.
        OnlineService.islogin = false;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(OnlineService.UDP_LOGIN_TIME_OUT));
        StartExample.until("second login", () -> Collections.frequency(push.received, "1|user1") == 2);
    }

    @Test
    public void failedConnectIsCheckedAgainAfterTheTimeout() throws Exception {
        // The .invalid domain never resolves, so the connect fails, and a login check must still
        // be queued for later.
        game.udpPush("push.invalid", String.valueOf(PORT), "user1");
        StartExample.runStartedServices();
        assertTrue(StartExample.service(OnlineService.class).handler.hasMessages(OnlineService.IS_LOGIN_SUCCESS));
    }

    @Test
    public void startsAfterAConfirmedLoginCountAfresh() throws Exception {
        for (int i = 1; i <= 21; i++) {
            login("user1", i);
            // Letting the login timeout pass after each confirmed login keeps the count from
            // building, so 21 starts leave the service running.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(OnlineService.UDP_LOGIN_TIME_OUT));
        }
        assertFalse(shadowOf(StartExample.service(OnlineService.class)).isStoppedBySelf());
    }

    @Test
    public void serviceStopsAfterTwentyStarts() throws Exception {
        for (int i = 1; i <= 20; i++) {
            login("user1", i);
        }
        // Twenty starts in a row with no timeout passing; this 21st start makes the service stop
        // itself.
        game.udpPush("127.0.0.1", String.valueOf(PORT), "user1");
        StartExample.until("stop", () -> shadowOf(StartExample.service(OnlineService.class)).isStoppedBySelf());
    }
}

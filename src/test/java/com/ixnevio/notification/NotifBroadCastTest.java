/*
 * Checks the notification receiver and the Firebase services against Robolectric's shadows of the
 * notification, activity and alarm managers. Notifications are sent as app broadcasts, so the
 * manifest's receivers for the action get them, and the main looper is run before the checks. The
 * receiver's store is the SharedPreferences file SharePreferenceUtl.FILE_NAME: posting a
 * notification removes its key, and a boot empties the store. The Firebase test starts the
 * services and checks what reached the Tapjoy stub's static fields.
 */
package com.ixnevio.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.ixnevio.gamecenter.StartExample;
import com.tapjoy.Tapjoy;
import com.tapjoy.easyapp.FCMMessageService;
import com.tapjoy.easyapp.FCMTokenService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotifBroadCastTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Every notification posted so far, as recorded by the shadow notification manager.
     */
    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Sends the broadcast to the receivers the manifest declares for it, as Android does. */
    private void broadcast(Intent intent) {
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        // Receivers run on the main looper, so idling it delivers the broadcast before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The receiver reads the title and content extras of the com.ixnevio.notification action.
     */
    private static Intent notification(String title, String content) {
        return new Intent("com.ixnevio.notification").putExtra("title", title).putExtra("content", content);
    }

    @Test
    public void notificationBroadcastIsPostedAndItsKeyRemoved() {
        // The key named like the title is stored before the broadcast; posting must remove it.
        app.getSharedPreferences(SharePreferenceUtl.FILE_NAME, Context.MODE_PRIVATE).edit().putString("Daily", "x").commit();
        broadcast(notification("Daily", "Your reward is ready"));
        assertEquals(1, notifications().size());
        assertEquals("Daily", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your reward is ready", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel the notification names must exist, since Android 8 and later do not show a
        // notification without one.
        assertNotNull(manager.getNotificationChannel(notifications().get(0).getChannelId()));
        assertTrue(SharePreferenceUtl.getKeyValues(app).isEmpty());
    }

    @Test
    public void nothingIsPostedWhileTheAppIsInFront() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // A task whose top activity is NotifBroadCast.PATH_ACTIVITY in this package counts as the
        // app being in front, so nothing is posted.
        task.topActivity = new ComponentName(app.getPackageName(), NotifBroadCast.PATH_ACTIVITY);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        broadcast(notification("Daily", "Your reward is ready"));
        assertEquals(0, notifications().size());
    }

    @Test
    public void bootPostsDueNotificationsArmsLaterOnesDailyAndEmptiesTheStore() {
        long now = System.currentTimeMillis();
        // Keys are trigger times in milliseconds: one a minute ago (now - 60000) and one an hour
        // ahead (now + 3600000).
        app.getSharedPreferences(SharePreferenceUtl.FILE_NAME, Context.MODE_PRIVATE).edit()
                .putString(String.valueOf(now - 60000), "Missed event").putString(String.valueOf(now + 3600000), "Raid soon").commit();
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

        // At boot the past entry is posted, and the future one is only armed, as a single alarm at
        // its key time repeating every INTERVAL_DAY.
        assertEquals(1, notifications().size());
        assertEquals("Missed event", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(1, alarms.size());
        assertEquals(now + 3600000, alarms.get(0).getTriggerAtMs());
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.get(0).getIntervalMs());
        // Afterwards both keys are gone, the armed one too.
        assertTrue(SharePreferenceUtl.getKeyValues(app).isEmpty());
    }

    @Test
    public void firebaseMessageAndTokenGoToTapjoy() throws Exception {
        app.startService(new Intent(app, FCMMessageService.class).putExtra("placement", "Offerwall"));
        app.startService(new Intent(app, FCMTokenService.class));
        // Message extras become the message's data map, so the placement pair reaches Tapjoy as it
        // was sent, and the token service passes on the process's instance id token.
        StartExample.runStartedServices();
        assertEquals(Collections.singletonMap("placement", "Offerwall"), Tapjoy.remoteNotification);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), Tapjoy.deviceToken);
    }
}

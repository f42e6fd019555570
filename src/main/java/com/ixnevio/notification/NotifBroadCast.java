/*
 * Schedules and shows local notifications driven by broadcasts. On the boot-completed broadcast,
 * it reads stored time-to-content pairs from SharePreferenceUtl. For each pair it either posts a
 * notification at once or arms a daily repeating RTC_WAKEUP alarm whose broadcast carries a title
 * and content, then clears the store. When such an alarm broadcast arrives, sendNotification posts
 * it only if the app's package is not the top task. The static requestCode is shared by all
 * putAlarmM calls.
 */
package com.ixnevio.notification;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.ixnevio.gamecenter.GameCenterActivity;
import com.ixnevio.gamecenter.utl.ResourceUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class NotifBroadCast extends BroadcastReceiver
{
    public final static String PATH_ACTIVITY = "com.ixnevio.gamecenter.GameCenterActivity";
    /**
     * Starts at 1 and is incremented after each alarm. Extras do not count when matching
     * PendingIntents, so a distinct request code keeps each new alarm from replacing an earlier
     * one with the same action. Being static, it restarts at 1 in a new process.
     */
    private static int requestCode = 1;

    /**
     * Asks for at most one running task and compares its top activity's package with this app's
     * package. An empty list yields false, so the notification is then sent.
     */
    public static boolean isTopActivity(Context context)
    {

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getApplicationInfo().packageName;

        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list.size() > 0)
        {
            System.out.println("--" + packageName + "-------------包名-----------" + list.get(0).topActivity.getPackageName());
            if (packageName.equals(list.get(0).topActivity.getPackageName()))
            {
                return true;
            }
        }
        return false;

    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        System.out.println("onReceive");
        String action = intent.getAction();

        // 监听到开机启动广播
        if(action.equals(Intent.ACTION_BOOT_COMPLETED)){
            System.out.println("NotifBroadCast ACTION_BOOT_COMPLETED");
            setAlarmTime(context);
        }
        else if (action.equals("com.ixnevio.notification"))
        {
            System.out.println("NotifBroadCast onReceive:" + intent.getStringExtra("title") + ":" + intent.getStringExtra("content"));
            // 判断当前应用程序是否在前端展示
            if (isTopActivity(context))
            {
                // 在前端展示，不发通知
                System.out.println("NotifBroadCast isTopActivity exit");
            }
            else
            {
                // 不在前端展示
                sendNotification(context, intent.getStringExtra("title"), intent.getStringExtra("content"));
                SharePreferenceUtl.removeKey(context, intent.getStringExtra("title"));

            }
        }
    }

    /**
     * Each key is parsed as epoch milliseconds with Long.valueOf, so a non-numeric key throws and
     * stops the loop before clear is reached.
     */
    private void setAlarmTime(Context context)
    {
        Map<String, String> map = SharePreferenceUtl.getKeyValues(context);
        System.out.println("NotifBroadCast map:" + map);
        Set<String> set = map.keySet();
        for (String key : set)
        {
            System.out.println("key:" + key);
            System.out.println("content:" + map.get(key));
            putAlarmM(context, map.get(key), Long.valueOf(key));

        }
        System.out.println("NotifBroadCast clear");
        // Runs only after every entry has been handed to putAlarmM. From then on the pending
        // alarms, not the preferences, hold the content.
        SharePreferenceUtl.clear(context);

    }

    // 创建通知到系统栏
    @SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
    private void sendNotification(Context context, String title, String content)
    {
        System.out.println("sendNotification........................");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 8.0以上api: a notification without a channel is dropped
        String channelId = "ixnevio_notification";
        // Channels exist only from Android O on. The channel is created on every call, with the
        // app name as its visible name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    context.getString(ResourceUtils.getStringId(context, "app_name")), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // 实例化工具类，并且设置title和icon
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);

        builder.setTicker(title);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setAutoCancel(true);

        // The launcher drawable is used both as the small icon and, decoded to a bitmap, as the
        // large icon.
        int smallIconId = ResourceUtils.getDrawableId(context,"ic_launcher");
        builder.setSmallIcon(smallIconId);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),smallIconId));
        Intent intent = new Intent(context, GameCenterActivity.class);
        // Request code 0 and an identical intent are used every time, so all notifications share
        // one PendingIntent that opens GameCenterActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        // 点击通知时打开游戏界面
        builder.setContentIntent(pendingIntent);
        try
        {
            // 设置这个notification什么时间被创建的，然后放到状态栏通知就按这个时间来排序的，时间越晚，放到越靠前的位置。
            builder.setWhen(System.currentTimeMillis());
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        // 调出默认设置：系统声音，震动和灯光
        builder.setDefaults(Notification.DEFAULT_ALL);
        Notification notification = builder.build();

        // 显示通知
        notificationManager.notify((int) System.currentTimeMillis(), notification);
        System.out.println("zhagnfausd");
    }

    private void putAlarmM(Context context, String content, long time)
    {
        System.out.println("NotifBroadCast putAlarmM:" + content + " " + time);
        // A time already passed is shown at once with the app name as title and no alarm. For
        // example, key 1000 with a current time of 5000 shows immediately.
        if (System.currentTimeMillis() > time)
        {

            System.out.println("System.currentTimeMillis() > time");
            System.out.println("R.string.ixnevio_app_name:"+context.getString(ResourceUtils.getStringId(context,"app_name")));
            sendNotification(context, context.getString(ResourceUtils.getStringId(context,"app_name")), content);

        }
        else
        {
            System.out.println("AlarmManager am = (AlarmManager) context");
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent();
            intent.setAction("com.ixnevio.notification");
            intent.putExtra("title", context.getString(ResourceUtils.getStringId(context,"app_name")));
            intent.putExtra("content", content);
            PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE);
            requestCode++;
            System.out.println("am.set(AlarmManager.RTC_WAKEUP, time, pi);");
            // 每天重复提醒一次
            am.setRepeating(AlarmManager.RTC_WAKEUP,time,AlarmManager.INTERVAL_DAY,pi);
        }
    }
}

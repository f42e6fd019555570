/*
 * Runs a UDP push connection as an Android service and shows incoming server messages as
 * notifications. onStartCommand merges intent extras with the settings cached in the "udp"
 * preferences file and calls startServer. startServer saves those settings, sets up the shared
 * PushNoticeClient with its handlers, logs in, and schedules a login check on the handler five
 * minutes later. While islogin is false that check calls startServer again, so attempts repeat
 * every five minutes until a check finds the service logged in or the static startCount passes 20
 * and the service stops itself. Received messages are acknowledged, checked against the last ten
 * IDs kept in preferences, and notified only when the app is not in front.
 */
package com.ixnevio.android.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.ixnevio.gamecenter.utl.ResourceUtils;
import com.ixnevio.notification.NotifBroadCast;
import com.ixnevio.pushNotice.PushNoticeClient;
import com.ixnevio.service.LoginHandler;
import com.ixnevio.service.MessageHandler;
import com.ixnevio.service.PingHandler;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;

/**
 * udp在线服务
 */
@SuppressLint("NewApi")
public class OnlineService extends Service {

	/**
	 * Preference file name and keys; the same keys name the intent extras read in onStartCommand.
	 */
	static private final String FILENAME = "udp";
	static private final String SERVERIP = "serverIp";
	static private final String SERVERPORT = "serverPort";
	static private final String USERNAME = "userName";
	static private final String MESSAGEID = "messageid";
	static private final String PATHACTIVITY = "path_activity";
	/**
	 * Counts startServer calls since the login check last found the service logged in. The 21st
	 * call stops the service instead of connecting.
	 */
	private static int startCount=0;
	/**
	 * Class name of the activity that notifications open, resolved inside this app's package.
	 */
	String PATH_ACTIVITY;
	/** 正常的消息回传 */
	public static final int BACK_SERVER_MESSAGE = 0;

	public static final int IS_LOGIN_SUCCESS = 1;

	/** udp登录超时 5分钟 */
	public static final int UDP_LOGIN_TIME_OUT = 1000 * 60 * 5;

	/** 停止服务 */
	public static final int SERVICE_OUTTIME = 2;

	String serverIp;
	String serverPort;
	String userName;
	String cmd;

	// 是否连接到服务器端的UDP服务器
	public static boolean islogin = false;

	/** 和服务器连接的服务 */
	private PushNoticeClient client = null;

	/**
	 * Set in onCreate to the running instance; both notification builders read app_name through
	 * it.
	 */
	public static OnlineService onlineService;
	/** 消息处理 */
	public Handler handler = new Handler() {

		// Dispatches on msg.what: a server message, the timed login check or the stop request. The
		// no-argument Handler took the Looper of the thread that built the service, so every
		// branch runs there.
		@Override
		public void handleMessage(Message msg) {

			/** 正常的消息回传 */
			if (msg.what == BACK_SERVER_MESSAGE) {
				Bundle bundle = msg.getData();
				String message = bundle.getString("message");
				String id = bundle.getString("id");
				long userid = bundle.getLong("userid");
				// The acknowledgement goes out before the duplicate check, so the server gets an
				// answer even for a message already handled.
				try {
					// 回传应答值
					PushNoticeClient.getInstance().backMessage(id, userid);

					// 判断当前消息的ID是否和已缓存的ID相等
					SharedPreferences preferences = getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
					// Cached IDs are one '|'-separated string, oldest first, because new IDs are
					// appended at the end.
					String messageids = preferences.getString(MESSAGEID, "");
					if (!"".equals(messageids.trim())) {
						// split takes a regex, so the pipe has to be escaped.
						String[] messageidArray = messageids.split("\\|");
						for (int i = 0; i < messageidArray.length; i++) {

							if (id.equals(messageidArray[i])) {
								// A duplicate returns before the notification and before caching,
								// so the cache stays unchanged.
								return;
							}
						}

						// 如果新消息 检查 是否超过缓存最大数: keep the newest nine, the new ID makes ten
						if (messageidArray.length >= 10) {
							SharedPreferences.Editor editor = preferences.edit();
							// With eleven cached IDs, copyOfRange(arr, 2, 11) keeps the last nine.
							editor.putString(MESSAGEID, TextUtils.join("|",
									Arrays.copyOfRange(messageidArray, messageidArray.length - 9, messageidArray.length)));
							editor.commit();
						}

					}

					// 判断应用程序是否在前台，如果不在前台就发notification
					if (!NotifBroadCast.isTopActivity(getApplicationContext())) {
						sendNotification(getApplicationContext(), message);
					}
					// 将消息ID 缓存
					String cachedIds = preferences.getString(MESSAGEID, "");
					String tempMessageId = "";
					if (!"".equals(cachedIds.trim())) {
						// Example: cached "a|b" and id c give "a|b|c"; with an empty cache the ID
						// stands alone.
						tempMessageId = cachedIds + "|" + id;

					} else {
						tempMessageId = id;
					}
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString(MESSAGEID, tempMessageId);
					editor.commit();
				} catch (Exception e) {
					e.printStackTrace();
					Log.d("udp", e.toString());
				}
			} else
			/** 服务是否连接成功 */
			if (msg.what == IS_LOGIN_SUCCESS) {
				Log.d("udp", "IS_LOGIN_SUCCESS");
				// Drops any other queued checks, so only the one the next startServer schedules
				// stays pending.
				handler.removeMessages(IS_LOGIN_SUCCESS);
				if (!islogin) {
					// Reloads from preferences because startServer saved the last accepted values
					// there.
					SharedPreferences preferences = getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
					serverIp = preferences.getString(SERVERIP, "");
					serverPort = preferences.getString(SERVERPORT, "");
					userName = preferences.getString(USERNAME, "");
					cmd = "START";

					startServer(serverIp, serverPort, userName, cmd);
				} else {
					Log.d("udp", "login success");
					// Resetting gives later startServer calls a fresh budget of twenty. No new
					// check is queued, so the periodic check ends here.
					startCount = 0;
				}
			} else if (msg.what == SERVICE_OUTTIME) {
				// 关掉上一个服务
				Log.d("udp", "stopSelf  service");

				// Clears the client's run flag before stopSelf; onDestroy clears it again and
				// removes queued messages.
				if (client != null) {
					client.setRun(false);
				}
				stopSelf();
			}
		};
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		onlineService = this;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 获得Preferences
		SharedPreferences preferences = getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		// Cached values are read first, so a restart with a null intent, or a command other than
		// START, reuses the last saved settings.
		serverIp = preferences.getString(SERVERIP, "");
		serverPort = preferences.getString(SERVERPORT, "");
		userName = preferences.getString(USERNAME, "");
		PATH_ACTIVITY = preferences.getString(PATHACTIVITY, "");
		if (intent == null) {

			Log.d("udp", "onStartCommand: null");
			// A null intent comes from the system restarting the sticky service; it logs in fresh
			// with the cached settings.
			cmd = "START";

		} else {
			// Any CMD other than START, null included, keeps the cached values and later takes the
			// reLogin path in startServer.
			cmd = intent.getStringExtra("CMD");
			if ("START".equals(cmd)) {
				serverIp = intent.getStringExtra(SERVERIP);
				serverPort = intent.getStringExtra(SERVERPORT);
				String tempUserName = intent.getStringExtra(USERNAME);
				PATH_ACTIVITY = intent.getStringExtra(PATHACTIVITY);

				// 如果当前用户名和缓存用户名不相符，则进行更新
				if (!"".equals(userName.trim())) {
					String[] userNames = userName.split("\\|");

					for (int i = 0; i < userNames.length; i++) {
						if (tempUserName.equals(userNames[i])) {
							tempUserName = "";
							break;
						}
					}

					if (!"".equals(tempUserName)) {
						// Newest names come first; the eight newest are kept.
						if (userNames.length > 9) {
							userName = TextUtils.join("|", Arrays.copyOfRange(userNames, 0, 8));
						}
						// Example: cached "bob|amy" with the new name "cat" gives "cat|bob|amy".
						userName = tempUserName + "|" + userName;
					}

				} else {
					userName = tempUserName;
				}

			}

		}

		startServer(serverIp, serverPort, userName, cmd);

		return super.onStartCommand(intent, START_STICKY, startId);
	}

	/**
	 * Counts the call and requires non-blank IP, port and user name. It then saves them,
	 * re-initialises PushNoticeClient and logs in. A failed check only logs and queues no login
	 * check, so the retry chain ends there.
	 */
	protected void startServer(String serverIp, String serverPort, String userName, String cmd) {

		Log.d("udp", "serverIp:" + serverIp);
		Log.d("udp", "serverPort:" + serverPort);
		Log.d("udp", "userName:" + userName);
		Log.d("udp", "cmd:" + cmd);
		Log.d("udp", "i:" + startCount);
		startCount++;
		if(startCount>20){
			// The stop goes through the handler, so it runs after the current message finishes.
			handler.sendEmptyMessage(SERVICE_OUTTIME);
			return;
		}
		// trim().length() != 0 and the "" comparison test the same thing: each value must be
		// non-null and not blank.
		if (serverIp != null && serverIp.trim().length() != 0 && !"".equals(serverIp.trim())) {
			if (serverPort != null && serverPort.trim().length() != 0 && !"".equals(serverPort.trim())) {
				if (userName != null && userName.trim().length() != 0 && !"".equals(userName.trim())) {

					// Saved before connecting, so a sticky restart or the login check can rebuild
					// the call from preferences.
					SharedPreferences preferences = getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString(SERVERIP, serverIp);
					editor.putString(SERVERPORT, serverPort);
					editor.putString(USERNAME, userName);
					editor.putString(PATHACTIVITY, PATH_ACTIVITY);
					editor.commit();

					// The port text was only checked for being non-blank before it is parsed here.
					int port = Integer.parseInt(serverPort);

					try {
						// init runs on every attempt; the shared instance is then fetched and
						// given its handlers again.
						PushNoticeClient.init(serverIp, port, userName);
						client = PushNoticeClient.getInstance();
						// 1: 登录结果, 4: 服务器消息, 0: ping
						client.setHandler(1, new LoginHandler());

						client.setHandler(4, new MessageHandler());
						client.setHandler(0, new PingHandler());



						// START sends a fresh login; any other cmd, null included, asks for
						// reLogin.
						if ("START".equals(cmd)) {
							Log.d("udp", "START");
							client.login();
						} else {
							Log.d("udp", "reLogin");
							client.reLogin();
						}
					} catch (SocketException e) {
						e.printStackTrace();
					} catch (UnknownHostException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Also when setup or the login call threw, so the check retries then.
					handler.sendEmptyMessageDelayed(IS_LOGIN_SUCCESS, UDP_LOGIN_TIME_OUT);

				} else {
					Log.d("udp", "serverIp serverPort userName is null");
				}
			} else {
				Log.d("udp", "serverIp serverPort userName is null");
			}
		} else {
			Log.d("udp", "serverIp serverPort userName is null");
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (client != null) {
			client.setRun(false);
		}
		// A null token removes every pending message and callback, which ends the login-check
		// chain.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Opens the activity named by PATH_ACTIVITY. On API 26 and up the notification goes through a
	 * low-importance channel; older versions use sendNotification_24.
	 */
	private void sendNotification(Context context, String msg) {
		Intent intent = new Intent();
		String pkgName = context.getPackageName();
		ComponentName componentName = new ComponentName(pkgName, PATH_ACTIVITY);

		intent.setComponent(componentName);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with the same explicit intent each time, so all notifications share one
		// PendingIntent.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		// 设置一个notification
		// Millisecond time cut to int, so notifications normally get distinct IDs and don't
		// replace each other.
		int notifyId = (int) System.currentTimeMillis();

		// 8.0以上api
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// 创建通道
			String channelId = "channel_1";
			String channelName = "123";
			int importance = NotificationManager.IMPORTANCE_LOW;
			NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Creating a channel ID that already exists keeps that channel rather than adding
			// another.
			notificationManager.createNotificationChannel(channel);

			// 创建通知
			Notification notification = new Notification.Builder(context, channelId).setContentTitle("Title")
					.setSmallIcon(ResourceUtils.getDrawableId(context, "ic_launcher"))
					.setLargeIcon(
							BitmapFactory.decodeResource(getResources(),
									ResourceUtils.getDrawableId(context, "ic_launcher")))
					.setContentTitle(context.getString(ResourceUtils.getStringId(onlineService, "app_name")))
					.setContentText(msg).setAutoCancel(true).setContentIntent(pendingIntent).build();

			// The title shown is the app name, because the later setContentTitle call replaces
			// "Title".
			notificationManager.notify(notifyId, notification);
		} else {
			sendNotification_24(context, msg, pendingIntent);
		}

	}

	private void sendNotification_24(Context context, String msg, PendingIntent pendingIntent) {
		// The vibration pattern waits 100 ms, vibrates 200, pauses 300, then vibrates 400.
		Notification notification = new NotificationCompat.Builder(OnlineService.this)
				.setSmallIcon(ResourceUtils.getDrawableId(context, "ic_launcher"))
				.setLargeIcon(
						BitmapFactory.decodeResource(getResources(),
								ResourceUtils.getDrawableId(context, "ic_launcher")))
				.setContentTitle(context.getString(ResourceUtils.getStringId(onlineService, "app_name")))
				.setContentText(msg).setAutoCancel(true).setVibrate(new long[] { 100, 200, 300, 400 })
				.setContentIntent(pendingIntent).build();
		// Uses the same millisecond-based ID as the API 26+ path.
		int notifyId = (int) System.currentTimeMillis();

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(notifyId, notification);

	}

}

/*
 * Runs the app under Robolectric the way Android would and then acts the game's part from the
 * command line. start() brings up PlatformServer and PushServer and posts a sticky battery state.
 * launch() answers every permission request and opens GameCenterActivity from the launcher's
 * intent. Each call from -Dcalls is dispatched by run(), either to a scripted Android action or
 * through bridge() to a public method by reflection. settle() then drives the main looper and the
 * queued services until answers logged under the "Unity" tag stop arriving, and show() prints what
 * newly appeared on screen.
 */
package com.ixnevio.gamecenter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnevio.gamecenter.utl.ResourceUtils;
import com.ixnevio.notification.NotifBroadCast;
import com.ixnevio.notification.SharePreferenceUtl;
import com.sun.net.httpserver.HttpServer;
import com.tapjoy.easyapp.FCMMessageService;
import com.tapjoy.easyapp.FCMTokenService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import standin.PlatformServer;
import standin.PushServer;

/**
 * Starts the app as Android would, under Robolectric, then makes the calls named in -Dcalls as the
 * game would, playing Android's part in between. Run by the README's start command; surefire's
 * default run skips it.
 *
 * -Dcalls="call; call; ..." where a call is a GameCenterActivity bridge method with its arguments
 * (loginEx 13 0), or one of: click BUTTON_ID, choose google|guest, signIn [ID ID_TOKEN],
 * dialog yes|cancel, push ID USERID TEXT, notify TITLE TEXT, store IN_MS TEXT, boot, fcm KEY=VALUE...,
 * token. -Ddebuggable=true makes the app debuggable (the 12-button screen).
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    /**
     * Port of the push server, used unless the push.port system property names another.
     */
    public static final int PUSH_PORT = 19090;

    /**
     * One instance per service class, kept across starts as Android keeps a running service;
     * launch() clears it so a new launch starts with no services.
     */
    private static final Map<Class<?>, Service> services = new HashMap<Class<?>, Service>();
    /**
     * Shared by all service classes and pre-incremented, so the first start of the whole run gets
     * id 1.
     */
    private static int startId;

    private GameCenterActivity game;
    private PushServer push;
    /**
     * show() prints a notification only when adding it here succeeds, so each notification object
     * is printed once.
     */
    private final Set<Notification> notificationsShown = new HashSet<Notification>();
    /**
     * Text of the dialog seen by the last show(), or "" when none was showing; a dialog is printed
     * only when this text changes.
     */
    private String dialogShown = "";

    @Test
    public void start() throws Exception {
        HttpServer platform = PlatformServer.start(PlatformServer.PORT, PlatformServer.DATA);
        push = PushServer.start(Integer.getInteger("push.port", PUSH_PORT));
        try {
            // Sticky, so a later registerReceiver(null, filter) in the app gets this state back;
            // with level 80 of scale 100, getCurrBattery answers 80.
            Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
            RuntimeEnvironment.getApplication().sendStickyBroadcast(
                    battery.putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
            game = launch(Boolean.getBoolean("debuggable"));
            System.out.println("GameCenterActivity is in front; debuggable: " + game.isDebugMode());
            if (game.isDebugMode()) {
                System.out.println("screen: " + texts(game.getWindow().getDecorView()));
            }
            // An unset property yields one empty piece; "serverList; loginEx 13 0" yields the name
            // loginEx with the arguments ["13", "0"] for its second call.
            for (String call : System.getProperty("calls", "").split(";")) {
                String[] words = call.trim().split("\\s+");
                // A blank piece trims and splits to [""], so empty calls between or after
                // semicolons are skipped.
                if (words[0].length() > 0) {
                    System.out.println("> " + call.trim());
                    run(words[0], Arrays.copyOfRange(words, 1, words.length));
                    // settle() has to come before show(), or worker-thread answers and the UI they
                    // cause would be printed one call late.
                    settle();
                    show();
                }
            }
        } finally {
            // Runs even when a call throws, so the ports are freed for the next run.
            push.stop();
            platform.stop(0);
        }
    }

    /** Launches the launcher, taps Allow on each permission it asks for, and opens the activity it starts. */
    public static GameCenterActivity launch(boolean debuggable) {
        Application app = RuntimeEnvironment.getApplication();
        services.clear();
        if (debuggable) {
            // Set before any activity is built, so isDebugMode() already sees the flag in
            // onCreate.
            app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        }
        IxnevioPermissionActivity launcher = Robolectric.buildActivity(IxnevioPermissionActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(launcher);
        ShadowActivity.PermissionsRequest request;
        // getLastRequestedPermission keeps returning the latest request, so the loop ends once
        // that request's first permission is granted and the launcher has asked for nothing new.
        while ((request = shadow.getLastRequestedPermission()) != null
                && app.checkSelfPermission(request.requestedPermissions[0]) != PackageManager.PERMISSION_GRANTED) {
            System.out.println("asks for " + Arrays.toString(request.requestedPermissions) + ": Allow");
            // Granted before the answer is dispatched, so checkSelfPermission inside the
            // activity's handling agrees with the result it receives.
            shadowOf(app).grantPermissions(request.requestedPermissions);
            answerPermissions(launcher, request, PackageManager.PERMISSION_GRANTED);
        }
        Intent next = null;
        // Drains every activity the launcher started; the last one with an explicit component wins
        // and implicit intents are skipped.
        for (Intent started; (started = shadow.getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null) {
                next = started;
            }
        }
        return Robolectric.buildActivity(GameCenterActivity.class, next).setup().get();
    }

    /** Hands the activity the answer of the system's permission dialog, as Android does. */
    public static void answerPermissions(Activity activity, ShadowActivity.PermissionsRequest request, int result) {
        // One result per requested permission, all with the same value.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // Goes through the activity's result dispatch with the permission-request marker and the
        // platform's extras, so the activity's own permission callback runs as it would on a
        // device.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                Activity.RESULT_OK, answer);
    }

    /** Runs the main looper and the services started, until nothing has been answered for a while. */
    public static void settle() throws Exception {
        // Hard cap of 15 s; settling ends sooner after 800 ms without a new answer.
        long end = System.currentTimeMillis() + 15000;
        long quietSince = System.currentTimeMillis();
        int seen = answers().size();
        // An answer arriving at 300 ms moves quietSince there, so the loop ends near 1100 ms if
        // nothing else comes, and at 15 s regardless.
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 800) {
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices();
            if (answers().size() != seen) {
                seen = answers().size();
                quietSince = System.currentTimeMillis();
            }
            // The pause lets worker threads doing network jobs make progress between looper
            // passes.
            Thread.sleep(20);
        }
    }

    /** Runs the main looper and the services started until the condition holds; fails after 15 s. */
    public static void until(String what, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Waits for the nth answer (from 1) that this method has sent the game, and gives its JSON. */
    public static String await(final String method, final int nth) throws Exception {
        // nth counts from 1, hence the index nth - 1 below.
        until("answer " + nth + " of " + method, () -> answers(method).size() >= nth);
        return answers(method).get(nth - 1);
    }

    /** What the game has received, as "GameCenter.method json". */
    public static List<String> answers() {
        List<String> all = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            all.add(item.msg);
        }
        return all;
    }

    public static List<String> answers(String method) {
        List<String> found = new ArrayList<String>();
        for (String answer : answers()) {
            // The prefix includes the trailing space, so "stepInfo" does not also match a longer
            // method name that begins with it.
            if (answer.startsWith("GameCenter." + method + " ")) {
                // Keeps only the JSON after the first space: "GameCenter.serverList [..]" gives
                // "[..]".
                found.add(answer.substring(answer.indexOf(' ') + 1));
            }
        }
        return found;
    }

    /** The running service of this class, made by runStartedServices. */
    public static <T extends Service> T service(Class<T> type) {
        // Gives null for a class that no start has created yet.
        return type.cast(services.get(type));
    }

    /** Does what Android does with a started service: creates it once, then hands it each start. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // The class comes from the intent's component, so only explicit service intents can be
            // run here.
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Service service = services.get(type);
            if (service == null) {
                // Built with the first intent and created once; later starts of the same class
                // only reach onStartCommand.
                service = Robolectric.buildService(type, intent).create().get();
                services.put(type, service);
            }
            service.onStartCommand(intent, 0, ++startId);
        }
    }

    /** The sign-in screen that the activity has opened, or null. */
    public static ShadowActivity.IntentForResult signInScreen(Activity activity) {
        ShadowActivity.IntentForResult screen;
        do {
            // Drains started-for-result entries until the sign-in request code; the others are
            // consumed and lost.
            screen = shadowOf(activity).getNextStartedActivityForResult();
        } while (screen != null && screen.requestCode != BaseMainActivity.RC_SIGN_IN);
        return screen;
    }

    public static void click(Dialog dialog, String id) {
        // The view id is looked up by resource name, so the same names work in any layout that
        // defines them.
        dialog.findViewById(ResourceUtils.getId(dialog.getContext(), id)).performClick();
    }

    private void run(String name, String[] args) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        switch (name) {
            case "click":
                // Null when the layout lacks that id, as on the non-debuggable screen.
                View button = game.findViewById(ResourceUtils.getId(game, args[0]));
                if (button == null) {
                    System.out.println("no button " + args[0] + " (the buttons show when debuggable)");
                } else {
                    button.performClick();
                }
                return;
            case "choose":
                // Any word but "google" presses the guest button.
                click(ShadowDialog.getLatestDialog(), "google".equals(args[0]) ? "ixnevio_login_google" : "ixnevio_login_never");
                return;
            case "signIn":
                ShadowActivity.IntentForResult screen = signInScreen(game);
                if (screen == null) {
                    System.out.println("no sign-in screen is open");
                    return;
                }
                Intent result = new Intent();
                // With exactly two words the screen returns OK with id and idToken; otherwise it
                // returns canceled with no extras.
                if (args.length == 2) {
                    result.putExtra("id", args[0]).putExtra("idToken", args[1]);
                }
                shadowOf(game).receiveResult(screen.intent, args.length == 2 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
                return;
            case "dialog":
                // Any word but "yes" presses cancel.
                click(ShadowDialog.getLatestDialog(), "yes".equals(args[0]) ? "ixnevio_dialog_yes_button" : "ixnevio_dialog_cancel_button");
                return;
            case "push":
                // Words after the second are joined back with single spaces into the message text.
                push.push(args[0], args[1], String.join(" ", Arrays.copyOfRange(args, 2, args.length)));
                return;
            case "notify":
                new NotifBroadCast().onReceive(app, new Intent("com.ixnevio.notification")
                        .putExtra("title", args[0]).putExtra("content", String.join(" ", Arrays.copyOfRange(args, 1, args.length))));
                return;
            case "store":
                // The key is the due time in ms from now: "store 60000 hi" stores "hi" under now +
                // 60000; commit() writes synchronously, so a following "boot" sees it.
                app.getSharedPreferences(SharePreferenceUtl.FILE_NAME, Context.MODE_PRIVATE).edit()
                        .putString(String.valueOf(System.currentTimeMillis() + Long.parseLong(args[0])),
                                String.join(" ", Arrays.copyOfRange(args, 1, args.length))).commit();
                return;
            case "boot":
                new NotifBroadCast().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
                // Prints how many alarms the boot handling scheduled from the stored entries.
                System.out.println("alarms armed: " + shadowOf((android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
                return;
            case "fcm":
                Intent message = new Intent(app, FCMMessageService.class);
                for (String pair : args) {
                    // Splits at the first '=', so "a=b=c" gives key "a" and value "b=c".
                    message.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
                }
                // Only queues the start; runStartedServices() inside settle() delivers it.
                app.startService(message);
                return;
            case "token":
                app.startService(new Intent(app, FCMTokenService.class));
                return;
            default:
                bridge(name, args);
        }
    }

    /** Calls a bridge method by name with string arguments, as Unity's AndroidJavaObject.Call does. */
    private void bridge(String name, String[] args) throws Exception {
        for (Method method : GameCenterActivity.class.getMethods()) {
            // Matches on name and argument count only, so stepInfo with one or two words reaches
            // the overload with that many parameters.
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    // int parameters are parsed from the word; all other parameters get the word
                    // as a String.
                    values[i] = method.getParameterTypes()[i] == int.class ? Integer.valueOf(args[i]) : args[i];
                }
                method.invoke(game, values);
                return;
            }
        }
        System.out.println("no bridge method " + name + " with " + args.length + " arguments");
    }

    /** Prints what Android shows now that it did not before: notifications, a dialog, started activities. */
    private void show() {
        Application app = RuntimeEnvironment.getApplication();
        // Lists every notification posted so far; the set below keeps the printing to new ones.
        List<Notification> notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        for (Notification notification : notifications) {
            if (notificationsShown.add(notification)) {
                System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " - " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing counts; a dismissed one reads as "".
        String dialogNow = dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()).toString() : "";
        if (!dialogNow.equals(dialogShown) && dialogNow.length() > 0) {
            System.out.println("dialog: " + dialogNow);
        }
        // Updated even when nothing is printed, so a dialog that closes and later reopens with the
        // same text is printed again.
        dialogShown = dialogNow;
        Intent started;
        // Draining the queue means each started activity is printed once.
        while ((started = shadowOf(game).getNextStartedActivity()) != null) {
            System.out.println("started: " + started + " " + started.getExtras());
        }
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        // Only visible TextViews (buttons included) add text; a view that is neither a TextView
        // nor a ViewGroup adds nothing.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}

/*
 * Drives the permission launcher through Robolectric. It asks for GET_ACCOUNTS first, asks again
 * after a denial that still allows a rationale, and ignores an interrupted request. After a denial
 * without rationale it offers the app settings screen and moves on to the game once the
 * permissions are granted there, also when the activity was recreated meanwhile.
 * launchAndDenyFirst sets up the first denial that three tests start from.
 */
package com.ixnevio.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class IxnevioPermissionActivityTest extends GameTestBase {

    private IxnevioPermissionActivity launcher;

    private ShadowActivity.PermissionsRequest launchAndDenyFirst(boolean rationale, boolean rotated) {
        ActivityController<IxnevioPermissionActivity> controller = Robolectric.buildActivity(IxnevioPermissionActivity.class).setup();
        // recreate destroys and rebuilds the activity as a rotation does, so the denial below
        // reaches the new instance.
        if (rotated) {  // while the first request shows
            controller.recreate();
        }
        launcher = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
        assertEquals(Manifest.permission.GET_ACCOUNTS, request.requestedPermissions[0]);
        // The rationale flag decides the branch: true means a plain denial that is asked again,
        // false a denial that leads to the settings dialog.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.GET_ACCOUNTS, rationale);
        StartExample.answerPermissions(launcher, request, PackageManager.PERMISSION_DENIED);
        return request;
    }

    private static Intent startedGame(Activity activity) {
        // Permission requests also show up as started activities without a component; only the
        // first intent naming a class is taken, or null if there is none.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null) {
                return started;
            }
        }
        return null;
    }

    @Test
    public void bothGrantedOpensGameCenter() {
        GameCenterActivity game = start(false);
        assertTrue(RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED);
        assertEquals(GameCenterActivity.class, game.getClass());
    }

    @Test
    public void plainDenialAsksAgain() {
        ShadowActivity.PermissionsRequest first = launchAndDenyFirst(true, false);
        ShadowActivity.PermissionsRequest again = shadowOf(launcher).getLastRequestedPermission();
        // A new request object shows the launcher asked again rather than keeping the old request.
        assertNotSame(first, again);
        assertEquals(Manifest.permission.GET_ACCOUNTS, again.requestedPermissions[0]);
    }

    @Test
    public void interruptedRequestIsNotADenial() {
        launcher = Robolectric.buildActivity(IxnevioPermissionActivity.class).setup().get();
        ShadowActivity.PermissionsRequest pending = shadowOf(launcher).getLastRequestedPermission();
        // Empty arrays are what Android passes when the request was interrupted; the launcher must
        // neither ask again nor show a dialog.
        launcher.onRequestPermissionsResult(pending.requestCode, new String[0], new int[0]);
        assertSame(pending, shadowOf(launcher).getLastRequestedPermission());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void denialWithoutRationaleShowsSettingsAndComingBackGrantedMovesOn() {
        deniedWithoutRationaleThenGrantedInSettings(false);
    }

    @Test
    public void afterRotationTheSettingsReturnStillMovesOn() {
        deniedWithoutRationaleThenGrantedInSettings(true);
    }

    private void deniedWithoutRationaleThenGrantedInSettings(boolean rotated) {
        launchAndDenyFirst(false, rotated);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the click's work run before the started activities are read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings;
        do {  // the permission dialogs were started first
            settings = shadowOf(launcher).getNextStartedActivityForResult();
        } while (!Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(settings.intent.getAction()));

        // Granting both permissions stands for the user enabling them in settings.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The result comes back as RESULT_CANCELED, so moving on depends on rechecking the granted
        // permissions, not on the result code.
        shadowOf(launcher).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(GameCenterActivity.class.getName(), startedGame(launcher).getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }
}

/*
 * Checks the device calls of the game screen against Robolectric shadows: clipboard, battery,
 * memory, flash storage, app info, sharing, the exit dialog and restarting. Each call answers
 * through a named callback that await reads, as JSON with a code of 0 on success and data when
 * there is any.
 */
package com.ixnevio.gamecenter;

import static com.ixnevio.gamecenter.StartExample.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Process;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;

public class DeviceTest extends GameTestBase {

    @Before
    public void startGame() {
        start(false);
        // The shadow records killed processes statically, so they are cleared to keep one test's
        // kill from passing another test's check.
        ShadowProcess.clearKilledProcesses();
    }

    @Test
    public void clipboardGetsTheText() throws Exception {
        game.setClipboard("invite-code-7");
        await("clipoboard", 1);
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-code-7", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void batteryMemoryFlashAndInfoAreReadFromAndroid() throws Exception {
        game.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 200));
        game.getBattery();
        assertEquals("{\"code\":0,\"data\":15}", await("getCurrBattery", 1));

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 1000;
        memory.totalMem = 4000;
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        game.getMemory();
        assertEquals("{\"code\":0,\"data\":{\"avail\":1000,\"total\":4000}}", await("getIxnevioMemory", 1));

        // 100 blocks in all, 40 free and 30 available: avail comes from the 30 available blocks,
        // not the 40 free ones, each block being BLOCK_SIZE bytes.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 40, 30);
        game.getFlash();
        JSONObject flash = new JSONObject(await("ixnevioGetFlash", 1)).getJSONObject("data");
        assertEquals(30L * ShadowStatFs.BLOCK_SIZE, flash.getLong("avail"));
        assertEquals(100L * ShadowStatFs.BLOCK_SIZE, flash.getLong("total"));

        game.updateInfo();
        JSONObject info = new JSONObject(await("updateInfoBasic", 1)).getJSONObject("data");
        assertEquals("1.0", info.getString("versionName"));
        assertEquals(1, info.getInt("versionCode"));
    }

    @Test
    public void batteryWithoutStateIsAFailure() throws Exception {
        // With no battery broadcast sent there is no state to read, and the call reports code -1.
        game.getBattery();
        assertEquals(-1, new JSONObject(await("getCurrBattery", 1)).getInt("code"));
    }

    @Test
    public void shareOpensAChooserOfTheText() throws Exception {
        game.sharePlatform(1, "Subject", "Play with me");
        // Sharing starts a chooser that wraps an ACTION_SEND intent carrying the subject and text.
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Subject", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Play with me", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void exitDialogCancelDismissesAndYesEndsTheApp() throws Exception {
        game.showExit();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Cancel only dismisses; the activity keeps running.
        StartExample.click(dialog, "ixnevio_dialog_cancel_button");
        assertFalse(dialog.isShowing());
        assertFalse(game.isFinishing());

        game.showExit();
        // Yes reports success on exitPlatform, then finishes the activity and kills the process.
        StartExample.click(ShadowDialog.getLatestDialog(), "ixnevio_dialog_yes_button");
        assertEquals("{\"code\":0}", await("exitPlatform", 1));
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void restartStartsTheLauncherAsANewTask() throws Exception {
        game.restartApplication();
        Intent restart = shadowOf(game).getNextStartedActivity();
        assertEquals(IxnevioPermissionActivity.class.getName(), restart.getComponent().getClassName());
        // NEW_TASK with CLEAR_TASK makes the launcher the root of a fresh task, dropping the old
        // activities, before the process is killed.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("{\"code\":0}", await("yk_restartApplication", 1));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}

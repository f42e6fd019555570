package com.ixnevio.gamecenter;

import com.android.vending.billing.PlayBilling;
import com.ixnevio.gamecenter.utl.DialogManager;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Tests run on the app as StartExample starts it; DialogManager keeps its dialogs in static fields. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

    protected GameCenterActivity game;

    protected GameCenterActivity start(boolean debuggable) {
        game = StartExample.launch(debuggable);
        return game;
    }

    @After
    public void cleanUp() {
        DialogManager.dialogDismiss();
        DialogManager.dismiss();
        PlayBilling.setPaidForTest(false);
    }
}

/*
 * End-to-end tests of the update prompt, started through GameActivity or PluginEntry while
 * GatewayStub answers. Dialog views are looked up by the tags UpdateTipView gives them, and
 * prompt() walks the callback chain back to the shared UpdatePrompt. The cases cover when the
 * dialog appears, bad entry maps, each button, the don't-remind toggle across restarts, and the
 * title's long press.
 */
package com.melvitro.car.wash.asmr.repair.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bz.updatedomestic.plugin.PluginEntry;
import com.gartelio.io.interfac.Params;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;

import lanvivan.PromptCallback;
import lanvivan.UpdatePrompt;
import lanvivan.UpdateTipView;

/** The game's start and the update dialog, through the game's launcher Activity. */
public class UpdatePromptTest extends GatewayTest {

    private Activity startGame() throws InterruptedException {
        // setup() runs onCreate, which enters the plug-in; runUntilQuiet then waits for the check
        // thread and the posted dialog.
        Activity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        runUntilQuiet();
        return activity;
    }

    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog still on screen counts; a dismissed latest dialog gives null.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static View view(Dialog dialog, String tag) {
        return dialog.getWindow().getDecorView().findViewWithTag(tag);
    }

    private static String text(Dialog dialog, String tag) {
        return ((TextView) view(dialog, tag)).getText().toString();
    }

    private static UpdatePrompt prompt(Dialog dialog) {
        // tvtitle sits two levels below the UpdateTipView, whose callback leads through
        // ShowDialogTask and UpdateCheckTask to the prompt.
        UpdateTipView tipView = (UpdateTipView) view(dialog, "tvtitle").getParent().getParent();
        return ((PromptCallback) tipView.callback).showDialogTask.checkTask.prompt;
    }

    private static int iconColor(Dialog dialog) {
        Bitmap icon = ((BitmapDrawable) ((ImageView) view(dialog, "checkimg")).getDrawable()).getBitmap();
        // Pixel (0,0) of the check icon tells the toggle's two states apart.
        return icon.getPixel(0, 0);
    }

    @Test
    public void newerVersionShowsTheUpdateDialog() throws Exception {
        installBox("com.example.gamebox.lite");
        startGame();
        Dialog dialog = shownDialog();
        assertTrue(dialog != null);
        assertEquals("游戏更新提示", text(dialog, "tvtitle"));
        assertTrue(text(dialog, "tvmessage").startsWith("游戏目前已有新版本"));
        assertEquals("暂不更新", text(dialog, "tvnoupdate"));
        assertEquals("前往更新", text(dialog, "tvupdate"));
        assertEquals("下次启动不再提示", text(dialog, "tvtip"));
        // Request 0 is gsp; request 1 is the gsgu query with the game id and the game's own
        // package name.
        assertEquals("m.gateway.alpha.example/v3/tj/gsgu?game_id=30127&pkg_name=com.melvitro.car.wash.asmr.repair.game",
                gateway.requests.get(1));
        System.out.println("update dialog shown: " + text(dialog, "tvtitle") + " / " + text(dialog, "tvmessage")
                + " / [" + text(dialog, "tvnoupdate") + "] [" + text(dialog, "tvupdate") + "] " + text(dialog, "tvtip"));
    }

    @Test
    public void noDialogWithoutNewerVersionOrBox() throws Exception {
        startGame();
        // With no box installed, only gsp is asked, because UpdateCheckTask returns before gsgu.
        assertEquals(1, gateway.requests.size());
        assertNull(shownDialog());

        installBox("com.example.gamebox");
        // A published versionCode of 3 is not above the installed one. The second start therefore
        // asks gsp and gsgu, three requests in all, and still shows nothing.
        data.setProperty("game.30127.versionCode", "3");
        startGame();
        assertEquals(3, gateway.requests.size());
        assertNull(shownDialog());
    }

    @Test
    public void badEntryMapNeverStartsThePlugin() throws Exception {
        installBox("com.example.gamebox");
        // A plain Activity, so no check starts until pluginEntry is called here.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HashMap<String, Object> params = new HashMap<>();
        params.put("launcherContent", activity);
        params.put("gameId", GameActivity.GAME_ID);
        // The first map has no filePluginApk.
        PluginEntry.pluginEntry(params);
        // The second map passes gameId as an Integer instead of a String; neither call reaches the
        // gateway.
        params.put("gameId", 30127);
        params.put("filePluginApk", new File(activity.getApplicationInfo().sourceDir));
        PluginEntry.pluginEntry(params);
        runUntilQuiet();
        assertTrue(gateway.requests.isEmpty());
    }

    @Test
    public void fiveArgumentEntrySetsBindIdAndStarts() throws Exception {
        installBox("com.example.gamebox");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The five-argument entry stores its fourth argument as Params.bindId and starts the
        // prompt as the map form does.
        PluginEntry.pluginEntry(activity, activity, GameActivity.GAME_ID, "bind-7",
                new File(activity.getApplicationInfo().sourceDir));
        runUntilQuiet();
        assertEquals("bind-7", Params.bindId);
        assertTrue(shownDialog() != null);
    }

    @Test
    public void laterClosesTheDialog() throws Exception {
        installBox("com.example.gamebox");
        startGame();
        Dialog dialog = shownDialog();
        UpdatePrompt prompt = prompt(dialog);
        // The later button closes the dialog, and the prompt's dialog reference is cleared.
        view(dialog, "tvnoupdate").performClick();
        assertFalse(dialog.isShowing());
        assertNull(prompt.dialog);
    }

    @Test
    public void updateCopiesTheUrlAndOpensTheBox() throws Exception {
        installBox("com.example.gamebox");
        Activity activity = startGame();
        Dialog dialog = shownDialog();
        // The update button closes the dialog, copies clipText (the gsgu toUrl) to the clipboard
        // and launches the installed box.
        view(dialog, "tvupdate").performClick();
        assertFalse(dialog.isShowing());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://m.gateway.alpha.example/game/30127", clipboard.getText().toString());
        Intent launch = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.gamebox", launch.getComponent().getPackageName());
    }

    @Test
    public void updateWithTheBoxGoneStillCopiesTheUrl() throws Exception {
        installBox("com.example.gamebox");
        Activity activity = startGame();
        Dialog dialog = shownDialog();
        // Removing the box's launcher activity after the dialog is shown leaves nothing to launch.
        shadowOf(activity.getPackageManager()).removeActivity(
                new ComponentName("com.example.gamebox", "com.example.gamebox.MainActivity"));
        view(dialog, "tvupdate").performClick();
        assertFalse(dialog.isShowing());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://m.gateway.alpha.example/game/30127", clipboard.getText().toString());
        // The copy still happens; no activity is started and no exception reaches the test.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void dontRemindToggleIsStoredAndKeepsTheNextStartQuiet() throws Exception {
        installBox("com.example.gamebox");
        Activity activity = startGame();
        Dialog dialog = shownDialog();
        // The icon starts in its unchecked colour.
        assertEquals(0xFFD0D0D0, iconColor(dialog));
        View toggle = view(dialog, "tipview");
        // Each click flips the stored flag between "1" and "0" and swaps the icon colour.
        toggle.performClick();
        assertEquals("1", activity.getSharedPreferences("NoUpdataDB", Context.MODE_PRIVATE).getString("flag", null));
        assertEquals(0xFF24B929, iconColor(dialog));
        toggle.performClick();
        assertEquals("0", activity.getSharedPreferences("NoUpdataDB", Context.MODE_PRIVATE).getString("flag", null));
        assertEquals(0xFFD0D0D0, iconColor(dialog));

        // The third click leaves "1" stored.
        toggle.performClick();
        // Dismissing first keeps shownDialog() from finding this dialog after the restart.
        dialog.dismiss();
        int requests = gateway.requests.size();
        startGame();
        // With the flag at "1", the UpdatePrompt constructor returns before starting its thread,
        // so no request is made.
        assertEquals(requests, gateway.requests.size());
        assertNull(shownDialog());
    }

    @Test
    public void longPressOnTitleShowsVersionToast() throws Exception {
        installBox("com.example.gamebox");
        startGame();
        assertTrue(view(shownDialog(), "tvtitle").performLongClick());
        // The toast is BuildConfig.VERSION_NAME and the game id joined by an underscore.
        assertEquals("23.06.25.02_30127", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Tests UpdateDomesticOld, built directly on the game's Activity while GatewayStub serves its
 * requests. A screen with a parent counts as shown. The cases cover the image click opening the
 * update page, the gsp rules that keep the screen away, the beta host used for another box, and
 * the class's static helpers.
 */
package com.melvitro.car.wash.asmr.repair.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.bz.simplesdk.updatedomestic.UpdateDomesticOld;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

/** The previous version's update screen, constructed on the game's Activity. */
public class UpdateDomesticOldTest extends GatewayTest {

    private UpdateDomesticOld showOn(Activity activity) throws InterruptedException {
        UpdateDomesticOld screen = new UpdateDomesticOld(activity);
        // Waits for the screen's own background work and main-thread posts before it is inspected.
        runUntilQuiet();
        return screen;
    }

    private Activity game() throws InterruptedException {
        // setup() runs onCreate, so the game's own update check also runs and is waited out here.
        Activity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        runUntilQuiet();
        return activity;
    }

    @Test
    public void newerVersionShowsTheImageThatOpensTheUpdatePage() throws Exception {
        installBox("com.example.gamebox");
        Activity activity = game();
        UpdateDomesticOld screen = showOn(activity);
        // A parent means the screen attached itself to a view tree.
        assertNotNull(screen.getParent());
        ImageView image = (ImageView) screen.getChildAt(0);
        // 64 is the width of the served openadv.png, so the image came from the gateway.
        assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        image.performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The address is the gateway's toUrl for game 30127.
        assertEquals("http://m.gateway.alpha.example/game/30127", view.getDataString());
        screen.destory();
        // Removal shows only after the main looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.getParent());
    }

    @Test
    public void rulesKeepTheScreenAway() throws Exception {
        Activity activity = game();
        // GatewayStub reads data at each request, so changes made here shape the next screen's gsp
        // answer.
        data.setProperty("force_update", "0");
        // force_update "0" alone keeps the screen away.
        assertNull(showOn(activity).getParent());

        data.setProperty("force_update", "1");
        // A date range that has passed keeps it away, even with an all-day hour range.
        data.setProperty("force_date_time", "2000-01-01~2000-01-02");
        data.setProperty("force_hour_time", "00:00-23:59");
        assertNull(showOn(activity).getParent());

        // A single past date does the same.
        data.setProperty("force_date_time", "2000-01-01");
        assertNull(showOn(activity).getParent());

        data.setProperty("force_date_time", "");
        // The last rule: frame_pkg holds the name of the app's data directory, the folder above
        // its files dir.
        data.setProperty("frame_pkg", activity.getApplicationContext().getFilesDir().getParentFile().getName());
        assertNull(showOn(activity).getParent());
        // No box is installed, so the game's own check stops after gsp, and none of the screen's
        // cases reached gsgu either.
        assertTrue(gateway.requests.toString(), gateway.requests.toString().indexOf("gsgu") < 0);
    }

    @Test
    public void otherBoxAsksTheBetaGateway() throws Exception {
        installBox("com.example.otherbox");
        showOn(game());
        // With com.example.otherbox installed, the screen asks gsgu on the beta host, still
        // passing the game id.
        assertTrue(gateway.requests.toString().contains("m.gateway.beta.example/v3/tj/gsgu?game_id=30127&"));
    }

    @Test
    public void staticHelpersWorkAsWritten() throws Exception {
        byte[] png = Files.readAllBytes(new File(STUBS, "openadv.png").toPath());
        Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
        // A Base64 round trip keeps the 64-pixel width.
        assertEquals(64, UpdateDomesticOld.base64ToBitmap(UpdateDomesticOld.bitmapToBase64(bitmap)).getWidth());
        // Given the game Activity, the asset is read through the game's context; this icon is 32
        // pixels wide.
        assertEquals(32, UpdateDomesticOld.getImageFromAssetsFile(game(), "icon_plugin_update_check.png").getWidth());
        // Lines are trimmed and joined with no separator, so " a\nb \n" becomes "ab".
        assertEquals("ab", UpdateDomesticOld.is2String(new ByteArrayInputStream(" a\nb \n".getBytes("utf-8"))));
        // getImage returns the raw body, here the same bytes as the file on disk.
        assertEquals(png.length, UpdateDomesticOld.getImage("http://m.gateway.alpha.example/static/openadv.png").length);
    }
}

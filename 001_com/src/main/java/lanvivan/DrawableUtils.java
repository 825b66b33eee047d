/*
 * Drawing helpers for the plug-in's views: a dp-to-pixel conversion, plus thin wrappers over
 * UpdateDomesticOld that build a rounded rectangle or a bitmap drawable from an image inside the
 * plug-in's apk.
 */
package lanvivan;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bz.simplesdk.updatedomestic.UpdateDomesticOld;
import com.gartelio.io.interfac.Params;

public class DrawableUtils {

    public static int dpToPx(float dp) {
        // Uses the system display density, not a context's. Adding 0.5 before the cast rounds to
        // the nearest pixel, e.g. 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static Drawable createRoundRectDrawable(int color, int radius) {
        return UpdateDomesticOld.getRoundRectDrawable(color, radius);
    }

    /**
     * Loads an image from the assets folder of the plug-in's apk.
     */
    public static Drawable loadAssetDrawable(Context context, String name) {
        // Reads Params.filePluginApk, so the entry point must have set it first. The name gets the
        // "assets/" prefix, e.g. "icon.png" becomes "assets/icon.png".
        return new BitmapDrawable(context.getResources(),
                UpdateDomesticOld.getImageFromAssetsFile(Params.filePluginApk, "assets/" + name));
    }
}

/*
 * Background stage of the update prompt. It asks the gateway's gsp endpoint for candidate box
 * packages and records the first installed one on the shared UpdatePrompt. It then asks gsgu for
 * the game's published version. Only when that versionCode is above the installed one does it
 * store toUrl in clipText and post ShowDialogTask to the main looper; every other outcome ends
 * quietly with no dialog.
 */
package lanvivan;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bz.simplesdk.updatedomestic.UpdateDomesticOld;
import com.gartelio.io.interfac.Params;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs on a background thread: finds an installed game box from the gateway's bz_pkg list, then
 * asks the gateway for the game's version and, when it is newer, posts the dialog to the main thread.
 */
public final class UpdateCheckTask implements Runnable {
    public final UpdatePrompt prompt;

    public UpdateCheckTask(UpdatePrompt prompt) {
        this.prompt = prompt;
    }

    @Override
    public void run() {
        try {
            Context context = prompt.context;
            // A null result means the gateway answered with a code other than "20000", so nothing
            // further is requested.
            JSONObject gsp = getGatewayData("http://m.gateway.alpha.example/v3/tj/gsp");
            if (gsp == null) {
                return;
            }
            JSONArray bz_pkg = gsp.getJSONObject("tj_gsp_response").getJSONArray("bz_pkg");
            // The loop also stops once a box is found, so the first installed package in list
            // order wins, e.g. with [a, b, c] where b and c are installed, b is chosen.
            for (int i = 0; i < bz_pkg.length() && prompt.boxPackageName == null; i++) {
                if (UpdateDomesticOld.isAppInstalled(context, bz_pkg.getString(i))) {
                    prompt.boxPackageName = bz_pkg.getString(i);
                }
            }
            // With no box installed, the gsgu request is never made; the tests see a single
            // gateway request in that case.
            if (prompt.boxPackageName == null) {
                return;
            }
            // Both values go into the query as they are, e.g.
            // "?game_id=30127&pkg_name=com.melvitro.car.wash.asmr.repair.game".
            String query = String.format("?game_id=%s&pkg_name=%s", Params.gameId, context.getPackageName());
            JSONObject gsgu = getGatewayData("http://m.gateway.alpha.example/v3/tj/gsgu" + query);
            if (gsgu == null) {
                return;
            }
            JSONObject tj_gsgu_response = gsgu.getJSONObject("tj_gsgu_response");
            int localVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            // The comparison is strictly greater: a published versionCode equal to or below the
            // installed one shows nothing.
            if (tj_gsgu_response.getInt("versionCode") > localVersionCode) {
                // clipText is set before the post, so it is in place when the dialog's update
                // button copies it.
                prompt.clipText = tj_gsgu_response.getString("toUrl");
                // The dialog is built on the main thread; this thread only hands over the task.
                new Handler(Looper.getMainLooper()).post(new ShowDialogTask(this));
            }
        } catch (Exception e) {
            // Network errors, missing JSON keys or an unknown package all end here without a
            // dialog, printing only the stack trace.
            e.printStackTrace();
        }
    }

    /**
     * The gateway's answer, or null unless its public_response.code is "20000".
     */
    private static JSONObject getGatewayData(String address) throws Exception {
        // The address's bytes are decoded as UTF-8 and parsed as JSON. A body that is not JSON, or
        // that lacks public_response or its code, throws rather than returning null, and run()
        // catches it.
        JSONObject jsonObject = new JSONObject(new String(UpdateDomesticOld.getImage(address), "utf-8"));
        if ("20000".equals(jsonObject.getJSONObject("public_response").getString("code"))) {
            return jsonObject;
        }
        return null;
    }
}

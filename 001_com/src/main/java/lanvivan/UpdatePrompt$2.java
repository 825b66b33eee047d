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
public final class UpdatePrompt$2 implements Runnable {
    public final UpdatePrompt this$0;

    public UpdatePrompt$2(UpdatePrompt this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void run() {
        try {
            Context context = this$0.context;
            JSONObject gsp = getGatewayData("http://m.gateway.alpha.example/v3/tj/gsp");
            if (gsp == null) {
                return;
            }
            JSONArray bz_pkg = gsp.getJSONObject("tj_gsp_response").getJSONArray("bz_pkg");
            for (int i = 0; i < bz_pkg.length() && this$0.boxPackageName == null; i++) {
                if (UpdateDomesticOld.isAppInstalled(context, bz_pkg.getString(i))) {
                    this$0.boxPackageName = bz_pkg.getString(i);
                }
            }
            if (this$0.boxPackageName == null) {
                return;
            }
            String query = String.format("?game_id=%s&pkg_name=%s", Params.gameId, context.getPackageName());
            JSONObject gsgu = getGatewayData("http://m.gateway.alpha.example/v3/tj/gsgu" + query);
            if (gsgu == null) {
                return;
            }
            JSONObject tj_gsgu_response = gsgu.getJSONObject("tj_gsgu_response");
            int localVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            if (tj_gsgu_response.getInt("versionCode") > localVersionCode) {
                this$0.clipText = tj_gsgu_response.getString("toUrl");
                new Handler(Looper.getMainLooper()).post(new UpdatePrompt$2$1(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The gateway's answer, or null unless its public_response.code is "20000".
     */
    private static JSONObject getGatewayData(String address) throws Exception {
        JSONObject jsonObject = new JSONObject(new String(UpdateDomesticOld.getImage(address), "utf-8"));
        if ("20000".equals(jsonObject.getJSONObject("public_response").getString("code"))) {
            return jsonObject;
        }
        return null;
    }
}

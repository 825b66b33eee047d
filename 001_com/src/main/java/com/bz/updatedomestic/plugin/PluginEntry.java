/*
 * Copies a game id, the plugin APK's absolute path and, in the second overload, a bind tag into
 * the static fields of Params, then calls Main.start with the launcher context. Both overloads
 * write Params before calling start, so code reached from start can read them. Any exception, such
 * as a null file or a value of the wrong type, is logged with marker "3" and swallowed.
 */
package com.bz.updatedomestic.plugin;

import android.content.Context;
import android.util.Log;

import com.gartelio.io.interfac.Main;
import com.gartelio.io.interfac.Params;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;

public class PluginEntry implements Serializable {

    public static void pluginEntry(HashMap<String, Object> hashMap_params) {
        try {
            // Keys must match exactly; a missing key gives null, and a wrong value type throws
            // ClassCastException, which the catch below absorbs.
            Context contextMain = (Context) hashMap_params.get("launcherContent");

            String gameId = (String) hashMap_params.get("gameId");

            File filePlugin = (File) hashMap_params.get("filePluginApk");
            Params.gameId = gameId;
            Params.filePluginApk = filePlugin.getAbsolutePath();
            Log.e("bzsdk___", "1");
            Main.start(contextMain);
        } catch (Exception e) {
            Log.e("bzsdk___", "3");
            e.printStackTrace();
        }
    }

    /**
     * contextGame is accepted but not read.
     */
    public static void pluginEntry(Context contextMain, Context contextGame, String gameId, String bindTag, File filePlugin) {
        try {
            Params.gameId = gameId;
            Params.filePluginApk = filePlugin.getAbsolutePath();
            Params.bindId = bindTag;
            Log.e("bzsdk___", "1");
            Main.start(contextMain);
        } catch (Exception e) {
            Log.e("bzsdk___", "3");
            e.printStackTrace();
        }
    }
}

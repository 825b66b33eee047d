/*
 * Launcher Activity that hands the update plug-in its start-up map: the Activity itself as
 * context, the game id, and the apk file that holds the plug-in's assets.
 */
package com.melvitro.car.wash.asmr.repair.game;

import android.app.Activity;
import android.os.Bundle;

import com.bz.updatedomestic.plugin.PluginEntry;

import java.io.File;
import java.util.HashMap;

/**
 * Stand-in for the game's launcher Activity: the game engine is not rebuilt here. It does the
 * launcher's part only, entering the update plug-in that is linked into the game's apk.
 */
public class GameActivity extends Activity {
    public static final String GAME_ID = "30127";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keys and value types must match what PluginEntry reads. The tests show that a map
        // without filePluginApk, or with gameId as an Integer, starts nothing.
        HashMap<String, Object> params = new HashMap<>();
        params.put("launcherContent", this);
        params.put("gameId", GAME_ID);
        // The plug-in's assets are merged into the game's apk.
        params.put("filePluginApk", new File(getApplicationInfo().sourceDir));
        // Runs on every onCreate, so each creation of this Activity starts a fresh update check.
        PluginEntry.pluginEntry(params);
    }
}

/*
 * Creating an UpdatePrompt is the whole start step, since its constructor begins the update check.
 */
package com.gartelio.io.interfac;

import android.content.Context;
import android.util.Log;

import lanvivan.UpdatePrompt;

public class Main {

    /**
     * Called by PluginEntry once Params is filled: starts the update prompt.
     */
    public static void start(Context context) {
        Log.e("bzsdk___", "2");
        new UpdatePrompt(context);
    }
}

/*
 * Process-wide static values, empty until PluginEntry fills them before Main.start.
 */
package com.gartelio.io.interfac;

import java.io.Serializable;

public class Params implements Serializable {
    public static String gameId = "";
    public static String filePluginApk = "";
    public static String bindId = "";
}

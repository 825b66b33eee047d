/*
 * Base for the Robolectric tests. Before each test it loads the gateway data, starts GatewayStub
 * on a free local port, and routes the plug-in's plain HTTP requests to it through the JVM proxy
 * properties. Subclasses install box apps with installBox and change data per case. They call
 * runUntilQuiet so that the plug-in's background thread and its main-thread post have both
 * finished before asserting.
 */
package com.melvitro.car.wash.asmr.repair.game;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import stubs.GatewayStub;

/** Runs each test against the update gateway's stand-in, with stubs/gateway.properties as its data. */
@RunWith(RobolectricTestRunner.class)
public abstract class GatewayTest {
    /**
     * Relative to the test's working directory, which must be the module folder for ../stubs to
     * resolve.
     */
    static final File STUBS = new File("../stubs");
    Properties data;
    GatewayStub gateway;
    private Set<Thread> threadsBefore;

    @Before
    public void startGateway() throws Exception {
        data = GatewayStub.load(new File(STUBS, "gateway.properties"));
        gateway = new GatewayStub(data, STUBS);
        System.setProperty("http.proxyHost", "127.0.0.1");
        // Port 0 lets the server pick a free port; the proxy settings send requests for the
        // gateway hosts to that port instead.
        System.setProperty("http.proxyPort", String.valueOf(gateway.start(0)));
        // Taken after the server has started, so threads that already exist then are never counted
        // as the plug-in's workers.
        threadsBefore = Thread.getAllStackTraces().keySet();
    }

    @After
    public void stopGateway() {
        gateway.stop();
    }

    /** Installs an app with a launcher Activity, as a game box on a device. */
    static void installBox(String packageName) {
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName launcher = new ComponentName(packageName, packageName + ".MainActivity");
        packageManager.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // The MAIN/LAUNCHER filter gives the package a launchable activity; the update-button test
        // expects an activity of this package to be started.
        packageManager.addIntentFilterForActivity(launcher, filter);
    }

    /** Runs the main looper until the threads that the plug-in started have ended and left it nothing to run. */
    void runUntilQuiet() throws InterruptedException {
        // After 10 s the loop gives up and returns without failing, so a stuck worker shows up as
        // a failed assertion afterwards.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            List<Thread> workers = workers();
            // Idling runs anything the workers posted, such as ShowDialogTask.
            shadowOf(Looper.getMainLooper()).idle();
            // Quiet means no worker before or after idling and nothing left on the looper. A
            // worker that ends during idle() could still have posted a task, hence the second
            // look.
            if (workers.isEmpty() && workers().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            for (Thread worker : workers) {
                // Short joins let newly posted tasks run on the next pass rather than waiting for
                // a worker to end.
                worker.join(10);
            }
        }
    }

    private List<Thread> workers() {
        List<Thread> workers = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // "Thread-" is the default name of an unnamed Thread, which is how UpdatePrompt starts
            // its check.
            if (!threadsBefore.contains(thread) && thread.getName().startsWith("Thread-")) {
                workers.add(thread);
            }
        }
        return workers;
    }
}

package com.lee.news;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lee.news.sync.BloxSyncService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import feedserver.FeedServer;

/**
 * Shared by the tests: one stand-in feed server for the whole run, a wait that lets Volley, AsyncTasks
 * and the main looper make progress, and a runner for the sync intents the app has started.
 */
public final class TestSupport {

    private static FeedServer server;

    private TestSupport() {
    }

    public static synchronized FeedServer server() {
        // Started once per JVM on a fixed port. Every test class shares it, so a second start on
        // that port never happens.
        if (server == null) {
            server = FeedServer.start(FeedServer.DEFAULT_PORT);
        }
        return server;
    }

    /** Idles the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                // Idling before each check lets posted callbacks run, so a condition already met
                // returns without sleeping.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    // fail throws AssertionError, an Error rather than an Exception, so it passes
                    // the catch below unwrapped.
                    fail("timed out waiting");
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // An exception from the condition itself, or an interrupt during the sleep, becomes a
            // test failure.
            throw new AssertionError(e);
        }
    }

    /** Runs, in order, every BloxSyncService intent the app has started so far; returns how many. */
    public static int runStartedSyncs() {
        int count = 0;
        Intent intent;
        // Each call consumes an intent, so a later call sees only newer starts. Non-sync intents
        // are dropped and not counted.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (BloxSyncService.class.getName().equals(intent.getComponent().getClassName())) {
                // handleIntent runs onHandleIntent on this thread, so each sync finishes before
                // the next one starts.
                Robolectric.buildIntentService(BloxSyncService.class, intent).create().handleIntent();
                count++;
            }
        }
        return count;
    }
}

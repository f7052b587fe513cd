/*
 * Shared helpers for the tests and for Launch. server() lazily starts one JP13 server. start()
 * clears static app state, stores the server address and creates main. runUntil() drives the main
 * looper until a condition holds. The ActivityController from the last start is kept so that tests
 * can recreate the activity.
 */
package com.gmail.nagamatu.radiko;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;

import com.gmail.jp.raziko.radiko.R;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;

import radiko.RadikoServer;

// テストと Launch の共通部分: スタンドインのサーバー、main の起動、メインルーパーの実行
public class Host {
    /**
     * Polled by runUntil after each pass of the looper.
     */
    interface Condition {
        boolean done();
    }

    /**
     * Address of the JP13 server; it is null until the first call to server().
     */
    private static String server;
    static ActivityController<main> activity;

    // 地域 JP13 のスタンドイン (一度だけ起動)
    static synchronized String server() throws IOException {
        if (server == null) {
            server = url(RadikoServer.start(0, "JP13", new File("stubs/radiko/data")));
        }
        return server;
    }

    static String url(HttpServer s) {
        return "http://127.0.0.1:" + s.getAddress().getPort();
    }

    static main start(String server) {
        // Clears the area, the logo cache and the database singleton so that one test's state does
        // not carry into the next start.
        AreaState.setCurrentArea(null);
        StationListFragment.clearStationLogos();
        RadikoDatabase.instance = null;
        // commit writes synchronously, so main already sees the server when it is created below.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("server", server).commit();
        activity = Robolectric.buildActivity(main.class).setup();
        return activity.get();
    }

    // 放送局一覧が出るまで実行する
    static ListFragment stations(final main m) {
        runUntil(new Condition() {
            @Override
            public boolean done() {
                ListFragment f = list(m, R.id.stations);
                // Counts as done only once the station list has at least one row, not merely an
                // adapter.
                return f != null && f.getListAdapter() != null && f.getListAdapter().getCount() > 0;
            }
        });
        return list(m, R.id.stations);
    }

    static ListFragment list(main m, int container) {
        return (ListFragment) m.getSupportFragmentManager().findFragmentById(container);
    }

    static void runUntil(Condition condition) {
        // Fails with an AssertionError after 20 seconds (20,000,000,000 ns).
        long deadline = System.nanoTime() + 20000000000L;
        while (!condition.done()) {
            if (System.nanoTime() > deadline) {
                throw new AssertionError("timed out");
            }
            // Runs the queued main-thread work, then sleeps 10 ms so that background threads such
            // as network loads can make progress.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more pass runs the work that was posted after the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

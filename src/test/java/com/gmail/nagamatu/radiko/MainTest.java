/*
 * Checks that main shows the tuning dialog while area detection waits on a server that never
 * answers.
 */
package com.gmail.nagamatu.radiko;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    @Test
    public void startShowsTuningDialog() throws Exception {
        // 答えないサーバー: 地域判定の間ダイアログが出ている
        ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        try {
            // The socket is bound but never accepts a connection, so the request gets no reply
            // while the test runs.
            main m = Host.start("http://127.0.0.1:" + silent.getLocalPort());
            shadowOf(Looper.getMainLooper()).idle();
            TuningDialogFragment f = (TuningDialogFragment) m.getSupportFragmentManager().findFragmentByTag("tuning");
            assertTrue(f.getDialog().isShowing());
        } finally {
            // Closing the socket frees the port even when the assertion fails.
            silent.close();
        }
    }
}

/*
 * Checks the path from the WAKEUP broadcast to the running service. Covers the receiver's start
 * intent and a reserved recording that writes the streamed bytes to a file and stops once the
 * programme length has passed. Also covers a second play that replaces the first without the first
 * play's timer stopping the service, and the logo cache being emptied by trim-memory from the
 * moderate level.
 */
package com.gmail.nagamatu.radiko;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    /**
     * A fixed programme start in epoch milliseconds.
     */
    static final long START = 1796900000000L;

    @Test
    public void wakeupBroadcastStartsServiceForStationAndTimes() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(ProgramDetailDialogFragment.buildWakeupIntent(app, START, START + 60000, "TBS", "JP13", false));
        shadowOf(Looper.getMainLooper()).idle();
        Intent s = shadowOf(app).getNextStartedService();
        // Robolectric runs at an API level of 14 or above, so the receiver picks RadikoServiceV14.
        assertEquals(RadikoServiceV14.class.getName(), s.getComponent().getClassName());
        assertEquals("TBS", s.getStringExtra("id"));
        // The start travels as the last path segment of the data URI, and the end as the to extra.
        assertEquals(String.valueOf(START), s.getData().getLastPathSegment());
        assertEquals(START + 60000, s.getLongExtra("to", 0));
        assertFalse(s.getBooleanExtra("rec", true));
    }

    @Test
    public void reservedRecordingSavesStreamAndStopsAfterProgramme() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The service builds its stream URL from this server preference.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server", Host.server()).commit();
        ProgramDetailDialogFragment.scheduleReservation(app, START, START + 2000, "TBS", "JP13", true, false);
        // Fires the scheduled alarm's pending intent, which delivers the WAKEUP broadcast to the
        // receiver.
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // Creates the service with the intent the receiver started and runs one start command,
        // which launches the recorder thread.
        final RadikoService service = Robolectric.buildService(RadikoServiceV14.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        // Fetches the same stream URL directly to learn which bytes the file should hold.
        InputStream in = new URL(Host.server() + "/stream/TBS?ft=" + RadikoService.timestamp(START)
                + "&to=" + RadikoService.timestamp(START + 2000)).openStream();
        byte[] stream = in.readAllBytes();
        in.close();
        final File file = new File(service.getExternalFilesDir(Environment.DIRECTORY_MUSIC),
                "TBS_" + RadikoService.timestamp(START));
        final long length = stream.length;
        // The recorder writes on its own thread, so the test polls until the file reaches the full
        // length.
        Host.runUntil(new Host.Condition() {
            @Override
            public boolean done() {
                return file.length() == length;
            }
        });
        assertArrayEquals(stream, Files.readAllBytes(file.toPath()));
        // The stop timer has not run yet, because the looper clock has not advanced.
        assertFalse(shadowOf(service).isStoppedBySelf());
        // Advancing the clock by 2000 ms, which is to minus start, runs the timer and stops the
        // service.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void laterPlayReplacesEarlierAndOutlivesItsTimer() {
        Application app = RuntimeEnvironment.getApplication();
        // Every data source gets an empty MediaInfo, so setDataSource accepts the server URL.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new MediaInfo());
        RadikoService s = Robolectric.setupService(RadikoServiceV14.class);
        s.onStartCommand(ProgramDetailDialogFragment.buildWakeupIntent(app, START, START + 1000, "TBS", "JP13", false), 0, 1);
        // The private player field, read by reflection, holds the first play's MediaPlayer.
        MediaPlayer first = ReflectionHelpers.getField(s, "player");
        s.onStartCommand(ProgramDetailDialogFragment.buildWakeupIntent(app, START, START + 5000, "QRR", "JP13", false), 0, 2);
        // The second command released the first player, which leaves it in END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        // After 1 s the first timer fires; its player is no longer current, so it only lowers the
        // job count from 2 to 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(shadowOf(s).isStoppedBySelf());
        // At 5 s the second timer releases the current player and the count reaches 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertTrue(shadowOf(s).isStoppedBySelf());
    }

    @Test
    public void trimMemoryFromModerateEmptiesLogoCache() {
        RadikoServiceV14 service = Robolectric.setupService(RadikoServiceV14.class);
        StationListFragment.putStationLogo("TBS", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // RUNNING_LOW leaves the logo cache alone, while MODERATE below clears it.
        service.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertNotNull(StationListFragment.getStationLogo("TBS"));
        service.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_MODERATE);
        assertNull(StationListFragment.getStationLogo("TBS"));
    }
}

/*
 * Streams one station between two times from the configured server. It either plays the stream
 * through MediaPlayer or, when the rec extra is set, copies the raw bytes to a file on a
 * background thread. Each start command adds one job and posts a timer for to minus start
 * milliseconds on the main-thread handler. That timer ends its own job, and the service stops
 * itself once the job count drops to zero. A new play command replaces the current player, but the
 * old command's timer still runs so that the count stays right.
 */
package com.gmail.nagamatu.radiko;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

// 放送局のストリームを再生 (rec なら音楽フォルダのファイルに保存) し、to - start 後に止まる
public class RadikoService extends Service implements MediaPlayer.OnPreparedListener {
    protected static final String TAG = RadikoService.class.getSimpleName();

    /**
     * Bound to the looper of the thread that creates the service, so the stop timers run on the
     * same thread as the start commands that change player.
     */
    private final Handler handler = new Handler();
    private MediaPlayer player;
    private Thread recorder;
    /**
     * Number of start commands whose stop timer has not fired yet; when it reaches zero the
     * service stops.
     */
    private int jobs;

    /**
     * Formats epoch milliseconds as yyyyMMddHHmmss in Japan time whatever the device zone is; for
     * example, 0 becomes 19700101090000.
     */
    static String timestamp(long time) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
        fmt.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        return fmt.format(new Date(time));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String id = intent.getStringExtra("id");
        // The programme start, in epoch milliseconds, is the last path segment of the intent data.
        long start = Long.parseLong(intent.getData().getLastPathSegment());
        // Without a to extra, the delay posted below is zero, so the job ends on the next handler
        // pass.
        long to = intent.getLongExtra("to", start);
        String url = main.getServer(this) + "/stream/" + Uri.encode(id)
                + "?ft=" + timestamp(start) + "&to=" + timestamp(to);
        try {
            if (intent.getBooleanExtra("rec", false)) {
                // Recordings go to the app's own external music folder and are named
                // station_starttime.
                File dir = getExternalFilesDir(Environment.DIRECTORY_MUSIC);
                dir.mkdirs();
                record(url, new File(dir, id + "_" + timestamp(start)));
            } else {
                // Only one player is kept, so a newer play command releases the earlier stream at
                // once.
                if (player != null) {
                    player.release();
                }
                player = new MediaPlayer();
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setOnPreparedListener(this);
                player.setDataSource(url);
                player.prepareAsync();
            }
        } catch (Exception e) {
            Log.w(TAG, "cannot start " + url, e);
            stopSelf();
            return START_NOT_STICKY;
        }
        // Captures the object this command started, because a later command may overwrite player
        // or recorder. The identity check below keeps this timer from ending a newer job. Example:
        // plays of 1 s and 5 s make jobs 2. The first timer finds player changed and only
        // decrements to 1; the second releases the stream and stops the service at 0.
        final Object job = intent.getBooleanExtra("rec", false) ? recorder : player;
        jobs++;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (job == player) {
                    player.release();
                    player = null;
                } else if (job instanceof Thread) {
                    ((Thread) job).interrupt();
                }
                if (--jobs == 0) {
                    stopSelf();
                }
            }
        }, to - start);
        return START_NOT_STICKY;
    }

    /**
     * Copies the stream into file on a new thread until the stream ends or the thread is
     * interrupted. The thread is kept in recorder so that the timer and onDestroy can interrupt
     * it.
     */
    private void record(final String url, final File file) {
        recorder = new Thread() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(url).openStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buf = new byte[8192];
                        // Interruption is checked only between reads, so a read that is blocked
                        // finishes first; whatever was already written stays in the file.
                        for (int n; (n = in.read(buf)) > 0 && !isInterrupted(); ) {
                            out.write(buf, 0, n);
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                } catch (Exception e) {
                    Log.w(TAG, "recording failed: " + file, e);
                }
            }
        };
        recorder.start();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }

    @Override
    public void onDestroy() {
        // Drops all pending stop timers so that none of them runs against a released player after
        // the service is destroyed.
        handler.removeCallbacksAndMessages(null);
        if (player != null) {
            player.release();
            player = null;
        }
        if (recorder != null) {
            recorder.interrupt();
            recorder = null;
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Frees the shared station logo cache when memory runs low.
        StationListFragment.clearStationLogos();
    }
}

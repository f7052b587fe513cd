/*
 * Backs up and restores the app's default preferences, the "reservation" preferences and the
 * "radikoFile.db" database through the platform backup framework. onCreate registers the helpers.
 * onBackup and onRestore do the superclass work while holding RadikoDatabase.DB_LOCK, so neither
 * overlaps other code that synchronizes on that lock.
 */
package com.gmail.nagamatu.radiko;

import android.annotation.TargetApi;
import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.SharedPreferencesBackupHelper;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.IOException;

@TargetApi(8)
public class RadikoBackupAgent extends BackupAgentHelper {
    static final String TAG = RadikoBackupAgent.class.getSimpleName();
    static final boolean loggable = Log.isLoggable(TAG, Log.DEBUG);

    private static String parentPath(String s) {
        int pos = s == null ? -1 : s.lastIndexOf('/');
        return pos == -1 ? "/" : s.substring(0, pos);
    }

    /**
     * Walks prefix up one directory per step, adding ".." each time, until path starts with it;
     * e.g. path "/d/x/databases/a.db" with prefix "/d/x/files" gives "../databases/a.db". A prefix
     * without a slash becomes "/", and "/" becomes "", which every path starts with, so the
     * recursion ends.
     */
    static String relativePath(String path, String prefix) {
        return path.startsWith(prefix) ? path.substring(prefix.length()) : ".." + relativePath(path, parentPath(prefix));
    }

    @Override
    public void onCreate() {
        try {
            SharedPreferencesBackupHelper prefs =
                    new SharedPreferencesBackupHelper(this,
                            "com.gmail.jp.raziko.radiko_preferences",
                            "reservation");


            addHelper("prefs", prefs);

            // If a helper cannot be created the exception is swallowed, and backup runs with the
            // helpers added before the failure.
            addHelper("radikoFile.db", new DatabaseBackupHelper(this, this, "radikoFile.db"));
        } catch (Exception e) {
            // backup helpers are optional
        }
    }

    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState)
            throws IOException {
        synchronized (RadikoDatabase.DB_LOCK) {
            super.onBackup(oldState, data, newState);
        }
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState)
            throws IOException {
        synchronized (RadikoDatabase.DB_LOCK) {
            super.onRestore(data, appVersionCode, newState);
        }
    }
}

/*
 * Checks two things about the backup agent. It must register a shared-preferences helper and a
 * file helper whose path leads to the real database file. RadikoBackupAgent.relativePath must
 * express a path relative to a prefix correctly.
 */
package com.gmail.nagamatu.radiko;

import static org.junit.Assert.assertEquals;

import android.app.backup.BackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    @Test
    public void agentBacksUpPreferencesAndTheRecordDatabase() throws Exception {
        RadikoBackupAgent agent = Robolectric.setupBackupAgent(RadikoBackupAgent.class);
        // The helpers are read by reflection from the dispatcher's private map, keyed by the names
        // the agent registered.
        Map<String, BackupHelper> helpers = ReflectionHelpers.getField(agent.getDispatcher(), "mHelpers");
        assertEquals(SharedPreferencesBackupHelper.class, helpers.get("prefs").getClass());
        String[] files = ReflectionHelpers.getField(helpers.get("radikoFile.db"), "mFiles");
        // Clearing the singleton makes the database open again through the agent's context.
        RadikoDatabase.instance = null;
        String db = RadikoDatabase.getInstance(agent).getWritableDatabase().getPath();
        // The stored path is relative to the files directory, so it is resolved against that
        // directory, and both sides are made canonical before they are compared.
        assertEquals(new File(db).getCanonicalPath(), new File(agent.getFilesDir(), files[0]).getCanonicalPath());
    }

    @Test
    public void relativePathInsideAndBesidePrefix() {
        assertEquals("/x.db", RadikoBackupAgent.relativePath("/data/app/files/x.db", "/data/app/files"));
        // A path outside the prefix climbs out with ../; for example, databases sits beside files.
        assertEquals("../databases/x.db", RadikoBackupAgent.relativePath("/data/app/databases/x.db", "/data/app/files"));
    }
}

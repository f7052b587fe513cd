/*
 * FileBackupHelper takes paths relative to the files directory, so the database's absolute path is
 * first converted with RadikoBackupAgent.relativePath.
 */
package com.gmail.nagamatu.radiko;

import android.app.backup.FileBackupHelper;
import android.content.Context;

// データベースファイルを files フォルダからの相対パスでバックアップする
public class DatabaseBackupHelper extends FileBackupHelper {
    public DatabaseBackupHelper(Context context, RadikoBackupAgent agent, String name) {
        super(context, RadikoBackupAgent.relativePath(agent.getDatabasePath(name).getPath(),
                agent.getFilesDir().getPath()));
    }
}

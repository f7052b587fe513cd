/*
 * The position becomes a digit string, which RadikoEpgProvider resolves through stations._id; a
 * null projection returns all columns.
 */
package com.gmail.nagamatu.radiko;

import android.content.Context;
import android.support.v4.content.CursorLoader;

// 番組表内の位置 id の放送局の番組を開始時刻順に読む
public class ProgramLoader extends CursorLoader {
    public ProgramLoader(Context context, int id) {
        super(context, RadikoEpgProvider.getStationUri(String.valueOf(id)), null, null, null, "start");
    }
}

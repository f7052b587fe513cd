/*
 * Lists stations from RadikoEpgProvider ordered by _id, which is file order. A tap either
 * retargets the existing program list fragment or adds a new one in R.id.programs, passing the row
 * position and the station id. A static logo map guarded by its own lock lives here, so
 * StationLogoTask and readers on other threads share one cache across fragment instances.
 */
package com.gmail.nagamatu.radiko;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ListView;

import com.gmail.jp.raziko.radiko.R;

import java.util.HashMap;

// 放送局の一覧 (番組表の順)。放送局ロゴのキャッシュも持つ。
public class StationListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Static, so logos outlive fragment recreation; only clearStationLogos removes entries.
     */
    private static final HashMap<String, Bitmap> logoCache = new HashMap<String, Bitmap>();

    public static Bitmap getStationLogo(String stationId) {
        synchronized (logoCache) {
            return logoCache.get(stationId);
        }
    }

    static void putStationLogo(String stationId, Bitmap logo) {
        synchronized (logoCache) {
            logoCache.put(stationId, logo);
        }
    }

    static void clearStationLogos() {
        synchronized (logoCache) {
            logoCache.clear();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter starts with no cursor; the loader supplies one in onLoadFinished.
        setListAdapter(new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1, null,
                new String[]{"name"}, new int[]{android.R.id.text1}, 0));
        // initLoader with id 0 reconnects to an existing load after recreation instead of starting
        // a new one.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The position equals the station's _id, because _id counts up from 0 in file order and
        // rows are sorted by it. ProgramLoader relies on this.
        Cursor c = (Cursor) getListAdapter().getItem(position);
        String stationId = c.getString(c.getColumnIndex("id"));
        Fragment f = getFragmentManager().findFragmentById(R.id.programs);
        if (f instanceof ProgramListFragment) {
            ((ProgramListFragment) f).restartLoader(position, stationId);
        } else {
            getFragmentManager().beginTransaction()
                    .add(R.id.programs, ProgramListFragment.newInstance(position, stationId)).commit();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), RadikoEpgProvider.STATIONS_URI, null, null, null, "_id");
    }

    /**
     * swapCursor does not close the old cursor, so closing stays with the loader, which owns it.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
        ((SimpleCursorAdapter) getListAdapter()).swapCursor(c);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        ((SimpleCursorAdapter) getListAdapter()).swapCursor(null);
    }
}

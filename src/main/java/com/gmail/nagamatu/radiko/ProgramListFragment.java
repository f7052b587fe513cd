/*
 * Lists one station's programs and opens a detail dialog for the tapped one. The station index and
 * id live in fields and are mirrored in the arguments and saved state. onActivityCreated restores
 * them and starts loader 0 for that index, and restartLoader switches stations by replacing that
 * loader. Loaded cursors reach the adapter through deliverCursor, and a click passes the row's
 * cursor to ProgramDetailDialogFragment.
 */
package com.gmail.nagamatu.radiko;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListView;

import com.gmail.jp.raziko.radiko.R;

public class ProgramListFragment extends ListFragment implements LoaderManager.LoaderCallbacks {
    private int stationIndex;
    private String station;

    public ProgramListFragment() {
    }

    public static ProgramListFragment newInstance(int stationIndex, String station) {
        ProgramListFragment f = new ProgramListFragment();
        f.stationIndex = stationIndex;
        f.station = station;

        Bundle args = new Bundle();
        args.putInt("id", stationIndex);
        args.putString("station", station);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();

        // On first creation the arguments stand in for saved state, so either source supplies "id"
        // and "station"; the current field is the fallback for a missing id.
        if (savedInstanceState == null) {
            savedInstanceState = args;
        }
        getListView().setFastScrollEnabled(true);
        if (savedInstanceState != null) {
            stationIndex = savedInstanceState.getInt("id", stationIndex);
            station = savedInstanceState.getString("station");
        }

        LoaderManager m = getLoaderManager();
        Bundle b = new Bundle();
        b.putInt("id", stationIndex);
        // Only the index goes into the loader bundle, and onCreateLoader reads nothing else.
        m.initLoader(0, b, this);

        getListView().setFastScrollEnabled(true);

        // The adapter starts with no cursor and maps the title and performer columns into the row
        // layout; rows appear once deliverCursor swaps in loaded data.
        setListAdapter(new ProgramAdapter(getActivity(),
                R.layout.program,
                null,
                new String[]{"title", "performer"},
                new int[]{R.id.program_title, R.id.program_performer}, 0));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(
                "WORKAROUND_FOR_BUG_19917_KEY",
                "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);

        // Written after the superclass call, next to a fixed marker entry, so a recreated fragment
        // restores the station shown last, including changes made by restartLoader.
        outState.putInt("id", stationIndex);
        outState.putString("station", station);
    }

    public void restartLoader(int stationIndex, String station) {
        this.stationIndex = stationIndex;
        this.station = station;
        LoaderManager m = getLoaderManager();
        Bundle b = new Bundle();
        b.putInt("id", stationIndex);
        b.putString("station", station);
        // The station string also goes into the bundle though onCreateLoader uses only the index;
        // restartLoader drops the old loader's data and builds a new one.
        m.restartLoader(0, b, this);
    }

    /**
     * Any dialog already tagged "details" is removed in the same transaction, so a second tap
     * replaces the open dialog instead of stacking a new one. commitAllowingStateLoss avoids the
     * exception a plain commit throws once state has been saved.
     */
    private synchronized void showDetails(Cursor c, String stationId) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("details");

        if (prev != null) {
            ft.remove(prev);
        }
        ft.add(ProgramDetailDialogFragment.newInstance(c, stationId), "details");
        ft.commitAllowingStateLoss();
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        return new ProgramLoader(getActivity().getApplicationContext(), args.getInt("id"));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        ProgramAdapter a = (ProgramAdapter) getListAdapter();
        Cursor c = (Cursor) a.getItem(position);
        showDetails(c, station);
    }

    @Override
    public void onLoadFinished(Loader loader, Object c) {
        deliverCursor(loader, (Cursor) c);
    }

    public void deliverCursor(Loader loader, Cursor c) {
        if (c != null) {
            // A cursor without an "_id" column is closed instead of being handed to the adapter; a
            // null result changes nothing.
            if (c.getColumnIndex("_id") < 0) {
                c.close();
            } else {
                ProgramAdapter a = (ProgramAdapter) getListAdapter();
                a.swapCursor(c);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }
}

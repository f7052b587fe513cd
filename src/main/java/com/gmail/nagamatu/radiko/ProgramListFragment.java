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
    private int programId;
    private String station;

    public ProgramListFragment() {
    }

    public static ProgramListFragment newInstance(int programId, String station) {
        ProgramListFragment f = new ProgramListFragment();
        f.programId = programId;
        f.station = station;

        Bundle args = new Bundle();
        args.putInt("id", programId);
        args.putString("station", station);
        f.g(args);

        return f;
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);

        Bundle args = i();

        if (args != null) {
            savedInstanceState = args;
        }
        a().setFastScrollEnabled(true);
        if (savedInstanceState != null) {
            programId = savedInstanceState.getInt("id", programId);
            station = savedInstanceState.getString("station");
        }

        LoaderManager m = r();
        Bundle b = new Bundle();
        b.putInt("id", programId);
        m.a(0, b, this);

        a().setFastScrollEnabled(true);

        a(new ProgramAdapter(j(),
                R.layout.program,
                null,
                new String[]{"title", "performer"},
                new int[]{R.id.program_title, R.id.program_performer}, 0));
    }

    @Override
    public void e(Bundle outState) {
        outState.putString(
                "WORKAROUND_FOR_BUG_19917_KEY",
                "WORKAROUND_FOR_BUG_19917_VALUE");
        super.e(outState);

        outState.putInt("id", programId);
        outState.putString("station", station);
    }

    public void restartLoader(int programId, String station) {
        this.programId = programId;
        this.station = station;
        LoaderManager m = r();
        Bundle b = new Bundle();
        b.putInt("id", programId);
        b.putString("station", station);
        m.b(1, b, this);
    }

    private synchronized void showDetails(Cursor c, String stationId) {
        FragmentTransaction ft = l().a();
        Fragment prev = l().a("details");

        if (prev != null) {
            ft.a(prev);
        }
        ft.a(ProgramDetailDialogFragment.newInstance(c, stationId), "details");
        ft.b();
    }

    @Override
    public Loader a(int id, Bundle args) {
        return new ProgramLoader(j().getApplicationContext(), args.getInt("id"));
    }

    @Override
    public void a(ListView l, View v, int position, long id) {
        ProgramAdapter a = (ProgramAdapter) b();
        Cursor c = a.a();
        showDetails(c, station);
    }

    @Override
    public void a(Loader loader, Object c) {
        deliverCursor(loader, (Cursor) c);
    }

    public void deliverCursor(Loader loader, Cursor c) {
        if (c != null) {
            if (c.getColumnIndex("_id") < 0) {
                c.close();
            } else {
                ProgramAdapter a = (ProgramAdapter) b();
                a.b(c);
            }
        }
    }

    @Override
    public void a(Loader loader) {
    }
}

package com.gmail.nagamatu.radiko;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gmail.jp.raziko.radiko.R;

public class TuningDialogFragment extends DialogFragment implements LoaderManager.LoaderCallbacks {
    static final String TAG = TuningDialogFragment.class.getSimpleName();
    static final boolean loggable = Log.isLoggable(TAG, Log.DEBUG);

    public static TuningDialogFragment newInstance() {
        TuningDialogFragment frag = new TuningDialogFragment();
        Bundle args = new Bundle();
        frag.g(args);
        return frag;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        a(STYLE_NO_TITLE, 0);
        b(true);
        c(true);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (loggable) {
            Log.d(TAG, "onCancel");
        }
        // Tuning cancelled: notify the running loader
        try {
            Loader loader = r().b(0);
            if (loader != null) {
                loader.u();
            }
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    public void t() {
        super.t();
        if (loggable) {
            Log.d(TAG, "onResume");
        }
        r().a(0, i(), this);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View res = inflater.inflate(R.layout.tuning_dialog, container, false);
        b().setTitle(R.string.tuning_dialog_title);
        if (loggable) {
            Log.d(TAG, "onCreateView: " + res);
        }
        return res;
    }

    @Override
    public View s() {
        View v = super.s();
        if (loggable) {
            Log.d(TAG, "getView: " + v);
        }
        return v;
    }

    @Override
    public void f() {
        super.f();
        main app = (main) j();
        if (app != null) {
            app.onTuningFinished();
        }
    }

    @Override
    public Loader a(int id, Bundle args) {
        return new TuningLoader(j());
    }

    private void dismissDialog() {
        try {
            b().dismiss();
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    public void a(Loader loader, Object sc) {
        onTuningLoaded(loader, (Integer) sc);
    }

    public void onTuningLoaded(Loader loader, Integer sc) {
        if (loggable) {
            Log.d(TAG, "onLoadFinished");
        }
        try {
            r().a(0);
        } catch (Exception e) {
        }
        dismissDialog();
    }

    @Override
    public void a(Loader loader) {
        if (loggable) {
            Log.d(TAG, "onLoaderReset");
        }
        try {
            r().a(0);
        } catch (Exception e) {
        }
        dismissDialog();
    }
}

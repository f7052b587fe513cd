/*
 * Shows a cancelable tuning dialog while a TuningLoader runs. onResume starts loader 0; when it
 * finishes or is reset, the fragment destroys the loader and dismisses the dialog, while
 * cancelling the dialog abandons the loader instead. Once the view is torn down, onDestroyView
 * tells the hosting main activity that tuning has finished.
 */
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
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        setCancelable(true);
        setShowsDialog(true);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (loggable) {
            Log.d(TAG, "onCancel");
        }
        // Tuning cancelled: notify the running loader
        try {
            // abandon marks the loader as abandoned without destroying it; any exception here is
            // ignored so cancellation always completes.
            Loader loader = getLoaderManager().getLoader(0);
            if (loader != null) {
                loader.abandon();
            }
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (loggable) {
            Log.d(TAG, "onResume");
        }
        // initLoader reuses loader 0 if it already exists, so resuming again does not start a
        // second tuning pass; after destroyLoader a later resume creates a fresh one.
        getLoaderManager().initLoader(0, getArguments(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View res = inflater.inflate(R.layout.tuning_dialog, container, false);
        getDialog().setTitle(R.string.tuning_dialog_title);
        if (loggable) {
            Log.d(TAG, "onCreateView: " + res);
        }
        return res;
    }

    @Override
    public View getView() {
        View v = super.getView();
        if (loggable) {
            Log.d(TAG, "getView: " + v);
        }
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cast expects the host to be main; a null activity skips the callback.
        main app = (main) getActivity();
        if (app != null) {
            app.onTuningFinished();
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        return new TuningLoader(getActivity());
    }

    private void dismissDialog() {
        try {
            // If there is no dialog the call throws and the exception is swallowed, so calling
            // this more than once is harmless.
            getDialog().dismiss();
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object sc) {
        // The loader's result is an Integer; onTuningLoaded does not inspect it, only the
        // completion matters.
        onTuningLoaded(loader, (Integer) sc);
    }

    public void onTuningLoaded(Loader loader, Integer sc) {
        if (loggable) {
            Log.d(TAG, "onLoadFinished");
        }
        try {
            // Destroying loader 0 first means a later onResume starts a new TuningLoader instead
            // of getting this result again; exceptions are ignored so the dialog is still
            // dismissed.
            getLoaderManager().destroyLoader(0);
        } catch (Exception e) {
        }
        dismissDialog();
    }

    @Override
    public void onLoaderReset(Loader loader) {
        if (loggable) {
            Log.d(TAG, "onLoaderReset");
        }
        try {
            getLoaderManager().destroyLoader(0);
        } catch (Exception e) {
        }
        dismissDialog();
    }
}

/*
 * Shows an untitled progress dialog that the user cannot dismiss while an EpgLoader runs under the
 * activity's loader manager. The loader with id 0 starts in onResume. When it finishes, the loader
 * is destroyed and the dialog dismissed; a loader reset also dismisses the dialog. When the view
 * is destroyed, the hosting activity, cast to main, is notified through onEpgDialogClosed.
 */
package com.gmail.nagamatu.radiko;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gmail.jp.raziko.radiko.R;

import java.lang.reflect.Method;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class EpgDialogFragment extends DialogFragment implements LoaderCallbacks<Integer> {
    final static String TAG = EpgDialogFragment.class.getSimpleName();
    static final boolean DEBUG = Log.isLoggable(TAG, Log.DEBUG);

    static Method executeOnExecutorMethod;
    static Executor threadPoolExecutor;

    static {
        // Looks up AsyncTask.executeOnExecutor by reflection and builds a pool with 16 core
        // threads, up to 128 threads, a 10 second keep-alive and a queue of 16. Both fields stay
        // null if this throws.
        try {
            executeOnExecutorMethod = AsyncTask.class.getMethod("executeOnExecutor",
                    new Class[] {Executor.class, Object[].class});
            threadPoolExecutor =
                    new ThreadPoolExecutor(16, 128, 10, TimeUnit.SECONDS,
                            new LinkedBlockingQueue<Runnable>(16));
        } catch (Exception e) {
            executeOnExecutorMethod = null;
            threadPoolExecutor = null;
        }
    }

    public static EpgDialogFragment newInstance() {
        EpgDialogFragment f = new EpgDialogFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    @Override
    public Loader onCreateLoader(final int id, final Bundle args) {
        // The id and args are ignored, so every call creates a new EpgLoader.
        return new EpgLoader(getActivity());
    }

    /**
     * Swallows any failure, such as a missing dialog during teardown, so that closing the dialog
     * never crashes.
     */
    private void dismissDialogSafely() {
        try {
            getDialog().dismiss();
        } catch (Exception e) {
            // ignored
        }
    }

    @Override
    public void onLoadFinished(final Loader loader, final Integer data) {
        if (DEBUG) {
            Log.d(TAG, "onLoadFinished");
        }

        final FragmentActivity activity = getActivity();
        // With no activity, the loader is left alone and the dialog is not dismissed.
        if (activity == null) {
            Log.e(TAG, "onLoadFinished: activity is null");
            return;
        }
        try {
            // Destroys loader 0, the id used in onResume, so a later initLoader starts a fresh
            // load instead of returning the old result.
            activity.getSupportLoaderManager().destroyLoader(0);
        } catch (Exception e) {
            // ignore
        }
        dismissDialogSafely();
    }

    @Override
    public void onLoaderReset(Loader<Integer> loader) {
        if (DEBUG) {
            Log.d(TAG, "onLoaderReset");
        }
        dismissDialogSafely();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // Back presses cannot close the dialog; only the loader callbacks dismiss it.
        setCancelable(false);
        setShowsDialog(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // initLoader reuses an existing loader with id 0, so resuming does not restart a load that
        // is already running.
        getActivity().getSupportLoaderManager().initLoader(0, getArguments(), this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epg_dialog, container, false);
        getDialog().setTitle(R.string.epg_dialog_title);
        if (DEBUG) {
            Log.d(TAG, "onCreateView: " + view);
        }

        return view;
    }

    @Override
    public View getView() {
        View v = super.getView();
        if (DEBUG) {
            Log.d(TAG, "getView: " + v);
        }
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cast assumes the host is main; any other activity throws ClassCastException here.
        main m = (main) getActivity();
        if (m != null) {
            m.onEpgDialogClosed();
        }
    }
}

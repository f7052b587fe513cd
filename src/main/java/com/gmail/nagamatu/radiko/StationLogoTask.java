/*
 * Fetches a station's logo PNG off the main thread and caches it in StationListFragment. It shows
 * the logo in the given ImageView only while the fragment is still added.
 */
package com.gmail.nagamatu.radiko;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

// 放送局ロゴを取得してキャッシュし、画面が残っていれば表示する
public class StationLogoTask extends AsyncTask<Void, Void, Bitmap> {
    private final Fragment fragment;
    private final ImageView view;
    private final String stationId;
    private final Context context;

    public StationLogoTask(Fragment fragment, ImageView view, String stationId) {
        this.fragment = fragment;
        this.view = view;
        this.stationId = stationId;
        // getActivity is called here, so the fragment must be attached when the task is
        // constructed.
        this.context = fragment.getActivity().getApplicationContext();
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        try {
            InputStream in = new URL(main.getServer(context) + "/v2/static/station/logo/"
                    + Uri.encode(stationId) + "/lrtrim/224x100.png").openStream();
            // The stream is closed whether or not decoding succeeds; an exception anywhere yields
            // null.
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap logo) {
        // A failed fetch is not cached, so a later task can try again.
        if (logo == null) {
            return;
        }
        StationListFragment.putStationLogo(stationId, logo);
        if (fragment.isAdded()) {
            view.setImageBitmap(logo);
            view.setVisibility(View.VISIBLE);
        }
    }
}

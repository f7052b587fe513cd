/*
 * Fetches the server's /area page and stores the first class attribute value found as the current
 * area in AreaState. It returns the HTTP status code, or -1 on an I/O error. On a non-200 status,
 * or when nothing matches, the stored area is left unchanged.
 */
package com.gmail.nagamatu.radiko;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// 地域判定: /area の span の class が地域 ID
public class TuningLoader extends AsyncTaskLoader<Integer> {
    /**
     * Captures the text between the quotes of the first class="..." in the page.
     */
    static final Pattern AREA = Pattern.compile("class=\"([^\"]+)\"");

    public TuningLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public Integer loadInBackground() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(main.getServer(getContext()) + "/area").openConnection();
            int sc = conn.getResponseCode();
            if (sc == HttpURLConnection.HTTP_OK) {
                // The \A delimiter makes next() return the whole body as one token.
                Matcher m = AREA.matcher(new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next());
                if (m.find()) {
                    AreaState.setCurrentArea(m.group(1));
                }
            }
            conn.disconnect();
            return sc;
        } catch (IOException e) {
            return -1;
        }
    }
}

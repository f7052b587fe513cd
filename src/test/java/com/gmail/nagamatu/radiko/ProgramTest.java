/*
 * Drives main against the JP13 server to open a programme's detail dialog. Checks its title, time,
 * station logo, performer line and the handling of links in the description, and checks that the
 * chosen station survives activity recreation. open clicks a station, waits until the programme
 * list shows that station, then clicks a programme and returns the details dialog.
 */
package com.gmail.nagamatu.radiko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gmail.jp.raziko.radiko.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgramTest {
    // 放送局 station をクリックし、その番組 program をクリックして詳細ダイアログを返す
    static Dialog open(final main m, int station, final int program) {
        ListFragment stations = Host.stations(m);
        Cursor s = (Cursor) stations.getListAdapter().getItem(station);
        final String id = s.getString(s.getColumnIndex("id"));
        stations.getListView().performItemClick(null, station, 0);
        Host.runUntil(new Host.Condition() {
            @Override
            public boolean done() {
                ListFragment f = Host.list(m, R.id.programs);
                // Waits until the list has a row at position program.
                if (f == null || f.getListAdapter() == null || f.getListAdapter().getCount() <= program) {
                    return false;
                }
                Cursor c = (Cursor) f.getListAdapter().getItem(program);
                // The row must belong to the clicked station, so a list that still shows the
                // previously chosen station is not accepted.
                return id.equals(c.getString(c.getColumnIndex("station")));
            }
        });
        Host.list(m, R.id.programs).getListView().performItemClick(null, program, 0);
        Host.runUntil(new Host.Condition() {
            @Override
            public boolean done() {
                return m.getSupportFragmentManager().findFragmentByTag("details") != null;
            }
        });
        return ((DialogFragment) m.getSupportFragmentManager().findFragmentByTag("details")).getDialog();
    }

    /**
     * Reads the text of a TextView inside the dialog.
     */
    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void clickedProgrammeShowsItsDetailsAndLogo() throws Exception {
        main m = Host.start(Host.server());
        // In the JP13 data, station 1 is QRR and programme 1 is its news slot.
        Dialog d = open(m, 1, 1);
        assertEquals("ニュース", text(d, R.id.epg_details_title));
        // The first six characters of the date text are dropped, and only the time range is
        // compared.
        assertEquals("09:00-12:00", text(d, R.id.epg_details_date).substring(6));
        final ImageView logo = (ImageView) d.findViewById(R.id.epg_details_station);
        // The logo loads in the background, so the test waits until the view has a drawable and is
        // visible.
        Host.runUntil(new Host.Condition() {
            @Override
            public boolean done() {
                return logo.getDrawable() != null && logo.getVisibility() == View.VISIBLE;
            }
        });
        // The loaded logo is also put into the shared logo cache under the station id.
        assertNotNull(StationListFragment.getStationLogo("QRR"));
    }

    @Test
    public void performerLineHiddenOnlyWithoutPerformer() throws Exception {
        main m = Host.start(Host.server());
        Dialog d = open(m, 0, 0);
        assertEquals(View.VISIBLE, d.findViewById(R.id.epg_details_performer).getVisibility());
        assertEquals("山田太郎", text(d, R.id.epg_details_performer));
        d.dismiss();
        // 別の放送局に切り替えた一覧から
        d = open(m, 1, 1);
        assertEquals("ニュース", text(d, R.id.epg_details_title));
        // A programme without a performer hides the line with GONE rather than showing empty text.
        assertEquals(View.GONE, d.findViewById(R.id.epg_details_performer).getVisibility());
    }

    @Test
    public void switchedStationOutlivesRecreation() throws Exception {
        main m = Host.start(Host.server());
        open(m, 0, 0).dismiss();
        open(m, 1, 1).dismiss();
        // Recreates the same activity through the controller kept by Host.start.
        final main r = Host.activity.recreate().get();
        Host.runUntil(new Host.Condition() {
            @Override
            public boolean done() {
                ListFragment f = Host.list(r, R.id.programs);
                // Waits for the restored programme list to fill, without clicking a station again.
                return f.getListAdapter() != null && f.getListAdapter().getCount() > 0;
            }
        });
        ListFragment f = Host.list(r, R.id.programs);
        Cursor c = (Cursor) f.getListAdapter().getItem(0);
        assertEquals("QRR", c.getString(c.getColumnIndex("station")));
        f.getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The details fragment receives the station id as its sid argument.
        assertEquals("QRR", r.getSupportFragmentManager().findFragmentByTag("details").getArguments().getString("sid"));
    }

    @Test
    public void linkInDescriptionOpensBrowser() throws Exception {
        main m = Host.start(Host.server());
        WebView desc = (WebView) open(m, 1, 1).findViewById(R.id.epg_details_description);
        assertEquals(View.VISIBLE, desc.getVisibility());
        // Simulates following a link in the description by calling the installed WebViewClient
        // directly.
        shadowOf(desc).getWebViewClient().shouldOverrideUrlLoading(desc, "http://example.com/news");
        Intent browser = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.com/news", browser.getDataString());
    }
}

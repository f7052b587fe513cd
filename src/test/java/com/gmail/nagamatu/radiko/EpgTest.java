/*
 * Checks how area detection and the programme guide fill the content provider and the station
 * list, using local test servers. Also covers a server that cannot be reached, and an area whose
 * guide download fails while the guide stored earlier stays in place.
 */
package com.gmail.nagamatu.radiko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.support.v4.app.ListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import radiko.RadikoServer;

@RunWith(RobolectricTestRunner.class)
public class EpgTest {
    /**
     * Counts the rows behind a provider URI and closes the cursor.
     */
    static int count(android.net.Uri uri) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void tuningAndGuideFillTheStationList() throws Exception {
        ListFragment stations = Host.stations(Host.start(Host.server()));
        assertEquals("JP13", AreaState.getCurrentArea());
        // The JP13 server yields three stations and seven programmes, three of them on QRR.
        assertEquals(3, stations.getListAdapter().getCount());
        Cursor c = (Cursor) stations.getListAdapter().getItem(1);
        assertEquals("文化放送", c.getString(c.getColumnIndex("name")));
        assertEquals(7, count(RadikoEpgProvider.PROGRAMS_URI));
        assertEquals(3, count(RadikoEpgProvider.getStationUri("QRR")));
    }

    @Test
    public void unreachableServerLeavesAreaUnsetAndClosesDialog() {
        // Nothing is expected to listen on port 1, so tuning fails; the test waits only for the
        // tuning dialog to go away.
        final main m = Host.start("http://127.0.0.1:1");
        Host.runUntil(new Host.Condition() {
            @Override
            public boolean done() {
                return m.getSupportFragmentManager().findFragmentByTag("tuning") == null;
            }
        });
        assertNull(AreaState.getCurrentArea());
    }

    @Test
    public void failedGuideDownloadKeepsStoredGuide() throws Exception {
        // The first start stores the JP13 stations and guide, and the second start, against JP27,
        // must leave them in place.
        Host.stations(Host.start(Host.server()));
        // 番組表のない地域
        final main m = Host.start(Host.url(RadikoServer.start(0, "JP27", new File("stubs/radiko/data"))));
        Host.runUntil(new Host.Condition() {
            @Override
            public boolean done() {
                // Waits until the area has switched and the station list fragment exists, not
                // until the list has rows.
                return "JP27".equals(AreaState.getCurrentArea()) && Host.list(m, com.gmail.jp.raziko.radiko.R.id.stations) != null;
            }
        });
        assertEquals(3, count(RadikoEpgProvider.STATIONS_URI));
        assertEquals(7, count(RadikoEpgProvider.PROGRAMS_URI));
    }
}

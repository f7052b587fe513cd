/*
 * A manual run rather than a check. Starts main against the server given by the server system
 * property, prints the detected area and the stations, then clicks the first station and prints
 * its programmes once they load.
 */
package com.gmail.nagamatu.radiko;

import android.database.Cursor;
import android.support.v4.app.ListFragment;
import android.widget.ListAdapter;

import com.gmail.jp.raziko.radiko.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// 起動: mvn -q test -Dtest=Launch -Dserver=http://127.0.0.1:PORT
// main を起動し、放送局の一覧と最初の放送局の番組を表示する
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() {
        // Without -Dserver, the default address given in this call is used.
        final main m = Host.start(System.getProperty("server", "http://radiko.jp"));
        ListFragment stations = Host.stations(m);
        System.out.println("area " + AreaState.getCurrentArea());
        print(stations.getListAdapter(), "id", "name");
        // Clicking position 0 selects the first station and loads its programmes into the
        // programmes container.
        stations.getListView().performItemClick(null, 0, 0);
        Host.runUntil(new Host.Condition() {
            @Override
            public boolean done() {
                ListFragment f = Host.list(m, R.id.programs);
                return f != null && f.getListAdapter() != null && f.getListAdapter().getCount() > 0;
            }
        });
        print(Host.list(m, R.id.programs).getListAdapter(), "start", "title");
    }

    static void print(ListAdapter a, String first, String second) {
        for (int i = 0; i < a.getCount(); i++) {
            Cursor c = (Cursor) a.getItem(i);
            String v = c.getString(c.getColumnIndex(first));
            // For the start column, the printed value is the start-end range from TimeFormatter
            // instead of the raw milliseconds.
            if (first.equals("start")) {
                v = TimeFormatter.formatRange(c.getLong(c.getColumnIndex("start")), c.getLong(c.getColumnIndex("end")));
            }
            System.out.println(v + "  " + c.getString(c.getColumnIndex(second)));
        }
    }
}

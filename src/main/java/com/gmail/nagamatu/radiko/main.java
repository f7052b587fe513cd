/*
 * Main activity that chains the startup dialogs. On a fresh start it adds the tuning dialog,
 * onTuningFinished adds the EPG dialog, and onEpgDialogClosed adds the station list once. Static
 * helpers give the server base address from preferences and the recording purchase state. Its
 * single menu item opens the reservation dialog.
 */
package com.gmail.nagamatu.radiko;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;

import com.gmail.jp.raziko.radiko.R;

import billing.AppStore;

public class main extends FragmentActivity {
    static final String SKU_RECORDING = "recording";

    // サーバーのベースアドレス (設定 "server")
    public static String getServer(Context context) {
        // The default applies when the preference is unset; callers append paths such as /area to
        // it.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("server", "http://radiko.jp");
    }

    public static boolean isRecordingUnlocked(Context context) {
        return AppStore.isBought(SKU_RECORDING);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // The dialog is added only on first creation, because after recreation the fragment
        // manager restores it and adding it again would duplicate it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(TuningDialogFragment.newInstance(), "tuning").commit();
        }
    }

    public void onTuningFinished() {
        if (!isFinishing()) {
            // commitAllowingStateLoss lets this run from a callback after state is saved,
            // accepting that the transaction may be lost on restore.
            getSupportFragmentManager().beginTransaction()
                    .add(EpgDialogFragment.newInstance(), "epg").commitAllowingStateLoss();
        }
    }

    public void onEpgDialogClosed() {
        FragmentManager fm = getSupportFragmentManager();
        // The null check prevents a second station list when the EPG dialog closes more than once.
        if (!isFinishing() && fm.findFragmentById(R.id.stations) == null) {
            fm.beginTransaction().add(R.id.stations, new StationListFragment()).commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(R.string.title_menu_cancel_reservation);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any selected item opens the reservation dialog, since the menu holds only that one
        // entry.
        getSupportFragmentManager().beginTransaction()
                .add(ReservationDialogFragment.newInstance(), "reservations").commitAllowingStateLoss();
        return true;
    }
}

/*
 * An activity whose only content is a ProgramListFragment built with 0 and "NHK R1".
 */
package com.gmail.nagamatu.radiko;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

@SuppressLint("Registered")
public class LoaderCursorSupport extends FragmentActivity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fm = getSupportFragmentManager();

        // Create the list fragment and add it as our sole content.
        if (fm.findFragmentById(android.R.id.content) == null) {
            // The fragment manager restores the fragment after recreation, so it is added only
            // when absent to avoid duplicates.
            ProgramListFragment list = ProgramListFragment.newInstance(0, "NHK R1");
            fm.beginTransaction().add(android.R.id.content, list).commit();
        }
    }
}

/*
 * Extends RadikoService so that trim-memory callbacks at TRIM_MEMORY_MODERATE or above are logged
 * and handled as a low-memory event.
 */
package com.gmail.nagamatu.radiko;

import android.util.Log;

public class RadikoServiceV14 extends RadikoService {
    protected static final String TAG = RadikoServiceV14.class.getSimpleName();

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        Log.w(TAG, "RadikoService: Detect Trim Memory: " + level);
        if (level >= TRIM_MEMORY_MODERATE) onLowMemory();
    }
}

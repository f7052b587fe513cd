/*
 * Process-wide area ID, written by TuningLoader and read by EpgLoader under a class-level lock.
 */
package com.gmail.nagamatu.radiko;

// 受信地域 (例: JP13)
public class AreaState {
    private static String currentArea;

    public static synchronized String getCurrentArea() {
        return currentArea;
    }

    public static synchronized void setCurrentArea(String area) {
        currentArea = area;
    }
}

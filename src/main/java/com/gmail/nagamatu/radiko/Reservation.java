/*
 * Immutable value for one reservation: start and end times, station, title, location, and whether
 * it records (true) or only listens (false).
 */
package com.gmail.nagamatu.radiko;

public class Reservation {
    public final long start;
    public final long end;
    public final String stationId;
    public final String title;
    public final String location;
    public final boolean record;

    public Reservation(long start, long end, String stationId, String title, String location, boolean record) {
        this.start = start;
        this.end = end;
        this.stationId = stationId;
        this.title = title;
        this.location = location;
        this.record = record;
    }
}

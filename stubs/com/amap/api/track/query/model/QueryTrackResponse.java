// Stand-in for the AMap track SDK (not served): each track asked for, with its distance, its points in
// range (count) and the page asked for.
package com.amap.api.track.query.model;

import java.util.List;

public class QueryTrackResponse {

    private final List<Track> tracks;

    public QueryTrackResponse(List<Track> tracks) {
        this.tracks = tracks;
    }

    public List<Track> getTracks() {
        return tracks;
    }

    public static class Track extends HistoryTrackResponse {

        private final long trid;
        private final double distance;

        public Track(long trid, double distance, int count, List<Point> points) {
            super(count, points);
            this.trid = trid;
            this.distance = distance;
        }

        public long getTrid() {
            return trid;
        }

        public double getDistance() {
            return distance;
        }
    }
}

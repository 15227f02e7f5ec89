// Stand-in for the AMap track SDK (not served): the points in range (count) and the page asked for.
package com.amap.api.track.query.model;

import java.util.List;

public class HistoryTrackResponse {

    private final int count;
    private final List<Point> points;

    public HistoryTrackResponse(int count, List<Point> points) {
        this.count = count;
        this.points = points;
    }

    public int getCount() {
        return count;
    }

    public List<Point> getPoints() {
        return points;
    }
}

// Stand-in for the AMap track SDK (not served): a track's latest point, none while it has no points.
package com.amap.api.track.query.model;

public class LatestPointResponse {

    private final Point point;

    public LatestPointResponse(Point point) {
        this.point = point;
    }

    public Point getPoint() {
        return point;
    }
}

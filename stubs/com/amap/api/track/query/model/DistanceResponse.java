// Stand-in for the AMap track SDK (not served): distance in metres along the points counted.
package com.amap.api.track.query.model;

public class DistanceResponse {

    private final double distance;
    private final int count;

    public DistanceResponse(double distance, int count) {
        this.distance = distance;
        this.count = count;
    }

    public double getDistance() {
        return distance;
    }

    public int getCount() {
        return count;
    }
}

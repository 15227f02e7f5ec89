// Stand-in for the AMap track SDK (not served): a request for the distance along a track's points in a
// time range (binding to roads, recouping and coordinate type are not done here).
package com.amap.api.track.query.model;

public class DistanceRequest {

    public final long serviceId;
    public final long terminalId;
    public final long trackId;
    public final long startTime;
    public final long endTime;

    public DistanceRequest(long serviceId, long terminalId, long trackId, long startTime, long endTime,
                           int correction, int recoup, int coordType) {
        this.serviceId = serviceId;
        this.terminalId = terminalId;
        this.trackId = trackId;
        this.startTime = startTime;
        this.endTime = endTime;
    }
}

// Stand-in for the AMap track SDK (not served): a request for a track's latest point.
package com.amap.api.track.query.model;

public class LatestPointRequest {

    public final long serviceId;
    public final long terminalId;
    public final long trackId;

    public LatestPointRequest(long serviceId, long terminalId, long trackId, int coordType,
                              String stayPointFilter) {
        this.serviceId = serviceId;
        this.terminalId = terminalId;
        this.trackId = trackId;
    }
}

// Stand-in for the AMap track SDK (not served): the service, terminal and track a track service runs for.
package com.amap.api.track;

public class TrackParam {

    final long serviceId;
    final long terminalId;
    long trackId;

    public TrackParam(long serviceId, long terminalId) {
        this.serviceId = serviceId;
        this.terminalId = terminalId;
    }

    public void setTrackId(long trackId) {
        this.trackId = trackId;
    }
}

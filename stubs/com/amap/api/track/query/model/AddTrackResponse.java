// Stand-in for the AMap track SDK (not served): the id of an added track.
package com.amap.api.track.query.model;

public class AddTrackResponse {

    private final long trid;

    public AddTrackResponse(long trid) {
        this.trid = trid;
    }

    public long getTrid() {
        return trid;
    }
}

// Stand-in for the AMap track SDK (not served): a request to add a track to a terminal.
package com.amap.api.track.query.model;

public class AddTrackRequest {

    public final long serviceId;
    public final long terminalId;

    public AddTrackRequest(long serviceId, long terminalId) {
        this.serviceId = serviceId;
        this.terminalId = terminalId;
    }
}

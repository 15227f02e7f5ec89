// Stand-in for the AMap track SDK (not served): a request for pages of a terminal's tracks (trackId 0:
// all of them) in a time range; sortRule 2 is newest first, any other oldest first.
package com.amap.api.track.query.model;

public class QueryTrackRequest extends HistoryTrackRequest {

    public final long trackId;

    public QueryTrackRequest(long serviceId, long terminalId, long trackId, long startTime, long endTime,
                             int pageSize, int pageIndex, int correction, int recoup, int coordType,
                             int sortRule, int stayPointFilter, int activeRepair, int accuracy) {
        // Drops activeRepair and accuracy, and passes no stayPointFilter; the SDK sends them.
        super(serviceId, terminalId, startTime, endTime, pageSize, pageIndex, correction, recoup, coordType,
                sortRule, null);
        this.trackId = trackId;
    }
}

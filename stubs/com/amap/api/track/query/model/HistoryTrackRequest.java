// Stand-in for the AMap track SDK (not served): a request for one page of a terminal's points (all its
// tracks) in a time range; sortRule 2 is newest first, any other oldest first.
package com.amap.api.track.query.model;

public class HistoryTrackRequest {

    public final long serviceId;
    public final long terminalId;
    public final long startTime;
    public final long endTime;
    public final int pageSize;
    public final int pageIndex;
    public final int sortRule;

    public HistoryTrackRequest(long serviceId, long terminalId, long startTime, long endTime, int pageSize,
                               int pageIndex, int correction, int recoup, int coordType, int sortRule,
                               String stayPointFilter) {
        // Drops correction, recoup, coordType, stayPointFilter; the SDK sends them.
        this.serviceId = serviceId;
        this.terminalId = terminalId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.pageSize = pageSize;
        this.pageIndex = pageIndex;
        this.sortRule = sortRule;
    }
}

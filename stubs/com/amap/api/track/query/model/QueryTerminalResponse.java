// Stand-in for the AMap track SDK (not served): the id of the terminal found by name.
package com.amap.api.track.query.model;

public class QueryTerminalResponse {

    private final long tid;

    public QueryTerminalResponse(long tid) {
        this.tid = tid;
    }

    public long getTid() {
        return tid;
    }
}

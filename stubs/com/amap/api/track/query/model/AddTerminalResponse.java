// Stand-in for the AMap track SDK (not served): the id of an added terminal.
package com.amap.api.track.query.model;

public class AddTerminalResponse {

    private final long tid;

    public AddTerminalResponse(long tid) {
        this.tid = tid;
    }

    public long getTid() {
        return tid;
    }
}

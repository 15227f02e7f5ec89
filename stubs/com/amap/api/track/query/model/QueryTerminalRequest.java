// Stand-in for the AMap track SDK (not served): a request for a service's terminal by name.
package com.amap.api.track.query.model;

public class QueryTerminalRequest {

    public final long serviceId;
    public final String name;

    public QueryTerminalRequest(long serviceId, String name) {
        this.serviceId = serviceId;
        this.name = name;
    }
}

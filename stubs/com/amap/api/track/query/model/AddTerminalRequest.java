// Stand-in for the AMap track SDK (not served): a request to add a named terminal to a service.
package com.amap.api.track.query.model;

public class AddTerminalRequest {

    public final String name;
    public final long serviceId;

    public AddTerminalRequest(String name, long serviceId) {
        this.name = name;
        this.serviceId = serviceId;
    }
}

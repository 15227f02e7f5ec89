// Stand-in for the AMap track SDK (not served): why a request was refused.
package com.amap.api.track.query.model;

public class ParamErrorResponse {

    private final String msg;

    public ParamErrorResponse(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}

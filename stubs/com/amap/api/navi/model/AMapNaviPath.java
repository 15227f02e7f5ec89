// Stand-in for the AMap navigation SDK (its served build does not fit, see AMapNavi): one computed route.
package com.amap.api.navi.model;

import java.util.List;

public class AMapNaviPath {

    private final int routeId;
    private final long pathid;
    private final List<NaviLatLng> coordList;
    private final int allLength;
    private final int strategy;

    public AMapNaviPath(int routeId, long pathid, List<NaviLatLng> coordList, int allLength, int strategy) {
        this.routeId = routeId;
        this.pathid = pathid;
        this.coordList = coordList;
        this.allLength = allLength;
        this.strategy = strategy;
    }

    public int getRouteId() {
        return routeId;
    }

    public long getPathid() {
        return pathid;
    }

    public List<NaviLatLng> getCoordList() {
        return coordList;
    }

    /** Metres. */
    public int getAllLength() {
        return allLength;
    }

    public int getStrategy() {
        return strategy;
    }
}

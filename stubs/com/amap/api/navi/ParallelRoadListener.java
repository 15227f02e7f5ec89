// Stand-in for the AMap navigation SDK (its served build does not fit, see AMapNavi): parallel-road switches.
package com.amap.api.navi;

public interface ParallelRoadListener {

    void notifyParallelRoad(int parallelRoadType);
}

// Stand-in for the AMap navigation SDK (its served build does not fit, see AMapNavi): events of aimless (cruise) mode.
package com.amap.api.navi;

public interface AimlessModeListener {

    /** Metres and seconds travelled since aimless mode started, on each fix. */
    void updateAimlessModeStatistics(int distance, int time);
}

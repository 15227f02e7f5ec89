// Stand-in for the AMap navigation SDK (its served build does not fit, see AMapNavi): the navigation events the stand-in sends.
package com.amap.api.navi;

/**
 * Far fewer callbacks than the SDK's listener, whose implementers must provide all of its many
 * methods.
 */
public interface AMapNaviListener {

    void onCalculateRouteSuccess(int[] routeIds);

    void onCalculateRouteFailure(int errorCode);

    void onStartNavi(int type);

    /** Remaining metres of the main path, on refreshNaviInfo. */
    void onNaviInfoUpdate(int retainDistance);

    /** The text readNaviInfo reads out. */
    void onGetNavigationText(String text);

    void onArriveDestination();

    /** Whether the device's GPS is switched on, on startGPS. */
    void onGpsOpenStatus(boolean enabled);
}

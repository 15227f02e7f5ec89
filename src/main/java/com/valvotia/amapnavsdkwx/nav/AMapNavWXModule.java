/*
 * Exposes the navigator as a uni-app module that JS calls without any view: route planning,
 * starting and stopping navigation or aimless mode, GPS and voice control, and two geometry
 * helpers. Most methods look up the AMapNavi instance for the module's context and call the
 * matching SDK method, after converting JSON arguments with AMapConverter or fastjson. Listener
 * registration goes through the AMapNavManager singleton keyed by context. onActivityDestroy
 * removes the navi, aimless-mode and parallel-road listeners for that context. Methods marked
 * uiThread = false run off the UI thread and return their value straight to the caller.
 */
package com.valvotia.amapnavsdkwx.nav;

import android.location.Location;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapCarInfo;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.valvotia.amapnavsdkwx.AMapConverter;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.List;

public class AMapNavWXModule extends UniModule {

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // super runs first; then each of the three listener kinds is removed for this context.
        AMapNavManager.getInstance().removeAMapNaviListener(mUniSDKInstance.getContext());
        AMapNavManager.getInstance().removeAimlessModeListener(mUniSDKInstance.getContext());
        AMapNavManager.getInstance().removeParallelRoadListener(mUniSDKInstance.getContext());
    }

    @JSMethod
    public void setAMapNaviViewListener(JSCallback callback) {
        // Registers exactly as setAMapNaviListener and addAMapNaviListener do; all three JS names
        // reach the same manager call.
        AMapNavManager.getInstance().addAMapNaviListener(mWXSDKInstance.getContext(), callback);
    }

    @JSMethod
    public void setAMapNaviListener(JSCallback callback) {
        AMapNavManager.getInstance().addAMapNaviListener(mWXSDKInstance.getContext(), callback);
    }

    @JSMethod
    public void getNaviPath(int index, JSCallback callback) {
        // Without a callback nothing is looked up. Otherwise the path found under index in
        // getNaviPaths() is turned into a JSON tree by fastjson and handed back once.
        if (callback != null) {
            AMapNaviPath naviPath = AMapNavi.getInstance(mWXSDKInstance.getContext()).getNaviPaths().get(index);
            callback.invoke(JSON.toJSON(naviPath));
        }
    }

    @JSMethod
    public void setCarInfo(JSONObject options) {
        if (options != null) {
            // fastjson maps the object's keys onto AMapCarInfo by property name; a null options
            // object leaves the car info untouched.
            AMapCarInfo carInfo = JSON.toJavaObject(options, AMapCarInfo.class);
            AMapNavi.getInstance(mWXSDKInstance.getContext()).setCarInfo(carInfo);
        }
    }

    @JSMethod
    public void calculateDriveRoute(JSONObject options) {
        if (options != null) {
            // Reads the arrays start, end and wayPoints and the integer strategy, each array
            // converted separately by AMapConverter; fastjson's getIntValue yields 0 when strategy
            // is absent.
            List<NaviLatLng> start = AMapConverter.convertToNaviLatLngs(options.getJSONArray("start"));
            List<NaviLatLng> end = AMapConverter.convertToNaviLatLngs(options.getJSONArray("end"));
            List<NaviLatLng> wayPoints = AMapConverter.convertToNaviLatLngs(options.getJSONArray("wayPoints"));
            int strategy = options.getIntValue("strategy");
            AMapNavi.getInstance(mWXSDKInstance.getContext()).calculateDriveRoute(start, end, wayPoints, strategy);
        }
    }

    @JSMethod
    public void calculateWalkRoute(JSONObject options) {
        if (options != null) {
            // Unlike the drive call, walk and ride take one start object and one end object rather
            // than arrays, and no strategy.
            NaviLatLng start = AMapConverter.convertToNaviLatLng(options.getJSONObject("start"));
            NaviLatLng end = AMapConverter.convertToNaviLatLng(options.getJSONObject("end"));
            AMapNavi.getInstance(mWXSDKInstance.getContext()).calculateWalkRoute(start, end);
        }
    }

    @JSMethod
    public void calculateRideRoute(JSONObject options) {
        if (options != null) {
            NaviLatLng start = AMapConverter.convertToNaviLatLng(options.getJSONObject("start"));
            NaviLatLng end = AMapConverter.convertToNaviLatLng(options.getJSONObject("end"));
            AMapNavi.getInstance(mWXSDKInstance.getContext()).calculateRideRoute(start, end);
        }
    }

    @UniJSMethod
    public void reCalculateRoute(int strategy) {
        AMapNavi.getInstance(mWXSDKInstance.getContext()).reCalculateRoute(strategy);
    }

    @UniJSMethod
    public void addAMapNaviListener(JSCallback callback) {
        AMapNavManager.getInstance().addAMapNaviListener(mWXSDKInstance.getContext(), callback);
    }

    @UniJSMethod
    public void removeAMapNaviListener() {
        AMapNavManager.getInstance().removeAMapNaviListener(mWXSDKInstance.getContext());
    }

    @UniJSMethod(uiThread = false)
    public boolean startNavi(int type) {
        // Returns AMapNavi's answer on whether navigation started, which can go straight back
        // because this runs off the UI thread.
        return AMapNavi.getInstance(mWXSDKInstance.getContext()).startNavi(type);
    }

    @UniJSMethod
    public void resumeNavi() {
        AMapNavi.getInstance(mWXSDKInstance.getContext()).resumeNavi();
    }

    @UniJSMethod
    public void pauseNavi() {
        AMapNavi.getInstance(mWXSDKInstance.getContext()).pauseNavi();
    }

    @UniJSMethod
    public void stopNavi() {
        AMapNavi.getInstance(mWXSDKInstance.getContext()).stopNavi();
    }

    @UniJSMethod
    public void addAimlessModeListener(JSCallback callback) {
        AMapNavManager.getInstance().addAimlessModeListener(mWXSDKInstance.getContext(), callback);
    }

    @UniJSMethod
    public void removeAimlessModeListener() {
        AMapNavManager.getInstance().removeAimlessModeListener(mWXSDKInstance.getContext());
    }

    @UniJSMethod
    public void startAimlessMode(int type) {
        // type is passed unchanged; updates from aimless mode arrive only through a listener added
        // with addAimlessModeListener.
        AMapNavi.getInstance(mWXSDKInstance.getContext()).startAimlessMode(type);
    }

    @UniJSMethod
    public void stopAimlessMode() {
        AMapNavi.getInstance(mWXSDKInstance.getContext()).stopAimlessMode();
    }

    /**
     * Selects by main path id; selectRouteId selects by route id under its own JS name.
     */
    @UniJSMethod
    public void selectMainPathID(long id) {
        AMapNavi.getInstance(mWXSDKInstance.getContext()).selectMainPathID(id);
    }

    @UniJSMethod
    public void selectRouteId(int id) {
        AMapNavi.getInstance(mWXSDKInstance.getContext()).selectRouteId(id);
    }

    @UniJSMethod
    public void addParallelRoadListener(JSCallback callback) {
        // Parallel-road events come back through the listener added here, while switchParallelRoad
        // sends a flag the other way.
        AMapNavManager.getInstance().addParallelRoadListener(mWXSDKInstance.getContext(), callback);
    }

    @UniJSMethod
    public void removeParallelRoadListener() {
        AMapNavManager.getInstance().removeParallelRoadListener(mWXSDKInstance.getContext());
    }

    @UniJSMethod
    public void switchParallelRoad(int flag) {
        AMapNavi.getInstance(mWXSDKInstance.getContext()).switchParallelRoad(flag);
    }

    @UniJSMethod
    public void refreshNaviInfo() {
        AMapNavi.getInstance(mWXSDKInstance.getContext()).refreshNaviInfo();
    }

    @UniJSMethod
    public void readNaviInfo() {
        AMapNavi.getInstance(mWXSDKInstance.getContext()).readNaviInfo();
    }

    @UniJSMethod
    public void setMultipleRouteNaviMode(boolean multipleRouteNaviMode) {
        AMapNavi.getInstance(mWXSDKInstance.getContext()).setMultipleRouteNaviMode(multipleRouteNaviMode);
    }

    @UniJSMethod
    public void setUseInnerVoice(boolean enabled, boolean isUseExtraGPSData) {
        // Passes both flags to the two-argument SDK call; setIsUseExtraGPSData sets the second
        // flag on its own.
        AMapNavi.getInstance(mWXSDKInstance.getContext()).setUseInnerVoice(enabled, isUseExtraGPSData);
    }

    @UniJSMethod
    public void startSpeak() {
        AMapNavi.getInstance(mWXSDKInstance.getContext()).startSpeak();
    }

    @UniJSMethod
    public void stopSpeak() {
        AMapNavi.getInstance(mWXSDKInstance.getContext()).stopSpeak();
    }

    @UniJSMethod(uiThread = false)
    public boolean isTtsPlaying() {
        // Calls the static AMapNavi.isTtsPlaying, so no instance is looked up for this one.
        return AMapNavi.isTtsPlaying();
    }

    @UniJSMethod(uiThread = false)
    public boolean playTTS(String result, boolean isLowTTS) {
        return AMapNavi.getInstance(mWXSDKInstance.getContext()).playTTS(result, isLowTTS);
    }

    @UniJSMethod(uiThread = false)
    public boolean isGpsReady() {
        return AMapNavi.getInstance(mWXSDKInstance.getContext()).isGpsReady();
    }

    @UniJSMethod(uiThread = false)
    public boolean startGPS() {
        return AMapNavi.getInstance(mWXSDKInstance.getContext()).startGPS();
    }

    @UniJSMethod(uiThread = false)
    public boolean startGPS2(long updateInterval, int type) {
        // A separate JS name exposes the two-argument startGPS, since JS calls are matched by
        // name; updateInterval and type go through unchanged.
        return AMapNavi.getInstance(mWXSDKInstance.getContext()).startGPS(updateInterval, type);
    }

    @UniJSMethod(uiThread = false)
    public boolean stopGPS() {
        return AMapNavi.getInstance(mWXSDKInstance.getContext()).stopGPS();
    }

    @UniJSMethod
    public void setIsUseExtraGPSData(boolean isUseExtraGPSData) {
        AMapNavi.getInstance(mWXSDKInstance.getContext()).setIsUseExtraGPSData(isUseExtraGPSData);
    }

    @UniJSMethod(uiThread = false)
    public boolean getIsUseExtraGPSData() {
        return AMapNavi.getInstance(mWXSDKInstance.getContext()).getIsUseExtraGPSData();
    }

    @UniJSMethod
    public void setExtraGPSData(int type, JSONObject location) {
        Location mLocation = AMapConverter.convertToLocation(location);
        // When AMapConverter yields no Location, the point is dropped and nothing is reported to
        // JS.
        if (mLocation != null) {
            AMapNavi.getInstance(mWXSDKInstance.getContext()).setExtraGPSData(type, mLocation);
        }
    }

    @JSMethod(uiThread = false)
    public float calculateLineDistance(JSONObject from, JSONObject to) {
        LatLng mFrom = AMapConverter.convertToLatLng(from);
        LatLng mTo = AMapConverter.convertToLatLng(to);
        // Straight-line distance between the two converted points, as computed by AMapUtils.
        return AMapUtils.calculateLineDistance(mFrom, mTo);
    }

    @JSMethod(uiThread = false)
    public float calculateArea(JSONObject northEast, JSONObject southWest) {
        // Example: northEast (31, 121) and southWest (30, 120) become corners (31, 120) and (30,
        // 121) before AMapUtils is called.
        LatLng mNorthEast = AMapConverter.convertToLatLng(northEast);
        LatLng mSouthWest = AMapConverter.convertToLatLng(southWest);
        // If either point fails to convert, 0 is returned instead of calling AMapUtils.
        if (mNorthEast == null || mSouthWest == null) {
            return 0;
        }
        // AMapUtils takes the north-west and south-east corners.
        return AMapUtils.calculateArea(new LatLng(mNorthEast.latitude, mSouthWest.longitude), new LatLng(mSouthWest.latitude, mNorthEast.longitude));
    }
}

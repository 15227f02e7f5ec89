// Stand-in for the AMap navigation SDK (its one served build declares checked exceptions the code does not catch; its engine is native code over AMap's servers): plans straight-leg routes and follows fixes along them.
package com.amap.api.navi;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.AMapCarInfo;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One navigator per Context, so a page's module and component share it. A route is straight legs
 * through its points, measured by AMapUtils; navigation moves on with fixes from the device's GPS
 * or, when chosen, from extra GPS data. Events reach the listeners at once, on the caller's thread.
 */
public class AMapNavi {

    // Failure code of a route without a start or an end.
    private static final int ERROR_NO_POINT = 1;
    // Metres within which a fix has reached the next point of the path.
    private static final float REACHED = 20;

    /**
     * The SDK's getInstance gives one navigator for the whole process; this stub keeps one per
     * Context passed in.
     */
    private static final Map<Context, AMapNavi> sInstances = new WeakHashMap<>();
    // One speaker for the process: uptime at which the text being spoken ends.
    private static volatile long sTtsEnd;

    private final Context mContext;
    private final LocationManager mLocationManager;
    private final List<AMapNaviListener> mNaviListeners = new CopyOnWriteArrayList<>();
    private final List<AimlessModeListener> mAimlessListeners = new CopyOnWriteArrayList<>();
    private final List<ParallelRoadListener> mParallelListeners = new CopyOnWriteArrayList<>();
    // The main path first.
    private final List<AMapNaviPath> mPaths = new ArrayList<>();
    // The last request, for reCalculateRoute.
    private List<NaviLatLng> mFrom, mTo, mWayPoints;
    private long mNextPathId = 1;
    private boolean mMultipleRoute, mNavigating, mPaused, mAimless;
    private boolean mUseExtraGPSData, mUseInnerVoice, mSpeak = true;
    // Index in the main path of the next point to reach.
    private int mNext;
    // The last fix from the source in use.
    private Location mLocation;
    private NaviLatLng mAimlessLast;
    private long mAimlessStart;
    private float mAimlessDistance;
    private AMapCarInfo mCarInfo;

    private final LocationListener mGpsListener = location -> {
        if (!mUseExtraGPSData) {
            onFix(location);
        }
    };

    private AMapNavi(Context context) {
        mContext = context.getApplicationContext();
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized AMapNavi getInstance(Context context) {
        AMapNavi navi = sInstances.get(context);
        if (navi == null) {
            navi = new AMapNavi(context);
            sInstances.put(context, navi);
        }
        return navi;
    }

    public void addAMapNaviListener(AMapNaviListener listener) {
        mNaviListeners.add(listener);
    }

    public void removeAMapNaviListener(AMapNaviListener listener) {
        mNaviListeners.remove(listener);
    }

    public void addAimlessModeListener(AimlessModeListener listener) {
        mAimlessListeners.add(listener);
    }

    public void removeAimlessModeListener(AimlessModeListener listener) {
        mAimlessListeners.remove(listener);
    }

    public void addParallelRoadListener(ParallelRoadListener listener) {
        mParallelListeners.add(listener);
    }

    public void removeParallelRoadListener(ParallelRoadListener listener) {
        mParallelListeners.remove(listener);
    }

    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
        mFrom = from;
        mTo = to;
        mWayPoints = wayPoints;
        return calculate(from, strategy);
    }

    /**
     * Walking and riding plan the same straight legs as driving here, unlike the SDK, which plans
     * by travel mode.
     */
    public boolean calculateWalkRoute(NaviLatLng from, NaviLatLng to) {
        return calculateDriveRoute(one(from), one(to), null, 0);
    }

    public boolean calculateRideRoute(NaviLatLng from, NaviLatLng to) {
        return calculateDriveRoute(one(from), one(to), null, 0);
    }

    /** Plans the last request again with this strategy, from the last fix when there is one. */
    public boolean reCalculateRoute(int strategy) {
        if (mTo == null) {
            return false;
        }
        return calculate(mLocation == null ? mFrom : one(new NaviLatLng(mLocation.getLatitude(), mLocation.getLongitude())), strategy);
    }

    /**
     * One path per end point, from the first start through the way points, shortest first; with
     * multiple-route mode off only the shortest is kept.
     */
    private boolean calculate(List<NaviLatLng> from, int strategy) {
        if (from == null || from.isEmpty() || mTo == null || mTo.isEmpty()) {
            for (AMapNaviListener listener : mNaviListeners) {
                listener.onCalculateRouteFailure(ERROR_NO_POINT);
            }
            return false;
        }
        List<List<NaviLatLng>> routes = new ArrayList<>();
        for (NaviLatLng end : mTo) {
            List<NaviLatLng> coords = new ArrayList<>();
            coords.add(from.get(0));
            if (mWayPoints != null) {
                coords.addAll(mWayPoints);
            }
            coords.add(end);
            routes.add(coords);
        }
        routes.sort(Comparator.comparingDouble(coords -> length(coords, 0)));
        int[] routeIds = new int[mMultipleRoute ? routes.size() : 1];
        mPaths.clear();
        for (int i = 0; i < routeIds.length; i++) {
            List<NaviLatLng> coords = routes.get(i);
            mPaths.add(new AMapNaviPath(i, mNextPathId++, coords, Math.round(length(coords, 0)), strategy));
            routeIds[i] = i;
        }
        mNext = 1;
        for (AMapNaviListener listener : mNaviListeners) {
            listener.onCalculateRouteSuccess(routeIds);
        }
        return true;
    }

    public List<AMapNaviPath> getNaviPaths() {
        return new ArrayList<>(mPaths);
    }

    public void setMultipleRouteNaviMode(boolean multipleRouteNaviMode) {
        mMultipleRoute = multipleRouteNaviMode;
    }

    /** Makes the path with this route id the main one, first in getNaviPaths. */
    public boolean selectRouteId(int routeId) {
        for (AMapNaviPath path : mPaths) {
            if (path.getRouteId() == routeId) {
                return select(path);
            }
        }
        return false;
    }

    public boolean selectMainPathID(long pathId) {
        for (AMapNaviPath path : mPaths) {
            if (path.getPathid() == pathId) {
                return select(path);
            }
        }
        return false;
    }

    private boolean select(AMapNaviPath path) {
        mPaths.remove(path);
        mPaths.add(0, path);
        mNext = 1;
        return true;
    }

    /** Refused without a route. The type (GPS or emulated) is only reported: fixes move it on. */
    public boolean startNavi(int type) {
        if (mPaths.isEmpty()) {
            return false;
        }
        mNavigating = true;
        mPaused = false;
        mNext = 1;
        for (AMapNaviListener listener : mNaviListeners) {
            listener.onStartNavi(type);
        }
        return true;
    }

    public void pauseNavi() {
        mPaused = true;
    }

    public void resumeNavi() {
        mPaused = false;
    }

    public void stopNavi() {
        mNavigating = false;
    }

    public void refreshNaviInfo() {
        if (mNavigating) {
            int retain = retainDistance();
            for (AMapNaviListener listener : mNaviListeners) {
                listener.onNaviInfoUpdate(retain);
            }
        }
    }

    /** Reads the remaining distance out, with the inner voice when it is used. */
    public void readNaviInfo() {
        if (mNavigating) {
            String text = "剩余" + retainDistance() + "米";
            playTTS(text, false);
            for (AMapNaviListener listener : mNaviListeners) {
                listener.onGetNavigationText(text);
            }
        }
    }

    // Metres left on the main path, from the last fix when there is one.
    private int retainDistance() {
        List<NaviLatLng> coords = mPaths.get(0).getCoordList();
        if (mLocation == null) {
            return Math.round(length(coords, mNext - 1));
        }
        return Math.round(distance(coords.get(mNext), mLocation.getLatitude(), mLocation.getLongitude()) + length(coords, mNext));
    }

    /** The type picks which road facilities are reported; here only the statistics are. */
    public void startAimlessMode(int type) {
        mAimless = true;
        mAimlessLast = null;
        mAimlessDistance = 0;
    }

    public void stopAimlessMode() {
        mAimless = false;
    }

    /** Reported to the parallel-road listeners while navigating. */
    public void switchParallelRoad(int flag) {
        if (mNavigating) {
            for (ParallelRoadListener listener : mParallelListeners) {
                listener.notifyParallelRoad(flag);
            }
        }
    }

    public boolean startGPS() {
        return startGPS(1000, 0);
    }

    /** Asks the device for GPS fixes; refused without location permission. The type is not used here. */
    public boolean startGPS(long updateInterval, int type) {
        if (mContext.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(), Process.myUid())
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, updateInterval, 0, mGpsListener, Looper.getMainLooper());
        boolean enabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        for (AMapNaviListener listener : mNaviListeners) {
            listener.onGpsOpenStatus(enabled);
        }
        return true;
    }

    public boolean stopGPS() {
        mLocationManager.removeUpdates(mGpsListener);
        if (!mUseExtraGPSData) {
            mLocation = null;
        }
        return true;
    }

    /** Whether a fix from the source in use has come. */
    public boolean isGpsReady() {
        return mLocation != null;
    }

    /** Extra GPS data replaces the device's fixes; a change of source waits for a new fix. */
    public void setIsUseExtraGPSData(boolean isUseExtraGPSData) {
        if (mUseExtraGPSData != isUseExtraGPSData) {
            mUseExtraGPSData = isUseExtraGPSData;
            mLocation = null;
        }
    }

    public boolean getIsUseExtraGPSData() {
        return mUseExtraGPSData;
    }

    /** A fix only while extra GPS data is used. The type (coordinate system) is not used here. */
    public void setExtraGPSData(int type, Location location) {
        if (mUseExtraGPSData) {
            onFix(location);
        }
    }

    private void onFix(Location fix) {
        mLocation = fix;
        if (mAimless) {
            if (mAimlessLast == null) {
                mAimlessStart = fix.getTime();
            } else {
                mAimlessDistance += distance(mAimlessLast, fix.getLatitude(), fix.getLongitude());
            }
            mAimlessLast = new NaviLatLng(fix.getLatitude(), fix.getLongitude());
            int time = (int) ((fix.getTime() - mAimlessStart) / 1000);
            for (AimlessModeListener listener : mAimlessListeners) {
                listener.updateAimlessModeStatistics(Math.round(mAimlessDistance), time);
            }
        }
        if (mNavigating && !mPaused) {
            List<NaviLatLng> coords = mPaths.get(0).getCoordList();
            while (mNext < coords.size() && distance(coords.get(mNext), fix.getLatitude(), fix.getLongitude()) <= REACHED) {
                mNext++;
            }
            if (mNext == coords.size()) {
                mNavigating = false;
                for (AMapNaviListener listener : mNaviListeners) {
                    listener.onArriveDestination();
                }
            }
        }
    }

    public void setUseInnerVoice(boolean enabled) {
        mUseInnerVoice = enabled;
    }

    public void setUseInnerVoice(boolean enabled, boolean isUseExtraGPSData) {
        setUseInnerVoice(enabled);
        setIsUseExtraGPSData(isUseExtraGPSData);
    }

    public void startSpeak() {
        mSpeak = true;
    }

    public void stopSpeak() {
        mSpeak = false;
        sTtsEnd = 0;
    }

    public static boolean isTtsPlaying() {
        return SystemClock.uptimeMillis() < sTtsEnd;
    }

    /**
     * Speaks with the inner voice while speech is on, a quarter second a character; a low-priority
     * text does not cut into one being spoken.
     */
    public boolean playTTS(String text, boolean isLowTTS) {
        if (!mUseInnerVoice || !mSpeak || text == null || text.isEmpty() || (isLowTTS && isTtsPlaying())) {
            return false;
        }
        // Nothing is spoken here; only an end time is kept, so isTtsPlaying reports a timed guess.
        sTtsEnd = SystemClock.uptimeMillis() + 250L * text.length();
        return true;
    }

    public void setCarInfo(AMapCarInfo carInfo) {
        mCarInfo = carInfo;
    }

    public AMapCarInfo getCarInfo() {
        return mCarInfo;
    }

    private static List<NaviLatLng> one(NaviLatLng point) {
        return point == null ? null : Collections.singletonList(point);
    }

    private static float distance(NaviLatLng point, double latitude, double longitude) {
        return AMapUtils.calculateLineDistance(new LatLng(point.getLatitude(), point.getLongitude()), new LatLng(latitude, longitude));
    }

    // Metres along the legs from the point at index from to the end.
    private static float length(List<NaviLatLng> coords, int from) {
        float length = 0;
        for (int i = Math.max(from, 0); i + 1 < coords.size(); i++) {
            length += distance(coords.get(i), coords.get(i + 1).getLatitude(), coords.get(i + 1).getLongitude());
        }
        return length;
    }
}

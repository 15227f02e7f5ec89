// Stand-in for the AMap navigation SDK's view (its map renderer draws AMap's server tiles): keeps its settings and modes, saves them, and reports loading and mode changes.
package com.amap.api.navi;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AMapNaviView extends FrameLayout {

    // Show modes: locked on the car, whole route, free map.
    private static final int LOCK_CAR = 1, OVERVIEW = 2, NORMAL = 3;
    private static final String STATE_KEY = "com.amap.api.navi.AMapNaviView";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AMapNaviViewListener mListener;
    private AMapNaviViewOptions mOptions = new AMapNaviViewOptions();
    // Show mode, navi mode and visibility flags.
    private Bundle mState = new Bundle();

    public AMapNaviView(Context context) {
        super(context);
    }

    public void setAMapNaviViewListener(AMapNaviViewListener listener) {
        mListener = listener;
    }

    /** Restores what onSaveInstanceState saved; the view reports itself loaded on the main loop. */
    public void onCreate(Bundle savedInstanceState) {
        Bundle state = savedInstanceState == null ? null : savedInstanceState.getBundle(STATE_KEY);
        if (state != null) {
            mOptions = new AMapNaviViewOptions(new Bundle(state.getBundle("options")));
            mState = new Bundle(state);
            mState.remove("options");
        }
        mHandler.post(() -> {
            if (mListener != null) {
                mListener.onNaviViewLoaded();
            }
        });
    }

    public void onSaveInstanceState(Bundle outState) {
        Bundle state = new Bundle(mState);
        state.putBundle("options", new Bundle(mOptions.values));
        outState.putBundle(STATE_KEY, state);
    }

    // Nothing is drawn here, so there is nothing to pause or resume.
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        mListener = null;
    }

    public AMapNaviViewOptions getViewOptions() {
        return mOptions;
    }

    public void setViewOptions(AMapNaviViewOptions options) {
        mOptions = options;
    }

    public void displayOverview() {
        setShowMode(OVERVIEW);
    }

    public void recoverLockMode() {
        setShowMode(LOCK_CAR);
    }

    /** A changed mode is reported, and so is the lock when it comes or goes with it. */
    public void setShowMode(int showMode) {
        int old = mState.getInt("showMode", LOCK_CAR);
        if (showMode < LOCK_CAR || showMode > NORMAL || showMode == old) {
            return;
        }
        mState.putInt("showMode", showMode);
        if (mListener != null) {
            mListener.onNaviViewShowMode(showMode);
            if (old == LOCK_CAR || showMode == LOCK_CAR) {
                mListener.onLockMap(showMode == LOCK_CAR);
            }
        }
    }

    /** 0 heads the map with the car, 1 keeps north up. */
    public void setNaviMode(int naviMode) {
        if ((naviMode == 0 || naviMode == 1) && naviMode != mState.getInt("naviMode", 0)) {
            mState.putInt("naviMode", naviMode);
            if (mListener != null) {
                mListener.onNaviMapMode(naviMode);
            }
        }
    }

    public void setRouteOverlayVisible(boolean visible) {
        mState.putBoolean("routeOverlay", visible);
    }

    public void setCarOverlayVisible(boolean visible) {
        mState.putBoolean("carOverlay", visible);
    }

    public void setTrafficLightsVisible(boolean visible) {
        mState.putBoolean("trafficLights", visible);
    }

    public void setRouteMarkerVisible(boolean start, boolean end, boolean way) {
        mState.putBoolean("startMarker", start);
        mState.putBoolean("endMarker", end);
        mState.putBoolean("wayMarker", way);
    }
}

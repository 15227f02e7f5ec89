/*
 * Wraps the map SDK's navigation view in a FrameLayout so a host framework can place it, drive its
 * lifecycle and hear its events. The constructor fills the layout with a new AMapNaviView and
 * makes this class its listener. It then restores the inner view from the state held by the
 * AMapViewManager singleton. It also registers a listener there so the activity's saved-state
 * bundle reaches the inner view. Each view event is forwarded to the JS callback stored by
 * setAMapNaviViewListener, under the event's name, with any int or boolean argument as payload.
 */
package com.valvotia.amapnavsdkwx.nav;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.taobao.weex.bridge.JSCallback;
import com.valvotia.amapnavsdkwx.AMapViewManager;
import com.valvotia.amapnavsdkwx.utils.CallbackUtil;

public class AMapNavView extends FrameLayout implements AMapNaviViewListener {

    private AMapNaviView mapNaviView = null;
    /**
     * Set from JS and null until setAMapNaviViewListener runs; each event passes whatever this
     * holds at the moment it fires.
     */
    private JSCallback mEventCallback = null;
    private AMapViewManager.OnActivityListener mActivityListener = null;

    public AMapNavView(Context context) {
        this(context, null);
    }

    public AMapNavView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AMapNavView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mapNaviView = new AMapNaviView(context);
        this.addView(mapNaviView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mapNaviView.setAMapNaviViewListener(this);
        // Restores the inner view from the bundle AMapViewManager keeps, so the map's own
        // lifecycle starts here in the constructor rather than in an activity's onCreate.
        mapNaviView.onCreate(AMapViewManager.getInstance().getSavedInstanceState());
        // Kept in a field so onDestroy can hand this same instance back to removeActivityListener.
        mActivityListener = new AMapViewManager.OnActivityListener() {
            @Override
            public void onActivitySaveInstanceState(Bundle outState) {
                mapNaviView.onSaveInstanceState(outState);
            }
        };
        AMapViewManager.getInstance().setActivityListener(mActivityListener);
    }

    public AMapNaviView getMapNaviView() {
        return mapNaviView;
    }

    public void onDestroy() {
        // A destroyed view no longer saves state; a newer view's listener stays.
        AMapViewManager.getInstance().removeActivityListener(mActivityListener);
        mapNaviView.onDestroy();
    }

    public void onResume() {
        mapNaviView.onResume();
    }

    public void onPause() {
        mapNaviView.onPause();
    }

    /**
     * A later call replaces the earlier callback; events already forwarded are not affected.
     */
    public void setAMapNaviViewListener(JSCallback callback) {
        mEventCallback = callback;
    }

    @Override
    public void onNaviSetting() {
        CallbackUtil.onKeepAliveCallback("onNaviSetting", null, mEventCallback);
    }

    @Override
    public void onNaviCancel() {
        CallbackUtil.onKeepAliveCallback("onNaviCancel", null, mEventCallback);
    }

    @Override
    public boolean onNaviBackClick() {
        CallbackUtil.onKeepAliveCallback("onNaviBackClick", null, mEventCallback);
        return true;
    }

    @Override
    public void onNaviMapMode(int i) {
        // The int mode is passed through as a raw number; no mapping is done here.
        CallbackUtil.onKeepAliveCallback("onNaviMapMode", i, mEventCallback);
    }

    @Override
    public void onNaviTurnClick() {
        CallbackUtil.onKeepAliveCallback("onNaviTurnClick", null, mEventCallback);
    }

    @Override
    public void onNextRoadClick() {
        CallbackUtil.onKeepAliveCallback("onNextRoadClick", null, mEventCallback);
    }

    @Override
    public void onScanViewButtonClick() {
        CallbackUtil.onKeepAliveCallback("onScanViewButtonClick", null, mEventCallback);
    }

    @Override
    public void onLockMap(boolean isLock) {
        CallbackUtil.onKeepAliveCallback("onLockMap", isLock, mEventCallback);
    }

    @Override
    public void onNaviViewLoaded() {
        CallbackUtil.onKeepAliveCallback("onNaviViewLoaded", null, mEventCallback);
    }

    @Override
    public void onMapTypeChanged(int i) {
        CallbackUtil.onKeepAliveCallback("onMapTypeChanged", i, mEventCallback);
    }

    @Override
    public void onNaviViewShowMode(int i) {
        CallbackUtil.onKeepAliveCallback("onNaviViewShowMode", i, mEventCallback);
    }
}

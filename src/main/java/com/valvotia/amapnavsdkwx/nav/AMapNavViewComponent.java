/*
 * Exposes AMapNavView as a uni-app/Weex component whose host view is built in
 * initComponentHostView and sized to fill its parent. Activity resume, pause and destroy are
 * relayed to the host view, which relays them to the inner AMapNaviView. The JS-callable methods
 * split two ways. View methods reach the inner AMapNaviView through
 * getHostView().getMapNaviView(). Navigation methods go to the AMapNavi instance returned for the
 * component's context, so they act on navigation state rather than on this particular view.
 */
package com.valvotia.amapnavsdkwx.nav;

import android.content.Context;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviViewOptions;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;
import com.valvotia.amapnavsdkwx.AMapConverter;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;

public class AMapNavViewComponent extends WXComponent<AMapNavView> {

    public AMapNavViewComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    public AMapNavView initComponentHostView(Context context) {
        AMapNavView map = new AMapNavView(context);
        // Fills the parent in both directions, matching how AMapNavView lays out its own inner
        // view.
        map.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return map;
    }

    @Override
    public void onActivityResume() {
        getHostView().onResume();
    }

    @Override
    public void onActivityPause() {
        getHostView().onPause();
    }

    @Override
    public void onActivityDestroy() {
        // Besides destroying the map, this removes the host view's save-state listener from
        // AMapViewManager.
        getHostView().onDestroy();
    }

    /**
     * Stores the callback on the host view, which passes it every AMapNaviViewListener event by
     * name.
     */
    @JSMethod
    public void setAMapNaviViewListener(JSCallback callback) {
        getHostView().setAMapNaviViewListener(callback);
    }

    /**
     * Goes to AMapNavi rather than to the view, so the setting is made on the navigator and not on
     * this component's view.
     */
    @JSMethod
    public void setUseInnerVoice(boolean enabled) {
        AMapNavi.getInstance(getContext()).setUseInnerVoice(enabled);
    }

    @JSMethod
    public void displayOverview() {
        getHostView().getMapNaviView().displayOverview();
    }

    @JSMethod
    public void recoverLockMode() {
        getHostView().getMapNaviView().recoverLockMode();
    }

    @JSMethod
    public void startGPSNavi() {
        AMapNavi.getInstance(getContext()).startGPS();
    }

    @JSMethod
    public void startNavi(int type) {
        // type is handed straight to AMapNavi.startNavi; its boolean result is dropped here,
        // unlike the module's startNavi, which returns it.
        AMapNavi.getInstance(getContext()).startNavi(type);
    }

    @JSMethod
    public void resumeNavi() {
        AMapNavi.getInstance(getContext()).resumeNavi();
    }

    @JSMethod
    public void pauseNavi() {
        AMapNavi.getInstance(getContext()).pauseNavi();
    }

    @JSMethod
    public void stopNavi() {
        AMapNavi.getInstance(getContext()).stopNavi();
    }

    @JSMethod
    public void refreshNaviInfo() {
        AMapNavi.getInstance(getContext()).refreshNaviInfo();
    }

    @JSMethod
    public void startSpeak() {
        AMapNavi.getInstance(getContext()).startSpeak();
    }

    @JSMethod
    public void stopSpeak() {
        AMapNavi.getInstance(getContext()).stopSpeak();
    }

    @UniJSMethod
    public void setViewOptions(JSONObject options) {
        // Reads the view's current options, lets AMapConverter combine the JSON with them, and
        // writes the result back in a single setViewOptions call.
        AMapNaviViewOptions viewOptions = AMapConverter.convertToAMapNaviViewOptions(getHostView().getMapNaviView().getViewOptions(), options);
        getHostView().getMapNaviView().setViewOptions(viewOptions);
    }

    @UniJSMethod
    public void setShowMode(int showMode) {
        // The int is passed as is to the view; no range check is made here.
        getHostView().getMapNaviView().setShowMode(showMode);
    }

    @UniJSMethod
    public void setNaviMode(int naviMode) {
        getHostView().getMapNaviView().setNaviMode(naviMode);
    }

    @UniJSMethod
    public void setRouteOverlayVisible(boolean visible) {
        getHostView().getMapNaviView().setRouteOverlayVisible(visible);
    }

    @UniJSMethod
    public void setCarOverlayVisible(boolean visible) {
        getHostView().getMapNaviView().setCarOverlayVisible(visible);
    }

    @UniJSMethod
    public void setTrafficLightsVisible(boolean visible) {
        getHostView().getMapNaviView().setTrafficLightsVisible(visible);
    }

    @UniJSMethod
    public void setRouteMarkerVisible(boolean start, boolean end, boolean way) {
        // Three separate flags for the start, end and waypoint markers, passed in that order.
        getHostView().getMapNaviView().setRouteMarkerVisible(start, end, way);
    }
}

/*
 * Tests the navigation module and its view component through their public methods, using one
 * recording callback whose events are compared as a single "type=data" string built by events().
 * Each test gets a new page and module from the host. Routes run between fixed points, with A and
 * B 0.01° of latitude apart, which the route and aimless tests measure as 1112 m. Positions are
 * fed with setExtraGPSData rather than device GPS, and path() reads a calculated route back by
 * index. The view component acts on the same navigator as the module, so navigation started from
 * one is reported through the other's listeners.
 */
package com.valvotia.amapnavsdkwx.nav;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviViewOptions;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.ui.action.BasicComponentData;
import com.valvotia.amapnavsdkwx.utils.ConvertUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;

import uni.UNIE029431.Host;
import uni.UNIE029431.RecordingJSCallback;

@RunWith(RobolectricTestRunner.class)
public class AMapNavTest {

    /**
     * Lenient JSON with unquoted keys, which fastjson parses.
     */
    private static final String A = "{latitude:39.9,longitude:116.4}", B = "{latitude:39.91,longitude:116.4}";
    private final RecordingJSCallback js = new RecordingJSCallback();
    private WXSDKInstance instance;
    private AMapNavWXModule module;

    @Before // a new page, so a new navigator, each test
    public void setUp() throws Exception {
        instance = Host.instance();
        module = Host.module(AMapNavWXModule.class, instance);
    }

    private static AMapNavViewComponent component(WXSDKInstance page) {
        AMapNavViewComponent view = new AMapNavViewComponent(page, null, new BasicComponentData());
        view.createView();
        return view;
    }

    private static JSONObject json(String text) {
        return JSONObject.parseObject(text);
    }

    /**
     * Joins each event as type=JSON(data), separated by spaces. A missing data value renders as
     * "null", as in "onNaviViewLoaded=null".
     */
    private static String events(RecordingJSCallback callback) {
        StringBuilder text = new StringBuilder();
        for (Object result : callback.results) {
            JSONObject event = (JSONObject) result;
            text.append(event.get("type")).append('=').append(JSON.toJSONString(event.get("data"))).append(' ');
        }
        return text.toString().trim();
    }

    /**
     * Returns whatever the callback holds right after getNaviPath returns, so it relies on that
     * reply being delivered synchronously.
     */
    private JSONObject path(int index) {
        RecordingJSCallback callback = new RecordingJSCallback();
        module.getNaviPath(index, callback);
        return callback.last();
    }

    // The view's state is saved with the activity and restored in the next.
    @Test
    public void hostViewStateSavedAndRestored() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        AMapNavViewComponent first = component(new WXSDKInstance(controller.get()));
        first.displayOverview();
        Bundle saved = new Bundle();
        // The first view was put into overview mode before the activity state was saved.
        controller.saveInstanceState(saved);

        AMapNavViewComponent second = component(new WXSDKInstance(Robolectric.buildActivity(Activity.class).create(saved).get()));
        second.setAMapNaviViewListener(js);
        // Because overview mode was restored from the bundle, this call reports nothing.
        // recoverLockMode then reports show mode 1 and lock true, and after onActivityDestroy the
        // last displayOverview reports nothing.
        second.displayOverview(); // restored: no change
        second.recoverLockMode();
        second.onActivityDestroy();
        second.displayOverview();
        assertEquals("onNaviViewShowMode=1 onLockMap=true", events(js));
    }

    // View events reach the kept-alive JS callback.
    @Test
    public void viewEventsReachJs() {
        AMapNavViewComponent view = component(instance);
        view.setAMapNaviViewListener(js);
        // onNaviViewLoaded arrives only once the main looper runs.
        ShadowLooper.idleMainLooper();
        view.setNaviMode(1);
        // Setting the mode already in force reports nothing, so onNaviMapMode=1 appears once.
        view.setNaviMode(1);
        view.setShowMode(3);
        assertEquals("onNaviViewLoaded=null onNaviMapMode=1 onNaviViewShowMode=3 onLockMap=false", events(js));
        // oneShot stays 0 because every event came through the kept-alive path.
        assertEquals(0, js.oneShot);
    }

    // Options merged onto the current ones; mode controls report.
    @Test
    public void viewControlsAndMergedOptions() {
        AMapNavViewComponent view = component(instance);
        view.setAMapNaviViewListener(js);
        view.setViewOptions(json("{naviNight:true,zoom:16}"));
        String image = ConvertUtil.convertBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // These options merge with those set just before: naviNight and zoom 16 survive alongside
        // tilt 20 and the car bitmap, passed as a string that ConvertUtil made from a 4×4 bitmap.
        view.setViewOptions(json("{tilt:20}").fluentPut("carBitmap", image));
        AMapNaviViewOptions options = view.getHostView().getMapNaviView().getViewOptions();
        assertTrue(options.isNaviNight() && options.isLayoutVisible() && options.getCarBitmap() != null);
        assertEquals("16 20", options.getZoom() + " " + options.getTilt());
        view.setRouteOverlayVisible(false);
        view.setRouteMarkerVisible(true, true, false);
        view.displayOverview();
        view.recoverLockMode();
        // The overlay and marker calls report nothing, and show mode 9 is out of range and adds no
        // event. The expected string comes only from displayOverview (2, false) and
        // recoverLockMode (1, true).
        view.setShowMode(9);
        assertEquals("onNaviViewShowMode=2 onLockMap=false onNaviViewShowMode=1 onLockMap=true", events(js));
    }

    // Routes reach the navi listener.
    @Test
    public void routesReachNaviListener() {
        module.addAMapNaviListener(js);
        module.calculateDriveRoute(json("{start:[" + A + "],end:[{latitude:31.2,longitude:121.5}]}"));
        // 1071286 ± 2 m is the same as the straight-line distance asserted at 772 for these
        // points.
        assertEquals(1071286, path(0).getIntValue("allLength"), 2);
        module.reCalculateRoute(5);
        assertEquals(5, path(0).getIntValue("strategy"));
        module.calculateRideRoute(json("{start:" + A + ",end:" + B + "}"));
        assertEquals(1112, path(0).getIntValue("allLength"));
        // A walk route with no end fails with code 1, while each earlier success reports route ids
        // [0].
        module.calculateWalkRoute(json("{start:" + A + "}"));
        assertEquals("onCalculateRouteSuccess=[0] onCalculateRouteSuccess=[0] onCalculateRouteSuccess=[0] onCalculateRouteFailure=1", events(js));
    }

    // Listeners per page; remove and the page's destroy drop them.
    @Test
    public void listenersPerContext() throws Exception {
        RecordingJSCallback other = new RecordingJSCallback();
        module.setAMapNaviListener(js);
        module.addAMapNaviListener(js);
        module.setAMapNaviViewListener(js);
        AMapNavWXModule otherPage = Host.module(AMapNavWXModule.class, Host.instance());
        otherPage.addAMapNaviListener(other);
        otherPage.addAimlessModeListener(other);
        module.calculateWalkRoute(new JSONObject());
        module.removeAMapNaviListener();
        module.calculateWalkRoute(new JSONObject());
        // Although js was registered by both set and add, the first failure is heard once, and
        // after removeAMapNaviListener the second walk route is heard by none.
        assertEquals("onCalculateRouteFailure=1", events(js));
        otherPage.onActivityDestroy();
        otherPage.calculateWalkRoute(new JSONObject());
        otherPage.startAimlessMode(1);
        otherPage.setIsUseExtraGPSData(true);
        otherPage.setExtraGPSData(1, json(A));
        // After the other page is destroyed, its navi and aimless listeners report nothing for
        // routes, aimless mode or extra GPS data.
        assertEquals("", events(other));
    }

    // Routes selected both ways; fixes move navigation on; the component shares it.
    @Test
    public void navigationControl() {
        // The host keys a module's JS methods by name, so no two may share one.
        Set<String> names = new HashSet<>();
        for (Method m : AMapNavWXModule.class.getMethods()) {
            boolean js = m.isAnnotationPresent(UniJSMethod.class) || m.isAnnotationPresent(JSMethod.class);
            // Any annotated method name seen twice fails the test, with that name as the message.
            assertTrue(m.getName(), !js || names.add(m.getName()));
        }
        AMapNavViewComponent view = component(instance);
        module.addAMapNaviListener(js);
        // Starting navigation before any route is calculated returns false.
        assertFalse(module.startNavi(1));
        module.setMultipleRouteNaviMode(true);
        // Two ends in multiple-route mode yield two routes, reported as [0,1].
        module.calculateDriveRoute(json("{start:[" + A + "],end:[{latitude:39.95,longitude:116.4}," + B + "]}"));
        long far = path(1).getLongValue("pathid");
        module.selectMainPathID(far);
        // Choosing the second route's path id makes it path 0.
        assertEquals(far, path(0).getLongValue("pathid"));
        module.selectRouteId(0);
        // selectRouteId(0) switches to the 1112 m route to B.
        assertEquals(1112, path(0).getIntValue("allLength"));
        view.startNavi(1);
        module.refreshNaviInfo();
        module.setIsUseExtraGPSData(true);
        module.setExtraGPSData(1, json("{latitude:39.905,longitude:116.4}"));
        // The fix at 39.905 is halfway along the 1112 m route, hence the reported text of 556 m
        // remaining.
        module.readNaviInfo();
        view.pauseNavi();
        // A fix at B while paused produces no arrival; the same fix after resuming raises
        // onArriveDestination.
        module.setExtraGPSData(1, json(B));
        view.resumeNavi();
        module.setExtraGPSData(1, json(B));
        assertTrue(module.startNavi(2));
        view.stopNavi();
        // After stopNavi, refreshing reports nothing, so the expected string ends with
        // onStartNavi=2.
        view.refreshNaviInfo();
        assertEquals("onCalculateRouteSuccess=[0,1] onStartNavi=1 onNaviInfoUpdate=1112 onGetNavigationText=\"剩余556米\""
                + " onArriveDestination=null onStartNavi=2", events(js));
    }

    // Aimless mode reports distance and time while it runs.
    @Test
    public void aimlessModeStatistics() {
        module.addAimlessModeListener(js);
        module.setIsUseExtraGPSData(true);
        module.startAimlessMode(1);
        module.setExtraGPSData(1, json(A).fluentPut("time", 0));
        // Times are in milliseconds, so the 60000 ms step reports time 60 alongside the 1112 m
        // distance. The first fix reports zeros.
        module.setExtraGPSData(1, json(B).fluentPut("time", 60000));
        module.stopAimlessMode();
        // A fix after stopAimlessMode adds no statistics.
        module.setExtraGPSData(1, json(A));
        assertEquals("updateAimlessModeStatistics={\"distance\":0,\"time\":0}"
                + " updateAimlessModeStatistics={\"distance\":1112,\"time\":60}", events(js));
    }

    // A parallel-road switch is reported only while navigating.
    @Test
    public void parallelRoadSwitch() {
        module.addParallelRoadListener(js);
        // A switch before navigating and one after the listener is removed both go unreported.
        module.switchParallelRoad(1);
        module.calculateDriveRoute(json("{start:[" + A + "],end:[" + B + "]}"));
        module.startNavi(1);
        module.switchParallelRoad(2);
        module.removeParallelRoadListener();
        module.switchParallelRoad(1);
        assertEquals("notifyParallelRoad=2", events(js));
    }

    // The inner voice speaks when chosen and on; low-priority text waits.
    @Test
    public void voice() {
        AMapNavViewComponent view = component(instance);
        module.setUseInnerVoice(true, false);
        assertTrue(module.playTTS("前方右转", false) && module.isTtsPlaying());
        // Low-priority text is refused while other speech is playing.
        assertFalse(module.playTTS("限速", true));
        // Two seconds let the first phrase finish.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(module.isTtsPlaying());
        view.stopSpeak();
        // stopSpeak on the view blocks speech until startSpeak. setUseInnerVoice(false) then
        // blocks it again.
        assertFalse(module.playTTS("前方右转", false));
        view.startSpeak();
        assertTrue(module.playTTS("限速", true));
        view.setUseInnerVoice(false);
        assertFalse(module.playTTS("前方右转", false));
    }

    // Device GPS needs the permission; extra GPS data takes its place.
    @Test
    public void gps() {
        module.addAMapNaviListener(js);
        // Without the location permission, device GPS does not start.
        assertFalse(module.startGPS());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(module.startGPS());
        // Started but not ready until a fix arrives.
        assertFalse(module.isGpsReady());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .simulateLocation(new Location(LocationManager.GPS_PROVIDER));
        ShadowLooper.idleMainLooper();
        assertTrue(module.isGpsReady());
        assertTrue(module.stopGPS());
        assertFalse(module.isGpsReady());
        module.setIsUseExtraGPSData(true);
        assertTrue(module.getIsUseExtraGPSData());
        // Extra data without a longitude does not make GPS ready; a full fix with satellites in
        // extras does.
        module.setExtraGPSData(1, json("{latitude:39.9}"));
        assertFalse(module.isGpsReady());
        module.setExtraGPSData(1, json(A).fluentPut("extras", json("{satellites:8}")));
        assertTrue(module.isGpsReady());
        assertTrue(module.startGPS2(500, 1));
        component(instance).startGPSNavi();
        assertEquals("onGpsOpenStatus=true onGpsOpenStatus=true onGpsOpenStatus=true", events(js));
    }

    // The car info reaches the navigator.
    @Test
    public void carInfo() {
        module.setCarInfo(json("{carNumber:'京A12345',carType:'1',vehicleHeight:'3.2',restriction:true}"));
        assertEquals("{\"carNumber\":\"京A12345\",\"carType\":\"1\",\"restriction\":true,\"vehicleHeight\":\"3.2\"}",
                JSON.toJSONString(AMapNavi.getInstance(instance.getContext()).getCarInfo()));
    }

    // Distance and area (north-east and south-west corners).
    @Test
    public void lineDistanceAndArea() {
        assertEquals(1071286, module.calculateLineDistance(json(A), json("{latitude:31.2,longitude:121.5}")), 2);
        // A 1° by 1° box at this latitude is about 9.56e9 m², within 1e7. A null second corner
        // gives 0.
        assertEquals(9.56e9, module.calculateArea(json("{latitude:40,longitude:117}"), json("{latitude:39,longitude:116}")), 1e7);
        assertEquals(0, module.calculateArea(json(A), null), 0);
    }
}

/*
 * Tests the location and geofence managers on Robolectric by playing the GPS device. feed pushes
 * simulated fixes into the LocationManager shadow, and settle alternates a real sleep with
 * main-looper idling because the SDK also works on its own thread. Each test restarts both
 * managers and grants the location permissions first. The location tests check that a fix reaches
 * the JS callback and that nothing more arrives after stopping, whether started directly or
 * through the alarm-started service. The fence test reaches the manager's private client by
 * reflection to wait for its asynchronous adds and removes. startLocation and settle are shared
 * with AMapLocPermissionTest.
 */
package com.valvotia.amapnavsdkwx.loc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.fence.GeoFence;
import com.amap.api.fence.GeoFenceClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import uni.UNIE029431.Host;
import uni.UNIE029431.RecordingJSCallback;

@RunWith(RobolectricTestRunner.class)
public class AMapLocTest {

    private Application app;
    private RecordingJSCallback callback = new RecordingJSCallback();

    @Before
    public void start() throws Exception {
        // Both managers are singletons reached through getInstance, so they are restarted before
        // each test.
        Host.restart(AMapLocManager.class, AMapGeoFenceManager.class);
        app = RuntimeEnvironment.getApplication();
        // AMapLocPermissionTest skips this grant and gets code 12 instead of fixes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Plays the GPS device: a fix every few seconds, as many times as asked or until JS hears the
     * given code (-1: anything). Before the SDK takes GPS it may answer 13 (no network fix).
     */
    static void feed(Application app, RecordingJSCallback callback, int times, int code) throws InterruptedException {
        // Loops while no result has arrived since entry, or while a code is wanted and the last
        // result carries another one. For example, with code 0 an answer of 13 keeps feeding,
        // while with -1 any new result stops the loop. It never runs more than `times` rounds.
        int heard = callback.results.size();
        for (int i = 0; i < times && (callback.results.size() == heard
                || code >= 0 && callback.last().getIntValue("code") != code); i++) {
            // Two seconds pass before each fix, longer than the 1000 ms interval set in
            // startLocation.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(39.9);
            location.setLongitude(116.4);
            location.setAccuracy(5);
            // Each fix is stamped with the current wall and elapsed clocks.
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
            settle();
        }
    }

    /** Lets the SDK's own thread, then the main looper, run a few seconds on. */
    static void settle() throws InterruptedException {
        // The sleep gives the SDK's thread real time, which idling the main looper alone does not
        // provide.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    static void startLocation(RecordingJSCallback callback) throws Exception {
        AMapLocModule module = Host.module(AMapLocModule.class, Host.instance());
        module.setLocationOption(JSON.parseObject("{\"interval\":1000}"));
        module.setLocationCallback(callback);
        module.startLocation();
    }

    @Test
    public void fixReachesJsUntilStopped() throws Exception {
        startLocation(callback);
        feed(app, callback, 15, 0);
        JSONObject fix = callback.last();
        assertEquals(0, fix.getIntValue("code"));
        // The expected values differ from the fed 39.9/116.4 by more than the 0.001 tolerance, so
        // this checks the position as the SDK reports it, not the input.
        assertEquals(39.9014, fix.getJSONObject("data").getDoubleValue("latitude"), 0.001);
        assertEquals(116.4062, fix.getJSONObject("data").getDoubleValue("longitude"), 0.001);
        AMapLocManager.getInstance().stopLocation();
        settle();
        int heard = callback.results.size();
        // With code -1, any new result would end feeding early. The unchanged count shows that
        // five fixes produced nothing.
        feed(app, callback, 5, -1);
        assertEquals(heard, callback.results.size());
    }

    @Test
    public void alarmStartsTheServiceThatLocates() throws Exception {
        AMapLocManager.getInstance().setLocationCallback(callback);
        AMapLocManager.getInstance().startAlarm(app);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The alarm repeats every 60 s, and its pending intent starts AMapLocService.
        assertEquals(60 * 1000, alarm.getIntervalMs());
        Intent started = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AMapLocService.class.getName(), started.getComponent().getClassName());
        // The service is created from the alarm's own intent, as the system would do when the
        // alarm fires.
        ServiceController<AMapLocService> service = Robolectric.buildService(AMapLocService.class, started).create();
        feed(app, callback, 15, 0);
        assertEquals(0, callback.last().getIntValue("code"));

        AMapLocManager.getInstance().stopAlarm(app);
        // stopAlarm both stops the service and cancels the alarm.
        assertEquals(AMapLocService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        service.destroy();
        settle();
        int heard = callback.results.size();
        feed(app, callback, 5, -1);
        assertEquals(heard, callback.results.size());
    }

    /** The fence client works on a thread of its own. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 20 rounds of a 200 ms sleep plus a 1 s idle, then the condition is asserted,
        // failing if it is still false.
        for (int i = 0; i < 20 && !done.getAsBoolean(); i++) {
            Thread.sleep(200);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void geoFencesFromOptions() throws Exception {
        AMapGeoFenceManager manager = AMapGeoFenceManager.getInstance();
        manager.registerReceiver(app);
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(AMapGeoFenceManager.GEOFENCE_BROADCAST_ACTION)));
        // The two fences are given types "Round" and "polygon", which differ in case; both are
        // added, as the size check shows.
        manager.addGeoFence(app, JSON.parseObject("{\"activateAction\":" + GeoFenceClient.GEOFENCE_IN + ",\"geoFences\":["
                + "{\"type\":\"Round\",\"customId\":\"r\",\"radius\":500,\"point\":{\"latitude\":39.9,\"longitude\":116.4}},"
                + "{\"type\":\"polygon\",\"customId\":\"p\",\"points\":[{\"latitude\":39.9,\"longitude\":116.4},"
                + "{\"latitude\":39.95,\"longitude\":116.4},{\"latitude\":39.95,\"longitude\":116.45}]}]}"));
        Field field = AMapGeoFenceManager.class.getDeclaredField("mGeoFenceClient");
        field.setAccessible(true);
        GeoFenceClient client = (GeoFenceClient) field.get(manager);
        waitFor(() -> client.getAllGeoFence().size() == 2);
        List<GeoFence> fences = client.getAllGeoFence();
        // Fences come back in the order the options listed them.
        assertEquals("r", fences.get(0).getCustomId());
        assertEquals(GeoFence.TYPE_POLYGON, fences.get(1).getType());
        manager.removeGeoFence();
        waitFor(() -> client.getAllGeoFence().isEmpty());
        manager.unregisterReceiver(app);
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(AMapGeoFenceManager.GEOFENCE_BROADCAST_ACTION)));
    }
}

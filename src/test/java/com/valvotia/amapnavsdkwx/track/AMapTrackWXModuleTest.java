/*
 * Tests the track module through the methods a uni-app page calls, under Robolectric. Each test
 * makes a terminal and its tracks in one service id, drives gathering with simulated device fixes,
 * then checks the JSON that a RecordingJSCallback last received. The helpers terminal and track
 * read new ids out of that last result. The helper fix hands a location to the LocationManager
 * shadow, then idles the main looper so that timed gathering runs. Before each test, the
 * AMapTrackManager singleton is dropped and the application's start runs again.
 */
package com.valvotia.amapnavsdkwx.track;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import uni.UNIE029431.Host;
import uni.UNIE029431.RecordingJSCallback;

@RunWith(RobolectricTestRunner.class)
public class AMapTrackWXModuleTest {

    /**
     * nanoTime differs for each test instance, so each test's terminal named "car" lands in its
     * own service and never trips the "terminal car exists" refusal.
     */
    private final long sid = System.nanoTime(); // the in-memory service store is shared by the process
    /**
     * Used as the end of the time ranges in queries, so every gathered fix falls inside them.
     */
    private final long max = Long.MAX_VALUE;
    private AMapTrackWXModule m;
    /**
     * Holds only the callback most recently made by cb(), which data, msg and ok read, so a call's
     * checks must come before the next cb().
     */
    private RecordingJSCallback cb;

    @Before
    public void setUp() throws Exception {
        // Runs before the module is made, so the module works against a manager built after the
        // reset.
        Host.restart(AMapTrackManager.class);
        m = Host.module(AMapTrackWXModule.class, Host.instance());
        // Needed because startGather answers "no location permission" without it, as the last test
        // shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
    }

    private RecordingJSCallback cb() {
        return cb = new RecordingJSCallback();
    }

    private JSONObject data(String type) {
        // Checking the type first makes a wrong event fail on its type, not later on a missing
        // field.
        assertEquals(type, cb.last().getString("type"));
        return cb.last().getJSONObject("data");
    }

    private long terminal(String name) {
        m.addTerminal(sid, name, cb());
        return data("onCreateTerminalCallback").getLongValue("tid");
    }

    private long track(long tid) {
        m.addTrack(sid, tid, cb());
        return data("onAddTrackCallback").getLongValue("trid");
    }

    /** The device gets a fix, then the clock moves on by the given seconds. */
    private void fix(String provider, double lat, long time, int seconds) {
        Location loc = new Location(provider);
        loc.setLatitude(lat);
        // Only the latitude varies, so the fixes lie on one meridian, where 0.01 degree is about
        // 1112 m.
        loc.setLongitude(116.4);
        loc.setTime(time);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
        // With 0 seconds, as for the ignored GPS fix, the fix is delivered but the clock stays
        // put.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    private static List<Object> all(List<Object> results, String key) {
        return results.stream().map(r -> ((JSONObject) r).get(key)).collect(Collectors.toList());
    }

    private static List<Object> times(JSONObject page) {
        return all(page.getJSONArray("points"), "time");
    }

    private String msg(String type) {
        return data(type).getString("msg");
    }

    private void ok(String type) {
        assertEquals(0, data(type).getIntValue("status"));
        // A count of 1 means the answer came once through invoke and not through
        // invokeAndKeepAlive.
        assertEquals(1, cb.oneShot);
    }

    @Test
    public void addTerminalThenQueryItByName() {
        long tid = terminal("car");
        m.queryTerminal(sid, "car", cb());
        assertEquals(tid, data("onQueryTerminalCallback").getLongValue("tid"));
    }

    @Test
    public void addTrackSetTrackIdGatherIntoIt() {
        long tid = terminal("car"), first = track(tid), second = track(tid);
        assertFalse(m.getVersion().isEmpty());
        m.startTrack(sid, tid, first, cb());
        // Switching after startTrack sends the later fix into the second track, so the first track
        // has no latest point.
        m.setTrackId(second);
        assertEquals(second, m.getTrackId());
        m.startGather(cb());
        fix(GPS_PROVIDER, 39.9, 1000, 5);
        m.stopGather(cb());
        m.queryLatestPoint(sid, tid, second, 1, "", cb());
        assertEquals(1000, data("onLatestPointCallback").getJSONObject("point").getLongValue("time"));
        m.queryLatestPoint(sid, tid, first, 1, "", cb());
        assertNull(data("onLatestPointCallback").get("point"));
    }

    @Test
    public void callsAnswerOnceAndTheListenerGetsEveryEvent() {
        long tid = terminal("car"), trid = track(tid);
        RecordingJSCallback events = new RecordingJSCallback();
        m.setOnTrackListener(events);
        m.startTrack(sid, tid, trid, cb());
        ok("onStartTrackCallback");
        m.startGather(cb());
        ok("onStartGatherCallback");
        m.stopGather(cb());
        ok("onStopGatherCallback");
        m.stopTrack(sid, tid, trid, cb());
        ok("onStopTrackCallback");
        // The listener also gets the bind event, before the start. It is fed through
        // invokeAndKeepAlive only, so its oneShot stays 0.
        assertEquals(Arrays.asList("onBindServiceCallback", "onStartTrackCallback", "onStartGatherCallback",
                "onStopGatherCallback", "onStopTrackCallback"), all(events.results, "type"));
        assertEquals(0, events.oneShot);
    }

    @Test
    public void queriesAnswerFromGatheredPoints() {
        long tid = terminal("car"), trid = track(tid);
        m.startTrack(sid, tid, trid, cb());
        m.startGather(cb());
        fix(GPS_PROVIDER, 39.90, 1000, 5);
        fix(GPS_PROVIDER, 39.91, 2000, 5);
        fix(GPS_PROVIDER, 39.92, 3000, 5);
        m.stopGather(cb());

        m.queryDistance(sid, tid, trid, 1000, 2000, 0, 0, 1, cb());
        assertEquals(2, data("onDistanceCallback").getIntValue("count"));
        // The range from 1000 to 2000 holds the fixes at 39.90 and 39.91: one leg of 0.01 degree,
        // about 1112 m, within 5 m.
        assertEquals(1112, data("onDistanceCallback").getDoubleValue("distance"), 5);
        m.queryHistoryTrack(sid, tid, 0, max, 2, 1, 0, 0, 1, 2, "", cb());
        // The count covers all three fixes, while the page holds two, newest first.
        assertEquals(3, data("onHistoryTrackCallback").getIntValue("count"));
        assertEquals(Arrays.asList(3000L, 2000L), times(data("onHistoryTrackCallback")));
        m.queryTerminalTrack(sid, tid, 0, 0, max, 2, 2, 0, 0, 1, 1, 0, 0, 0, cb());
        JSONObject track = data("onQueryTrackCallback").getJSONArray("tracks").getJSONObject(0);
        assertEquals(trid, track.getLongValue("trid"));
        // With these arguments the track lists only its newest fix, at 3000.
        assertEquals(Arrays.asList(3000L), times(track));
        m.queryLatestPoint(sid, tid, trid + 100, 1, "", cb());
        // No track was made with this id, so the answer is a parameter error and not an empty
        // point.
        assertEquals("unknown track " + (trid + 100), msg("onParamErrorCallback"));
    }

    @Test
    public void settingsDriveGathering() {
        long tid = terminal("car"), trid = track(tid);
        m.setInterval(1, 60);
        m.setCacheSize(2);
        m.setLocationMode(2); // battery saving: the network's fixes only
        m.setProtocolType(1);
        m.setOnTrackListener(cb());
        // With a null callback the answer goes to the listener only. Its first result reflects the
        // protocol set above.
        m.startTrack(sid, tid, trid, null);
        assertTrue(cb.results.get(0).toString().contains("bound over https"));
        m.startGather(null);
        // Battery-saving mode takes network fixes only, so this GPS fix at latitude 10 never
        // reaches the history.
        fix(GPS_PROVIDER, 10, 5000, 0);
        // Each fix idles one second, one gather interval, so each network fix is gathered once.
        fix(NETWORK_PROVIDER, 39.90, 1000, 1);
        fix(NETWORK_PROVIDER, 39.91, 2000, 1);
        // two gathers in two seconds fill the cache, long before the pack interval
        m.queryHistoryTrack(sid, tid, 0, max, 10, 1, 0, 0, 1, 1, "", cb());
        assertEquals(Arrays.asList(1000L, 2000L), times(data("onHistoryTrackCallback")));
    }

    @Test
    public void badParametersAndStatesAreRefused() {
        long tid = terminal("car");
        // A second terminal under the same name in the same service is refused.
        m.addTerminal(sid, "car", cb());
        assertEquals("terminal car exists", msg("onParamErrorCallback"));
        m.queryTerminal(sid, "bus", cb());
        assertEquals("unknown terminal bus", msg("onParamErrorCallback"));
        // Service sid + 1 was never used, so adding a track to it fails.
        m.addTrack(sid + 1, tid, cb());
        assertEquals("unknown service " + (sid + 1), msg("onParamErrorCallback"));
        long trid = track(tid);
        // Unlike the otherwise matching query in settingsDriveGathering, the argument after 10 is
        // 0 here, and this is refused.
        m.queryHistoryTrack(sid, tid, 0, max, 10, 0, 0, 0, 1, 1, "", cb());
        assertEquals("bad page size or index", msg("onParamErrorCallback"));

        // No track service is running yet, so gathering is refused before any permission check.
        m.startGather(cb());
        assertEquals("track service not running", msg("onStartGatherCallback"));
        m.startTrack(sid, tid + 100, trid, cb());
        assertEquals("unknown terminal " + (tid + 100), msg("onStartTrackCallback"));
        m.startTrack(sid, tid, trid, cb());
        // Permission is taken away only after startTrack, so the refusal below comes from
        // startGather itself.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(ACCESS_FINE_LOCATION);
        m.startGather(cb());
        assertEquals("no location permission", msg("onStartGatherCallback"));
    }
}

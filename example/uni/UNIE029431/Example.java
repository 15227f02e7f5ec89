/*
 * Runs four plug-ins in one Robolectric test: a voice call, navigation, location and track, all
 * created on the same WXSDKInstance page over one Activity. Callbacks from js() print each payload
 * and keep it in last. location() reads last to know when to stop, and track() reads it for the
 * ids it needs. Permissions are granted once before any plug-in runs. Between calls the main
 * looper is idled so that posted work and callbacks run, and bob's listener answers alice's
 * invitation by entering the room id the invitation carries.
 */
package uni.UNIE029431;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garviren.tencenttrtcvoicecall.RYTrtcVoiceCall;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMSignalingListener;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.valvotia.amapnavsdkwx.loc.AMapLocModule;
import com.valvotia.amapnavsdkwx.nav.AMapNavViewComponent;
import com.valvotia.amapnavsdkwx.nav.AMapNavWXModule;
import com.valvotia.amapnavsdkwx.track.AMapTrackWXModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The example: Robolectric is the Android host, and this class does the uni-app host's part and no
 * more. A page on an Activity, the plug-ins' modules and components made as the host makes them, a
 * few JS-style calls through each, and what every JS callback gets, printed. The user grants the
 * permissions, the GPS device sends fixes, and bob, the other party of the call, is a second user
 * of the IM/TRTC stand-in.
 * Run: mvn test -Dtest=Example -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /**
     * The Application of this Activity receives the permission grants, and its LocationManager
     * shadow receives the simulated fixes.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final WXSDKInstance page = new WXSDKInstance(activity);
    /**
     * Holds the payload of the most recent callback, converted by JSON.toJSON. track() reads tid
     * and trid from it straight after the calls that produce them, with no idle in between.
     */
    private JSONObject last;

    /** A JS function that prints what it gets. */
    private JSCallback js(final String name) {
        // Kept-alive calls go through invoke too, so listener events print and update last the
        // same way as one-shot answers.
        return new JSCallback() {
            @Override
            public void invoke(Object data) {
                System.out.println(name + ": " + JSON.toJSONString(data));
                last = (JSONObject) JSON.toJSON(data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                invoke(data);
            }
        };
    }

    /**
     * Parses JSON text into the JSONObject form that a JS call hands to a module method.
     */
    private static JSONObject args(String json) {
        return JSON.parseObject(json);
    }

    /**
     * Advances the main looper's clock by this many seconds and runs the tasks that fall due;
     * idle(0) runs only what is due now.
     */
    private static void idle(int seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    /** The GPS device: one fix at 39.9, 116.4 a few seconds on. */
    private void fix() throws InterruptedException {
        // The first 2 seconds let the previous step's posted work run before the fix. The fix's
        // elapsed-realtime stamp is read from SystemClock, so it is current by the looper's clock.
        idle(2);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(39.9);
        location.setLongitude(116.4);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The shadow hands this Location to the listeners registered on the LocationManager.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Gives threads other than the main looper 300 real milliseconds before the looper is
        // idled again.
        Thread.sleep(300);
        idle(2);
    }

    @Test
    public void run() throws Exception {
        // Granted before the first plug-in call, and held for the rest of the run.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        voiceCall();
        navigation();
        location();
        track();
    }

    private void voiceCall() {
        System.out.println("== voice call: alice (this app) calls bob");
        // bob has his own IM manager and TRTC room objects, separate from the shared instances
        // that alice's plug-in uses.
        final V2TIMManager bob = new V2TIMManager();
        final TRTCCloud bobRoom = new TRTCCloud(activity);
        bob.login("bob", "bob-sig", null);
        bob.getSignalingManager().addSignalingListener(new V2TIMSignalingListener() {
            @Override
            public void onReceiveNewInvitation(String inviteID, String inviter, String groupID, List<String> inviteeList, String data) {
                System.out.println("bob is invited by " + inviter + ": " + data + "; he answers");
                // bob accepts with no data and no callback, then enters the room whose id was read
                // from the invitation's data, using the same sdkAppId that alice logs in with.
                bob.getSignalingManager().accept(inviteID, null, null);
                bobRoom.enterRoom(new TRTCCloudDef.TRTCParams(1400000001, "bob", JSON.parseObject(data).getIntValue("room_id")));
            }
        });
        // createView runs before init, as the host would do with a component.
        RYTrtcVoiceCall call = new RYTrtcVoiceCall(page, null, new BasicComponentData());
        call.createView();
        call.init(args("{}"), js("init"));
        call.login(args("{\"sdkAppId\":1400000001,\"userId\":\"alice\",\"userSig\":\"alice-sig\"}"), js("login"));
        // Lets the login answer arrive before the listener is set and the call starts.
        idle(0);
        call.setVoiceCallListener(args("{}"), js("listener"));
        call.call(args("{\"userId\":\"bob\"}"), js("call"));
        // One looper second between call and setMicMute, for bob's invitation, his accept and the
        // room entries to run.
        idle(1);
        call.setMicMute(args("{\"isMute\":true}"), js("setMicMute"));
        idle(1);
        call.hangup(args("{}"), js("hangup"));
        idle(1);
        call.logout(args("{}"), js("logout"));
        idle(0);
    }

    private void navigation() throws Exception {
        System.out.println("== navigation: a drive route, then navigation");
        AMapNavViewComponent view = new AMapNavViewComponent(page, null, new BasicComponentData());
        view.createView();
        view.setAMapNaviViewListener(js("view listener"));
        AMapNavWXModule navi = new AMapNavWXModule();
        // Both instance fields are set, as the host would set them, before any module call.
        navi.mWXSDKInstance = page;
        navi.mUniSDKInstance = page;
        navi.addAMapNaviListener(js("navi listener"));
        navi.calculateDriveRoute(args("{\"start\":[{\"latitude\":39.9,\"longitude\":116.4}],"
                + "\"end\":[{\"latitude\":39.99,\"longitude\":116.48}],\"strategy\":10}"));
        idle(0);
        navi.getNaviPath(0, js("getNaviPath"));
        // startNavi returns its result directly, so it is printed instead of going through a
        // callback.
        System.out.println("startNavi: " + navi.startNavi(1));
        idle(0);
        view.setShowMode(2);
        navi.stopNavi();
        idle(0);
        System.out.println("calculateLineDistance: " + navi.calculateLineDistance(
                args("{\"latitude\":39.9,\"longitude\":116.4}"), args("{\"latitude\":31.2,\"longitude\":121.5}")));
    }

    private void location() throws Exception {
        System.out.println("== location: GPS fixes until one reaches JS");
        AMapLocModule loc = new AMapLocModule();
        loc.mWXSDKInstance = page;
        loc.setLocationOption(args("{\"interval\":1000}"));
        loc.setLocationCallback(js("location"));
        // Cleared so that a payload left over from the navigation section cannot end the loop at
        // once.
        last = null;
        loc.startLocation();
        // Sends at most 15 fixes and stops at the first callback whose code is 0. Each fix idles 4
        // looper seconds, so the loop spans at most 60 of them.
        for (int i = 0; i < 15 && (last == null || last.getIntValue("code") != 0); i++) {
            fix();
        }
        loc.stopLocation();
    }

    private void track() throws Exception {
        System.out.println("== track: a terminal and a track, gathering, then queries");
        AMapTrackWXModule track = new AMapTrackWXModule();
        track.mWXSDKInstance = page;
        long serviceId = 1001;
        track.setInterval(2, 30);
        track.setOnTrackListener(js("track listener"));
        track.addTerminal(serviceId, "car-1", js("addTerminal"));
        // The terminal id comes from addTerminal's answer under data.tid, and the track id below
        // comes from data.trid.
        long terminalId = last.getJSONObject("data").getLongValue("tid");
        track.queryTerminal(serviceId, "car-1", js("queryTerminal"));
        track.addTrack(serviceId, terminalId, js("addTrack"));
        long trackId = last.getJSONObject("data").getLongValue("trid");
        track.startTrack(serviceId, terminalId, trackId, js("startTrack"));
        track.startGather(js("startGather"));
        // A fix is delivered while gathering is on, before gathering stops and the latest point is
        // queried.
        fix();
        track.stopGather(js("stopGather"));
        track.queryLatestPoint(serviceId, terminalId, trackId, 1, "0", js("queryLatestPoint"));
        track.stopTrack(serviceId, terminalId, trackId, js("stopTrack"));
    }
}

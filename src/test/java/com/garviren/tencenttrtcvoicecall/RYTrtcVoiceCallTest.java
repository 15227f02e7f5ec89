/*
 * Drives the voice-call component as user alice by calling its JS-facing methods through
 * reflection, while the test itself plays bob through a second IM login and TRTC room. setUp
 * builds the view, runs init and login, and registers bob's listeners. Those listeners record his
 * signalling and room events in `heard` and keep his latest invitation. Alice's call events reach
 * `events` through the component's voice call listener, so each test can assert on a method's own
 * reply, the newest event of a type, or bob's ordered `heard`. The main looper is idled after each
 * step so posted callbacks and invitation timeouts run before any check.
 */
package com.garviren.tencenttrtcvoicecall;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.Manifest;
import android.app.Activity;
import android.media.AudioManager;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garviren.tencenttrtcvoicecall.model.impl.TRTCCallingImpl;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.tencent.imsdk.v2.*;
import com.tencent.trtc.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.*;

import uni.UNIE029431.Host;
import uni.UNIE029431.RecordingJSCallback;

/** bob, the other party, is a second user of the IM/TRTC stand-in, played through its own calls. */
@RunWith(RobolectricTestRunner.class)
public class RYTrtcVoiceCallTest {

    /**
     * Receives every event the component reports to its listener. The listener is installed at the
     * end of setUp, so results[0] is setVoiceCallListener's own status reply, which
     * listenerEventsThenNone checks.
     */
    private final RecordingJSCallback events = new RecordingJSCallback();
    /**
     * What bob perceives, in order, as strings such as "rejected alice null", "cancelled" or "left
     * alice". Tests compare the whole list, so the order of entries matters.
     */
    private final List<String> heard = new ArrayList<>();
    private final V2TIMManager bob = new V2TIMManager();
    private final V2TIMSignalingManager bobSig = bob.getSignalingManager();
    private final TRTCCloud bobRoom = new TRTCCloud(RuntimeEnvironment.getApplication());
    /**
     * Overwritten by each new invitation bob receives, so after a second call it refers to the
     * newer invite.
     */
    private String bobInvite;
    private JSONObject bobData;
    private RYTrtcVoiceCall c;

    @Before
    public void setUp() {
        // createView builds the host view that hostView inspects.
        c = new RYTrtcVoiceCall(Host.instance(), null, new BasicComponentData());
        c.createView();
        js("init");
        bob.login("bob", "sig", null);
        // Alice logs in with sdkAppId 1400, the same app id bob's room parameters use in
        // bobEnters.
        js("login", "sdkAppId", 1400, "userId", "alice", "userSig", "sig");
        bobSig.addSignalingListener(new V2TIMSignalingListener() {
            @Override
            public void onReceiveNewInvitation(String id, String inviter, String group, List<String> invitees, String data) {
                bobInvite = id;
                bobData = JSON.parseObject(data);
            }

            @Override
            public void onInvitationCancelled(String id, String inviter, String data) {
                heard.add("cancelled");
            }

            @Override
            public void onInviteeRejected(String id, String invitee, String data) {
                heard.add("rejected " + invitee + " " + data);
            }
        });
        bobRoom.setListener(new TRTCCloudListener() {
            @Override
            public void onRemoteUserLeaveRoom(String userId, int reason) {
                heard.add("left " + userId);
            }
        });
        // Registered last, so the replies from init and login never reach `events`.
        c.setVoiceCallListener(null, events);
    }

    @After
    public void tearDown() {
        // Dropping the shared calling instance makes the next test's init create a new one.
        // destroyLeavesAndInitMakesNew shows that nothing is reported until init runs again.
        TRTCCallingImpl.destroySharedInstance();
        bobRoom.exitRoom();
        bob.logout(null);
        V2TIMManager.getInstance().logout(null);
        // Runs the logout callbacks posted to the main looper before the next test.
        idleMainLooper();
    }

    /**
     * Builds the argument object from alternating key/value pairs; for example, ("userId",
     * "alice") gives {"userId":"alice"}. An odd count would fail at kv[i + 1]. getMethod only
     * finds public methods with exactly the signature (JSONObject, JSCallback). After the call the
     * looper is idled and the last reply is returned.
     */
    private JSONObject js(String method, Object... kv) {
        JSONObject args = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            args.put((String) kv[i], kv[i + 1]);
        }
        RecordingJSCallback cb = new RecordingJSCallback();
        try {
            RYTrtcVoiceCall.class.getMethod(method, JSONObject.class, JSCallback.class).invoke(c, args, cb);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        idleMainLooper();
        return cb.last();
    }

    /**
     * Keeps overwriting `found`, so the result is the newest event of that type, or null if there
     * is none. The assertNull checks depend on that null.
     */
    private JSONObject event(String type) {
        JSONObject found = null;
        for (Object e : events.results) {
            found = type.equals(((JSONObject) e).get("eventType")) ? (JSONObject) e : found;
        }
        return found;
    }

    private String bobCalls() {
        // Invites alice into room 8 with call_type 1 and a 30 s timeout, which is why tests idle
        // 31 s to reach the timeout. At 180 the invitation reaches JS as callType 2, matching
        // jsCallType(1) = 2 in dataModelMapsBothWays.
        String id = bobSig.invite("alice", "{\"room_id\":8,\"call_type\":1}", 30, null);
        idleMainLooper();
        return id;
    }

    /**
     * Leaves alice and bob together in room 8: bob invites, alice accepts, and bob enters the room
     * named in his own invitation.
     */
    private void inCall() {
        bobCalls();
        js("accept");
        bobEnters(8);
    }

    private void bobEnters(int room) {
        bobRoom.enterRoom(new TRTCCloudDef.TRTCParams(1400, "bob", room));
        idleMainLooper();
    }

    @Test
    public void hostView() {
        assertTrue(c.getHostView().findViewById(R.id.container) instanceof RelativeLayout);
    }

    @Test
    public void initAsksPermissions() {
        // Robolectric records the activity's last permission request, and it must include
        // RECORD_AUDIO.
        assertEquals(true, js("init").get("status"));
        String[] asked = shadowOf((Activity) c.getContext()).getLastRequestedPermission().requestedPermissions;
        assertTrue(asList(asked).contains(Manifest.permission.RECORD_AUDIO));
    }

    @Test
    public void loginLogout() {
        // Without sdkAppId and userSig the component answers with code 110. The same code marks
        // missing arguments for call, groupCall and setMicMute.
        assertEquals(110, js("login", "userId", "alice").get("code"));
        JSONObject refused = js("login", "sdkAppId", 1400, "userId", "alice", "userSig", "");
        assertEquals(asList(V2TIMManager.ERR_INVALID_PARAMETERS, "userID and userSig must not be empty"), asList(refused.get("code"), refused.get("msg")));
        assertEquals(true, js("logout").get("status"));
        // After logout, call reports its failure through the listener as an onError event carrying
        // the not-logged-in code.
        js("call", "userId", "bob");
        assertEquals(V2TIMManager.ERR_SDK_NOT_LOGGED_IN, event("onError").get("code"));
        assertEquals(true, js("login", "sdkAppId", 1400, "userId", "alice", "userSig", "sig").get("status"));
    }

    @Test
    public void listenerEventsThenNone() {
        assertEquals(true, ((JSONObject) events.results.get(0)).get("status"));
        bobCalls();
        JSONObject in = event("onInvited");
        assertEquals(asList("bob", singletonList("alice"), false, 2), asList(in.get("sponsor"), in.get("userIdList"), in.get("isFromGroup"), in.get("callType")));
        // 31 s passes the 30 s invitation timeout, so alice's side reports onCallingTimeout.
        idleMainLooper(31, SECONDS);
        assertNotNull(event("onCallingTimeout"));
        bobSig.cancel(bobCalls(), null, null);
        idleMainLooper();
        assertNotNull(event("onCallingCancel"));
        // After the listener is removed, a new invitation leaves the number of events unchanged.
        assertEquals(true, js("removeVoiceCallListener").get("status"));
        int n = events.results.size();
        bobCalls();
        assertEquals(n, events.results.size());
    }

    @Test
    public void callIsRejectedBusyOrUnanswered() {
        assertEquals(110, js("call").get("code"));
        assertEquals(true, js("call", "userId", "bob").get("status"));
        assertEquals(1, bobData.getIntValue("call_type"));
        bobSig.reject(bobInvite, null, null);
        idleMainLooper();
        assertEquals("bob", event("onReject").get("userId"));
        js("call", "userId", "bob");
        // Reject data carrying line_busy true turns the report into onLineBusy rather than
        // onReject.
        bobSig.reject(bobInvite, "{\"line_busy\":true}", null);
        idleMainLooper();
        assertEquals("bob", event("onLineBusy").get("userId"));
        js("call", "userId", "bob");
        idleMainLooper(31, SECONDS);
        assertEquals("bob", event("onNoResp").get("userId"));
    }

    @Test
    public void groupCallTellsRemainingInvitees() {
        // Without groupId the group call is refused with 110.
        assertEquals(110, js("groupCall", "userIdList", singletonList("bob")).get("code"));
        js("groupCall", "userIdList", asList("bob", "carol"), "groupId", "g1");
        bobSig.reject(bobInvite, null, null);
        idleMainLooper();
        assertEquals(singletonList("carol"), event("onGroupCallInviteeListUpdate").get("userIdList"));
        idleMainLooper(31, SECONDS);
        assertEquals("carol", event("onNoResp").get("userId"));
        // Once carol's invitation times out, the remaining invitee list is empty, yet no onCallEnd
        // has been raised.
        assertEquals(asList(), event("onGroupCallInviteeListUpdate").get("userIdList"));
        assertNull(event("onCallEnd"));
        js("groupCall", "userIdList", asList("bob", "carol"), "groupId", "g1");
        bobSig.accept(bobInvite, null, null);
        bobEnters(bobData.getIntValue("room_id"));
        bobRoom.exitRoom();
        idleMainLooper();
        // Bob leaving does not end the group call while carol's invitation is still pending.
        // onCallEnd only arrives once that invitation times out.
        assertNull(event("onCallEnd"));
        idleMainLooper(31, SECONDS);
        assertNotNull(event("onCallEnd"));
    }

    @Test
    public void acceptRejectAndCallEnd() {
        bobCalls();
        assertEquals(true, js("reject").get("status"));
        inCall();
        assertEquals("bob", event("onUserEnter").get("userId"));
        // A new invitation during a call is refused on alice's side with line_busy data, which is
        // the second entry in `heard`.
        bobCalls();
        assertEquals(asList("rejected alice null", "rejected alice {\"line_busy\":true}"), heard);
        bobRoom.exitRoom();
        idleMainLooper();
        assertEquals("bob", event("onUserLeave").get("userId"));
        assertNotNull(event("onCallEnd"));
    }

    @Test
    public void hangupCancelsOrLeaves() {
        js("call", "userId", "bob");
        // Hanging up before bob answers cancels the invitation ("cancelled"). Hanging up after he
        // has entered leaves the room ("left alice").
        assertEquals(true, js("hangup").get("status"));
        js("call", "userId", "bob");
        bobSig.accept(bobInvite, null, null);
        bobEnters(bobData.getIntValue("room_id"));
        js("hangup");
        assertEquals(asList("cancelled", "left alice"), heard);
    }

    @Test
    public void micMuteAndHandsFree() {
        inCall();
        assertEquals(110, js("setMicMute").get("code"));
        js("setMicMute", "isMute", true);
        // Bob muting himself reaches alice as onUserAudioAvailable with available false.
        bobRoom.muteLocalAudio(true);
        idleMainLooper();
        assertEquals(false, event("onUserAudioAvailable").get("available"));
        bobRoom.muteLocalAudio(false);
        // One second lets a volume report arrive. Alice, muted at 259, reads 0 and bob reads 100.
        idleMainLooper(1, SECONDS);
        Map<String, Object> volumes = new HashMap<>();
        for (Object o : event("onUserVoiceVolume").getJSONArray("volumeList")) {
            volumes.put(((JSONObject) o).getString("userId"), ((JSONObject) o).get("volume"));
        }
        assertEquals(Map.of("alice", 0, "bob", 100), volumes);
        js("setHandsFree", "isHandsFree", true);
        assertTrue(RuntimeEnvironment.getApplication().getSystemService(AudioManager.class).isSpeakerphoneOn());
    }

    @Test
    public void destroyLeavesAndInitMakesNew() {
        inCall();
        assertEquals(true, js("destroy").get("status"));
        // destroy leaves the room that inCall entered.
        assertEquals(singletonList("left alice"), heard);
        events.results.clear();
        bobCalls();
        assertTrue(events.results.isEmpty());
        js("init");
        c.setVoiceCallListener(null, events);
        bobCalls();
        assertEquals("onInvited", events.last().get("eventType"));
        js("accept");
        bobEnters(8);
        assertEquals("bob", event("onUserEnter").get("userId"));
        js("hangup");
        // The second "left alice" comes from hanging up the call made on the instance that init
        // recreated.
        assertEquals(asList("left alice", "left alice"), heard);
    }

    @Test
    public void dataModelMapsBothWays() {
        // jsCallType swaps 1 and 2, keeps 0, and maps the unknown 5 to -1. txCallType maps the
        // same values the same way.
        RYDataModel m = new RYDataModel();
        assertEquals(asList(0, 2, 1, -1, 0, 2, 1, -1), asList(m.jsCallType(0), m.jsCallType(1), m.jsCallType(2), m.jsCallType(5),
                m.txCallType(0), m.txCallType(1), m.txCallType(2), m.txCallType(5)));
    }
}

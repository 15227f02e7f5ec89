/*
 * Keeps the state of a single call and moves it along as signalling and room events arrive. The
 * caller's invite picks a room id and sends it with the call type. The callee's accept, and the
 * caller's first onInviteeAccepted, enter that room. Signalling events are matched by invite id,
 * and room events count only while in the room. When mPending and mOthers are both empty, reset()
 * leaves the room, and onCallEnd fires if the app had been in it. SDK refusals reach the delegates
 * through mReport.
 */
package com.garviren.tencenttrtcvoicecall.model.impl;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garviren.tencenttrtcvoicecall.model.TRTCCalling;
import com.garviren.tencenttrtcvoicecall.model.TRTCCallingDelegate;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMSignalingListener;
import com.tencent.imsdk.v2.V2TIMSignalingManager;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Calls over Tencent IM signalling and a TRTC audio room: the invitation carries the room id and
 * the call type; each side enters the room on answer and leaves it on hang-up. One call at a
 * time: an invitation that arrives during a call is rejected as line busy.
 */
public class TRTCCallingImpl implements TRTCCalling {

    // 邀请超时(秒), 音量回调间隔(毫秒)
    private static final int TIME_OUT = 30;
    /**
     * Passed to enableAudioVolumeEvaluation, so onUserVoiceVolume arrives about every 300 ms while
     * in a room.
     */
    private static final int VOLUME_INTERVAL = 300;
    // Code sent to delegates when a call is started during another
    private static final int ERR_IN_CALL = -1;
    // 邀请数据的键
    private static final String KEY_ROOM_ID = "room_id";
    private static final String KEY_CALL_TYPE = "call_type";
    /**
     * A busy callee sets this in its reject data, and the caller reads it to choose onLineBusy
     * over onReject.
     */
    private static final String KEY_LINE_BUSY = "line_busy";

    /**
     * Created on first use. destroySharedInstance sets it back to null, so the next sharedInstance
     * builds a fresh object with a new TRTC cloud.
     */
    private static TRTCCallingImpl instance = null;

    private final List<TRTCCallingDelegate> mDelegates = new CopyOnWriteArrayList<>();
    /**
     * Taken once, at construction. The constructor adds the signalling listener to it, and
     * destroySharedInstance removes it.
     */
    private final V2TIMSignalingManager mSignaling = V2TIMManager.getInstance().getSignalingManager();
    private final TRTCCloud mTrtcCloud;
    private final Random mRandom = new Random();

    // Sign-in stays with IM, so it outlives destroySharedInstance()
    private static int mSdkAppId;
    private static String mUserId;

    // 当前通话: the invitation, sent (caller) or received
    private String mInviteId;
    private boolean mIsCaller;
    private String mSponsor;
    private String mGroupId;
    private int mRoomId;
    /**
     * True from enterRoom until reset. It gates room events, exitRoom, and the onCallEnd decision.
     */
    private boolean mInRoom;
    // Caller: invitees who have not answered; both: parties who answered or are in the room
    private final List<String> mPending = new ArrayList<>();
    private final Set<String> mOthers = new HashSet<>();

    private TRTCCallingImpl(Context context) {
        mTrtcCloud = TRTCCloud.sharedInstance(context);
        // The room listener and volume evaluation are set up before any room is entered, so the
        // first room's events are not missed.
        mTrtcCloud.setListener(mRoomListener);
        mTrtcCloud.enableAudioVolumeEvaluation(VOLUME_INTERVAL);
        mSignaling.addSignalingListener(mSignalingListener);
    }

    /**
     * The context is used only by the call that creates the instance; later calls return the same
     * object whatever context they pass.
     */
    public static TRTCCallingImpl sharedInstance(Context context) {
        if (instance == null) {
            synchronized (TRTCCallingImpl.class) {
                if (instance == null) {
                    instance = new TRTCCallingImpl(context);
                }
            }
        }
        return instance;
    }

    /**
     * Leaves any call and releases the instance and its TRTC cloud; sign-in stays with IM.
     */
    public static void destroySharedInstance() {
        synchronized (TRTCCallingImpl.class) {
            if (instance != null) {
                // hangup runs first, so a pending invitation is cancelled or rejected and the room
                // is left before the listener and the cloud go away.
                instance.hangup();
                instance.mSignaling.removeSignalingListener(instance.mSignalingListener);
                TRTCCloud.destroySharedInstance();
                instance = null;
            }
        }
    }

    @Override
    public void addDelegate(TRTCCallingDelegate delegate) {
        // The list allows duplicates, so a delegate added twice hears each event twice; remove
        // drops one occurrence.
        mDelegates.add(delegate);
    }

    @Override
    public void removeDelegate(TRTCCallingDelegate delegate) {
        mDelegates.remove(delegate);
    }

    @Override
    public void login(final int sdkAppId, final String userId, String userSig, final ActionCallBack callback) {
        V2TIMManager.getInstance().login(userId, userSig, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                // Stored only on success. enterRoom uses the values from the last successful
                // login.
                mSdkAppId = sdkAppId;
                mUserId = userId;
                callback.onSuccess();
            }

            @Override
            public void onError(int code, String desc) {
                callback.onError(code, desc);
            }
        });
    }

    @Override
    public void logout(final ActionCallBack callback) {
        // Ends any call before signing out. The logout answer still goes to the callback either
        // way.
        hangup();
        V2TIMManager.getInstance().logout(new V2TIMCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError(int code, String desc) {
                callback.onError(code, desc);
            }
        });
    }

    @Override
    public void call(String userId, int type) {
        invite(Collections.singletonList(userId), type, null);
    }

    @Override
    public void groupCall(List<String> userIdList, int type, String groupId) {
        invite(userIdList, type, groupId);
    }

    /**
     * Refuses while any invitation is outstanding or a room is entered, and tells every delegate
     * with ERR_IN_CALL.
     */
    private void invite(List<String> userIds, int type, String groupId) {
        if (isInCall()) {
            each(d -> d.onError(ERR_IN_CALL, "already in a call"));
            return;
        }
        mIsCaller = true;
        mGroupId = groupId;
        // nextInt(Integer.MAX_VALUE - 1) gives 0 to MAX-2, so the room id lies in 1 to MAX-1. For
        // example, a draw of 0 gives room 1, so the id is never 0.
        mRoomId = 1 + mRandom.nextInt(Integer.MAX_VALUE - 1);
        // Every invitee starts as pending. The caller's call ends once each has accepted and left,
        // or has dropped out.
        mPending.addAll(userIds);
        JSONObject data = new JSONObject();
        data.put(KEY_ROOM_ID, mRoomId);
        data.put(KEY_CALL_TYPE, type);
        // A one-to-one call invites only the first user. The data looks like
        // {"room_id":12345,"call_type":1}.
        mInviteId = groupId == null
                ? mSignaling.invite(userIds.get(0), data.toJSONString(), TIME_OUT, mReport)
                : mSignaling.inviteInGroup(groupId, userIds, data.toJSONString(), TIME_OUT, mReport);
        // No invite id means signalling never started, so reset makes isInCall false again and a
        // new call can be tried.
        if (mInviteId == null) {
            reset();
        }
    }

    @Override
    public void accept() {
        if (isRinging()) {
            mSignaling.accept(mInviteId, null, mReport);
            // The sponsor counts as a party, so the call ends only when the sponsor leaves the
            // room.
            mOthers.add(mSponsor);
            enterRoom();
        }
    }

    @Override
    public void reject() {
        if (isRinging()) {
            mSignaling.reject(mInviteId, null, mReport);
            reset();
        }
    }

    @Override
    public void hangup() {
        // A caller with unanswered invitees cancels the invitation. reject() then acts only for a
        // ringing callee, and reset leaves any room. No onCallEnd is sent on this path.
        if (mIsCaller && !mPending.isEmpty()) {
            mSignaling.cancel(mInviteId, null, mReport);
        }
        reject();
        reset();
    }

    @Override
    public void setMicMute(boolean isMute) {
        mTrtcCloud.muteLocalAudio(isMute);
    }

    @Override
    public void setHandsFree(boolean isHandsFree) {
        mTrtcCloud.setAudioRoute(isHandsFree ? TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER
                : TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE);
    }

    private boolean isInCall() {
        return mInviteId != null || mInRoom;
    }

    private boolean isRinging() {
        return mInviteId != null && !mIsCaller && !mInRoom;
    }

    private boolean isMine(String inviteId) {
        // Only the caller's own invitation matches, which makes every caller-side signalling
        // handler ignore events while ringing as a callee.
        return mIsCaller && inviteId.equals(mInviteId);
    }

    private void enterRoom() {
        mTrtcCloud.enterRoom(new TRTCCloudDef.TRTCParams(mSdkAppId, mUserId, mRoomId));
        mInRoom = true;
    }

    /**
     * Clears every piece of call state, so afterwards isInCall, isRinging and isMine are all
     * false.
     */
    private void reset() {
        if (mInRoom) {
            mTrtcCloud.exitRoom();
        }
        mInRoom = false;
        mInviteId = null;
        mIsCaller = false;
        mSponsor = null;
        mGroupId = null;
        mPending.clear();
        mOthers.clear();
    }

    // Caller: an invitee dropped out; a group call tells the invitees still awaited
    private void inviteeGone() {
        if (mGroupId != null) {
            // A copy, so delegates get a list that later removals from mPending do not change.
            List<String> pending = new ArrayList<>(mPending);
            each(d -> d.onGroupCallInviteeListUpdate(pending));
        }
        endIfEmpty();
    }

    // Nobody awaited and nobody left: the call is over, and one the app was in ends with onCallEnd
    private void endIfEmpty() {
        if (mPending.isEmpty() && mOthers.isEmpty()) {
            // Read before reset, which clears it. A caller whose invitees all dropped out before
            // anyone answered never entered the room, so no onCallEnd fires.
            boolean wasInRoom = mInRoom;
            reset();
            if (wasInRoom) {
                each(TRTCCallingDelegate::onCallEnd);
            }
        }
    }

    /**
     * Iterates a snapshot of the copy-on-write list, so a delegate that adds or removes delegates
     * during an event does not disturb this loop.
     */
    private void each(Consumer<TRTCCallingDelegate> event) {
        for (TRTCCallingDelegate delegate : mDelegates) {
            event.accept(delegate);
        }
    }

    // SDK拒绝的操作
    private final V2TIMCallback mReport = new V2TIMCallback() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onError(int code, String desc) {
            each(d -> d.onError(code, desc));
        }
    };

    private final V2TIMSignalingListener mSignalingListener = new V2TIMSignalingListener() {
        @Override
        public void onReceiveNewInvitation(String inviteID, String inviter, String groupID, List<String> inviteeList, String data) {
            // While busy, the new invitation is rejected with {"line_busy":true} and no callback,
            // and the current call's state is left untouched.
            if (isInCall()) {
                JSONObject busy = new JSONObject();
                busy.put(KEY_LINE_BUSY, true);
                mSignaling.reject(inviteID, busy.toJSONString(), null);
                return;
            }
            // The data must be a JSON object. A missing room_id or call_type reads as 0 through
            // getIntValue.
            JSONObject json = JSON.parseObject(data);
            // The callee now has an invite id and is not the caller, so isRinging turns true until
            // accept, reject, cancel or timeout.
            mInviteId = inviteID;
            mSponsor = inviter;
            mGroupId = groupID;
            mRoomId = json.getIntValue(KEY_ROOM_ID);
            int type = json.getIntValue(KEY_CALL_TYPE);
            each(d -> d.onInvited(inviter, inviteeList, groupID != null, type));
        }

        @Override
        public void onInviteeAccepted(String inviteID, String invitee, String data) {
            if (!isMine(inviteID)) {
                return;
            }
            mPending.remove(invitee);
            mOthers.add(invitee);
            // Only the first acceptance enters the room. In a group call, later acceptances just
            // add the invitee to mOthers.
            if (!mInRoom) {
                enterRoom();
            }
        }

        @Override
        public void onInviteeRejected(String inviteID, String invitee, String data) {
            if (!isMine(inviteID)) {
                return;
            }
            mPending.remove(invitee);
            // Reject data that is null, or that lacks line_busy, counts as a plain rejection.
            if (data != null && JSON.parseObject(data).getBooleanValue(KEY_LINE_BUSY)) {
                each(d -> d.onLineBusy(invitee));
            } else {
                each(d -> d.onReject(invitee));
            }
            inviteeGone();
        }

        @Override
        public void onInvitationCancelled(String inviteID, String inviter, String data) {
            // Only the ringing callee of this exact invitation resets, so a cancel for another
            // invitation is ignored.
            if (isRinging() && inviteID.equals(mInviteId)) {
                reset();
                each(TRTCCallingDelegate::onCallingCancel);
            }
        }

        @Override
        public void onInvitationTimeout(String inviteID, List<String> inviteeList) {
            // The callee's own ringing invitation times out as a whole. For the caller, each
            // timed-out invitee gets onNoResp, and the end is then checked once.
            if (isRinging() && inviteID.equals(mInviteId)) {
                reset();
                each(TRTCCallingDelegate::onCallingTimeout);
            } else if (isMine(inviteID)) {
                for (String invitee : inviteeList) {
                    mPending.remove(invitee);
                    each(d -> d.onNoResp(invitee));
                }
                inviteeGone();
            }
        }
    };

    private final TRTCCloudListener mRoomListener = new TRTCCloudListener() {
        @Override
        public void onRemoteUserEnterRoom(String userId) {
            // Users who enter while this side is not in the room are neither counted nor reported.
            if (mInRoom) {
                mOthers.add(userId);
                each(d -> d.onUserEnter(userId));
            }
        }

        @Override
        public void onRemoteUserLeaveRoom(String userId, int reason) {
            if (!mInRoom) {
                return;
            }
            mOthers.remove(userId);
            each(d -> d.onUserLeave(userId));
            // When the last party leaves and nobody is pending, the call ends and delegates get
            // onCallEnd.
            endIfEmpty();
        }

        @Override
        public void onUserAudioAvailable(String userId, boolean available) {
            // Forwarded whatever the call state is.
            each(d -> d.onUserAudioAvailable(userId, available));
        }

        @Override
        public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes) {
            // For example, two volume infos, alice 40 and bob 10, become {alice=40, bob=10}; a
            // repeated user id keeps its last volume.
            Map<String, Integer> volumeMap = new HashMap<>();
            for (TRTCCloudDef.TRTCVolumeInfo info : userVolumes) {
                volumeMap.put(info.userId, info.volume);
            }
            each(d -> d.onUserVoiceVolume(volumeMap));
        }
    };
}

/*
 * Receives call events from the calling model, which sends each one to every added delegate. A
 * caller's invitee drops out through onReject, onNoResp or onLineBusy; a callee's ringing ends
 * through onCallingCancel or onCallingTimeout.
 */
package com.garviren.tencenttrtcvoicecall.model;

import java.util.List;
import java.util.Map;

// 通话事件
public interface TRTCCallingDelegate {

    void onError(int errCode, String errMsg);

    /**
     * isFromGroup is true when the invitation arrived with a group id.
     */
    void onInvited(String sponsor, List<String> userIdList, boolean isFromGroup, int callType);

    // 群通话中还未应答的被邀请人
    void onGroupCallInviteeListUpdate(List<String> userIdList);

    void onUserEnter(String userId);

    void onUserLeave(String userId);

    void onReject(String userId);

    void onNoResp(String userId);

    void onLineBusy(String userId);

    void onCallingCancel();

    void onCallingTimeout();

    // 最后一位对方离开
    void onCallEnd();

    // 仅语音通话, never sent
    void onUserVideoAvailable(String userId, boolean available);

    void onUserAudioAvailable(String userId, boolean available);

    void onUserVoiceVolume(Map<String, Integer> volumeMap);
}

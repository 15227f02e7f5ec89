package com.garviren.tencenttrtcvoicecall.model;

import java.util.List;

/**
 * 语音通话: sign-in, invitations and the call's audio; what happens is told to every added
 * delegate. Call types are native ones (1 audio, 2 video; RYDataModel maps them for JS).
 */
public interface TRTCCalling {

    /**
     * Result of login and logout; TRTCCallingImpl relays the IM SDK's outcome here.
     */
    interface ActionCallBack {
        void onError(int code, String msg);

        void onSuccess();
    }

    void addDelegate(TRTCCallingDelegate delegate);

    void removeDelegate(TRTCCallingDelegate delegate);

    void login(int sdkAppId, String userId, String userSig, ActionCallBack callback);

    void logout(ActionCallBack callback);

    /**
     * A call placed during another is refused through the delegates' onError, not thrown.
     */
    void call(String userId, int type);

    void groupCall(List<String> userIdList, int type, String groupId);

    /**
     * Accept and reject act only on a ringing invitation and otherwise do nothing.
     */
    void accept();

    void reject();

    // 挂断: cancels an unanswered invitation, rejects a ringing one, leaves the room
    void hangup();

    void setMicMute(boolean isMute);

    void setHandsFree(boolean isHandsFree);
}

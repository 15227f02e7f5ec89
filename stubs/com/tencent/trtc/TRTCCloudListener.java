// Stand-in for Tencent's TRTC SDK (served only as a native Android library): what a room member hears.
package com.tencent.trtc;

import java.util.ArrayList;

public abstract class TRTCCloudListener {

    public void onRemoteUserEnterRoom(String userId) {
    }

    public void onRemoteUserLeaveRoom(String userId, int reason) {
    }

    public void onUserAudioAvailable(String userId, boolean available) {
    }

    /**
     * The real callback also takes a totalVolume argument.
     */
    public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes) {
    }
}

// Stand-in for Tencent's TRTC SDK (served only as a native Android library): room parameters, volume reports, audio routes.
package com.tencent.trtc;

public class TRTCCloudDef {

    public static final int TRTC_AUDIO_ROUTE_SPEAKER = 0;
    public static final int TRTC_AUDIO_ROUTE_EARPIECE = 1;

    public static class TRTCParams {
        public int sdkAppId;
        public String userId;
        public int roomId;

        /**
         * The real TRTCParams also carries a userSig, which is checked on entering the room.
         */
        public TRTCParams(int sdkAppId, String userId, int roomId) {
            this.sdkAppId = sdkAppId;
            this.userId = userId;
            this.roomId = roomId;
        }
    }

    public static class TRTCVolumeInfo {
        public String userId;
        public int volume;
    }
}

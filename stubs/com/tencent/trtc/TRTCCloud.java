// Stand-in for Tencent's TRTC SDK (served only as a native Android library): one in-process room
// service keeping each room's members and their audio state. sharedInstance() is the app's member;
// `new TRTCCloud(context)` is another member of the same service, which is how a second user of the
// process is played. Events arrive on the main looper. There is no microphone: an unmuted member is
// reported at full volume (SPEAKING) and a muted one at 0.
package com.tencent.trtc;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class TRTCCloud {

    private static final int SPEAKING = 100;

    // Members of each room, by "sdkAppId:roomId".
    private static final Map<String, List<TRTCCloud>> rooms = new HashMap<>();

    private static TRTCCloud instance = null;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TRTCCloudListener listener;
    private String userId;
    private String room;
    private boolean muted;
    private int volumeInterval;
    private Runnable volumeTask;

    public TRTCCloud(Context context) {
        this.context = context.getApplicationContext();
    }

    public static TRTCCloud sharedInstance(Context context) {
        if (instance == null) {
            synchronized (TRTCCloud.class) {
                if (instance == null) {
                    instance = new TRTCCloud(context);
                }
            }
        }
        return instance;
    }

    public static void destroySharedInstance() {
        synchronized (TRTCCloud.class) {
            if (instance != null) {
                instance.exitRoom();
                instance = null;
            }
        }
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    /** The newcomer and the members already there hear of each other. */
    public void enterRoom(TRTCCloudDef.TRTCParams params) {
        // Unlike the real enterRoom(params, scene), this takes no scene and never sends the caller
        // onEnterRoom.
        exitRoom();
        userId = params.userId;
        room = params.sdkAppId + ":" + params.roomId;
        List<TRTCCloud> members = rooms.computeIfAbsent(room, k -> new ArrayList<>());
        for (TRTCCloud member : members) {
            String other = member.userId;
            member.emit(l -> l.onRemoteUserEnterRoom(userId));
            emit(l -> l.onRemoteUserEnterRoom(other));
        }
        members.add(this);
        startVolumeEvaluation();
    }

    public void exitRoom() {
        if (room == null) {
            return;
        }
        List<TRTCCloud> members = rooms.get(room);
        members.remove(this);
        if (members.isEmpty()) {
            rooms.remove(room);
        }
        for (TRTCCloud member : members) {
            member.emit(l -> l.onRemoteUserLeaveRoom(userId, 0));
        }
        room = null;
        volumeTask = null;
    }

    /** Kept across rooms; the other members hear each change. */
    public void muteLocalAudio(final boolean mute) {
        if (mute == muted) {
            return;
        }
        muted = mute;
        if (room != null) {
            for (TRTCCloud member : rooms.get(room)) {
                if (member != this) {
                    member.emit(l -> l.onUserAudioAvailable(userId, !mute));
                }
            }
        }
    }

    public void setAudioRoute(int route) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setSpeakerphoneOn(route == TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER);
    }

    /** Every intervalMs while in a room, reports each member's volume; 0 stops the reports. */
    public void enableAudioVolumeEvaluation(int intervalMs) {
        volumeInterval = intervalMs;
        startVolumeEvaluation();
    }

    private void startVolumeEvaluation() {
        if (room == null || volumeInterval <= 0) {
            return;
        }
        volumeTask = new Runnable() {
            @Override
            public void run() {
                if (volumeTask != this || volumeInterval <= 0) {
                    return;
                }
                ArrayList<TRTCCloudDef.TRTCVolumeInfo> volumes = new ArrayList<>();
                for (TRTCCloud member : rooms.get(room)) {
                    TRTCCloudDef.TRTCVolumeInfo info = new TRTCCloudDef.TRTCVolumeInfo();
                    // The caller's own entry carries its userId here; the real SDK reports the
                    // local user with an empty userId.
                    info.userId = member.userId;
                    info.volume = member.muted ? 0 : SPEAKING;
                    volumes.add(info);
                }
                if (listener != null) {
                    listener.onUserVoiceVolume(volumes);
                }
                handler.postDelayed(this, volumeInterval);
            }
        };
        handler.postDelayed(volumeTask, volumeInterval);
    }

    private void emit(final Consumer<TRTCCloudListener> event) {
        handler.post(() -> {
            if (listener != null) {
                event.accept(listener);
            }
        });
    }
}

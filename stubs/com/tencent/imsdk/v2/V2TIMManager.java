// Stand-in for Tencent's IM SDK (served only as a native Android library): sign-in to one in-process
// IM service. getInstance() is the app's client; `new V2TIMManager()` is another client of the same
// service, which is how a second user of the process is played. Answers and events arrive on the main looper.
package com.tencent.imsdk.v2;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class V2TIMManager {

    public static final int ERR_SDK_NOT_LOGGED_IN = 6014;
    public static final int ERR_INVALID_PARAMETERS = 6017;

    // The signed-in clients of the service, by user id.
    static final Map<String, V2TIMManager> online = new HashMap<>();

    private static V2TIMManager instance = null;

    private final V2TIMSignalingManager signaling = new V2TIMSignalingManager(this);
    String userID;

    public static V2TIMManager getInstance() {
        if (instance == null) {
            synchronized (V2TIMManager.class) {
                if (instance == null) {
                    instance = new V2TIMManager();
                }
            }
        }
        return instance;
    }

    public V2TIMSignalingManager getSignalingManager() {
        return signaling;
    }

    public void login(String userID, String userSig, V2TIMCallback callback) {
        // Any non-empty userSig is accepted here and initSDK is not required, while the real SDK
        // needs initSDK first and verifies the userSig.
        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(userSig)) {
            answer(callback, ERR_INVALID_PARAMETERS, "userID and userSig must not be empty");
            return;
        }
        // Signing in again as someone else first signs this client out.
        online.remove(this.userID, this);
        this.userID = userID;
        online.put(userID, this);
        answer(callback, 0, null);
    }

    public void logout(V2TIMCallback callback) {
        online.remove(userID, this);
        userID = null;
        answer(callback, 0, null);
    }

    boolean isSignedIn() {
        return userID != null && online.get(userID) == this;
    }

    static void answer(final V2TIMCallback callback, final int code, final String desc) {
        post(() -> {
            if (callback == null) {
                return;
            }
            if (code == 0) {
                callback.onSuccess();
            } else {
                callback.onError(code, desc);
            }
        }, 0);
    }

    static void post(Runnable runnable, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMs);
    }
}

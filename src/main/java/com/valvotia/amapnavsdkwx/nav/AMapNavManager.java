/*
 * Holds, for each Context and each of three listener kinds, a list of JS callbacks behind one
 * Relay. Each Relay is registered once with that Context's AMapNavi. Adding a callback creates the
 * Relay on first use, and removing drops the Relay and every callback in it. Every public method
 * is synchronized on the singleton, so the maps and the registrations change together.
 */
package com.valvotia.amapnavsdkwx.nav;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AimlessModeListener;
import com.amap.api.navi.ParallelRoadListener;
import com.taobao.weex.bridge.JSCallback;
import com.valvotia.amapnavsdkwx.utils.CallbackUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Singleton keeping, per Context and listener kind, the JS callbacks and one listener registered
 * with that Context's AMapNavi, which sends every event to them as {type, data}.
 */
public class AMapNavManager {

    private static AMapNavManager instance = null;

    /**
     * The three maps are separate, so one Context can have up to three Relays, one per listener
     * kind.
     */
    private final Map<Context, Relay> mNaviRelays = new HashMap<>();
    private final Map<Context, Relay> mAimlessRelays = new HashMap<>();
    private final Map<Context, Relay> mParallelRelays = new HashMap<>();

    private AMapNavManager() {
    }

    public static AMapNavManager getInstance() {
        if (instance == null) {
            synchronized (AMapNavManager.class) {
                if (instance == null) {
                    instance = new AMapNavManager();
                }
            }
        }
        return instance;
    }

    public synchronized void addAMapNaviListener(Context context, JSCallback callback) {
        Relay relay = add(mNaviRelays, context, callback);
        if (relay != null) {
            // Registered only when add created the relay, so AMapNavi holds at most one navi
            // listener per context from here.
            AMapNavi.getInstance(context).addAMapNaviListener(relay);
        }
    }

    public synchronized void removeAMapNaviListener(Context context) {
        // Drops every JS callback of this context at once; there is no way to remove a single
        // callback.
        Relay relay = mNaviRelays.remove(context);
        if (relay != null) {
            AMapNavi.getInstance(context).removeAMapNaviListener(relay);
        }
    }

    public synchronized void addAimlessModeListener(Context context, JSCallback callback) {
        Relay relay = add(mAimlessRelays, context, callback);
        if (relay != null) {
            AMapNavi.getInstance(context).addAimlessModeListener(relay);
        }
    }

    public synchronized void removeAimlessModeListener(Context context) {
        Relay relay = mAimlessRelays.remove(context);
        if (relay != null) {
            AMapNavi.getInstance(context).removeAimlessModeListener(relay);
        }
    }

    public synchronized void addParallelRoadListener(Context context, JSCallback callback) {
        Relay relay = add(mParallelRelays, context, callback);
        if (relay != null) {
            AMapNavi.getInstance(context).addParallelRoadListener(relay);
        }
    }

    public synchronized void removeParallelRoadListener(Context context) {
        Relay relay = mParallelRelays.remove(context);
        if (relay != null) {
            AMapNavi.getInstance(context).removeParallelRoadListener(relay);
        }
    }

    /**
     * Adds the callback once to the context's relay; returns the relay only when it is new, so the
     * caller registers it once.
     */
    private static Relay add(Map<Context, Relay> relays, Context context, JSCallback callback) {
        // For example, adding callbacks A, A, B for one context creates one relay holding [A, B]
        // and returns it only on the first call.
        Relay relay = relays.get(context);
        boolean created = relay == null;
        if (created) {
            relay = new Relay();
            relays.put(context, relay);
        }
        // A null callback still creates and registers the relay, with no callback in it.
        if (callback != null && !relay.callbacks.contains(callback)) {
            relay.callbacks.add(callback);
        }
        return created ? relay : null;
    }

    /**
     * Registered as one kind of listener; each event goes to JS typed by the method's name.
     */
    private static class Relay implements AMapNaviListener, AimlessModeListener, ParallelRoadListener {

        /**
         * Copy-on-write, so a send that is iterating is not disturbed by callbacks added
         * meanwhile.
         */
        private final List<JSCallback> callbacks = new CopyOnWriteArrayList<>();

        private void send(String type, Object data) {
            // Every callback in the list is called through CallbackUtil's keep-alive path, so each
            // one can be invoked again for later events.
            CallbackUtil.onKeepAliveCallbacks(type, data, callbacks);
        }

        @Override
        public void onCalculateRouteSuccess(int[] routeIds) {
            // The route ids go to JS as an int array.
            send("onCalculateRouteSuccess", routeIds);
        }

        @Override
        public void onCalculateRouteFailure(int errorCode) {
            send("onCalculateRouteFailure", errorCode);
        }

        @Override
        public void onStartNavi(int type) {
            send("onStartNavi", type);
        }

        @Override
        public void onNaviInfoUpdate(int retainDistance) {
            send("onNaviInfoUpdate", retainDistance);
        }

        @Override
        public void onGetNavigationText(String text) {
            send("onGetNavigationText", text);
        }

        @Override
        public void onArriveDestination() {
            // No payload: the data is null.
            send("onArriveDestination", null);
        }

        @Override
        public void onGpsOpenStatus(boolean enabled) {
            send("onGpsOpenStatus", enabled);
        }

        @Override
        public void updateAimlessModeStatistics(int distance, int time) {
            // The two ints are packed into an object, for example {"distance":1200,"time":300}.
            JSONObject data = new JSONObject();
            data.put("distance", distance);
            data.put("time", time);
            send("updateAimlessModeStatistics", data);
        }

        @Override
        public void notifyParallelRoad(int parallelRoadType) {
            send("notifyParallelRoad", parallelRoadType);
        }
    }
}

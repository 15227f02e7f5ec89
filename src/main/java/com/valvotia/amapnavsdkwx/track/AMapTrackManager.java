/*
 * Keeps one shared AMapTrackClient and one long-lived JS callback for the whole process, and
 * forwards the client's track lifecycle events to that callback. init must run before
 * getMapTrackClient or setOnTrackListener, because the client field is null until then. The single
 * listener field is built once and reused. Each event it receives becomes a JSON payload tagged
 * with the event name, and is sent with keep-alive so the same JS callback can receive every later
 * event. setOnTrackListener swaps in a new JS callback, which then receives all following events.
 */
package com.valvotia.amapnavsdkwx.track;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.track.AMapTrackClient;
import com.amap.api.track.OnTrackLifecycleListener;
import com.taobao.weex.bridge.JSCallback;
import com.valvotia.amapnavsdkwx.utils.CallbackUtil;

public class AMapTrackManager {

    /**
     * Created on the first getInstance call and shared by every caller after that.
     */
    private static AMapTrackManager instance = null;

    private AMapTrackManager() {
    }

    public static AMapTrackManager getInstance() {
        if (instance == null) {
            synchronized (AMapTrackManager.class) {
                if (instance == null) {
                    instance = new AMapTrackManager();
                }
            }
        }
        return instance;
    }

    /**
     * Null until init runs, so getMapTrackClient returns null before init.
     */
    private AMapTrackClient mMapTrackClient = null;

    /**
     * Only the callback from the latest setOnTrackListener call receives events; while it is null,
     * CallbackUtil drops them.
     */
    private JSCallback mTrackCallback = null;

    /**
     * Each call replaces the client with a new one, and the listener registered on the old client
     * is not registered again here.
     */
    public void init(Context context) {
        mMapTrackClient = new AMapTrackClient(context);
    }


    public AMapTrackClient getMapTrackClient() {
        return mMapTrackClient;
    }


    /**
     * The listener reads mTrackCallback at the moment an event fires, so events go to whichever
     * callback was stored last.
     */
    private OnTrackLifecycleListener onTrackLifecycleListener = new OnTrackLifecycleListener() {
        @Override
        public void onBindServiceCallback(int status, String msg) {
            // The payload sent is
            // {"type":"onBindServiceCallback","data":{"status":status,"msg":msg}}, and the four
            // other methods use the same shape with their own type.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("status", status);
            jsonObject.put("msg", msg);
            CallbackUtil.onKeepAliveCallback("onBindServiceCallback", jsonObject, mTrackCallback);
        }

        @Override
        public void onStartGatherCallback(int status, String msg) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("status", status);
            jsonObject.put("msg", msg);
            CallbackUtil.onKeepAliveCallback("onStartGatherCallback", jsonObject, mTrackCallback);
        }

        @Override
        public void onStartTrackCallback(int status, String msg) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("status", status);
            jsonObject.put("msg", msg);
            CallbackUtil.onKeepAliveCallback("onStartTrackCallback", jsonObject, mTrackCallback);
        }

        @Override
        public void onStopGatherCallback(int status, String msg) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("status", status);
            jsonObject.put("msg", msg);
            CallbackUtil.onKeepAliveCallback("onStopGatherCallback", jsonObject, mTrackCallback);
        }

        @Override
        public void onStopTrackCallback(int status, String msg) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("status", status);
            jsonObject.put("msg", msg);
            CallbackUtil.onKeepAliveCallback("onStopTrackCallback", jsonObject, mTrackCallback);
        }
    };

    public void setOnTrackListener(JSCallback jsCallback) {
        mTrackCallback = jsCallback;
        mMapTrackClient.setOnTrackListener(onTrackLifecycleListener);
    }
}

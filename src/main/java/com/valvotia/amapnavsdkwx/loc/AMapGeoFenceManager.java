/*
 * Manages geofences on one lazily created GeoFenceClient. addGeoFence reads a JSON description,
 * sets the trigger actions and adds each fence according to its type. It then asks the client to
 * report fence events as broadcasts with GEOFENCE_BROADCAST_ACTION. registerReceiver subscribes
 * mGeoFenceReceiver to that same action, so fence events reach it only between registerReceiver
 * and unregisterReceiver. All state lives in the single instance returned by getInstance.
 */
package com.valvotia.amapnavsdkwx.loc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.fence.GeoFence;
import com.amap.api.fence.GeoFenceClient;
import com.amap.api.fence.GeoFenceListener;
import com.amap.api.location.DPoint;

import java.util.ArrayList;
import java.util.List;

public class AMapGeoFenceManager {

    /**
     * Used by createPendingIntent, by the receiver's IntentFilter and by the onReceive check; all
     * three must agree or fence broadcasts never reach mGeoFenceReceiver.
     */
    public static final String GEOFENCE_BROADCAST_ACTION = "com.location.apis.geofencedemo.broadcast";
    /**
     * Stays null until the first addGeoFence call, so removeGeoFence does nothing before that.
     */
    private GeoFenceClient mGeoFenceClient = null;

    private static AMapGeoFenceManager instance = null;

    private AMapGeoFenceManager() {
    }

    /**
     * The unsynchronized check skips the lock once the instance exists, and the second check
     * inside the lock stops two racing first calls from building two managers.
     */
    public static AMapGeoFenceManager getInstance() {
        if (instance == null) {
            synchronized (AMapGeoFenceManager.class) {
                if (instance == null) {
                    instance = new AMapGeoFenceManager();
                }
            }
        }
        return instance;
    }

    private GeoFenceListener fenceListener = new GeoFenceListener() {
        @Override
        public void onGeoFenceCreateFinished(List<GeoFence> geoFenceList, int errorCode, String customId) {
        }
    };

    public void addGeoFence(Context context, JSONObject options) {
        // The first call builds the client with the given context and a default mask of entering,
        // leaving and staying; later calls reuse that client and ignore their own context.
        if (mGeoFenceClient == null) {
            mGeoFenceClient = new GeoFenceClient(context);
            mGeoFenceClient.setGeoFenceListener(fenceListener);
            mGeoFenceClient.setActivateAction(GeoFenceClient.GEOFENCE_IN | GeoFenceClient.GEOFENCE_OUT | GeoFenceClient.GEOFENCE_STAYED);
        }
        if (options != null) {
            // An activateAction integer replaces the whole mask rather than adding to it; for
            // example, passing only the enter flag stops leave and stay events.
            if (options.containsKey("activateAction")) {
                mGeoFenceClient.setActivateAction(options.getIntValue("activateAction"));
            }
            if (options.containsKey("geoFences")) {
                JSONArray geoFences = options.getJSONArray("geoFences");
                // Each element is handled by the private overload, and an element whose type
                // matches no branch adds nothing.
                if (geoFences != null && geoFences.size() > 0) {
                    for (int i = 0; i < geoFences.size(); i++) {
                        addGeoFence(geoFences.getJSONObject(i));
                    }
                }
            }
        }
        // Runs even when options is null, so the broadcast is set up again for the existing
        // client.
        mGeoFenceClient.createPendingIntent(GEOFENCE_BROADCAST_ACTION);
    }

    public void removeGeoFence() {
        if (mGeoFenceClient != null) {
            mGeoFenceClient.removeGeoFence();
        }
    }

    public void registerReceiver(Context context) {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(GEOFENCE_BROADCAST_ACTION);
        // Connectivity broadcasts also pass this filter, but onReceive skips them because it
        // checks the action.
        context.registerReceiver(mGeoFenceReceiver, filter);
    }

    public void unregisterReceiver(Context context) {
        // Must follow a registerReceiver on the same context; Android throws
        // IllegalArgumentException when the receiver is not registered.
        context.unregisterReceiver(mGeoFenceReceiver);
    }

    private void addGeoFence(JSONObject geoFence) {
        // The type match ignores case, so "Round" and "round" both take the circle branch;
        // customId goes to every variant so that each fence carries the caller's id.
        if (geoFence != null && mGeoFenceClient != null) {
            String type = geoFence.getString("type");
            String customId = geoFence.getString("customId");
            if ("nearby".equalsIgnoreCase(type)) {
                String keyword = geoFence.getString("keyword");
                String poiType = geoFence.getString("poiType");
                String city = geoFence.getString("city");
                // fastjson returns 0 for a missing number, so an absent size or radius reaches the
                // client as 0.
                int size = geoFence.getIntValue("size");
                mGeoFenceClient.addGeoFence(keyword, poiType, city, size, customId);
            } else if ("keyword".equalsIgnoreCase(type)) {
                String keyword = geoFence.getString("keyword");
                String poiType = geoFence.getString("poiType");
                int size = geoFence.getIntValue("size");
                DPoint point = convertToDPoint(geoFence.getJSONObject("point"));
                float radius = geoFence.getFloatValue("radius");
                mGeoFenceClient.addGeoFence(keyword, poiType, point, radius, size, customId);
            } else if ("district".equalsIgnoreCase(type)) {
                String keyword = geoFence.getString("keyword");
                mGeoFenceClient.addGeoFence(keyword, customId);
            } else if ("round".equalsIgnoreCase(type)) {
                DPoint point = convertToDPoint(geoFence.getJSONObject("point"));
                float radius = geoFence.getFloatValue("radius");
                mGeoFenceClient.addGeoFence(point, radius, customId);
            } else if ("polygon".equalsIgnoreCase(type)) {
                List<DPoint> pointList = convertToDPoints(geoFence.getJSONArray("points"));
                mGeoFenceClient.addGeoFence(pointList, customId);
            }
        }
    }

    private List<DPoint> convertToDPoints(JSONArray points) {
        List<DPoint> dPointList = new ArrayList<>();
        // Null or empty input gives an empty list, never null; a null element still adds a blank
        // DPoint.
        if (points != null && points.size() > 0) {
            for (int i = 0; i < points.size(); i++) {
                dPointList.add(convertToDPoint(points.getJSONObject(i)));
            }
        }
        return dPointList;
    }

    private DPoint convertToDPoint(JSONObject point) {
        DPoint dPoint = new DPoint();
        // A null point leaves the DPoint's coordinates unset; a point that lacks latitude or
        // longitude gets 0 for that value.
        if (point != null) {
            dPoint.setLatitude(point.getDoubleValue("latitude"));
            dPoint.setLongitude(point.getDoubleValue("longitude"));
        }
        return dPoint;
    }

    private BroadcastReceiver mGeoFenceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Reads the extras stored under the keys event, customId, fenceid and fence.
            if (GEOFENCE_BROADCAST_ACTION.equals(action)) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    int status = bundle.getInt("event");
                    String customId = bundle.getString("customId");
                    String fenceId = bundle.getString("fenceid");
                    GeoFence fence = bundle.getParcelable("fence");
                }
            }
        }
    };
}

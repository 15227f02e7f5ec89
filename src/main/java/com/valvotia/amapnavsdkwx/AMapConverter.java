/*
 * Converts JSON from JS into AMap points, Android Locations and navi view options. Every point
 * conversion goes through hasPoint, so missing coordinates give null rather than a point at 0, 0.
 * View options are merged key by key over the current options, and images are decoded through
 * ConvertUtil.
 */
package com.valvotia.amapnavsdkwx;

import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNaviViewOptions;
import com.amap.api.navi.model.NaviLatLng;
import com.valvotia.amapnavsdkwx.utils.ConvertUtil;
import com.valvotia.amapnavsdkwx.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns JS objects into AMap types; a point or location without latitude and longitude gives null.
 */
public class AMapConverter {

    private static boolean hasPoint(JSONObject json) {
        // Both keys must be present and not JSON null. Coordinates of 0 are still a valid point.
        return json != null && json.get("latitude") != null && json.get("longitude") != null;
    }

    public static NaviLatLng convertToNaviLatLng(JSONObject json) {
        // For example, {"latitude":39.9,"longitude":116.4} gives NaviLatLng(39.9, 116.4), and
        // {"latitude":39.9} gives null.
        return hasPoint(json) ? new NaviLatLng(json.getDoubleValue("latitude"), json.getDoubleValue("longitude")) : null;
    }

    /**
     * Entries that are not points are left out; a null array gives an empty list.
     */
    public static List<NaviLatLng> convertToNaviLatLngs(JSONArray array) {
        // Order is kept. For example,
        // [{"latitude":1,"longitude":2},{},{"latitude":3,"longitude":4}] gives two points.
        List<NaviLatLng> result = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                NaviLatLng point = convertToNaviLatLng(array.getJSONObject(i));
                if (point != null) {
                    result.add(point);
                }
            }
        }
        return result;
    }

    public static LatLng convertToLatLng(JSONObject json) {
        return hasPoint(json) ? new LatLng(json.getDoubleValue("latitude"), json.getDoubleValue("longitude")) : null;
    }

    /**
     * The provider defaults to GPS and the time to now; "extras" go into the location's Bundle.
     */
    public static Location convertToLocation(JSONObject json) {
        if (!hasPoint(json)) {
            return null;
        }
        Location location = new Location(JsonUtil.getString(json, "provider", LocationManager.GPS_PROVIDER));
        location.setLatitude(json.getDoubleValue("latitude"));
        location.setLongitude(json.getDoubleValue("longitude"));
        location.setTime(JsonUtil.getLongValue(json, "time", System.currentTimeMillis()));
        // Optional fields are set only when their key is present, so a Location built without
        // accuracy, bearing, speed or altitude reports that it has none of them.
        if (json.containsKey("altitude")) {
            location.setAltitude(json.getDoubleValue("altitude"));
        }
        if (json.containsKey("accuracy")) {
            location.setAccuracy(json.getFloatValue("accuracy"));
        }
        if (json.containsKey("bearing")) {
            location.setBearing(json.getFloatValue("bearing"));
        }
        if (json.containsKey("speed")) {
            location.setSpeed(json.getFloatValue("speed"));
        }
        if (json.containsKey("extras")) {
            location.setExtras(ConvertUtil.convertToBundle(json.getJSONObject("extras")));
        }
        return location;
    }

    /**
     * Builds new options from the current ones: each key present sets its option, each absent key
     * keeps the current value.
     */
    public static AMapNaviViewOptions convertToAMapNaviViewOptions(AMapNaviViewOptions current, JSONObject json) {
        // When current is null, a fresh options object supplies every fallback value.
        AMapNaviViewOptions options = new AMapNaviViewOptions();
        if (current == null) {
            current = options;
        }
        // For example, json {"naviNight":true} over current options with zoom 18 gives naviNight
        // true and zoom 18; a null json keeps every current value.
        options.setLayoutVisible(JsonUtil.getBooleanValue(json, "layoutVisible", current.isLayoutVisible()));
        options.setSettingMenuEnabled(JsonUtil.getBooleanValue(json, "settingMenuEnabled", current.isSettingMenuEnabled()));
        options.setNaviNight(JsonUtil.getBooleanValue(json, "naviNight", current.isNaviNight()));
        options.setTrafficLayerEnabled(JsonUtil.getBooleanValue(json, "trafficLayerEnabled", current.isTrafficLayerEnabled()));
        options.setCompassEnabled(JsonUtil.getBooleanValue(json, "compassEnabled", current.isCompassEnabled()));
        options.setScreenAlwaysBright(JsonUtil.getBooleanValue(json, "screenAlwaysBright", current.isScreenAlwaysBright()));
        options.setAutoLockCar(JsonUtil.getBooleanValue(json, "autoLockCar", current.isAutoLockCar()));
        options.setLockMapDelayed(JsonUtil.getLongValue(json, "lockMapDelayed", current.getLockMapDelayed()));
        options.setZoom(JsonUtil.getIntValue(json, "zoom", current.getZoom()));
        options.setTilt(JsonUtil.getIntValue(json, "tilt", current.getTilt()));
        options.setCarBitmap(bitmap(json, "carBitmap", current.getCarBitmap()));
        options.setStartPointBitmap(bitmap(json, "startPointBitmap", current.getStartPointBitmap()));
        options.setEndPointBitmap(bitmap(json, "endPointBitmap", current.getEndPointBitmap()));
        return options;
    }

    // A file path or Base64 image (ConvertUtil); an empty string clears it.
    private static Bitmap bitmap(JSONObject json, String key, Bitmap current) {
        // A present key is converted even when its value is empty or null; only an absent key, or
        // a null json, keeps the current bitmap.
        return json != null && json.containsKey(key) ? ConvertUtil.convertToBitmap(json.getString(key)) : current;
    }
}

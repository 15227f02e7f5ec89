/*
 * Wraps one AMapLocationClient for the app. init creates the client with high-accuracy updates
 * every 1000 ms, setLocationOption swaps in a new option set, and startLocation and stopLocation
 * drive the client. Each fix passes through mLocationListener, which turns it into a JSON object
 * holding a code plus either data or msg, and sends it to the JS callback set by
 * setLocationCallback. startAlarm and stopAlarm schedule and cancel AMapLocService, which calls
 * startLocation and stopLocation on this same instance. init must run first; until then,
 * startLocation and stopLocation do nothing.
 */
package com.valvotia.amapnavsdkwx.loc;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.taobao.weex.bridge.JSCallback;

public class AMapLocManager {

    private AMapLocationClient mLocationClient = null;
    /**
     * setLocationCallback replaces this; while it is null, fixes are dropped.
     */
    private JSCallback mLocationCallback = null;

    private static AMapLocManager instance = null;

    private AMapLocManager() {
    }

    /**
     * The outer check avoids locking once the instance is built; the inner check stops two first
     * callers from each creating a manager.
     */
    public static AMapLocManager getInstance() {
        if (instance == null) {
            synchronized (AMapLocManager.class) {
                if (instance == null) {
                    instance = new AMapLocManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        // Only the first call builds the client; later calls keep the existing one, even when they
        // pass another context.
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(context);
            mLocationClient.setLocationListener(mLocationListener);
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            option.setInterval(1000);
            mLocationClient.setLocationOption(option);
        }
    }

    /**
     * Call after init, because mLocationClient is used here directly.
     */
    public void setLocationOption(JSONObject options) {
        if (options != null && options.size() > 0) {
            // A new option object is built each time, so settings from init or an earlier call are
            // not kept. Passing only needAddress, for example, resets the 1000 ms interval to the
            // option's default. Null or empty options leave the current settings in place.
            AMapLocationClientOption option = new AMapLocationClientOption();
            // The mode is always high accuracy, because no key changes it.
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            if (options.containsKey("interval")) {
                option.setInterval(options.getIntValue("interval"));
            }
            if (options.containsKey("needAddress")) {
                option.setNeedAddress(options.getBooleanValue("needAddress"));
            }
            if (options.containsKey("onceLocation")) {
                option.setOnceLocation(options.getBooleanValue("onceLocation"));
            }
            if (options.containsKey("onceLocationLatest")) {
                option.setOnceLocationLatest(options.getBooleanValue("onceLocationLatest"));
            }
            if (options.containsKey("mockEnable")) {
                option.setMockEnable(options.getBooleanValue("mockEnable"));
            }
            if (options.containsKey("httpTimeOut")) {
                option.setHttpTimeOut(options.getIntValue("httpTimeOut"));
            }
            if (options.containsKey("locationCacheEnable")) {
                option.setLocationCacheEnable(options.getBooleanValue("locationCacheEnable"));
            }
            mLocationClient.setLocationOption(option);
        }
    }

    public void setLocationCallback(JSCallback locationCallback) {
        this.mLocationCallback = locationCallback;
    }

    public void startLocation() {
        // This and stopLocation are no-ops before init.
        if (mLocationClient != null) {
            mLocationClient.startLocation();
        }
    }

    public void stopLocation() {
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
        }
    }

    private AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null && mLocationCallback != null) {
                JSONObject locationInfo = new JSONObject();
                locationInfo.put("code", aMapLocation.getErrorCode());
                // A code of 0 counts as success and adds the data object; any other code adds the
                // error text under msg instead.
                if (aMapLocation.getErrorCode() == 0) {
                    JSONObject data = new JSONObject();
                    data.put("locationType", aMapLocation.getLocationType());
                    data.put("latitude", aMapLocation.getLatitude());
                    data.put("longitude", aMapLocation.getLongitude());
                    data.put("altitude", aMapLocation.getAltitude());
                    data.put("accuracy", aMapLocation.getAccuracy());
                    data.put("speed", aMapLocation.getSpeed());
                    data.put("bearing", aMapLocation.getBearing());
                    data.put("buildingId", aMapLocation.getBuildingId());
                    data.put("floor", aMapLocation.getFloor());
                    data.put("address", aMapLocation.getAddress());
                    data.put("country", aMapLocation.getCountry());
                    data.put("province", aMapLocation.getProvince());
                    data.put("city", aMapLocation.getCity());
                    data.put("district", aMapLocation.getDistrict());
                    data.put("street", aMapLocation.getStreet());
                    data.put("streetNum", aMapLocation.getStreetNum());
                    data.put("cityCode", aMapLocation.getCityCode());
                    data.put("adCode", aMapLocation.getAdCode());
                    data.put("aoiName", aMapLocation.getAoiName());
                    data.put("poiName", aMapLocation.getPoiName());
                    data.put("gpsAccuracyStatus", aMapLocation.getGpsAccuracyStatus());
                    locationInfo.put("data", data);
                } else {
                    locationInfo.put("msg", aMapLocation.getErrorInfo());
                }
                // invokeAndKeepAlive keeps the Weex callback usable, so the same callback receives
                // every later fix, not only the first.
                mLocationCallback.invokeAndKeepAlive(locationInfo);
            }
        }
    };

    // 启动后台定位服务
    public void startAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // If getSystemService returns null, nothing is scheduled.
        if (alarmManager != null) {
            Intent locService = new Intent(context, AMapLocService.class);
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, locService, 0);
            // RTC_WAKEUP with the current time fires at once and then every 60 * 1000 ms = 60 s,
            // waking the device. Each firing asks Android to start AMapLocService, whose onCreate
            // runs only when the service is not already running.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 60 * 1000, pendingIntent);
        }
    }

    // 停止后台定位服务
    public void stopAlarm(Context context) {
        Intent locService = new Intent(context, AMapLocService.class);
        // Stopping the service triggers its onDestroy, which stops location updates.
        context.stopService(locService);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // The same intent and request code 0 give a PendingIntent that matches the one from
            // startAlarm, which cancel needs in order to remove the repeating alarm.
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, locService, 0);
            alarmManager.cancel(pendingIntent);
        }
    }
}

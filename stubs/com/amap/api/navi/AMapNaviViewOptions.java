// Stand-in for the AMap navigation SDK (its served build does not fit, see AMapNavi): the navigation view's settings.
package com.amap.api.navi;

import android.graphics.Bitmap;
import android.os.Bundle;

/** Each setting is kept in a Bundle, which the view saves with its state. */
public class AMapNaviViewOptions {

    final Bundle values;

    public AMapNaviViewOptions() {
        this(new Bundle());
    }

    AMapNaviViewOptions(Bundle values) {
        this.values = values;
    }

    public boolean isLayoutVisible() {
        return values.getBoolean("layoutVisible", true);
    }

    public void setLayoutVisible(boolean visible) {
        values.putBoolean("layoutVisible", visible);
    }

    public boolean isSettingMenuEnabled() {
        return values.getBoolean("settingMenuEnabled", false);
    }

    public void setSettingMenuEnabled(boolean enabled) {
        values.putBoolean("settingMenuEnabled", enabled);
    }

    public boolean isNaviNight() {
        return values.getBoolean("naviNight", false);
    }

    public void setNaviNight(boolean night) {
        values.putBoolean("naviNight", night);
    }

    public boolean isTrafficLayerEnabled() {
        return values.getBoolean("trafficLayerEnabled", true);
    }

    public void setTrafficLayerEnabled(boolean enabled) {
        values.putBoolean("trafficLayerEnabled", enabled);
    }

    public boolean isCompassEnabled() {
        return values.getBoolean("compassEnabled", true);
    }

    public void setCompassEnabled(boolean enabled) {
        values.putBoolean("compassEnabled", enabled);
    }

    public boolean isScreenAlwaysBright() {
        return values.getBoolean("screenAlwaysBright", true);
    }

    public void setScreenAlwaysBright(boolean bright) {
        values.putBoolean("screenAlwaysBright", bright);
    }

    public boolean isAutoLockCar() {
        return values.getBoolean("autoLockCar", true);
    }

    public void setAutoLockCar(boolean autoLockCar) {
        values.putBoolean("autoLockCar", autoLockCar);
    }

    public long getLockMapDelayed() {
        return values.getLong("lockMapDelayed", 5000);
    }

    public void setLockMapDelayed(long delayed) {
        values.putLong("lockMapDelayed", delayed);
    }

    public int getZoom() {
        return values.getInt("zoom", 18);
    }

    public void setZoom(int zoom) {
        values.putInt("zoom", zoom);
    }

    public int getTilt() {
        return values.getInt("tilt", 35);
    }

    public void setTilt(int tilt) {
        values.putInt("tilt", tilt);
    }

    public Bitmap getCarBitmap() {
        return values.getParcelable("carBitmap");
    }

    public void setCarBitmap(Bitmap bitmap) {
        values.putParcelable("carBitmap", bitmap);
    }

    public Bitmap getStartPointBitmap() {
        return values.getParcelable("startPointBitmap");
    }

    public void setStartPointBitmap(Bitmap bitmap) {
        values.putParcelable("startPointBitmap", bitmap);
    }

    public Bitmap getEndPointBitmap() {
        return values.getParcelable("endPointBitmap");
    }

    public void setEndPointBitmap(Bitmap bitmap) {
        values.putParcelable("endPointBitmap", bitmap);
    }
}

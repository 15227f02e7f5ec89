/*
 * Follows the activity lifecycle for the navi view. It remembers the bundle from the latest
 * activity creation, and forwards each state save to one listener. Both values live on a lazily
 * created singleton, and every callback other than create and save does nothing.
 */
package com.valvotia.amapnavsdkwx;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Registered for the activity lifecycle by the app's start: keeps the bundle an activity is
 * created with, for the navi view to restore, and hands each save to the one activity listener.
 */
public class AMapViewManager implements Application.ActivityLifecycleCallbacks {

    private static AMapViewManager instance = null;

    /**
     * Overwritten by every onActivityCreated, and set to null when an activity starts fresh.
     */
    private Bundle mSavedInstanceState = null;
    /**
     * Holds a single listener; setActivityListener replaces any earlier one.
     */
    private OnActivityListener mActivityListener = null;

    private AMapViewManager() {
    }

    public static AMapViewManager getInstance() {
        if (instance == null) {
            synchronized (AMapViewManager.class) {
                if (instance == null) {
                    instance = new AMapViewManager();
                }
            }
        }
        return instance;
    }

    public Bundle getSavedInstanceState() {
        return mSavedInstanceState;
    }

    public void setActivityListener(OnActivityListener activityListener) {
        mActivityListener = activityListener;
    }

    public void removeActivityListener(OnActivityListener activityListener) {
        // Clears the listener only when it is the same instance, so a stale listener removing
        // itself does not drop a newer one.
        if (mActivityListener == activityListener) {
            mActivityListener = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mSavedInstanceState = savedInstanceState;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // With no listener set, the save is ignored.
        if (mActivityListener != null) {
            mActivityListener.onActivitySaveInstanceState(outState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public interface OnActivityListener {
        void onActivitySaveInstanceState(Bundle outState);
    }
}

/*
 * Ties location updates to the service's lifetime: creating the service starts updates on the
 * shared AMapLocManager, and destroying it stops them. onBind returns null, so the service is
 * started rather than bound.
 */
package com.valvotia.amapnavsdkwx.loc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AMapLocService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        AMapLocManager.getInstance().startLocation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AMapLocManager.getInstance().stopLocation();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}

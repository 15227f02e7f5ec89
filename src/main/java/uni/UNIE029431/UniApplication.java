package uni.UNIE029431;

import android.app.Application;

import com.valvotia.amapnavsdkwx.AMapViewManager;
import com.valvotia.amapnavsdkwx.loc.AMapLocManager;
import com.valvotia.amapnavsdkwx.track.AMapTrackManager;

/**
 * The app's start, named in the manifest: sets up the location and track clients the modules use
 * and lets the navi view follow the activity lifecycle.
 */
public class UniApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity or module, so the location and track
        // singletons have the application context by the time JS first calls them.
        AMapLocManager.getInstance().init(this);
        AMapTrackManager.getInstance().init(this);
        registerActivityLifecycleCallbacks(AMapViewManager.getInstance());
    }
}

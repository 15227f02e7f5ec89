package uni.UNIE029431;

import android.app.Activity;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXModule;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import io.dcloud.feature.uniapp.common.UniModule;

/** Plays the uni-app host in tests: a page on an Activity, modules made as the host makes them. */
public final class Host {

    public static WXSDKInstance instance() {
        // setup() takes the Activity through create, start and resume, so the page has a live
        // context.
        return new WXSDKInstance(Robolectric.buildActivity(Activity.class).setup().get());
    }

    public static <T extends WXModule> T module(Class<T> type, WXSDKInstance instance) throws Exception {
        T module = type.getDeclaredConstructor().newInstance();
        // Set directly, since the host fills these in after construction.
        module.mWXSDKInstance = instance;
        if (module instanceof UniModule) {
            ((UniModule) module).mUniSDKInstance = instance;
        }
        return module;
    }

    /**
     * Robolectric keeps static fields from test to test: this drops the given singletons
     * (their static "instance") and runs the app's start again, as a new process would.
     */
    public static void restart(Class<?>... singletons) throws Exception {
        for (Class<?> singleton : singletons) {
            // Each class must declare a static field named instance; a missing one throws
            // NoSuchFieldException.
            java.lang.reflect.Field field = singleton.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // Runs the app's start again, so whatever it sets up is made afresh.
        RuntimeEnvironment.getApplication().onCreate();
    }
}

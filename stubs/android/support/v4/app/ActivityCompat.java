// Stand-in for the support library's ActivityCompat: its permission calls, which the served
// support jars lack, handed on to the framework.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;

public class ActivityCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
    }

    /**
     * Calls the API 23 method, unlike the support library's fallback for older devices.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}

package com.valvotia.amapnavsdkwx.loc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uni.UNIE029431.RecordingJSCallback;

/** Location without the location permission: a JVM of its own, since the SDK keeps static state. */
@RunWith(RobolectricTestRunner.class)
public class AMapLocPermissionTest {

    private RecordingJSCallback callback = new RecordingJSCallback();

    @Test
    public void missingPermissionReachesJsAsCodeAndMsg() throws Exception {
        // Unlike in AMapLocTest, no location permission is granted here. The loop allows up to 20
        // settles, about 6 s of real sleep, for the failure to arrive.
        AMapLocTest.startLocation(callback);
        // Without the permission the device sends no fixes.
        for (int i = 0; i < 20 && callback.results.isEmpty(); i++) {
            AMapLocTest.settle();
        }
        JSONObject failure = callback.last();
        assertEquals(12, failure.getIntValue("code"));
        assertTrue(failure.getString("msg").length() > 0);
        assertFalse(failure.containsKey("data"));
    }

}

/*
 * Exposes location control to Weex JavaScript. Each @JSMethod forwards to the shared
 * AMapLocManager, so every module instance drives the same location client and callback.
 */
package com.valvotia.amapnavsdkwx.loc;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

public class AMapLocModule extends WXModule {

    @JSMethod
    public void setLocationOption(JSONObject options) {
        AMapLocManager.getInstance().setLocationOption(options);
    }

    /**
     * The callback is kept and invoked for every fix, not just once.
     */
    @JSMethod
    public void setLocationCallback(JSCallback locationCallback) {
        AMapLocManager.getInstance().setLocationCallback(locationCallback);
    }

    @JSMethod
    public void startLocation() {
        AMapLocManager.getInstance().startLocation();
    }

    @JSMethod
    public void stopLocation() {
        AMapLocManager.getInstance().stopLocation();
    }
}

// Stand-in for the uni-app/Weex host (not served): a native module; the host sets its instance.
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

public class WXModule {

    public WXSDKInstance mWXSDKInstance;

    public void onActivityDestroy() {
    }
}

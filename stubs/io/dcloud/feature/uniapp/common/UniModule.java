// Stand-in for the uni-app host (not served): a native module; the host sets both instance fields.
package io.dcloud.feature.uniapp.common;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXModule;

public class UniModule extends WXModule {

    public WXSDKInstance mUniSDKInstance;
}

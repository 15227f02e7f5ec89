// Stand-in for the uni-app/Weex host (not served): a JS function handed to native code.
package com.taobao.weex.bridge;

public interface JSCallback {

    /** Calls the JS function once; the host then forgets it. */
    void invoke(Object data);

    /** Calls the JS function and keeps it for later calls. */
    void invokeAndKeepAlive(Object data);
}

/*
 * Wraps a payload for a Weex JS callback. Each helper builds a JSONObject with one tag key (code,
 * result or type) and, when data is not null, a "data" key, then invokes the callback. A null
 * callback makes every helper do nothing. The onCallback overloads use the single-use invoke; the
 * keep-alive ones use invokeAndKeepAlive so the same callback can be called again.
 */
package com.valvotia.amapnavsdkwx.utils;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;

import java.util.List;

public class CallbackUtil {

    /**
     * 加入固定code到回调中
     *
     * @param code
     * @param data
     * @param jsCallback
     */
    public static void onCallback(int code, Object data, JSCallback jsCallback) {
        // onCallback(0, null, cb) sends {"code":0}, and onCallback(1, x, cb) sends
        // {"code":1,"data":x}.
        if (jsCallback != null) {
            JSONObject result = new JSONObject();
            result.put("code", code);
            if (data != null) {
                result.put("data", data);
            }
            jsCallback.invoke(result);
        }
    }

    /**
     * 加入固定result到回调中
     *
     * @param result
     * @param data
     * @param jsCallback
     */
    public static void onCallback(boolean result, Object data, JSCallback jsCallback) {
        // onCallback(true, null, cb) sends {"result":true}.
        if (jsCallback != null) {
            JSONObject resultJson = new JSONObject();
            resultJson.put("result", result);
            if (data != null) {
                resultJson.put("data", data);
            }
            jsCallback.invoke(resultJson);
        }
    }

    /**
     * 加入固定type到回调中
     *
     * @param type
     * @param data
     * @param jsCallback
     */
    public static void onCallback(String type, Object data, JSCallback jsCallback) {
        // Track replies use this overload: the type is the name of the SDK listener method.
        if (jsCallback != null) {
            JSONObject resultJson = new JSONObject();
            resultJson.put("type", type);
            if (data != null) {
                resultJson.put("data", data);
            }
            jsCallback.invoke(resultJson);
        }
    }

    /**
     * 加入固定type并保持回调可重复调用
     *
     * @param type
     * @param data
     * @param jsCallback
     */
    public static void onKeepAliveCallback(String type, Object data, JSCallback jsCallback) {
        // invokeAndKeepAlive keeps the JS function registered, so the manager's listener can call
        // it for every lifecycle event.
        if (jsCallback != null) {
            JSONObject resultJson = new JSONObject();
            resultJson.put("type", type);
            if (data != null) {
                resultJson.put("data", data);
            }
            jsCallback.invokeAndKeepAlive(resultJson);
        }
    }

    /**
     * 加入固定type并保持回调可重复调用
     *
     * @param type
     * @param data
     * @param callbacks
     */
    public static void onKeepAliveCallbacks(String type, Object data, List<JSCallback> callbacks) {
        // A null or empty list does nothing; null entries in the list are skipped by the check in
        // onKeepAliveCallback, and every callback receives the same data object.
        if (callbacks != null && callbacks.size() > 0) {
            for (JSCallback callback : callbacks) {
                onKeepAliveCallback(type, data, callback);
            }
        }
    }
}

package com.valvotia.amapnavsdkwx.utils;

import com.alibaba.fastjson.JSONObject;

/**
 * Typed getters that return the given default only when the object is null or the key is absent.
 */
public class JsonUtil {

    public static int getIntValue(JSONObject jsonObject, String key, int defaultKey) {
        int value = defaultKey;
        // A key that is present with a null value still takes the fastjson getter's result rather
        // than the default, for example 0 from getIntValue.
        if (jsonObject != null && jsonObject.containsKey(key)) {
            value = jsonObject.getIntValue(key);
        }
        return value;
    }

    public static byte getByteValue(JSONObject jsonObject, String key, byte defaultKey) {
        byte value = defaultKey;
        if (jsonObject != null && jsonObject.containsKey(key)) {
            value = jsonObject.getByteValue(key);
        }
        return value;
    }

    public static boolean getBooleanValue(JSONObject jsonObject, String key, boolean defaultKey) {
        boolean value = defaultKey;
        if (jsonObject != null && jsonObject.containsKey(key)) {
            value = jsonObject.getBooleanValue(key);
        }
        return value;
    }

    public static long getLongValue(JSONObject jsonObject, String key, long defaultKey) {
        long value = defaultKey;
        if (jsonObject != null && jsonObject.containsKey(key)) {
            value = jsonObject.getLongValue(key);
        }
        return value;
    }

    public static float getFloatValue(JSONObject jsonObject, String key, float defaultKey) {
        float value = defaultKey;
        if (jsonObject != null && jsonObject.containsKey(key)) {
            value = jsonObject.getFloatValue(key);
        }
        return value;
    }

    public static double getDoubleValue(JSONObject jsonObject, String key, double defaultKey) {
        double value = defaultKey;
        if (jsonObject != null && jsonObject.containsKey(key)) {
            value = jsonObject.getDoubleValue(key);
        }
        return value;
    }

    public static short getShortValue(JSONObject jsonObject, String key, short defaultKey) {
        short value = defaultKey;
        if (jsonObject != null && jsonObject.containsKey(key)) {
            value = jsonObject.getShortValue(key);
        }
        return value;
    }

    public static String getString(JSONObject jsonObject, String key, String defaultKey) {
        String value = defaultKey;
        if (jsonObject != null && jsonObject.containsKey(key)) {
            // Present non-string values come back as their string form, and an explicit null gives
            // null rather than the default.
            value = jsonObject.getString(key);
        }
        return value;
    }

    public static byte[] getBytes(JSONObject jsonObject, String key, byte[] defaultKey) {
        byte[] value = defaultKey;
        if (jsonObject != null && jsonObject.containsKey(key)) {
            value = jsonObject.getBytes(key);
        }
        return value;
    }
}

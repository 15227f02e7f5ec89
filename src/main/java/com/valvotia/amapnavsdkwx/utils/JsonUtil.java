/*
 * Typed getters that return the caller's default when the JSONObject is null or lacks the key, and
 * otherwise leave the conversion to fastjson's own getter. A key that is present with a null value
 * counts as present, so the fastjson result for null is returned, not the default.
 */
package com.valvotia.amapnavsdkwx.utils;

import com.alibaba.fastjson.JSONObject;

public class JsonUtil {

    /**
     * With default 5: {} gives 5, {"a":"12"} gives 12 through fastjson's conversion, and
     * {"a":null} gives 0, not 5.
     */
    public static int getIntValue(JSONObject jsonObject, String key, int defaultValue) {
        int value = defaultValue;
        if (jsonObject != null && jsonObject.containsKey(key)) {
            value = jsonObject.getIntValue(key);
        }
        return value;
    }

    /**
     * Same rule as getIntValue: a present key holding null yields 0, not defaultValue.
     */
    public static byte getByteValue(JSONObject jsonObject, String key, byte defaultValue) {
        byte value = defaultValue;
        if (jsonObject != null && jsonObject.containsKey(key)) {
            value = jsonObject.getByteValue(key);
        }
        return value;
    }

    /**
     * A present key holding null yields false, not defaultValue.
     */
    public static boolean getBooleanValue(JSONObject jsonObject, String key, boolean defaultValue) {
        boolean value = defaultValue;
        if (jsonObject != null && jsonObject.containsKey(key)) {
            value = jsonObject.getBooleanValue(key);
        }
        return value;
    }

    /**
     * Same presence rule; a present null yields 0.
     */
    public static long getLongValue(JSONObject jsonObject, String key, long defaultValue) {
        long value = defaultValue;
        if (jsonObject != null && jsonObject.containsKey(key)) {
            value = jsonObject.getLongValue(key);
        }
        return value;
    }

    /**
     * Same presence rule; a present null yields 0.
     */
    public static float getFloatValue(JSONObject jsonObject, String key, float defaultValue) {
        float value = defaultValue;
        if (jsonObject != null && jsonObject.containsKey(key)) {
            value = jsonObject.getFloatValue(key);
        }
        return value;
    }

    /**
     * Same presence rule; a present null yields 0.
     */
    public static double getDoubleValue(JSONObject jsonObject, String key, double defaultValue) {
        double value = defaultValue;
        if (jsonObject != null && jsonObject.containsKey(key)) {
            value = jsonObject.getDoubleValue(key);
        }
        return value;
    }

    /**
     * Same presence rule; a present null yields 0.
     */
    public static short getShortValue(JSONObject jsonObject, String key, short defaultValue) {
        short value = defaultValue;
        if (jsonObject != null && jsonObject.containsKey(key)) {
            value = jsonObject.getShortValue(key);
        }
        return value;
    }

    /**
     * A present key holding null returns null, not defaultValue; a non-string value such as 3
     * comes back as its text "3".
     */
    public static String getString(JSONObject jsonObject, String key, String defaultValue) {
        String value = defaultValue;
        if (jsonObject != null && jsonObject.containsKey(key)) {
            value = jsonObject.getString(key);
        }
        return value;
    }

    /**
     * A present key holding null returns null, not defaultValue; other values are converted by
     * fastjson's getBytes.
     */
    public static byte[] getBytes(JSONObject jsonObject, String key, byte[] defaultValue) {
        byte[] value = defaultValue;
        if (jsonObject != null && jsonObject.containsKey(key)) {
            value = jsonObject.getBytes(key);
        }
        return value;
    }
}

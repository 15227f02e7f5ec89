/*
 * Converts values between fastjson and Android types: a JSONObject to and from a Bundle, and a
 * Bitmap to and from Base64 text or an image file path. Every method accepts null or empty input
 * and returns an empty Bundle, an empty JSONObject or null in that case.
 */
package com.valvotia.amapnavsdkwx.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ConvertUtil {

    /**
     * Copies only top-level Boolean, Byte, Short, Integer, Long, Float, Double and String values;
     * null values and any other type, such as a nested JSONObject, a JSONArray or a BigDecimal,
     * are skipped without error.
     */
    public static Bundle convertToBundle(JSONObject jsonObject) {
        Bundle result = new Bundle();
        if (jsonObject != null) {
            for (String key : jsonObject.keySet()) {
                // The runtime class of the raw value picks the Bundle type, so {"a":1,"b":1L}
                // stores "a" with putInt and "b" with putLong.
                Object object = jsonObject.get(key);
                if (object instanceof Boolean) {
                    result.putBoolean(key, jsonObject.getBooleanValue(key));
                    continue;
                }
                if (object instanceof Byte) {
                    result.putByte(key, jsonObject.getByteValue(key));
                    continue;
                }
                if (object instanceof Short) {
                    result.putShort(key, jsonObject.getShortValue(key));
                    continue;
                }
                if (object instanceof Integer) {
                    result.putInt(key, jsonObject.getIntValue(key));
                    continue;
                }
                if (object instanceof Long) {
                    result.putLong(key, jsonObject.getLongValue(key));
                    continue;
                }
                if (object instanceof Float) {
                    result.putFloat(key, jsonObject.getFloatValue(key));
                    continue;
                }
                if (object instanceof Double) {
                    result.putDouble(key, jsonObject.getDoubleValue(key));
                    continue;
                }
                if (object instanceof String) {
                    result.putString(key, jsonObject.getString(key));
                    continue;
                }
            }
        }
        return result;
    }

    /**
     * Copies every value as it is, including nested Bundles or arrays, and leaves turning them
     * into JSON to fastjson; a null bundle gives {}.
     */
    public static JSONObject convertBundle(Bundle bundle) {
        JSONObject bundleJson = new JSONObject();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object object = bundle.get(key);
                bundleJson.put(key, object);
            }
        }
        return bundleJson;
    }

    // 以图片扩展名结尾时按文件路径解码，否则按Base64内容解码
    public static Bitmap convertToBitmap(String fileString) {
        // A null or empty string returns null without decoding.
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(fileString)) {
            // The check ignores case, so "photo.JPG" is read as a file path; any other string,
            // including a path ending in ".webp", is treated as Base64.
            if (fileString.toLowerCase().endsWith(".png")
                    || fileString.toLowerCase().endsWith(".jpg")
                    || fileString.toLowerCase().endsWith(".jpeg")) {
                bitmap = BitmapFactory.decodeFile(fileString);
            } else {
                // Android's Base64.decode throws IllegalArgumentException on malformed input, and
                // nothing here catches it; decodeByteArray returns null for bytes that are not an
                // image.
                byte[] input = Base64.decode(fileString, Base64.DEFAULT);
                bitmap = BitmapFactory.decodeByteArray(input, 0, input.length);
            }
        }
        return bitmap;
    }

    /**
     * Always encodes as JPEG at quality 100, so transparency is lost; Base64.DEFAULT wraps lines,
     * so the string contains newlines. Returns null for a null bitmap or after an IOException.
     */
    public static String convertBitmap(Bitmap bitmap) {
        String string = null;
        ByteArrayOutputStream bStream = null;
        if (bitmap != null) {
            try {
                bStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bStream);
                // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
                // full buffer on the next line.
                bStream.flush();
                bStream.close();
                byte[] bytes = bStream.toByteArray();
                string = Base64.encodeToString(bytes, Base64.DEFAULT);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // This second flush and close repeat the ones in the try block and change nothing
                // for an in-memory stream.
                if (bStream != null) {
                    try {
                        bStream.flush();
                        bStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return string;
    }
}

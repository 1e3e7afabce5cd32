/*
 * Reads typed values from a JSONObject without throwing: each getter returns a fixed fallback when
 * the key is absent or its value cannot be converted, logging the conversion failure. The object
 * itself must not be null, since has() is called on it.
 */
package com.mitador.commonlib.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    public static String getStringIfHas(JSONObject object,String name){
        String str = "";
        if(object.has(name)){
            try {
                str = object.getString(name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return str;
    }
    public static int getIntIfHas(JSONObject object,String name){
        // Integer.MIN_VALUE marks a missing or unconvertible int; a numeric string such as "12"
        // still converts to 12.
        int value = Integer.MIN_VALUE;
        if(object.has(name)){
            try {
                value = object.getInt(name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    public static long getLongIfHas(JSONObject object,String name){
        long value = Long.MIN_VALUE;
        if(object.has(name)){
            try {
                value = object.getLong(name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    public static double getDoubleIfHas(JSONObject object,String name){
        // Double.MIN_VALUE is the smallest positive double, not a negative number, so this
        // fallback compares greater than zero.
        double value = Double.MIN_VALUE;
        if(object.has(name)){
            try {
                value = object.getDouble(name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }
    public static boolean getBooleanIfHas(JSONObject object,String name){
        boolean bool = false;
        if(object.has(name)){
            try {
                bool = object.getBoolean(name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return bool;
    }
}

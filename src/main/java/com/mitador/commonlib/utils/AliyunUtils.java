/*
 * Parses a JSON image descriptor string and reads its bucket name, trying the lower-case key and
 * then the camel-case one.
 */
package com.mitador.commonlib.utils;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AliyunUtils {

    public static String getAliUri(String imageUri){
        String url = null;
        String bucketname = null;
        try {
            JSONObject obj = new JSONObject(imageUri);
            bucketname = JsonUtils.getStringIfHas(obj, "bucketname");
            // getStringIfHas returns an empty string for an absent key, which triggers the
            // camel-case fallback.
            if(TextUtils.isEmpty(bucketname)){
                bucketname = JsonUtils.getStringIfHas(obj, "bucketName");
            }
            JsonUtils.getStringIfHas(obj, "key");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return url;
    }

}

/*
 * Extracts the thumbnail value from a JSON image descriptor string, returning an empty string for
 * null or empty input, malformed JSON or a missing thumbnail key.
 */
package com.mitador.commonlib.utils;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageUtils {
    public static String getUri(String imageUri){
        String url = "";
        if(!TextUtils.isEmpty(imageUri)) {
            try {
                JSONObject obj = new JSONObject(imageUri);
                url = JsonUtils.getStringIfHas(obj, "thumbnail");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return url;
    }

}

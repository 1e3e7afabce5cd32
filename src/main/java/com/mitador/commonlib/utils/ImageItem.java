/*
 * Sorts the string fields of an image JSON object into image, thumbnail, GPRS image and bucket
 * name by matching substrings of each key.
 */
package com.mitador.commonlib.utils;

import java.util.Iterator;

import org.json.JSONObject;

public class ImageItem {
    private String thumbnail;
    private String image;
    private String gprsImg;
    private String bucketname;

    public ImageItem(JSONObject obj){
        if(obj != null){
            Iterator<?> itor = obj.keys();
            while (itor.hasNext()){
                String key = itor.next().toString();
                // Checks run in order, so a key such as "thumbnail_image" lands in image; when
                // several keys match one field the last one iterated wins, and a null object
                // leaves every field null.
                if(key.contains("image")){
                    image = JsonUtils.getStringIfHas(obj, key);
                }else if(key.contains("thumbnail")){
                    thumbnail = JsonUtils.getStringIfHas(obj, key);
                }else if(key.contains("gprs")){
                    gprsImg = JsonUtils.getStringIfHas(obj, key);
                }else if(key.contains("bucketname")){
                    bucketname = JsonUtils.getStringIfHas(obj, key);
                }
            }
        }
    }

    public String getImage() {
        return image;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getGprsImage() {
        return gprsImg;
    }

    public String getBucketname(){
        return bucketname;
    }
}

/*
 * At process start, after the base application has initialised, records the app type "0" and a
 * fixed secret key in the shared preferences, initialises the Baidu map SDK and starts
 * HaimaClientService.
 */
package com.mitador.haimacar.app;

import android.content.Intent;

import com.baidu.mapapi.SDKInitializer;
import com.mitador.commonlib.app.BaseApplication;
import com.mitador.commonlib.utils.CommonPreferenceUtils;
import com.mitador.haimacar.service.HaimaClientService;

public class MyApplication extends BaseApplication{

    @Override
    public void onCreate() {
        super.onCreate();

        CommonPreferenceUtils.getInstance().setAppType("0");
        CommonPreferenceUtils.getInstance().setSecretKey("YOUR_SECRET_KEY");
        SDKInitializer.initialize(this);

        Intent intent = new Intent(this, HaimaClientService.class);
        startService(intent);
    }
}

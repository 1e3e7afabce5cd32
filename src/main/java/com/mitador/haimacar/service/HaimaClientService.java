/*
 * Watches shared preferences while the service exists, registering in onCreate and removing itself
 * in onDestroy. When force_upgrade is written as true, or user_id changes because of logout or an
 * invalid session, it starts MainActivity with the force_upgrade or need_login action. Static
 * per-action counters let each action do so only on its first request.
 */
package com.mitador.haimacar.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.mitador.commonlib.utils.CommonPreferenceUtils;
import com.mitador.haimacar.ui.MainActivity;

public class HaimaClientService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener{
	/**
	 * Static, so the counts are shared by every instance of the service in the process rather than
	 * kept per instance.
	 */
	public static int loginCount=0;
	public static int forceCount=0;
	public static int rongCount=0;
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can only start this service, not bind to it.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		CommonPreferenceUtils.getInstance().registerListener(this);
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		CommonPreferenceUtils.getInstance().unregisterListener(this);
		
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);

	}
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		if(key.equalsIgnoreCase("force_upgrade")) {
			if(CommonPreferenceUtils.getInstance().getForceUpgrade()) {
				startMainActivity("force_upgrade");
			}
		} else if(key.equalsIgnoreCase("user_id")) {
			int reason=CommonPreferenceUtils.getInstance().getUserIdChangeReason();
			// Any other reason leaves the current screen as it is.
			switch(reason) {
			case CommonPreferenceUtils.USER_ID_CHANGE_REASON_LOGOUT:
			case CommonPreferenceUtils.USER_ID_CHANGE_REASON_SESSION_INVALID:
				startMainActivity("need_login");
				break;
			}
		} 
	}

	private void startMainActivity(String action){
	    Log.e("tag", "service_start");
        
        if(action.equals("force_upgrade")){
            forceCount++;
        }
        if(action.equals("need_login")){
          loginCount++;
        }
        
        // Opens the activity only on this action's first request, while its own counter is 1.
        if((action.equals("force_upgrade") ? forceCount : loginCount) == 1){
            Intent intent = new Intent(this,MainActivity.class);
            intent.setAction(action);
            // Required because a Service has no task of its own to start an activity into.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
	}
	
}

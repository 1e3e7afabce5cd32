/*
 * Asks the server for the newest app version, sending the installed one. On success it stores the
 * returned version, download url and details in CommonPreferenceUtils before notifying the UI
 * handler, so the handler reads fresh values. Failure codes and bodies are passed through
 * unchanged.
 */
package com.mitador.haimacar.set.task;

import com.mitador.commonlib.network.HttpAsyncTask;
import com.mitador.commonlib.network.ResponseCode;
import com.mitador.commonlib.network.ResponseUiHandler;
import com.mitador.commonlib.utils.CommonPreferenceUtils;
import com.mitador.commonlib.utils.JsonUtils;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Upgrade extends HttpAsyncTask {

	private WeakReference<ResponseUiHandler> handler;
	public static final String URL_UPGRADE = "/app/versionUpdateForAndroidCustomer.do";

	public Upgrade(ResponseUiHandler handler) {
		super();
		this.handler = new WeakReference<ResponseUiHandler>(handler);
	}

	@Override
	public void onHttpResults(int code, String result, long queryTimestamp) {
	    
		// A body that fails to parse as JSON is only logged, and the handler then gets no callback
		// at all.
		if(code==ResponseCode.OK){
			try {
				JSONObject obj=new JSONObject(result);
				CommonPreferenceUtils.getInstance().setUpgradeAppVersion(JsonUtils.getStringIfHas(obj, "version"));
				CommonPreferenceUtils.getInstance().setUpgradeUrl(JsonUtils.getStringIfHas(obj, "url"));
				CommonPreferenceUtils.getInstance().setUpgradeInfo(JsonUtils.getStringIfHas(obj,"details"));
				// Notified only after all three values are stored, which SettingActivity relies on
				// when it compares versions.
				if (handler.get() != null)
					handler.get().handleResponse(this.getClass().getName(), code, result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else	if (handler.get() != null)
			handler.get().handleResponse(this.getClass().getName(), code, result);
	}

	@Override
	public String getParams(List<NameValuePair> list) {
		list.add(new BasicNameValuePair("version",CommonPreferenceUtils.getInstance().getAppVersion()));
		return URL_UPGRADE;
	}

}

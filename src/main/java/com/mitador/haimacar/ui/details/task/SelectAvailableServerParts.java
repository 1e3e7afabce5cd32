/*
 * Requests the parts available for one category and car configuration. getParams adds both values
 * as form fields and returns the selectAvailableServerParts path. onHttpResults hands the code and
 * body to the weakly held handler, tagged with this class's name, but only while that handler
 * still exists.
 */
package com.mitador.haimacar.ui.details.task;

import com.mitador.commonlib.network.HttpAsyncTask;
import com.mitador.commonlib.network.ResponseUiHandler;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SelectAvailableServerParts extends HttpAsyncTask {
	private WeakReference<ResponseUiHandler> handler;
	public static final String URL_SELECTAVAILABLE = "/appointment/selectAvailableServerParts.do";
	private String category;
	private String carConfigId;

	public SelectAvailableServerParts(ResponseUiHandler handler, String category, String carConfigId) {
		this.handler = new WeakReference<ResponseUiHandler>(handler);
		this.category = category;
		this.carConfigId = carConfigId;
	}

	@Override
	public void onHttpResults(int code, String result, long time) {
		if (handler.get() != null) {
			handler.get().handleResponse(getClass().getName(), code, result);
		}
	}

	@Override
	public String getParams(List<NameValuePair> args) {
		args.add(new BasicNameValuePair("category", category));
		args.add(new BasicNameValuePair("carConfigId", carConfigId));
		return URL_SELECTAVAILABLE;
	}

}

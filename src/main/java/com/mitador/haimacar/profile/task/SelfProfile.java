/*
 * Fetches the current user's personal info: no fields are added, getParams returns the request
 * path, and the response code and raw body go to the handler, tagged with this class's name,
 * unless it has been collected.
 */
package com.mitador.haimacar.profile.task;

import com.mitador.commonlib.network.HttpAsyncTask;
import com.mitador.commonlib.network.ResponseUiHandler;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.NameValuePair;

/*
 * 获取个人信息
 * @url:/user/personalInfo.do
 * @params: none
 */
public class SelfProfile extends HttpAsyncTask{
	public static final String URL_PERSONAL="/user/personalInfo.do";
	private WeakReference<ResponseUiHandler> handler;
	public SelfProfile(ResponseUiHandler handler){
		this.handler=new WeakReference<ResponseUiHandler>(handler);
	}
	@Override
	public void onHttpResults(int responseCode, String data, long queryTimestamp) {
		if ( handler.get()!= null) {
			handler.get().handleResponse(getClass().getName(), responseCode, data);
		}

	}

	@Override
	public String getParams(List<NameValuePair> params) {
		
		return URL_PERSONAL;
	}

}

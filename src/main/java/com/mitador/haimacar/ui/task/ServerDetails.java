/*
 * Requests the details of one service package: the constructor's id is sent under
 * "serverPackagesId" and getParams returns the details path. The reply goes to the weakly held
 * handler, tagged with this class's name, and is dropped if the handler is gone.
 */
package com.mitador.haimacar.ui.task;

import com.mitador.commonlib.network.HttpAsyncTask;
import com.mitador.commonlib.network.ResponseUiHandler;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 查询服务类型(保养套餐)
 */
public class ServerDetails extends HttpAsyncTask{
	public static final String URL_CAR_SERVERDETAILS = "/appointment/serverDetails.do";
	private WeakReference<ResponseUiHandler> handler;
	/**
	 * Named id here but sent under the key "serverPackagesId", the same name as the field in
	 * ChooseDetailsInfo.
	 */
	private String id;
	public ServerDetails(ResponseUiHandler handler,String id) {
		this.handler=new WeakReference<ResponseUiHandler>(handler);
		this.id=id;
	}
	@Override
	public void onHttpResults(int code, String result, long time) {
		if(handler.get()!=null){
			handler.get().handleResponse(this.getClass().getName(), code, result);
		}
	}
	
	@Override
	public String getParams(List<NameValuePair> params) {
		
		params.add(new BasicNameValuePair("serverPackagesId", id));
		return URL_CAR_SERVERDETAILS;
	}
	

}

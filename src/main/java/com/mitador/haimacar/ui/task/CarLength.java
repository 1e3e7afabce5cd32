/*
 * Requests the car configurations for one car model: getParams sends carModelId and returns the
 * configuration path. The response goes to the weakly held handler, tagged with this class's name.
 * If the handler has been collected, the result is discarded.
 */
package com.mitador.haimacar.ui.task;

import com.mitador.commonlib.network.HttpAsyncTask;
import com.mitador.commonlib.network.ResponseUiHandler;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 初始数据的接口类（获取发动机排量）
 */
public class CarLength extends HttpAsyncTask{
	public static final String URL_CARCONFIG = "/appointment/chooseCarConfig.do";
	private WeakReference<ResponseUiHandler> handler;
	/**
	 * Sent unchanged as the "carModelId" value; this class does not check it.
	 */
	private String carModelId;
	public CarLength(ResponseUiHandler handler,String carModelId) {
		this.handler = new WeakReference<ResponseUiHandler>(handler);
		this.carModelId=carModelId;
	}
	@Override
	public void onHttpResults(int code, String result, long time) {
		ResponseUiHandler h = handler.get();
		if(h!=null){
			h.handleResponse(this.getClass().getName(), code, result);
		}
	}
	@Override
	public String getParams(List<NameValuePair> params) {
		
		params.add(new BasicNameValuePair("carModelId", carModelId));
		return URL_CARCONFIG;
	}

}

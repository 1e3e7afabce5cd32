/*
 * Requests the car models of one brand: getParams adds the brand id under "brandId" and returns
 * the model path. onHttpResults passes the code and body to the handler, tagged with this class's
 * name, if the handler is still reachable.
 */
package com.mitador.haimacar.ui.task;

import com.mitador.commonlib.network.HttpAsyncTask;
import com.mitador.commonlib.network.ResponseUiHandler;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 初始数据的接口类（获取车型）
 */
public class CarModel extends HttpAsyncTask{
	public static final String URL_CARMODEL = "/appointment/chooseCarModel.do";
	/**
	 * Weak so that whatever implements the handler can be collected while the request is still
	 * running.
	 */
	private WeakReference<ResponseUiHandler> handler;
	private String brandId;
	public CarModel(ResponseUiHandler handler,String brandId) {
		this.handler = new WeakReference<ResponseUiHandler>(handler);
		this.brandId=brandId;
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
		
		params.add(new BasicNameValuePair("brandId", brandId));
		return URL_CARMODEL;
	}

}

/*
 * Requests the car brand list. getParams adds no parameters and returns the request path.
 * onHttpResults forwards the status code and body to the handler, tagged with this class's name so
 * one handler can tell several tasks apart.
 */
package com.mitador.haimacar.ui.task;

import com.mitador.commonlib.network.HttpAsyncTask;
import com.mitador.commonlib.network.ResponseUiHandler;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 初始数据的接口类（获取车品牌）
 */
public class CarBrand extends HttpAsyncTask{
	public static final String URL_CARBRAND = "/appointment/chooseCarBrand.do";
	/**
	 * Held weakly so a pending request does not keep the handler alive; once the handler is
	 * collected, the result is dropped.
	 */
	private WeakReference<ResponseUiHandler> handler;
	public CarBrand(ResponseUiHandler handler) {
		this.handler = new WeakReference<ResponseUiHandler>(handler);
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
		return URL_CARBRAND;
	}

}

/*
 * Queries service packages by sending carConfigId, roadTime and kilometre as three parameters,
 * with getParams returning the package path. The result reaches the handler, tagged with this
 * class's name, only while the weak reference still holds it.
 */
package com.mitador.haimacar.ui.task;

import com.mitador.commonlib.network.HttpAsyncTask;
import com.mitador.commonlib.network.ResponseUiHandler;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 初始数据的接口类（查询套餐包）
 */
public class ChooseServer extends HttpAsyncTask {
	public static final String URL_CHOOSE = "/appointment/chooseServer.do";
	private WeakReference<ResponseUiHandler> handler;
	private String carConfigId;
	/**
	 * Passed through as strings with no parsing or range check here, so the request carries
	 * exactly what the caller gave.
	 */
	private String roadTime;
	private String kilometre;

	/**
	 * carConfigId is the chosen car configuration (CarInfo's car id), sent under the key "carConfigId".
	 */
	public ChooseServer(ResponseUiHandler handler, String carConfigId, String roadTime, String kilometre) {
		this.handler = new WeakReference<ResponseUiHandler>(handler);
		this.carConfigId = carConfigId;
		this.roadTime = roadTime;
		this.kilometre = kilometre;
	}

	@Override
	public void onHttpResults(int code, String result, long time) {
		if (handler.get() != null) {
			handler.get().handleResponse(this.getClass().getName(), code, result);
		}
	}

	/**
	 * All three parameters are added on every call, in the order config, roadTime, kilometre, even
	 * when a value is null.
	 */
	@Override
	public String getParams(List<NameValuePair> params) {
		params.add(new BasicNameValuePair("carConfigId", carConfigId));
		params.add(new BasicNameValuePair("roadTime", roadTime));
		params.add(new BasicNameValuePair("kilometre", kilometre));
		return URL_CHOOSE;
	}

}

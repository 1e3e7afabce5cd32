/*
 * Fetches the parts details of one service package in an order from the same endpoint as
 * OrderServerPartsDetails, with the same orderId and serverPackagesId parameters. Its own class
 * name is the tag the handler receives, and that tag is what sets its reply apart. Replies are
 * dropped if the weakly held handler has been collected.
 */
package com.mitador.haimacar.order.task;

import com.mitador.commonlib.network.HttpAsyncTask;
import com.mitador.commonlib.network.ResponseUiHandler;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 获取详情
 */
public class PayServerPackageDetails extends HttpAsyncTask {

	public static final String URL_DETAILS = "/appointment/orderServerPartsDetails.do";
	private WeakReference<ResponseUiHandler> handler;
	private String id;
	private String serverPackagesId;

	public PayServerPackageDetails(ResponseUiHandler handler, String id, String serverPackagesId) {
		this.handler = new WeakReference<ResponseUiHandler>(handler);
		this.id = id;
		this.serverPackagesId = serverPackagesId;
	}

	@Override
	public void onHttpResults(int responseCode, String content, long costime) {
		if (handler.get() != null) {
			handler.get().handleResponse(this.getClass().getName(), responseCode, content);
		}
	}

	@Override
	public String getParams(List<NameValuePair> params) {
		params.add(new BasicNameValuePair("orderId", id));
		params.add(new BasicNameValuePair("serverPackagesId", serverPackagesId));
		return URL_DETAILS;
	}
}

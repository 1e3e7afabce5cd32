/*
 * Fetches the coupon package history for one order. getParams adds the orderId pair and returns
 * the history path. onHttpResults hands the status code and body to the handler under this class's
 * name; the request duration is ignored.
 */
package com.mitador.haimacar.mycouponpackages.task;

import com.mitador.commonlib.network.HttpAsyncTask;
import com.mitador.commonlib.network.ResponseUiHandler;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyCouponPackagesListforHistory extends HttpAsyncTask {
	public static final String URL_MYCOUPONPACKAGESLIST_HISTORY = "/coupon/myCouponPackagesListHistory.do";
	private WeakReference<ResponseUiHandler> handler;

	//订单id
	private String 		    orderId;

	public MyCouponPackagesListforHistory(ResponseUiHandler handler, String orderId) {
		this.handler = new WeakReference<ResponseUiHandler>(handler);
		this.orderId = orderId;
	}

	@Override
	public void onHttpResults(int statusCode, String result, long requestDuration) {
		if (handler.get() != null) {
			handler.get().handleResponse(MyCouponPackagesListforHistory.this.getClass().getName(), statusCode, result);
		}
	}
	@Override
	public String getParams(List<NameValuePair> pairs) {
		// The value is sent exactly as the constructor received it, with no check for null or
		// empty.
		pairs.add(new BasicNameValuePair("orderId", orderId));
		return URL_MYCOUPONPACKAGESLIST_HISTORY;
	}

}

/*
 * Requests the refreshed coupon package list. It sends no parameters, so getParams leaves the pair
 * list unchanged and only returns the path.
 */
package com.mitador.haimacar.mycouponpackages.task;

import com.mitador.commonlib.network.HttpAsyncTask;
import com.mitador.commonlib.network.ResponseUiHandler;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.NameValuePair;

public class MyCouponPackagesListforRefresh extends HttpAsyncTask {
	public static final String URL_MYCOUPONPACKAGESLIST_REFRESH = "/coupon/myCouponPackagesListRefresh.do";
	private WeakReference<ResponseUiHandler> handler;

	public MyCouponPackagesListforRefresh(ResponseUiHandler handler) {
		this.handler = new WeakReference<ResponseUiHandler>(handler);
	}

	@Override
	public void onHttpResults(int statusCode, String result, long requestDuration) {
		// Delivery is skipped once the handler has been collected, so a response that arrives
		// after that is discarded.
		if (handler.get() != null) {
			handler.get().handleResponse(MyCouponPackagesListforRefresh.this.getClass().getName(), statusCode, result);
		}
	}
	@Override
	public String getParams(List<NameValuePair> pairs) {
		return URL_MYCOUPONPACKAGESLIST_REFRESH;
	}

}

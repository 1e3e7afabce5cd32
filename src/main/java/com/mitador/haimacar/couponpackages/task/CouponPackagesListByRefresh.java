/*
 * Requests the coupon package list from the refresh endpoint with no form parameters. The status
 * code and body are forwarded to the weakly held handler under this class's name.
 */
package com.mitador.haimacar.couponpackages.task;

import com.mitador.commonlib.network.HttpAsyncTask;
import com.mitador.commonlib.network.ResponseUiHandler;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.NameValuePair;

public class CouponPackagesListByRefresh extends HttpAsyncTask {

	public static final String URL_COUPONPACKAGESLIST_REFRESH = "/coupon/couponPackagesListRefresh.do";

	private WeakReference<ResponseUiHandler> handler;

	public CouponPackagesListByRefresh(ResponseUiHandler handler) {
		this.handler = new WeakReference<ResponseUiHandler>(handler);
	}

	@Override
	public void onHttpResults(int stateCode, String body, long stateDuration) {
		// If the handler has been collected, the result is discarded.
		if (handler.get() != null) {
			handler.get().handleResponse(getClass().getName(), stateCode, body);
		}
	}

	@Override
	public String getParams(List<NameValuePair> paramList) {

		// paramList is left untouched, so no form pairs are added for this request.
		return CouponPackagesListByRefresh.URL_COUPONPACKAGESLIST_REFRESH;
	}

}

/*
 * Requests the coupon package list from the history endpoint, sending one couponPackagesId pair.
 * The response status and body go to the weakly held handler, keyed by this class's name so the
 * handler can tell it apart from other tasks.
 */
package com.mitador.haimacar.couponpackages.task;

import com.mitador.commonlib.network.HttpAsyncTask;
import com.mitador.commonlib.network.ResponseUiHandler;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CouponPackagesListByHistory extends HttpAsyncTask {

	public static final String URL_COUPONPACKAGESLIST_HISTORY = "/coupon/couponPackagesListHistory.do";

	/** 优惠券套餐ID */
	private String couponPackagesId;

	private WeakReference<ResponseUiHandler> handler;

	public CouponPackagesListByHistory(ResponseUiHandler handler,
			String couponPackagesId) {
		this.handler = new WeakReference<ResponseUiHandler>(handler);
		this.couponPackagesId = couponPackagesId;
	}

	@Override
	public void onHttpResults(int stateCode, String body, long stateDuration) {

		if (handler.get() != null) {
			handler.get().handleResponse(getClass().getName(), stateCode, body);
		}
	}

	@Override
	public String getParams(List<NameValuePair> paramList) {
		paramList.add(new BasicNameValuePair("couponPackagesId",
				couponPackagesId));
		// The returned path is the only thing that sets this request apart from
		// CouponPackagesDetails, which sends the same single pair.
		return CouponPackagesListByHistory.URL_COUPONPACKAGESLIST_HISTORY;
	}

}

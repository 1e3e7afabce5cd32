/*
 * Requests the details of one coupon package. getParams adds its id as the couponPackagesId form
 * pair and returns the details endpoint path. onHttpResults forwards the status code and body to
 * the handler under this class's name.
 */
package com.mitador.haimacar.couponpackages.task;

import com.mitador.commonlib.network.HttpAsyncTask;
import com.mitador.commonlib.network.ResponseUiHandler;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CouponPackagesDetails extends HttpAsyncTask {

	public static final String URL_COUPONPACKAGES_DETAILS = "/coupon/couponPackagesDetails.do";

	/** 优惠券套餐ID */
	private String couponPackagesId;

	private WeakReference<ResponseUiHandler> handler;

	public CouponPackagesDetails(ResponseUiHandler handler,
			String couponPackagesId) {
		this.handler = new WeakReference<ResponseUiHandler>(handler);
		this.couponPackagesId = couponPackagesId;
	}

	@Override
	public void onHttpResults(int stateCode, String body, long stateDuration) {

		// If the weakly held handler has already been collected, the response is dropped without
		// notice.
		if (handler.get() != null) {
			handler.get().handleResponse(getClass().getName(), stateCode, body);
		}
	}

	@Override
	public String getParams(List<NameValuePair> paramList) {
		paramList.add(new BasicNameValuePair("couponPackagesId",
				couponPackagesId));
		return URL_COUPONPACKAGES_DETAILS;
	}

}

/*
 * Asks the server for the details of one coupon package entry. getParams adds the
 * orderCouponPackagesPartsId pair to the list it receives and returns the relative path to call.
 * onHttpResults passes the status code and body to the handler, tagged with this class's name so a
 * shared handler can tell the responses apart.
 */
package com.mitador.haimacar.mycouponpackages.task;

import com.mitador.commonlib.network.HttpAsyncTask;
import com.mitador.commonlib.network.ResponseUiHandler;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyCouponPackagesDetails extends HttpAsyncTask {
	public static final String URL_MYCOUPONPACKAGES_DETAILS = "/coupon/myCouponPackagesDetails.do";
	private WeakReference<ResponseUiHandler> handler;

	//订单卡券id
	private String 		  	orderCouponPackagesPartsId;

	public MyCouponPackagesDetails(ResponseUiHandler handler,  String orderCouponPackagesPartsId) {
		// Held weakly so a pending request does not keep the handler alive; if it has been
		// collected, the result is dropped.
		this.handler = new WeakReference<ResponseUiHandler>(handler);
		this.orderCouponPackagesPartsId = orderCouponPackagesPartsId;
	}

	@Override
	public void onHttpResults(int statusCode, String result, long requestDuration) {
		if (handler.get() != null) {
			handler.get().handleResponse(MyCouponPackagesDetails.this.getClass().getName(), statusCode, result);
		}
	}

	@Override
	public String getParams(List<NameValuePair> pairs) {
		pairs.add(new BasicNameValuePair("orderCouponPackagesPartsId", orderCouponPackagesPartsId));
		return URL_MYCOUPONPACKAGES_DETAILS;
	}

}

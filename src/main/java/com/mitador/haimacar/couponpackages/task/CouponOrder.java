/*
 * Sends an appointment order for a coupon package to the order endpoint. The constructor stores
 * the order fields. getParams turns them into form pairs and returns the endpoint path.
 * onHttpResults passes the status code and body to the handler, tagged with this class's name so
 * the handler can tell which request answered.
 */
package com.mitador.haimacar.couponpackages.task;

import com.mitador.commonlib.network.HttpAsyncTask;
import com.mitador.commonlib.network.ResponseUiHandler;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CouponOrder extends HttpAsyncTask {

	public static final String URL_COUPONORDER = "/coupon/appointmentCouponOrder.do";

	/**
	 * 优惠券套餐Id
	 */
	private String couponPackagesId;

	/**
	 * 品牌Id
	 */
	private String brandId;

	/**
	 * 车型Id
	 */
	private String carConfigId;

	/**
	 * 数量
	 */
	private int num;

	/**
	 * 需支付的金额
	 */
	private String payPrice;

	/**
	 * Held weakly so that a pending request does not keep the handler alive. Once the handler is
	 * collected, the result is dropped.
	 */
	private WeakReference<ResponseUiHandler> handler;

	public CouponOrder(ResponseUiHandler handler, String couponPackagesId,
			String brandId, String carConfigId, int num, String payPrice) {
		this.handler = new WeakReference<ResponseUiHandler>(handler);
		this.couponPackagesId = couponPackagesId;
		this.brandId = brandId;
		this.carConfigId = carConfigId;
		this.num = num;
		this.payPrice = payPrice;
	}

	@Override
	public void onHttpResults(int stateCode, String body, long stateDuration) {
		if (handler.get() != null) {
			handler.get().handleResponse(getClass().getName(), stateCode, body);
		}
	}

	@Override
	public String getParams(List<NameValuePair> paramList) {
		// The package id is added once per unit, so num 3 yields three couponPackagesId pairs and
		// num 0 or less yields none. No separate quantity field is sent; the count is carried only
		// by this repetition.
		for (int i = 0; i < num; i++) {
			paramList.add(new BasicNameValuePair("couponPackagesId",
					couponPackagesId));
		}
		paramList.add(new BasicNameValuePair("brandId", brandId));
		paramList.add(new BasicNameValuePair("carConfigId", carConfigId));
		paramList.add(new BasicNameValuePair("payPrice", payPrice));
		return URL_COUPONORDER;
	}

}

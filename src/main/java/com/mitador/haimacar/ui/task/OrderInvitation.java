/*
 * Submits an order that uses a voucher, sending the car configuration, payPrice, orderPrice,
 * voucherId and one "serverPackagesIds" pair per package. It builds the same per-package pairs as
 * Order and adds the order price and the voucher, so both prices are sent. The reply reaches the
 * weakly held handler, tagged with this class's name.
 */
package com.mitador.haimacar.ui.task;

import com.mitador.commonlib.network.HttpAsyncTask;
import com.mitador.commonlib.network.ResponseUiHandler;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 提交订单(优惠券)
 */
public class OrderInvitation extends HttpAsyncTask{
	public static final String URL_ORDER_INVITATION = "/appointment/placeNormalOrder.do";
	private WeakReference<ResponseUiHandler> handler;
	private String carConfigId;
	/**
	 * Held by reference; its contents at the moment getParams runs are what gets sent.
	 */
	private List<String> serverPackagesId;
	private String payPrice;
	private String orderPrice;
	private String voucherId;
	public OrderInvitation(ResponseUiHandler handler,String carConfigId,List<String> serverPackagesId,String payPrice,String orderPrice,String voucherId) {
		this.handler = new WeakReference<ResponseUiHandler>(handler);
		this.carConfigId=carConfigId;
		this.payPrice=payPrice;
		this.serverPackagesId=serverPackagesId;
		this.orderPrice=orderPrice;
		this.voucherId = voucherId;
	}
	@Override
	public void onHttpResults(int code, String result, long time) {
		if(handler.get()!=null){
			handler.get().handleResponse(this.getClass().getName(), code, result);
		}
	}
	@Override
	public String getParams(List<NameValuePair> params) {
		
		// carConfigId goes out under "carConfigId", matching Order.
		params.add(new BasicNameValuePair("carConfigId", carConfigId));
		params.add(new BasicNameValuePair("payPrice", payPrice));
		params.add(new BasicNameValuePair("orderPrice", orderPrice));
		params.add(new BasicNameValuePair("voucherId", voucherId));
		// Adds one pair per id under the repeated key, in list order, so three packages add three
		// pairs.
		for(int i=0;i<serverPackagesId.size();i++){
			params.add(new BasicNameValuePair("serverPackagesIds", serverPackagesId.get(i).toString()));
		}
		return URL_ORDER_INVITATION;
	}
	
}

/*
 * Queries the wxpay order endpoint with an order id and forwards the reply, tagged with this
 * class's name, to a weakly held UI handler. No parsing happens here: the code and body reach the
 * handler unchanged, or go nowhere if the handler has been collected.
 */
package com.mitador.haimacar.order.task;

import com.mitador.commonlib.network.HttpAsyncTask;
import com.mitador.commonlib.network.ResponseUiHandler;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 微信支付查询订单状态
 */
public class WX_pay_QueryOrder extends HttpAsyncTask {

	public static final String URL_WX_PAY_QUERYORDER = "/wxpay/queryOrder.do";
	private WeakReference<ResponseUiHandler> handler;
	private String orderId;

	public WX_pay_QueryOrder(ResponseUiHandler handler, String orderId) {

		this.handler = new WeakReference<ResponseUiHandler>(handler);
		this.orderId = orderId;
	}

	@Override
	public void onHttpResults(int responseCode, String content, long costime) {
		if (handler.get() != null) {
			handler.get().handleResponse(this.getClass().getName(), responseCode, content);
		}
	}

	@Override
	public String getParams(List<NameValuePair> params) {
		params.add(new BasicNameValuePair("orderId", orderId));
		return URL_WX_PAY_QUERYORDER;
	}
}

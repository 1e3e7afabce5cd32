/*
 * Submits an order without a voucher, sending the car configuration, the price under the key
 * "payPrice" and one "serverPackagesIds" pair per chosen package. The server's reply is passed to
 * the weakly held handler, tagged with this class's name.
 */
package com.mitador.haimacar.ui.task;

import com.mitador.commonlib.network.HttpAsyncTask;
import com.mitador.commonlib.network.ResponseUiHandler;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 初始数据的接口类（提交订单）
 */
public class Order extends HttpAsyncTask{
	public static final String URL_ORDER = "/appointment/appointmentOrder.do";
	private WeakReference<ResponseUiHandler> handler;
	private String carConfigId;
	/**
	 * Kept by reference, not copied, so changes the caller makes before getParams runs are
	 * included in the request.
	 */
	private List<String> serverPackagesId;
	private String price;
	public Order(ResponseUiHandler handler,String carConfigId,List<String> serverPackagesId,String price) {
		this.handler = new WeakReference<ResponseUiHandler>(handler);
		this.carConfigId=carConfigId;
		this.price=price;
		this.serverPackagesId=serverPackagesId;
	}
	@Override
	public void onHttpResults(int code, String result, long time) {
		if(handler.get()!=null){
			handler.get().handleResponse(this.getClass().getName(), code, result);
		}
	}
	@Override
	public String getParams(List<NameValuePair> params) {
		
		params.add(new BasicNameValuePair("carConfigId", carConfigId));
		params.add(new BasicNameValuePair("payPrice", price));
		// Repeats the same key for each id: ids a and b give serverPackagesIds=a and
		// serverPackagesIds=b, and an empty list sends none.
		for(int i=0;i<serverPackagesId.size();i++){
			params.add(new BasicNameValuePair("serverPackagesIds", serverPackagesId.get(i).toString()));
		}
		return URL_ORDER;
	}

}

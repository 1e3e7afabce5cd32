/*
 * Fetches available vouchers for an order price together with an id, with getParams returning the
 * history path. InvitationChooseListRefresh sends only orderPrice, so this is the voucher request
 * that carries an id. Results go to the weakly held handler, tagged with this class's name.
 */
package com.mitador.haimacar.ui.task;

import com.mitador.commonlib.network.HttpAsyncTask;
import com.mitador.commonlib.network.ResponseUiHandler;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 优惠券列表（历史）
 */
public class InvitationChooseListHistory extends HttpAsyncTask{
	public static final String URL_INVITATIONLIST_HISTORY = "/userVoucher/getAvailableVoucherListHistory.do";
	private WeakReference<ResponseUiHandler> handler;
	private String id;
	/**
	 * Kept as text and sent unchanged, so its format is up to the caller.
	 */
	private String orderPrice;
	public InvitationChooseListHistory(ResponseUiHandler handler,String id,String orderPrice) {
		this.handler=new WeakReference<ResponseUiHandler>(handler);
		this.id=id;
		this.orderPrice=orderPrice;
	}
	@Override
	public void onHttpResults(int code, String result, long time) {
		if(handler.get()!=null){
			handler.get().handleResponse(this.getClass().getName(), code, result);
		}
	}
	@Override
	public String getParams(List<NameValuePair> params) {
		params.add(new BasicNameValuePair("id", id));
		params.add(new BasicNameValuePair("orderPrice", orderPrice));
		return URL_INVITATIONLIST_HISTORY;
	}
	
}

/*
 * Fetches available vouchers with orderPrice as the only parameter, unlike the history request,
 * which also sends an id. getParams returns the refresh path. onHttpResults hands the code and
 * body to the handler, tagged with this class's name, if it has not been collected.
 */
package com.mitador.haimacar.ui.task;

import com.mitador.commonlib.network.HttpAsyncTask;
import com.mitador.commonlib.network.ResponseUiHandler;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 优惠券列表（刷新）
 */
public class InvitationChooseListRefresh extends HttpAsyncTask{
	public static final String URL_INVITATIONLIST_REFRESH = "/userVoucher/getAvailableVoucherListFresh.do";
	private WeakReference<ResponseUiHandler> handler;
	/**
	 * Sent unchanged as text; the caller decides its format.
	 */
	private String orderPrice;
	public InvitationChooseListRefresh(ResponseUiHandler handler,String orderPrice) {
		this.handler=new WeakReference<ResponseUiHandler>(handler);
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
		params.add(new BasicNameValuePair("orderPrice", orderPrice));
		return URL_INVITATIONLIST_REFRESH;
	}
	
}

/*
 * Fetches the next page of the used-invitation list: getParams sends the caller's last-held item
 * id as the one pair "id" and returns the history path, and onHttpResults hands code and body to
 * the handler, tagged with this class's full name.
 */
package com.mitador.haimacar.invitation.task;

import com.mitador.commonlib.network.HttpAsyncTask;
import com.mitador.commonlib.network.ResponseUiHandler;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/** 分页：获取已使用的邀请函列表(加载更多时 传入最后一条的id) */
public class UsedInvitationListByHistory extends HttpAsyncTask {

	public final static String URL_USEDINVITATIONLIST_HISTORY = "/userVoucher/getIHadUsedVoucherListByHistory.do";

	/**
	 * Weak, so a closed screen can still be collected; if it has been, the reply is dropped.
	 */
	private WeakReference<ResponseUiHandler> handler;
	private String id;
	
	public UsedInvitationListByHistory(ResponseUiHandler handler,String id) {
		this.handler = new WeakReference<ResponseUiHandler>(handler);
		this.id = id;
	}

	@Override
	public void onHttpResults(int code, String result, long serversTime) {
		if(handler.get()!=null){
			handler.get().handleResponse(this.getClass().getName(),code,result);
		}
	}

	@Override
	public String getParams(List<NameValuePair> urlParams) {
		urlParams.add(new BasicNameValuePair("id",id));
		return URL_USEDINVITATIONLIST_HISTORY;
	}

}

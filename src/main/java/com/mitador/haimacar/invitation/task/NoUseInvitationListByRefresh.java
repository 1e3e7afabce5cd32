/*
 * Fetches the first page of the usable-invitation list, for both the first load and a refresh:
 * getParams adds no pairs and returns only the refresh path, and onHttpResults hands code and body
 * to the handler, tagged with this class's full name.
 */
package com.mitador.haimacar.invitation.task;

import com.mitador.commonlib.network.HttpAsyncTask;
import com.mitador.commonlib.network.ResponseUiHandler;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.NameValuePair;

/** 分页：获取可用的邀请函列表(首次加载和刷新时 不传参数)*/
public class NoUseInvitationListByRefresh extends HttpAsyncTask {

	public final static String URL_NOUSEINVITATIONLIST_REFRESH = "/userVoucher/getICanUseVoucherListByRefresh.do";

	/**
	 * Weak, so the reply is dropped once the handler has been collected.
	 */
	private WeakReference<ResponseUiHandler> handler;

	public NoUseInvitationListByRefresh(ResponseUiHandler handler) {
		this.handler = new WeakReference<ResponseUiHandler>(handler);
	}

	@Override
	public void onHttpResults(int code, String result, long serversTime) {
		if(handler.get()!=null){
			handler.get().handleResponse(this.getClass().getName(),code,result);
		}
	}

	@Override
	public String getParams(List<NameValuePair> urlParams) {
		return URL_NOUSEINVITATIONLIST_REFRESH;
	}

}

/*
 * Requests the referral code details: getParams adds no fields and returns the request path, and
 * onHttpResults passes the response code and raw body to the handler, tagged with the full class
 * name so a shared handler can tell tasks apart.
 */
package com.mitador.haimacar.profile.task;

import com.mitador.commonlib.network.HttpAsyncTask;
import com.mitador.commonlib.network.ResponseUiHandler;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.NameValuePair;

/*
 * 邀请码详情
 * @url:/user/getReferralCodeDetail.do
 * @params: none
 */
public class GetInvitationCodeDetail extends HttpAsyncTask{
	public static final String URL_CODE="/user/getReferralCodeDetail.do";
	/**
	 * A weak reference, so the task does not keep the handler alive; once the handler is
	 * collected, the result is dropped.
	 */
	private WeakReference<ResponseUiHandler> handler;

	public GetInvitationCodeDetail(ResponseUiHandler handler){
		this.handler=new WeakReference<ResponseUiHandler>(handler);
	}
	@Override
	public void onHttpResults(int responseCode, String data, long queryTimestamp) {
		if ( handler.get()!= null) {
			handler.get().handleResponse(getClass().getName(), responseCode, data);
		}

	}

	@Override
	public String getParams(List<NameValuePair> params) {
		
		return URL_CODE;
	}

}

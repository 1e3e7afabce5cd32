/*
 * Sends a user's mobile number to the forgot-password endpoint and hands the server's reply,
 * unparsed, back to the screen that started it. getParams adds the number as the only form field
 * and returns the request path. onHttpResults forwards status and body, tagged with this class's
 * name.
 */
package com.mitador.haimacar.login.task;

import com.mitador.commonlib.network.HttpAsyncTask;
import com.mitador.commonlib.network.ResponseUiHandler;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ForgetPassword extends HttpAsyncTask {

	/**
	 * Held weakly, so a reply that arrives after the screen is gone is simply dropped.
	 */
	private WeakReference<ResponseUiHandler> handler;
	private String tel;//用户手机号
	
	public static final String URL_FORGETPASSWORD = "/user/forgetPasswordForUser.do";
	
	public ForgetPassword(ResponseUiHandler handler,String tel){
		this.handler = new WeakReference<ResponseUiHandler>(handler);
		this.tel = tel;
	}
	
	@Override
	public void onHttpResults(int requestStatus, String result, long queryTimestamp) {
		if(handler.get() != null){
			handler.get().handleResponse(getClass().getName(), requestStatus,
					result);
		}
	}
	
	@Override
	public String getParams(List<NameValuePair> params) {
		params.add(new BasicNameValuePair("mobileNumber", tel));
		return URL_FORGETPASSWORD;
	}
}

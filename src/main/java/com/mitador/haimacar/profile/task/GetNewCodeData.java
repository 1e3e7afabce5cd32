/*
 * Asks for a verification code for changing the mobile number: getParams puts the given number
 * under mobileNumber, and the response code and raw body go to the handler unchanged, tagged with
 * this class's name.
 */
package com.mitador.haimacar.profile.task;

import com.mitador.commonlib.network.HttpAsyncTask;
import com.mitador.commonlib.network.ResponseUiHandler;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/** 
 * 
 * 获取短信验证码
 * 
 * 
 * */


public class GetNewCodeData extends HttpAsyncTask{
	public static final String URL_CODE="/user/sendChangeMobileNumberIdentifyingCode.do";
	private String tel;
	private WeakReference<ResponseUiHandler> handler;
	
	public GetNewCodeData(ResponseUiHandler handler,String tel){
		this.handler=new WeakReference<ResponseUiHandler>(handler);
		this.tel=tel;
	}
	@Override
	public void onHttpResults(int responseCode, String data, long queryTimestamp) {
		// get() returns null once the handler has been garbage collected, and in that case the
		// response is ignored.
		if ( handler.get()!= null) {
			handler.get().handleResponse(getClass().getName(), responseCode, data);
		}
		
	}

	@Override
	public String getParams(List<NameValuePair> params) {
		params.add(new BasicNameValuePair("mobileNumber", tel));
		return URL_CODE;
	}

}

/*
 * Submits a mobile number change by sending the new number, the password and the verification code
 * as mobileNumber, password and identifyingCode. The response code and raw body reach the handler
 * tagged with this class's name, and nothing is stored locally.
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
 * 进行手机修改
 * 
 * 
 * */


public class GetNewPhoneCode extends HttpAsyncTask{
	public static final String URL_NEWPHONE="/user/changeMobileNumber.do";
	private String phoneNum,password,identifyingCode;
	private WeakReference<ResponseUiHandler> handler;
	
	public GetNewPhoneCode(ResponseUiHandler handler,String phoneNum,String password,String identifyingCode){
		this.handler=new WeakReference<ResponseUiHandler>(handler);
		this.phoneNum=phoneNum;
		this.password=password;
		this.identifyingCode=identifyingCode;
	}
	@Override
	public void onHttpResults(int responseCode, String data, long queryTimestamp) {
		if ( handler.get()!= null) {
			handler.get().handleResponse(getClass().getName(), responseCode, data);
		}
		
	}

	@Override
	public String getParams(List<NameValuePair> params) {
		// No value is checked for null or empty here; each goes out exactly as it was given to the
		// constructor.
		params.add(new BasicNameValuePair("mobileNumber", phoneNum));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("identifyingCode", identifyingCode));
		return URL_NEWPHONE;
	}

}

/*
 * Changes the user's password by sending the current password, the new one and its confirmation.
 * The raw response goes to the handler tagged with this class's name, as long as the handler has
 * not been collected.
 */
package com.mitador.haimacar.profile.task;

import com.mitador.commonlib.network.HttpAsyncTask;
import com.mitador.commonlib.network.ResponseUiHandler;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * url:"/user/changePassword.do"
 * method:task
 * param:
		password:String
		newPassword:String
		confirmNewPassword:String
 */
public class ModifyPassword extends HttpAsyncTask{
	public static final String URL_MODIFY_PASSWORD="/user/changePassword.do";
	private WeakReference<ResponseUiHandler> handler;
	private String oldP=null;
	private String newP=null;
	private String confirmP=null;


	/**
	 * Arguments are kept as given; this class does not check whether the new password and its
	 * confirmation match.
	 */
	public ModifyPassword(ResponseUiHandler handler,String oldP ,String newP,String confirmP){
		this.handler=new WeakReference<ResponseUiHandler>(handler);
		this.oldP=oldP;
		this.newP=newP;
		this.confirmP=confirmP;
	}

	@Override
	public void onHttpResults(int responseCode, String data, long queryTimestamp) {
		if ( handler.get()!= null) {
			handler.get().handleResponse(getClass().getName(), responseCode, data);
		}

	}

	@Override
	public String getParams(List<NameValuePair> params) {
		// oldP is sent under the field name password, newP under newPassword and confirmP under
		// confirmNewPassword.
		params.add(new BasicNameValuePair("password", oldP));
		params.add(new BasicNameValuePair("newPassword", newP));
		params.add(new BasicNameValuePair("confirmNewPassword", confirmP));
		return URL_MODIFY_PASSWORD;
	}

}

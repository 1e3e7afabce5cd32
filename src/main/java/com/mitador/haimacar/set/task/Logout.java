/*
 * Sends a logout request with no parameters and passes the response code and body to a UI handler,
 * tagged with this class's name.
 */
package com.mitador.haimacar.set.task;

import com.mitador.commonlib.network.HttpAsyncTask;
import com.mitador.commonlib.network.ResponseUiHandler;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.NameValuePair;

public class Logout extends HttpAsyncTask {

	public static final String URL_LOGOUT = "/user/logout.do";
	
	/**
	 * Weak, so a pending request does not keep the activity alive; if the activity is collected,
	 * the result is dropped.
	 */
	private WeakReference<ResponseUiHandler> handler;

	public Logout(ResponseUiHandler handler) {
		super();
		this.handler = new WeakReference<ResponseUiHandler>(handler);
	}

	@Override
	public void onHttpResults(int code, String result , long time) {
		if (handler.get() != null)
			handler.get().handleResponse(this.getClass().getName(), code, result);
	}

	@Override
	public String getParams(List<NameValuePair> list) {
		// Adds no parameters; the returned path is the logout endpoint.
		return URL_LOGOUT;
	}
}

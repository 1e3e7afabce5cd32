/*
 * Changes the user's nickname by sending it under nickName; the response code and raw body go to
 * the handler, tagged with this class's name, and nothing is stored locally.
 */
package com.mitador.haimacar.profile.task;

import com.mitador.commonlib.network.HttpAsyncTask;
import com.mitador.commonlib.network.ResponseUiHandler;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/*
 * 修改用户昵称
 * @url:/user/changeNickName.do
 * @params: nickName:String 用户昵称
 */
public class SetNickname extends HttpAsyncTask{
	public static final String URL_NICKNAME="/user/changeNickName.do";
	private WeakReference<ResponseUiHandler> handler;
	private String nickname;
	public SetNickname(ResponseUiHandler handler, String nickname){
		this.handler=new WeakReference<ResponseUiHandler>(handler);
		this.nickname=nickname;
	}
	@Override
	public void onHttpResults(int responseCode, String data, long queryTimestamp) {
		if ( handler.get()!= null) {
			handler.get().handleResponse(getClass().getName(), responseCode, data);
		}
		
	}

	@Override
	public String getParams(List<NameValuePair> params) {
		// The nickname is sent as given, with no trimming and no empty check in this class.
		params.add(new BasicNameValuePair("nickName",nickname));
		return URL_NICKNAME;
	}

}

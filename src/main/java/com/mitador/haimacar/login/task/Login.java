/*
 * Logs a user in with mobile number and password. getParams builds the form fields and returns the
 * request path. onHttpResults parses an OK reply, and if it carries a userId, saves the returned
 * nickname, icon and access token plus the entered credentials and login flags to preferences.
 * Only then does it report to the weakly held handler.
 */
package com.mitador.haimacar.login.task;

import com.mitador.commonlib.network.HttpAsyncTask;
import com.mitador.commonlib.network.ResponseCode;
import com.mitador.commonlib.network.ResponseUiHandler;
import com.mitador.commonlib.utils.CommonPreferenceUtils;
import com.mitador.commonlib.utils.JsonUtils;
import com.mitador.haimacar.util.PreferenceUtils;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends HttpAsyncTask {

	private WeakReference<ResponseUiHandler> handler;
	private String username;
	private String password;
	
	public static final String URL_LOGIN = "/user/login.do";
	
	public Login(ResponseUiHandler handler,String username,String password){
		this.handler = new WeakReference<ResponseUiHandler>(handler);
		this.username = username;
		this.password = password;
	}
	
	@Override
	public void onHttpResults(int requestStatus, String result, long queryTimestamp) {
		// Only an OK status is parsed; any other status goes to the handler with its raw result.
		if (requestStatus == ResponseCode.OK) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String userId = JsonUtils.getStringIfHas(jsonObject,"userId");
				// An OK reply without a userId leaves preferences untouched but is still reported
				// to the handler as OK.
				if (userId != null) {
					PreferenceUtils.getInstance().setUserNickname(JsonUtils.getStringIfHas(jsonObject,"nickName"));
					PreferenceUtils.getInstance().setUserIcon(JsonUtils.getStringIfHas(jsonObject,"headIcon"));
					CommonPreferenceUtils.getInstance().setAccessToken(JsonUtils.getStringIfHas(jsonObject,"accessToken"));
					CommonPreferenceUtils.getInstance().setUserId(userId,CommonPreferenceUtils.USER_ID_CHANGE_REASON_LOGIN);
					PreferenceUtils.getInstance().setUserName(username);
					PreferenceUtils.getInstance().setPassword(password);
					PreferenceUtils.getInstance().setFristOpenCarType(true);
					PreferenceUtils.getInstance().setIsLogin(true);//登录
				}
				// Reporting comes after the preference writes, so a handler reacting to OK already
				// sees the stored login state.
				if(handler.get() != null){
					handler.get().handleResponse(getClass().getName(),requestStatus,result);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if(handler.get() != null){
					handler.get().handleResponse(getClass().getName(),ResponseCode.PARSE_FAILED,e.getMessage());
				}
			}
		} else {
			if(handler.get() != null){
				handler.get().handleResponse(getClass().getName(),requestStatus,result);
			}
		}
	}
	
	@Override
	public String getParams(List<NameValuePair> params) {
		params.add(new BasicNameValuePair("mobileNumber", username));
		params.add(new BasicNameValuePair("password", password));
		// The app version is read from preferences each time the parameters are built, not
		// captured in the constructor.
		params.add(new BasicNameValuePair("appVersion", CommonPreferenceUtils.getInstance().getAppVersion()));
		params.add(new BasicNameValuePair("mobileType", "3"));
		return URL_LOGIN;
	}
}

/*
 * Uploads a new avatar. On success it reads headIcon from the JSON reply, stores it in SelfInfo
 * and the preferences, then hands it to the handler. A non-OK code reaches the handler with the
 * text upload failed, and a reply that is not valid JSON is reported as PARSE_FAILED with the
 * parser's message. Unlike the sibling tasks, the handler gets the icon value, not the raw body.
 */
package com.mitador.haimacar.profile.task;

import android.net.Uri;

import com.mitador.commonlib.network.HttpAsyncTask;
import com.mitador.commonlib.network.ResponseCode;
import com.mitador.commonlib.network.ResponseUiHandler;
import com.mitador.commonlib.utils.JsonUtils;
import com.mitador.haimacar.profile.util.SelfInfo;
import com.mitador.haimacar.util.PreferenceUtils;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 修改用户头像ICON
 * @url:/user/changeUserHeadIcon.do
 * @params: image:String 用户头像ICON
 * @return:
 *   -->headIcon
 */
public class SetHeadIcon extends HttpAsyncTask{
	public static final String URL_SET_USER_ICON="/user/changeUserHeadIcon.do";
	private WeakReference<ResponseUiHandler> handler;

	private Uri imgUri;
	public SetHeadIcon(ResponseUiHandler handler, Uri uri){
		this.handler=new WeakReference<ResponseUiHandler>(handler);
		this.imgUri=uri;
	}
	@Override
	public void onHttpResults(int responseCode, String data, long queryTimestamp) {
		if (responseCode==ResponseCode.OK) {
			try {
				JSONObject jsonObjectdata=new JSONObject(data);
				String headImg=JsonUtils.getStringIfHas(jsonObjectdata, "headIcon");
				//需要更新所有的头像信息
				SelfInfo.setHeadIcon(headImg);
				PreferenceUtils.getInstance().setUserIcon(headImg);
				if ( handler.get()!= null) {
					handler.get().handleResponse(getClass().getName(), responseCode, headImg);
				}
				
			} catch (JSONException e) {
				if (handler.get()!=null) {
					handler.get().handleResponse(getClass().getName(), ResponseCode.PARSE_FAILED, e.getMessage());
				}	
			}
				
		}else {
			if ( handler.get()!= null) {
				handler.get().handleResponse(getClass().getName(), responseCode, "upload failed");
			}
			
		}
		
	}

	@Override
	public String getParams(List<NameValuePair> params) {
		// With no Uri the image field is still sent, as an empty string; otherwise it carries the
		// Uri's string form, not the image bytes.
		if (imgUri!=null) {
			params.add(new BasicNameValuePair("image",imgUri.toString()));
		}else {
			params.add(new BasicNameValuePair("image", ""));
		}
		return URL_SET_USER_ICON;
	}

}

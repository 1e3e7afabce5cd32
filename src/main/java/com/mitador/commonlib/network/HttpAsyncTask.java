/*
 * Runs one HTTP POST per call on a new worker thread and hands the outcome to abstract callbacks.
 * A subclass supplies the request parameters and the URL suffix in getParams. post builds the
 * request with the stored user credentials, sends it through SingletonHttpClient, and posts either
 * the reply body or a failure to mHandler. The handler dismisses any progress dialog and parses
 * the JSON fields ret, queryTime and data. It updates CommonPreferenceUtils for the session and
 * upgrade cases and calls onHttpResults with a ResponseCode value. mHandler is built with the
 * no-argument Handler constructor, so it binds to the Looper of the thread that constructs the
 * task, and the callbacks run on that thread.
 */
package com.mitador.commonlib.network;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.mitador.commonlib.ui.utils.CustomProgressDialog;
import com.mitador.commonlib.utils.CommonPreferenceUtils;
import com.mitador.commonlib.utils.JsonUtils;
import com.mitador.commonlib.utils.PhotoUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpAsyncTask {
	/** 服务请求的地址 */
	public static String host = "https://app.example/service";
	/** 子线程 */
	private Thread mThread;
	private CustomProgressDialog dialog;
	
	private static final int MSG_SUCCESS = 0;
	private static final int MSG_FAILURE = 1;
	
	/** 处理请求结果 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			stopProgressDialog();
			
			switch (msg.what) {
			case MSG_SUCCESS:
				try {
					JSONObject jsonObj = new JSONObject((String) msg.obj);
					int ret = JsonUtils.getIntIfHas(jsonObj, "ret");
					long queryTime = JsonUtils.getLongIfHas(jsonObj, "queryTime");
					String data = JsonUtils.getStringIfHas(jsonObj, "data");

					// When ret is 1, data goes straight to onHttpResults as OK. When ret is 0,
					// data is read as an array of messages. Any other ret value dismisses the
					// dialog without calling back.
					switch (ret) {
					case 0:
						JSONArray array = new JSONArray(data);
						// Only the first element that has a code key is acted on, and if no
						// element has one, no callback is made. For example,
						// [{"x":1},{"code":"E","message":"m"}] yields ERROR with message m.
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							if (obj.has("code")) {
								if ("500001".equalsIgnoreCase(JsonUtils.getStringIfHas(obj,"code")) || "500002".equalsIgnoreCase(JsonUtils.getStringIfHas(obj, "code"))) {
									// 用户Session失效
									onHttpResults(ResponseCode.SESSION_INVALID, JsonUtils.getStringIfHas(obj, "message"), queryTime);

									CommonPreferenceUtils.getInstance().setUserId(null, CommonPreferenceUtils.USER_ID_CHANGE_REASON_SESSION_INVALID);
									Log.e("tag", "USER_ID_CHANGE_REASON_SESSION_INVALID");
								} else if ("CommonMessage.Error071".equalsIgnoreCase(JsonUtils.getStringIfHas(obj, "code"))) {
									// This branch only stores the upgrade flag and the version,
									// url and details from the extra JSON object; onHttpResults is
									// not called for it.
									CommonPreferenceUtils.getInstance().setForceUpgrade(true);

									JSONObject upgrade = new JSONObject(JsonUtils.getStringIfHas(obj, "extra"));
									CommonPreferenceUtils.getInstance().setUpgradeAppVersion(JsonUtils.getStringIfHas(upgrade, "version"));
									CommonPreferenceUtils.getInstance().setUpgradeUrl(JsonUtils.getStringIfHas(upgrade, "url"));
									CommonPreferenceUtils.getInstance().setUpgradeInfo(JsonUtils.getStringIfHas(upgrade, "details"));
								} else {
									// 消息体中带有失败信息。
									onHttpResults(ResponseCode.ERROR, JsonUtils.getStringIfHas(obj, "message"), queryTime);
								}
								// 只处理第一条带code的信息
								break;
							}
						}
						break;
					case 1:
						// 处理正常返回业务数据
						onHttpResults(ResponseCode.OK, data, queryTime);
						break;
					}
				} catch (JSONException e) {
					// A parse failure reports the exception message with a query time of 0.
					onHttpResults(ResponseCode.PARSE_FAILED, e.getMessage(),0);
				}
				break;
			case MSG_FAILURE:
				// msg.obj holds the exception message or status code, but it is not passed on;
				// every failure reports this same fixed text.
				onHttpResults(ResponseCode.ERROR, "网络出现问题，请检查网络。", 0);
				break;
			}
		}
	};
	
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// getParams runs on the worker thread; it fills params for the body and returns
				// the text appended to host.
				String url = host + getParams(params);
				post(url, params);
			} catch (HttpHostConnectException e) {
				e.printStackTrace();
				Message message = mHandler.obtainMessage(MSG_FAILURE,e.getMessage());
				mHandler.sendMessage(message);
			} catch (IOException e) {
				e.printStackTrace();
				Message message = mHandler.obtainMessage(MSG_FAILURE,e.getMessage());
				mHandler.sendMessage(message);
			}
		}
	};

	/** 发起一个请求 */
	public void Do() {
		// Each call starts a new thread and overwrites mThread, so two calls on one instance run
		// two requests that share the handler and dialog.
		mThread = new Thread(runnable);
		mThread.start();
	}
	
	
	public void DoAndShowProgress(Context context) {
		// The dialog is shown before the thread starts, so the handler finds it to dismiss.
		dialog = CustomProgressDialog.createDialog(context);
		dialog.show();
		Do();
	}
	
	public void stopProgressDialog() {
		if (dialog != null) {
			// Clearing the field makes a second call do nothing.
			dialog.dismiss();
			dialog = null;
		}
	}
	
	private void post(String url, List<NameValuePair> datas) throws HttpHostConnectException, IOException {
		HttpPost httpPost = new HttpPost(url);
		String userId = CommonPreferenceUtils.getInstance().getUserId();
		String token = CommonPreferenceUtils.getInstance().getAccessToken();
		// The user headers and Accept-Language are added only when both the user id and the token
		// are non-empty.
		if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(token)) {
			httpPost.setHeader("HM-userId", userId);
			httpPost.setHeader("HM-accessToken", token);
			httpPost.setHeader("Accept-Language","zh-CN");
		}
		httpPost.getParams().setParameter("http.protocol.cookie-policy",CookiePolicy.BROWSER_COMPATIBILITY);
		HttpClient httpClient = SingletonHttpClient.getInstance().getHttpClient();
		
		// Every branch calls setEntity, so the last pair decides the body. A jsonobject pair
		// replaces the multipart entity, and a later ordinary pair restores it with all the
		// multipart parts added so far. For example, [a, jsonobject] sends only the JSON text,
		// while [jsonobject, a] sends a multipart body holding a. An empty list sends no body.
		if (datas != null) {
			MultipartEntity reqEntity = new MultipartEntity();
			for (int i = 0; i < datas.size(); i++) {
				NameValuePair nvp = datas.get(i);
				String name = nvp.getName();
				// Image parts are compressed first. If compression throws FileNotFoundException,
				// the request is not sent and fails like any other IOException.
				if (name.equalsIgnoreCase("image")) {
					try {
						// 压缩
						String compressImage = PhotoUtil.compressImage(Uri.parse(nvp.getValue()));
						reqEntity.addPart(name, new FileBody(new File(compressImage)));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						throw e;
					}
					httpPost.setEntity(reqEntity);
				} else if (name.equalsIgnoreCase("voice")) {
					File file = new File(nvp.getValue());
					reqEntity.addPart(name, new FileBody(file));
					httpPost.setEntity(reqEntity);
				} else if (name.equals("jsonobject")) {
					StringEntity entity = new StringEntity(nvp.getValue(),"utf-8");
					entity.setContentType("application/json");
					entity.setContentEncoding("utf-8");
					httpPost.setEntity(entity);
				} else {
					reqEntity.addPart(name, new StringBody(nvp.getValue(),Charset.forName(HTTP.UTF_8)));
					httpPost.setEntity(reqEntity);
				}
			}
		}
		
		// 执行一个Http请求
		HttpResponse httpResponse = httpClient.execute(httpPost);
		// A non-200 reply posts MSG_FAILURE with the status code as text.
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		// 状态行
		if (statusCode == HttpStatus.SC_OK) {
			byte[] result = EntityUtils.toByteArray(httpResponse.getEntity());
			// A 200 reply with an empty body is passed on as MSG_FAILURE, so the dialog is still
			// dismissed and onHttpResults still called.
			if (result != null && result.length > 0) {
				String resultStr = new String(result, HTTP.UTF_8);
				Message message = mHandler.obtainMessage(MSG_SUCCESS,resultStr);
				mHandler.sendMessage(message);
			} else {
				Message message = mHandler.obtainMessage(MSG_FAILURE,String.valueOf(statusCode));
				mHandler.sendMessage(message);
			}
		} else {
			Message message = mHandler.obtainMessage(MSG_FAILURE,String.valueOf(statusCode));
			mHandler.sendMessage(message);
		}
	}
	
	/**
	 * Reads every Set-Cookie header, splits it on semicolons and then on equals signs, and stores
	 * non-empty JSESSIONID and SERVERID values, matching keys case-insensitively. For example,
	 * JSESSIONID=abc; Path=/ stores abc as the session id and skips Path.
	 */
	private void storeCookie(HttpResponse response) {
		Header[] headers = response.getHeaders("Set-Cookie");
		for (int i = 0; i < headers.length; i++) {
			String[] cookievalues = headers[i].getValue().split(";");
			for (int j = 0; j < cookievalues.length; j++) {
				String[] keyPair = cookievalues[j].split("=");
				String key = keyPair[0].trim();
				if (key.length() > 0) {
					if(key.equalsIgnoreCase("JSESSIONID")) {
						String value = keyPair[1].trim(); 
						if(value.length() > 0) {
							CommonPreferenceUtils.getInstance().setSessionId(value);		
						}
					} else if(key.equalsIgnoreCase("SERVERID")) {
						String value = keyPair[1].trim(); 
						if(value.length() > 0) {
							CommonPreferenceUtils.getInstance().setServerId(value);		
						}
					}
				}
			}
		}
	}
	
	/** 父类抽象方法 */
	public abstract String getParams(List<NameValuePair> params);
	/** 父类抽象方法 */
	public abstract void onHttpResults(int responseCode, String msg, long queryTimestamp);
}

/*
 * Submits an order built from the static PayInfo selection and passes the server's raw reply to a
 * UI handler. getParams reads PayInfo at the moment the request is built, so PayInfo must be
 * filled before the task runs. It packs everything into one JSON string sent as the single form
 * field jsonobject.
 */
package com.mitador.haimacar.order.task;

import android.text.TextUtils;

import com.mitador.commonlib.network.HttpAsyncTask;
import com.mitador.commonlib.network.ResponseUiHandler;
import com.mitador.haimacar.order.ui.util.PayInfo;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付
 */
public class Pay extends HttpAsyncTask {

	public static final String URL_PAY = "/appointment/placeNormalOrder2.do";

	private WeakReference<ResponseUiHandler> handler;

	public Pay(ResponseUiHandler handler) {
		this.handler = new WeakReference<ResponseUiHandler>(handler);
	}

	@Override
	public void onHttpResults(int responseCode, String content, long costime) {
		if (handler.get() != null) {
			handler.get().handleResponse(this.getClass().getName(), responseCode, content);
		}
	}

	@Override
	public String getParams(List<NameValuePair> params) {

		JSONObject object = new JSONObject();
		try {
			object.put("carConfigId", PayInfo.getCarConfigId());
			object.put("payPrice", String.valueOf(PayInfo.getPayPrice()));
			object.put("orderPrice", String.valueOf(PayInfo.getOrderPrice()));
			// voucherId is left out entirely when PayInfo has no voucher id (null or empty),
			// rather than being sent blank.
			if (!TextUtils.isEmpty(PayInfo.getVouhcerId())) {
				object.put("voucherId", PayInfo.getVouhcerId());
			}

			// Adds one entry per selected service package; for example, a package with two parts
			// yields {serverPackagesId, serverPartsIds:[id1,id2]}.
			JSONArray array = new JSONArray();
			for (int i = 0; i < PayInfo.getServerPackagesIdlist().size(); i++) {

				JSONObject jsonObject = new JSONObject();
				jsonObject.put("serverPackagesId", PayInfo.getServerPackagesIdlist().get(i).getServerPackagesId());

				JSONArray arrayIds = new JSONArray();

				for (int j = 0; j < PayInfo.getServerPackagesIdlist().get(i).getServerPackageslist().size(); j++) {
					arrayIds.put(PayInfo.getServerPackagesIdlist().get(i).getServerPackageslist().get(j).getServerPartsId());
				}
				jsonObject.put("serverPartsIds", arrayIds);
				array.put(jsonObject);
			}


			object.put("serverPackagesInputForOrder", array);
			params.add(new BasicNameValuePair("jsonobject", object.toString()));
			return URL_PAY;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return URL_PAY;
	}
}

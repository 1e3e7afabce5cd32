/*
 * Builds and handles the request to the chooseServer2 endpoint for one car. The base HttpAsyncTask
 * calls getParams to collect the form fields and the path. It then reports the outcome through
 * onHttpResults, which forwards the code and body to the handler, tagged with this class's name.
 * The handler is held weakly so a pending request does not keep it alive, and if it has been
 * collected the result is dropped.
 */
package com.mitador.haimacar.ui.details.task;

import android.text.TextUtils;

import com.mitador.commonlib.network.HttpAsyncTask;
import com.mitador.commonlib.network.ResponseUiHandler;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ChooseDetailsTsak extends HttpAsyncTask {
	private WeakReference<ResponseUiHandler> handler;
	public static final String URL_CHOOSE = "/appointment/chooseServer2.do";
	private String carConfigId;
	private String kilometre;
	private String buyDate;
	private String carNum;
	private String engineNo;

	public ChooseDetailsTsak(ResponseUiHandler handler, String carConfigId, String kilometre,
			String buyDate, String carNum, String engineNo) {
		this.handler = new WeakReference<ResponseUiHandler>(handler);
		this.carConfigId = carConfigId;
		this.buyDate = buyDate;
		this.kilometre = kilometre;
		this.carNum = carNum;
		this.engineNo = engineNo;
	}

	@Override
	public void onHttpResults(int code, String result, long time) {
		if (handler.get() != null) {
			handler.get().handleResponse(getClass().getName(), code, result);
		}
	}

	@Override
	public String getParams(List<NameValuePair> args) {
		// carConfigId and kilometre are always sent, even when null. The other three fields are
		// added only when TextUtils.isEmpty finds them non-null and non-empty.
		args.add(new BasicNameValuePair("carConfigId", carConfigId));
		args.add(new BasicNameValuePair("kilometre", kilometre));
		if(!TextUtils.isEmpty(buyDate)){			
			args.add(new BasicNameValuePair("buyDate", buyDate));
		}
		if(!TextUtils.isEmpty(carNum)){			
			args.add(new BasicNameValuePair("carNum", carNum));
		}
		if(!TextUtils.isEmpty(engineNo)){			
			args.add(new BasicNameValuePair("engineNo", engineNo));
		}
		return URL_CHOOSE;
	}

}

// Stand-in for the WeChat SDK's WXAPIFactory and the WeChat app behind IWXAPI. A pay request is answered as
// WeChat would: the app's <package>.wxapi.WXPayEntryActivity is started with the response, which its
// handleIntent turns into onResp. The answer is unpaid (errCode -2, cancelled) unless a test calls
// setPayResultForTest. A share request is recorded (getLastReqForTest) and accepted.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
	private static final String EXTRA_TYPE = "_wxapi_command_type";
	private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";

	private static int payResult = -2;
	private static BaseReq lastReq;

	/** Tests only: the errCode that the next pay requests answer with (0 paid, -1 failed, -2 cancelled). */
	public static void setPayResultForTest(int errCode) {
		payResult = errCode;
	}

	/** Tests only: the last request sent to WeChat (a PayReq or a SendMessageToWX.Req). */
	public static BaseReq getLastReqForTest() {
		return lastReq;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WXApi(context, appId);
	}

	private static class WXApi implements IWXAPI {
		private final Context context;
		private String appId;

		WXApi(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			this.appId = appId;
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (TextUtils.isEmpty(appId) || req == null)
				return false;
			lastReq = req;
			if (req.getType() != ConstantsAPI.COMMAND_PAY_BY_WX)
				return true;
			PayReq pay = (PayReq) req;
			for (String arg : new String[] { pay.appId, pay.partnerId, pay.prepayId, pay.packageValue, pay.nonceStr, pay.timeStamp, pay.sign })
				if (TextUtils.isEmpty(arg))
					return false;
			String pkg = context.getPackageName();
			final Intent intent = new Intent().setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity")
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
					.putExtra(EXTRA_TYPE, ConstantsAPI.COMMAND_PAY_BY_WX)
					.putExtra(EXTRA_ERR_CODE, payResult);
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					context.startActivity(intent);
				}
			});
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			// Only pay answers reach the handler; the SDK also passes share answers to onResp and
			// WeChat's requests to onReq.
			if (intent == null || intent.getIntExtra(EXTRA_TYPE, 0) != ConstantsAPI.COMMAND_PAY_BY_WX)
				return false;
			PayResp resp = new PayResp();
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
			handler.onResp(resp);
			return true;
		}
	}
}

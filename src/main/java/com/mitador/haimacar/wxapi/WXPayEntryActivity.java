/*
 * Receives the WeChat Pay result that the SDK delivers through this activity's intent and shows it
 * on screen. handleIntent routes the result to onResp. On success, onResp shows the success panel,
 * records the result in WixinOrderResultComm and starts a countdown thread. That thread posts the
 * seconds left to a Handler, which updates tv_num and closes the screen when the count reaches
 * zero. On failure, onResp shows the reason, if one is given, on the fail panel. Every response
 * also starts an order query for the stored order id.
 */
package com.mitador.haimacar.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitador.commonlib.network.ResponseUiHandler;
import com.mitador.haimacar.R;
import com.mitador.haimacar.order.task.WX_pay_QueryOrder;
import com.mitador.haimacar.order.weixinzhifu.util.WixinOrderResultComm;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * @category 微信支付返回的结果页
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler, ResponseUiHandler, View.OnClickListener {

	private IWXAPI api;
	private LinearLayout ll_pay_success, ll_pay_fail;
	private TextView tv_num, tv_reason;
	private Button btn_re_order;
	private ImageView iv_mark;
	/**
	 * The countdown starts at 3 seconds and is only changed by the countdown thread.
	 */
	private int time = 3;

	// 开启时间线程
	private Thread thread=new Thread(new Runnable() {
		@Override
		public void run() {
			try {
				// Posts 3, 2, 1 and 0, one second apart, then stops once time drops to -1.
				while (time >=0) {
					Message msg = new Message();
					msg.arg1 = time;
					handler.sendMessage(msg);
					Thread.sleep(1000);
					time --;
				}
			} catch (InterruptedException e){
				e.printStackTrace();
			}
		}
	});
	// 在线程中更新信息
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler is created in a field initializer on the main thread, so this body runs
			// there and can touch views.
			int num = msg.arg1;
			if (num > 0){
				tv_num.setText(num + "");
			}else {
				// Setting thread to null stops onResp from starting it again after the screen has
				// begun closing.
				thread = null;
				finish();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wxpayentry);

		// 初始化页面
		ll_pay_success = (LinearLayout) this.findViewById(R.id.ll_pay_success);
		ll_pay_fail = (LinearLayout) this.findViewById(R.id.ll_pay_fail);
		tv_num = (TextView) this.findViewById(R.id.tv_num);
		tv_reason = (TextView) this.findViewById(R.id.tv_reason);
		btn_re_order = (Button) this.findViewById(R.id.btn_re_order);
		iv_mark = (ImageView) this.findViewById(R.id.iv_mark);
		btn_re_order.setOnClickListener(this);

		initLayout();	// 初始化控件高宽

		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		// Parses the SDK data in the launch intent and calls onResp or onReq on this activity.
		api.handleIntent(getIntent(), this);
	}

	/**
	 * 初始化控件宽高
	 */
	private void initLayout() {
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();	// 获取屏幕宽度

		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) iv_mark.getLayoutParams();
		// The width is divided by 7 with integer division before the result is doubled. For
		// example, a width of 1080 gives 1080/7 = 154, and 154*2 = 308 pixels.
		linearParams.height=width/7*2;
		iv_mark.setLayoutParams(linearParams);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Storing the new intent means later getIntent() calls see the newest result rather than
		// the launch intent.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			int errCode = resp.errCode;
			if (errCode == 0) {
				ll_pay_success.setVisibility(View.VISIBLE);
				ll_pay_fail.setVisibility(View.GONE);
				WixinOrderResultComm.setSuccess(true);
				// a second result through onNewIntent leaves the running countdown alone
				if (thread != null && thread.getState() == Thread.State.NEW) {
					thread.start();
				}
			} else {
				ll_pay_success.setVisibility(View.GONE);
				ll_pay_fail.setVisibility(View.VISIBLE);
				WixinOrderResultComm.setSuccess(false);
				String errStr = resp.errStr;
				if (!TextUtils.isEmpty(errStr))
					tv_reason.setText(resp.errStr);

			}
		}
		// This runs for every response, whatever its type or errCode, and uses the order id held
		// in WixinOrderResultComm.
		WX_pay_QueryOrder orderQuery = new WX_pay_QueryOrder(this, WixinOrderResultComm.getOrderId());
		orderQuery.Do();
	}

	@Override
	public void handleResponse(String requestTag, int responseCode, Object response) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.btn_re_order:
			finish();
			break;
		}
	}
}

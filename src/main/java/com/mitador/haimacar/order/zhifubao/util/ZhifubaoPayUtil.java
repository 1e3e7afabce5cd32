package com.mitador.haimacar.order.zhifubao.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付辅助类：结果在后台线程取得后发给 handler，what 1 为支付结果字符串，what 2 为是否有支付宝账户(Boolean)
 */
public class ZhifubaoPayUtil {

	public static final int SDK_PAY_FLAG = 1;
	public static final int SDK_CHECK_FLAG = 2;

	private Activity activity;
	private Handler handler;

	public ZhifubaoPayUtil(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	/** 检查设备上是否有支付宝客户端/账户 */
	public void check() {
		new Thread() {
			@Override
			public void run() {
				boolean isExist = new PayTask(activity).checkAccountIfExist();
				handler.sendMessage(handler.obtainMessage(SDK_CHECK_FLAG, isExist));
			}
		}.start();
	}

	/** 用服务器给出的订单参数调起支付 */
	public void pay(final String payInfo) {
		new Thread() {
			@Override
			public void run() {
				String result = new PayTask(activity).pay(payInfo, true);
				handler.sendMessage(handler.obtainMessage(SDK_PAY_FLAG, result));
			}
		}.start();
	}
}

/*
 * Holds the outcome of a WeChat payment in static fields: whether it succeeded, whether the
 * follow-up choice was made, and the order id. init() sets them back to false, false and empty, so
 * one payment's result is not read for the next.
 */
package com.mitador.haimacar.order.weixinzhifu.util;

/**
 * 微信支付，是否支付成功，是否已经读取数据
 */
public class WixinOrderResultComm {
	private static boolean isSuccess = false;		// 是否支付成功
	private static boolean isChoose = false;		// 是否已经选择续订或者发表评论
	private static String orderId = "";				// 订单Id
	
	public static boolean isSuccess() {
		return isSuccess;
	}
	public static void setSuccess(boolean isSuccess) {
		WixinOrderResultComm.isSuccess = isSuccess;
	}
	public static boolean isChoose() {
		return isChoose;
	}
	public static void setChoose(boolean isChoose) {
		WixinOrderResultComm.isChoose = isChoose;
	}
	public static String getOrderId() {
		return orderId;
	}
	public static void setOrderId(String orderId) {
		WixinOrderResultComm.orderId = orderId;
	}
	
	// 初始化数据
	public static void init(){
		WixinOrderResultComm.isSuccess = false;
		WixinOrderResultComm.isChoose = false;
		WixinOrderResultComm.orderId = "";
	}
	
	
}

/*
 * Process-wide static holder for an order id, an integer state and an evaluation flag, which any
 * caller can set and read. Values persist until clear() restores the defaults: an empty id, state
 * 0 and flag false.
 */
package com.mitador.haimacar.order.task;

/**
 * 保存订单详情Id
 */
public class OrderDetailsEvaluateInfo {
	
	 private static String id="";
	 private static int state=0;
	 private static boolean isEvaluation=false;



	public static String getId() {
		return id;
	}



	public static void setId(String id) {
		OrderDetailsEvaluateInfo.id = id;
	}



	public static boolean isEvaluation() {
		return isEvaluation;
	}



	public static void setEvaluation(boolean isEvaluation) {
		OrderDetailsEvaluateInfo.isEvaluation = isEvaluation;
	}



	public static int getState() {
		return state;
	}



	public static void setState(int state) {
		OrderDetailsEvaluateInfo.state = state;
	}



	public static void clear(){
		id="";
		isEvaluation=false;
		state=0;
	}
}

/*
 * Static holder for the coupon chosen while placing an order, with its deduction amount and
 * minimum spend kept as BigDecimal. Start and end times can be set but have no getters here, so
 * only init clears them. init resets every field, including fresh zero amounts.
 */
package com.mitador.haimacar.ui.util;

import java.math.BigDecimal;

/**
 * 下单时选中的卡券（静态共享）；id 为空表示未选
 */
public class InvitationChooseComm {
	private static String id = "";
	private static String voucherId = "";
	private static String title = "";
	private static String startTime = "";
	private static String endTime = "";
	private static BigDecimal money = new BigDecimal(0);// 抵扣金额
	private static BigDecimal monetaryLimitation = new BigDecimal(0);// 使用门槛

	public static String getId() {
		return id;
	}

	public static void setId(String id) {
		InvitationChooseComm.id = id;
	}

	public static String getVoucherId() {
		return voucherId;
	}

	public static void setVoucherId(String voucherId) {
		InvitationChooseComm.voucherId = voucherId;
	}

	public static String getTitle() {
		return title;
	}

	public static void setTitle(String title) {
		InvitationChooseComm.title = title;
	}

	public static void setStartTime(String startTime) {
		InvitationChooseComm.startTime = startTime;
	}

	public static void setEndTime(String endTime) {
		InvitationChooseComm.endTime = endTime;
	}

	public static BigDecimal getMoney() {
		return money;
	}

	public static void setMoney(BigDecimal money) {
		InvitationChooseComm.money = money;
	}

	public static BigDecimal getMonetaryLimitation() {
		return monetaryLimitation;
	}

	public static void setMonetaryLimitation(BigDecimal monetaryLimitation) {
		InvitationChooseComm.monetaryLimitation = monetaryLimitation;
	}

	//取消选择
	public static void init() {
		id = "";
		voucherId = "";
		title = "";
		startTime = "";
		endTime = "";
		// After init, getId() returns "" and both amounts compare equal to zero, which is the same
		// state as at process start.
		money = new BigDecimal(0);
		monetaryLimitation = new BigDecimal(0);
	}
}

/*
 * Keeps the car, price, voucher and service package details of the payment in progress in static
 * fields, so every caller reads and writes one shared copy rather than an instance. Values stay
 * until a setter replaces them or init() clears them all, so a new payment flow has to call init()
 * first or it can read the previous one's data.
 */
package com.mitador.haimacar.order.ui.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * @desc 支付信息
 */
public class PayInfo {
	private static String carConfigId = "";					//车型ID
	private static String carImage = "";						//车型图片
	private static String carName = "";						//车型名称
	private static String displacement = "";					//排量
	/**
	 * Both prices start at zero and init() restores zero; the setters store any BigDecimal given,
	 * including null.
	 */
	private static BigDecimal payPrice = new BigDecimal(0);	//需要支付的价格
	private static BigDecimal orderPrice = new BigDecimal(0);			//底价
	// 代金卷
	private static String vouhcerId = "";					// voucherId
	
	// 租借服务礼包
	private static List<PayServerPackageInfo> serverPackagesIdlist = new ArrayList<PayServerPackageInfo>();

	
	public static String getCarConfigId() {
		return carConfigId;
	}

	public static void setCarConfigId(String carConfigId) {
		PayInfo.carConfigId = carConfigId;
	}

	public static String getCarImage() {
		return carImage;
	}

	public static void setCarImage(String carImage) {
		PayInfo.carImage = carImage;
	}

	public static String getCarName() {
		return carName;
	}

	public static void setCarName(String carName) {
		PayInfo.carName = carName;
	}

	public static String getDisplacement() {
		return displacement;
	}

	public static void setDisplacement(String displacement) {
		PayInfo.displacement = displacement;
	}

	public static BigDecimal getPayPrice() {
		return payPrice;
	}

	public static void setPayPrice(BigDecimal payPrice) {
		PayInfo.payPrice = payPrice;
	}

	public static BigDecimal getOrderPrice() {
		return orderPrice;
	}

	public static void setOrderPrice(BigDecimal orderPrice) {
		PayInfo.orderPrice = orderPrice;
	}

	public static String getVouhcerId() {
		return vouhcerId;
	}

	public static void setVouhcerId(String vouhcerId) {
		PayInfo.vouhcerId = vouhcerId;
	}
	
	/**
	 * Returns the shared list itself, so any change the caller makes alters the stored packages.
	 */
	public static List<PayServerPackageInfo> getServerPackagesIdlist() {
		return serverPackagesIdlist;
	}

	public static void setServerPackagesIdlist(
			List<PayServerPackageInfo> serverPackagesIdlist) {
		// The existing list is emptied and refilled instead of replaced, so references taken
		// earlier from the getter see the new contents; a null argument makes addAll throw
		// NullPointerException after the list has already been cleared.
		PayInfo.serverPackagesIdlist.clear();
		PayInfo.serverPackagesIdlist.addAll(serverPackagesIdlist);
	}

	public static void init() {
		PayInfo.carConfigId = "";					//车型ID
		PayInfo.carImage = "";						//车型图片
		PayInfo.carName = "";						//车型名称
		PayInfo.displacement = "";					//排量
		PayInfo.payPrice = new BigDecimal(0);		//需要支付的价格
		PayInfo.orderPrice = new BigDecimal(0);			//底价
		PayInfo.vouhcerId = "";
		PayInfo.serverPackagesIdlist.clear();
	}
}

/*
 * Keeps a second static copy of the five car fields held by CouponPackagesOrderComm, so one
 * selection can be set aside and later put back. Values move between the two classes only through
 * setCouponServer and getCouponServer, each copying all five fields in one direction.
 */
package com.mitador.haimacar.couponpackages.util;

/**
 * 服务器用来传值的 类
 */
public class CouponPackagesOrderCommInfo {
	
	
	private static String carConfigId = "";

	private static String brandId = "";

	private static String carImage = "";

	private static String carName = "";

	private static String displacement = "";

	
	public static String getCarConfigId() {
		return carConfigId;
	}

	public static void setCarConfigId(String carConfigId) {
		CouponPackagesOrderCommInfo.carConfigId = carConfigId;
	}

	public static String getBrandId() {
		return brandId;
	}

	public static void setBrandId(String brandId) {
		CouponPackagesOrderCommInfo.brandId = brandId;
	}

	public static String getCarImage() {
		return carImage;
	}

	public static void setCarImage(String carImage) {
		CouponPackagesOrderCommInfo.carImage = carImage;
	}

	public static String getCarName() {
		return carName;
	}

	public static void setCarName(String carName) {
		CouponPackagesOrderCommInfo.carName = carName;
	}

	public static String getDisplacement() {
		return displacement;
	}

	public static void setDisplacement(String displacement) {
		CouponPackagesOrderCommInfo.displacement = displacement;
	}
	
	
	/**
	 * Snapshot: copies the current CouponPackagesOrderComm values into this class, overwriting
	 * whatever it held.
	 */
	public static void setCouponServer() {
		setCarConfigId(CouponPackagesOrderComm.getCarConfigId());
		setBrandId(CouponPackagesOrderComm.getBrandId());
		setCarImage(CouponPackagesOrderComm.getCarImage());
		setCarName(CouponPackagesOrderComm.getCarName());
		setDisplacement(CouponPackagesOrderComm.getDisplacement());
	}

	/**
	 * Restore: writes this class's values back into CouponPackagesOrderComm; calling it before
	 * anything is stored here writes empty strings.
	 */
	public static void getCouponServer() {
		CouponPackagesOrderComm.setCarConfigId(getCarConfigId());
		CouponPackagesOrderComm.setBrandId(getBrandId());
		CouponPackagesOrderComm.setCarImage(getCarImage());
		CouponPackagesOrderComm.setCarName(getCarName());
		CouponPackagesOrderComm.setDisplacement(getDisplacement());
	}
}

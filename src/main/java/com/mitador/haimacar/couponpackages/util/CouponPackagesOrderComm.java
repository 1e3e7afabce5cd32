/*
 * Process-wide static holder for the car selection used by the coupon-package order flow; every
 * field starts as an empty string and any caller can read or overwrite it at any time.
 */
package com.mitador.haimacar.couponpackages.util;

public class CouponPackagesOrderComm {
	private static String carConfigId = "";

	private static String brandId = "";

	private static String carImage = "";

	private static String carName = "";

	private static String displacement = "";


	public static String getCarConfigId() {
		return carConfigId;
	}

	public static void setCarConfigId(String carConfigId) {
		CouponPackagesOrderComm.carConfigId = carConfigId;
	}

	public static String getBrandId() {
		return brandId;
	}

	public static void setBrandId(String brandId) {
		CouponPackagesOrderComm.brandId = brandId;
	}

	public static String getCarImage() {
		return carImage;
	}

	public static void setCarImage(String carImage) {
		CouponPackagesOrderComm.carImage = carImage;
	}

	public static String getCarName() {
		return carName;
	}

	public static void setCarName(String carName) {
		CouponPackagesOrderComm.carName = carName;
	}

	public static String getDisplacement() {
		return displacement;
	}

	public static void setDisplacement(String displacement) {
		CouponPackagesOrderComm.displacement = displacement;
	}


	/**
	 * Resets all five fields to empty strings.
	 */
	public static void init() {
		carConfigId = "";
		brandId = "";
		carImage = "";
		carName = "";
		displacement = "";
	}

	/**
	 * Clears carConfigId, carName and displacement, while brandId and carImage keep their current
	 * values.
	 */
	public static void initCar() {
		carConfigId = "";
		carName = "";
		displacement = "";
	}
}

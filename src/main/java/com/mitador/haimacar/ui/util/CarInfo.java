/*
 * Static holder for the vehicle used by the maintenance query: car-type fields come from the
 * selection flow, while road date and mileage are entered by the owner. init clears all seven
 * fields, initCar clears only the five car-type fields, and CarInfoComm copies those five fields
 * out and back.
 */
package com.mitador.haimacar.ui.util;

/**
 * 保养查询所选车辆的信息（进程内共享），各字段初始为空字符串
 */
public class CarInfo {
	private static String carId = "";// 车型配置ID
	private static String carImage = "";
	private static String carName = "";
	private static String carLength = "";// 排量
	private static String carAppearTime = "";// 上市年份
	private static String carTime = "";// 上路时间
	private static String carRunLength = "";// 行驶公里数

	public static String getCarId() {
		return carId;
	}

	public static void setCarId(String carId) {
		CarInfo.carId = carId;
	}

	public static String getCarImage() {
		return carImage;
	}

	public static void setCarImage(String carImage) {
		CarInfo.carImage = carImage;
	}

	public static String getCarName() {
		return carName;
	}

	public static void setCarName(String carName) {
		CarInfo.carName = carName;
	}

	public static String getCarLength() {
		return carLength;
	}

	public static void setCarLength(String carLength) {
		CarInfo.carLength = carLength;
	}

	public static String getCarAppearTime() {
		return carAppearTime;
	}

	public static void setCarAppearTime(String carAppearTime) {
		CarInfo.carAppearTime = carAppearTime;
	}

	public static String getCarTime() {
		return carTime;
	}

	public static void setCarTime(String carTime) {
		CarInfo.carTime = carTime;
	}

	public static String getCarRunLength() {
		return carRunLength;
	}

	public static void setCarRunLength(String carRunLength) {
		CarInfo.carRunLength = carRunLength;
	}

	//重置全部信息
	public static void init() {
		// This reuses initCar so the car-type field list lives in one place. A new car field must
		// be added to initCar, and to CarInfoComm if it should be restorable.
		initCar();
		carTime = "";
		carRunLength = "";
	}

	/**
	 * 重新选择品牌时清空车型信息；上路时间和公里数是车主填写的，保留
	 */
	public static void initCar() {
		carId = "";
		carImage = "";
		carName = "";
		carLength = "";
		carAppearTime = "";
	}
}

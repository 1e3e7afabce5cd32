/*
 * Static snapshot of CarInfo's five car-type fields: setChooseServer copies them in, and
 * getChooseServer writes them back. A restore only brings back real values if setChooseServer ran
 * after a completed selection. Road date and mileage are never copied.
 */
package com.mitador.haimacar.ui.util;

/**
 * 最近一次选完的车型（CarInfo 的副本）。选车中途返回、CarInfo 已被 initCar 清空时，由它恢复
 */
public class CarInfoComm {
	private static String carId = "";
	private static String carImage = "";
	private static String carName = "";
	private static String carLength = "";
	private static String carAppearTime = "";

	public static String getCarId() {
		return carId;
	}

	//保存 CarInfo 当前的车型
	public static void setChooseServer() {
		carId = CarInfo.getCarId();
		carImage = CarInfo.getCarImage();
		carName = CarInfo.getCarName();
		carLength = CarInfo.getCarLength();
		carAppearTime = CarInfo.getCarAppearTime();
	}

	//把保存的车型写回 CarInfo
	public static void getChooseServer() {
		CarInfo.setCarId(carId);
		CarInfo.setCarImage(carImage);
		CarInfo.setCarName(carName);
		CarInfo.setCarLength(carLength);
		CarInfo.setCarAppearTime(carAppearTime);
	}
}

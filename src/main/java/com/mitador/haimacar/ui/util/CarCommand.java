/*
 * Keeps the brand, model, configuration, image, name and displacement chosen during car selection
 * in static fields, so any screen in the process can read or overwrite them without passing them
 * along. Values last until they are overwritten or the process ends, because no reset method
 * exists here.
 */
package com.mitador.haimacar.ui.util;

/**
 * 选车流程中选中的品牌、车系和车型配置（静态共享），各字段初始为空字符串
 */
public class CarCommand {
	/**
	 * Starting as "" rather than null lets callers compare or display a value before anything is
	 * chosen.
	 */
	private static String brandId = "";
	private static String carImage = "";
	private static String carModelId = "";
	private static String carName = "";
	private static String carConfigId = "";
	private static String displacement = "";

	public static String getBrandId() {
		return brandId;
	}

	public static void setBrandId(String brandId) {
		CarCommand.brandId = brandId;
	}

	public static String getCarImage() {
		return carImage;
	}

	public static void setCarImage(String carImage) {
		CarCommand.carImage = carImage;
	}

	public static String getCarModelId() {
		return carModelId;
	}

	public static void setCarModelId(String carModelId) {
		CarCommand.carModelId = carModelId;
	}

	public static String getCarName() {
		return carName;
	}

	public static void setCarName(String carName) {
		CarCommand.carName = carName;
	}

	public static String getCarConfigId() {
		return carConfigId;
	}

	public static void setCarConfigId(String carConfigId) {
		CarCommand.carConfigId = carConfigId;
	}

	public static String getDisplacement() {
		return displacement;
	}

	public static void setDisplacement(String displacement) {
		CarCommand.displacement = displacement;
	}
}

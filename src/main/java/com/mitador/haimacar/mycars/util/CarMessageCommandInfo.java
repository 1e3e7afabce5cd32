/*
 * Static store for the chosen brand's id, model id, image and name, which
 * CarMessageCommand.initCarBrand reads back. All four start as empty strings. Both reset methods
 * set them to empty again, one by assigning the fields and one through the setters, with the same
 * result.
 */
package com.mitador.haimacar.mycars.util;

public class CarMessageCommandInfo {
	private static String brandId = "";
	private static String carModelId = "";
	private static String carImage = "";
	private static String carName = "";

	public static String getBrandId() {
		return brandId;
	}

	public static void setBrandId(String brandId) {
		CarMessageCommandInfo.brandId = brandId;
	}

	public static String getCarModelId() {
		return carModelId;
	}

	public static void setCarModelId(String carModelId) {
		CarMessageCommandInfo.carModelId = carModelId;
	}

	public static String getCarImage() {
		return carImage;
	}

	public static void setCarImage(String carImage) {
		CarMessageCommandInfo.carImage = carImage;
	}

	public static String getCarName() {
		return carName;
	}

	public static void setCarName(String carName) {
		CarMessageCommandInfo.carName = carName;
	}
	
	//重置品牌信息
	public  static void  init() {
		brandId = "";
		carImage = "";
		carName = "";
		carModelId = "";
	}
	//重置品牌
	public static void initCarBrand() {
  		setBrandId("");
  		setCarImage("");
		setCarModelId("");
		setCarName("");
	}
	
}

/*
 * Keeps the car selection being edited in static state: a shared city plus values written through
 * setters inherited from CarCommand. initCarBrand copies the four brand values from
 * CarMessageCommandInfo, so that class must be filled first.
 */
package com.mitador.haimacar.mycars.util;

import com.mitador.haimacar.ui.util.CarCommand;

public class CarMessageCommand extends CarCommand {
	private static CarCityInfo city = new CarCityInfo();

	public static CarCityInfo getCity() {
		return city;
	}

	public static void setCity(CarCityInfo city) {
		CarMessageCommand.city = city;
	}

	//重置CarDisplacement
	public static void initCarDisplacement(){
		setCarConfigId("");
		setDisplacement("");
	}
	
	public static void initCarBrand() {
		setBrandId(CarMessageCommandInfo.getBrandId());
		setCarImage(CarMessageCommandInfo.getCarImage());
		setCarModelId(CarMessageCommandInfo.getCarModelId());
		setCarName(CarMessageCommandInfo.getCarName());
	}

	public static void init() {
		setCarConfigId("");
		setDisplacement("");
		setBrandId("");
		setCarImage("");
		setCarModelId("");
		setCarName("");
		// A fresh empty instance replaces the city, so any caller still holding the old object
		// keeps its values.
		city = new CarCityInfo();
	}

}

package com.mitador.haimacar.mycars.util;

/**
 * 我的爱车中的一辆车。getCarMember 把各字段用逗号连成一行（逗号在字段内换成全角），
 * CarMember(String) 按同样顺序读回，其后多出的字段（如用户名）忽略
 */
public class CarMember {
	private int id;
	private String brandId = "";
	private String carConfigId = "";
	private String carImage = "";
	private String carModelId = "";
	private String carName = "";
	private String carNum = "";// 车牌号
	private String city = "";// 省简称
	private String cityName = "";
	private String displacement = "";
	private String engineNum = "";// 发动机型号
	private String time = "";// 购买时间
	private boolean isChoose = false;

	public CarMember() {
	}

	public CarMember(String carMember) {
		String[] s = carMember.split(",", -1);
		id = Integer.parseInt(s[0]);
		brandId = s[1];
		carConfigId = s[2];
		carImage = s[3];
		carModelId = s[4];
		carName = s[5];
		carNum = s[6];
		city = s[7];
		cityName = s[8];
		displacement = s[9];
		engineNum = s[10];
		time = s[11];
		isChoose = Boolean.parseBoolean(s[12]);
	}

	public String getCarMember() {
		String[] s = { String.valueOf(id), brandId, carConfigId, carImage, carModelId, carName, carNum, city,
				cityName, displacement, engineNum, time, String.valueOf(isChoose) };
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length; i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append(s[i] == null ? "" : s[i].replace(",", "，"));
		}
		return sb.toString();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getBrandId() {
		return brandId;
	}

	public void setBrandId(String brandId) {
		this.brandId = brandId;
	}

	public String getCarConfigId() {
		return carConfigId;
	}

	public void setCarConfigId(String carConfigId) {
		this.carConfigId = carConfigId;
	}

	public String getCarImage() {
		return carImage;
	}

	public void setCarImage(String carImage) {
		this.carImage = carImage;
	}

	public String getCarModelId() {
		return carModelId;
	}

	public void setCarModelId(String carModelId) {
		this.carModelId = carModelId;
	}

	public String getCarName() {
		return carName;
	}

	public void setCarName(String carName) {
		this.carName = carName;
	}

	public String getCarNum() {
		return carNum;
	}

	public void setCarNum(String carNum) {
		this.carNum = carNum;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getDisplacement() {
		return displacement;
	}

	public void setDisplacement(String displacement) {
		this.displacement = displacement;
	}

	public String getEngineNum() {
		return engineNum;
	}

	public void setEngineNum(String engineNum) {
		this.engineNum = engineNum;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public boolean isChoose() {
		return isChoose;
	}

	public void setChoose(boolean isChoose) {
		this.isChoose = isChoose;
	}
}

/*
 * Pairs each province code with its display name, kept in two parallel static arrays. getCityList
 * builds a new list on every call, pairing entry i of the code array with entry i of the name
 * array. It then adds one final entry whose code and name are both empty.
 */
package com.mitador.haimacar.mycars.util;

import java.util.ArrayList;
import java.util.List;

public class CarCityInfo {
	private String city;
	private String cityName;
	//省编码
	private static String[] citys = { "京", "沪", "粤", "浙", "津", "渝", "川", "黑", "吉", "辽", "鲁", "湘", "蒙", "冀", "新", "甘", "青", "陕", "宁", "豫", "晋", "皖", "鄂", "苏", "黔", "滇", "桂", "藏", "赣", "闽", "琼", "使"};
	//省名称
	private static String[] citysName = { "北京", "上海", "广东", "浙江", "天津", "重庆", "四川", "黑龙江", "吉林", "辽宁", "山东", "湖南", "内蒙古", "河北", "新疆", "甘肃", "青海", "陕西", "宁夏", "河南", "山西", "安徽", "湖北", "江苏", "贵州", "云南", "广西", "西藏", "江西", "福建", "海南", "大使馆"};
	
	
	public CarCityInfo() {
		
	}
	
	public CarCityInfo(String city, String cityName) {
		this.city = city;
		this.cityName = cityName;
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
	/**
	 *	获取城市列表
	 * @return
	 */
	public static List<CarCityInfo> getCityList(){
		List<CarCityInfo> list = new ArrayList<CarCityInfo>();
		// The loop runs over the code array's length, so the name array needs at least as many
		// entries or the indexing throws; both currently hold 32.
		for (int i=0;i<citys.length;i++) {
			CarCityInfo city = new CarCityInfo(citys[i], citysName[i]);
			list.add(city);
		}
		list.add(new CarCityInfo("", ""));
		return list;
	}
}

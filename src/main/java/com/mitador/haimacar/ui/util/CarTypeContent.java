/*
 * A brand record read once from a JSON object by key. CarTypeAdapter shows brandImg as the row
 * icon, and the id and name are exposed only through getters.
 */
package com.mitador.haimacar.ui.util;

import com.mitador.commonlib.utils.JsonUtils;

import org.json.JSONObject;

/**
 * 一个汽车品牌（chooseCarBrand.do 返回的一项）
 */
public class CarTypeContent {
	private String brandId;
	private String brandName;
	private String brandImg;

	public CarTypeContent(JSONObject obj) {
		brandId = JsonUtils.getStringIfHas(obj, "brandId");
		brandName = JsonUtils.getStringIfHas(obj, "brandName");
		brandImg = JsonUtils.getStringIfHas(obj, "brandImg");
	}

	public String getBrandId() {
		return brandId;
	}

	public String getBrandName() {
		return brandName;
	}

	public String getBrandImg() {
		return brandImg;
	}
}

/*
 * Holds one replaceable part parsed from a JSON object. The text fields are copied as strings, the
 * two prices are parsed into BigDecimal, and the selected flag starts from the JSON. That flag is
 * the only value that can change after construction.
 */
package com.mitador.haimacar.ui.details.util;

import com.mitador.commonlib.utils.JsonUtils;

import java.math.BigDecimal;

import org.json.JSONObject;

/**
 * 一个可替换的配件（selectAvailableServerParts.do 返回的一项）；价格用 BigDecimal 以便精确求和
 */
public class RepairDetailsItemInfo {
	private String serverPartsId;
	private String title;
	private String image;
	private String quantity;
	private String category;
	/**
	 * Because of these zero defaults, a failed parse below still leaves a value, and the price
	 * getters never return null.
	 */
	private BigDecimal serverPartsPrice = new BigDecimal(0);
	private BigDecimal workHoursPrice = new BigDecimal(0);
	private boolean isSelected = false;

	public RepairDetailsItemInfo(JSONObject obj) {
		serverPartsId = JsonUtils.getStringIfHas(obj, "serverPartsId");
		title = JsonUtils.getStringIfHas(obj, "title");
		image = JsonUtils.getStringIfHas(obj, "image");
		quantity = JsonUtils.getStringIfHas(obj, "quantity");
		category = JsonUtils.getStringIfHas(obj, "category");
		// 价格缺少、为空或不是数字时保持为 0
		try {
			// BigDecimal keeps the decimal text exactly: "12.50" keeps scale 2, so adding 12.50
			// and 3.1 gives 15.60 with no binary rounding.
			serverPartsPrice = new BigDecimal(JsonUtils.getStringIfHas(obj, "serverPartsPrice"));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		try {
			workHoursPrice = new BigDecimal(JsonUtils.getStringIfHas(obj, "workHoursPrice"));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// 服务器可标出套餐当前使用的配件
		isSelected = JsonUtils.getBooleanIfHas(obj, "selected");
	}

	public String getServerPartsId() {
		return serverPartsId;
	}

	public String getTitle() {
		return title;
	}

	public String getImage() {
		return image;
	}

	public String getQuantity() {
		return quantity;
	}

	public String getCategory() {
		return category;
	}

	public BigDecimal getServerPartsPrice() {
		return serverPartsPrice;
	}

	public BigDecimal getWorkHoursPrice() {
		return workHoursPrice;
	}

	public boolean isSelected() {
		return isSelected;
	}

	/**
	 * This lets a list mark or unmark the part after parsing, for example when the user picks a
	 * different part.
	 */
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}

/*
 * Models one part category row: a display item with id, title, image, quantity, category and two
 * BigDecimal prices, plus a nested list of RepairDetailsItemInfo options. It is built either from
 * a JSON object or empty, as changeServerPartsList does for a summary. Both constructors start the
 * prices at zero rather than null, so they can be added to and displayed.
 */
package com.mitador.haimacar.ui.details.util;

import com.mitador.commonlib.utils.JsonUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ServerPartsListItem {
	private String serverPartsId;
	private String title;
	private String image;
	private BigDecimal serverPartsPrice;
	private BigDecimal workHoursPrice;
	private String quantity;
	private String category;
	/**
	 * Filled only through setServerPartsList, which copies entries in; the JSON constructor leaves
	 * it empty.
	 */
	private List<RepairDetailsItemInfo> serverPartsList = new ArrayList<RepairDetailsItemInfo>();
	
	/**
	 * Zero prices let a summary be accumulated with add and keep the price getters from returning
	 * null.
	 */
	public ServerPartsListItem() {
		serverPartsPrice = new BigDecimal(0);
		workHoursPrice = new BigDecimal(0);
	}
	public ServerPartsListItem(JSONObject obj) {
		this();
		serverPartsId = JsonUtils.getStringIfHas(obj, "serverPartsId");
		title = JsonUtils.getStringIfHas(obj, "title");
		image = JsonUtils.getStringIfHas(obj, "image");
		quantity = JsonUtils.getStringIfHas(obj, "quantity");
		category = JsonUtils.getStringIfHas(obj, "category");
		// Prices arrive as strings and become BigDecimal so that sums stay exact in decimal, for
		// example 0.1 plus 0.2 gives 0.3.
		String price = JsonUtils.getStringIfHas(obj, "serverPartsPrice");
		String workPrice = JsonUtils.getStringIfHas(obj, "workHoursPrice");
		// A missing, empty or non-numeric price stays at the zero set by this(), so one part's
		// price cannot stop the parsing of the whole list.
		try {
			serverPartsPrice = new BigDecimal(price);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		try {
			workHoursPrice = new BigDecimal(workPrice);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}
	public String getServerPartsId() {
		return serverPartsId;
	}
	public void setServerPartsId(String serverPartsId) {
		this.serverPartsId = serverPartsId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public BigDecimal getServerPartsPrice() {
		return serverPartsPrice;
	}
	public void setServerPartsPrice(BigDecimal serverPartsPrice) {
		this.serverPartsPrice = serverPartsPrice;
	}
	public BigDecimal getWorkHoursPrice() {
		return workHoursPrice;
	}
	public void setWorkHoursPrice(BigDecimal workHoursPrice) {
		this.workHoursPrice = workHoursPrice;
	}
	public String getQuantity() {
		return quantity;
	}
	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public List<RepairDetailsItemInfo> getServerPartsList() {
		return serverPartsList;
	}
	/**
	 * Clears and refills the owned list, so the caller's list can be cleared afterwards without
	 * affecting this item.
	 */
	public void setServerPartsList(List<RepairDetailsItemInfo> serverPartsList) {
		this.serverPartsList.clear();
		this.serverPartsList.addAll(serverPartsList);
	}
}

/*
 * Holds one service package parsed from a JSON object, including its list of part categories, and
 * merges a user's part choices back into such a list. The constructor reads the flat fields, then
 * parses the "serverPartsOutputs" string as a JSON array of ServerPartsListItem entries. The
 * static changeServerPartsList reads the shared pending choices in ServerPartsListChangeInfo, so
 * that list and its category must be set before the call. When the pending list is non-empty, the
 * call clears it at the end.
 */
package com.mitador.haimacar.ui.details.util;

import com.mitador.commonlib.utils.JsonUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseDetailsInfo {
	private String serverPackagesId;
	private String serverPackagesName;
	private String totalPrice;
	private String serverPrice;
	private String type;
	private String icon;
	private boolean isSelected = false;
	private boolean isRequired = false;
	/**
	 * Created here and never reassigned; setServerPartsList refills this same list, so a reference
	 * taken from getServerPartsList stays current.
	 */
	private List<ServerPartsListItem> serverPartsList = new ArrayList<ServerPartsListItem>();
	
	public ChooseDetailsInfo(JSONObject obj) {
		serverPackagesId = JsonUtils.getStringIfHas(obj, "serverPackagesId");
		serverPackagesName = JsonUtils.getStringIfHas(obj, "serverPackagesName");
		totalPrice = JsonUtils.getStringIfHas(obj, "totalPrice");
		serverPrice = JsonUtils.getStringIfHas(obj, "serverPrice");
		type = JsonUtils.getStringIfHas(obj, "type");
		icon = JsonUtils.getStringIfHas(obj, "icon");
		isSelected = JsonUtils.getBooleanIfHas(obj, "selected");
		isRequired = JsonUtils.getBooleanIfHas(obj, "required");
		// required packages are always selected
		if (isRequired) {
			isSelected = true;
		}
		
		String serverList = JsonUtils.getStringIfHas(obj, "serverPartsOutputs");
		JSONArray array;
		// A parse failure is only logged. If the array itself fails to parse, the list stays
		// empty; if entry i is not an object, the entries before i are kept and the rest are
		// skipped.
		try {
			array = new JSONArray(serverList);
			 for (int i = 0; i < array.length(); i++) {
				 serverPartsList.add(new ServerPartsListItem(array.getJSONObject(i)));
			 }
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String getServerPackagesId() {
		return serverPackagesId;
	}
	public void setServerPackagesId(String serverPackagesId) {
		this.serverPackagesId = serverPackagesId;
	}
	public String getServerPackagesName() {
		return serverPackagesName;
	}
	public void setServerPackagesName(String serverPackagesName) {
		this.serverPackagesName = serverPackagesName;
	}
	public String getTotalPrice() {
		return totalPrice;
	}
	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}
	public String getServerPrice() {
		return serverPrice;
	}
	public void setServerPrice(String serverPrice) {
		this.serverPrice = serverPrice;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public boolean isSelected() {
		return isSelected;
	}
	/**
	 * Does not check isRequired, so only the constructor forces required packages to be selected.
	 */
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	public boolean isRequired() {
		return isRequired;
	}
	public void setRequired(boolean isRequired) {
		this.isRequired = isRequired;
	}
	public List<ServerPartsListItem> getServerPartsList() {
		return serverPartsList;
	}
	/**
	 * Copies the given entries into the existing list rather than keeping the argument as the new
	 * list.
	 */
	public void setServerPartsList(List<ServerPartsListItem> serverPartsList) {
		this.serverPartsList.clear();
		this.serverPartsList.addAll(serverPartsList);
	}
	// Replaces the entry of the pending category with a summary of the selected parts, then clears the pending list
	public static void changeServerPartsList(List<ServerPartsListItem> serverPartsList) {
		// With no pending choices the method does nothing, and nothing is cleared.
		if (ServerPartsListChangeInfo.getServerPartsList().size() > 0) {
			ServerPartsListItem summary = new ServerPartsListItem();
			BigDecimal serverPartsPrice = new BigDecimal(0);
			BigDecimal workHoursPrice = new BigDecimal(0);
			// Ends as the index, in the pending list, of the last selected entry of the pending
			// category, or -1 if there is none.
			int position = -1;
			// Prices are summed over every selected entry of the pending category, while id,
			// image, title, category and quantity are overwritten each time, so they come from the
			// last one. Example: selected entries priced 10 and 20, with work hours 5 and 0, give
			// a summary of 30 and 5 that carries the second entry's title, and position ends as
			// that entry's index.
			for (int j = 0; j < ServerPartsListChangeInfo.getServerPartsList().size(); j++) {
				if (ServerPartsListChangeInfo.getServerPartsList().get(j).getCategory().equals(ServerPartsListChangeInfo.getCategory())
						&& ServerPartsListChangeInfo.getServerPartsList().get(j).isSelected()) {
					serverPartsPrice = serverPartsPrice.add(ServerPartsListChangeInfo.getServerPartsList().get(j).getServerPartsPrice());
					workHoursPrice = workHoursPrice.add(ServerPartsListChangeInfo.getServerPartsList().get(j).getWorkHoursPrice());
					
					summary.setServerPartsId(ServerPartsListChangeInfo.getServerPartsList().get(j).getServerPartsId());
					summary.setImage(ServerPartsListChangeInfo.getServerPartsList().get(j).getImage());
					summary.setTitle(ServerPartsListChangeInfo.getServerPartsList().get(j).getTitle());
					summary.setCategory(ServerPartsListChangeInfo.getServerPartsList().get(j).getCategory());
					summary.setQuantity(ServerPartsListChangeInfo.getServerPartsList().get(j).getQuantity());
					summary.setWorkHoursPrice(workHoursPrice);
					summary.setServerPartsPrice(serverPartsPrice);
					position = j;
				}
			}
			// Only the first entry whose category matches is replaced, and only when a selected
			// item was found (position >= 0); the break stops the scan after it.
			for (int i = 0; i < serverPartsList.size(); i++) {
				if (position >= 0 && serverPartsList.get(i).getCategory().equals(ServerPartsListChangeInfo.getCategory())) {
					serverPartsList.remove(i);
					serverPartsList.add(i, summary);
					if (serverPartsList.get(i).getServerPartsList().size() > 0) {
						for (int j = 0; j < serverPartsList.get(i).getServerPartsList().size(); j++) {
							if (position == j) {
								serverPartsList.get(i).getServerPartsList().get(j).setSelected(true);
							} else {
								serverPartsList.get(i).getServerPartsList().get(j).setSelected(false);
							}
						}
					} else {
						// setServerPartsList copies the entries, so the summary keeps them after
						// initList clears the shared list below.
						serverPartsList.get(i).setServerPartsList(ServerPartsListChangeInfo.getServerPartsList());
					}
					break;
				}
			}
			// Runs even when nothing was replaced, so pending choices for a category absent from
			// serverPartsList are dropped.
			ServerPartsListChangeInfo.initList();
		}
	}
}

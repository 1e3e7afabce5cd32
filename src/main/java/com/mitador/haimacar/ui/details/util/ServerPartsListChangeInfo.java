/*
 * Process-wide static holder for the pending part choices of one category, read by
 * ChooseDetailsInfo.changeServerPartsList. init resets the list, position and category together.
 * initList clears only the list and keeps the category and position.
 */
package com.mitador.haimacar.ui.details.util;

import java.util.ArrayList;
import java.util.List;

public class ServerPartsListChangeInfo {
	/**
	 * One shared list for the whole app. getServerPartsList returns it live, and
	 * setServerPartsList copies into it rather than replacing it.
	 */
	private static List<RepairDetailsItemInfo> serverPartsList = new ArrayList<RepairDetailsItemInfo>();
	private static int position = -1;
	private static String category = "";
	public static List<RepairDetailsItemInfo> getServerPartsList() {
		return serverPartsList;
	}
	public static void setServerPartsList(List<RepairDetailsItemInfo> serverPartsList) {
		ServerPartsListChangeInfo.serverPartsList.clear();
		ServerPartsListChangeInfo.serverPartsList.addAll(serverPartsList);
	}
	public static int getPosition() {
		return position;
	}
	public static void setPosition(int position) {
		ServerPartsListChangeInfo.position = position;
	}
	public static String getCategory() {
		return category;
	}
	public static void setCategory(String category) {
		ServerPartsListChangeInfo.category = category;
	}
	public static void init() {
		serverPartsList.clear();
		position = -1;
		category = "";
	}
	public static void initList() {
		serverPartsList.clear();
	}
}

/*
 * Holds one appointment's order ID, shop ID, date and chosen service IDs in static fields, so
 * every caller in the process shares a single copy. Setters overwrite values and init() empties
 * them all.
 */
package com.mitador.haimacar.shop.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 预约命令实体类
 *
 */
public class AppointCommand {

	private static String orderId = "";  //订单ID
	private static String shopId = "";  //门店ID
	private static String appointmentDate = "";  //预约时间
	
	private static List<String> ids = new ArrayList<String>();  //选择的服务ID
	/**
	 * Stored separately and not derived from ids; setIds does not change it, so callers set both.
	 */
	private static int ids_size = 0;  //选择服务的数量
	
	public static String getOrderId() {
		return orderId;
	}
	public static void setOrderId(String orderId) {
		AppointCommand.orderId = orderId;
	}
	public static String getShopId() {
		return shopId;
	}
	public static void setShopId(String shopId) {
		AppointCommand.shopId = shopId;
	}
	public static String getAppointmentDate() {
		return appointmentDate;
	}
	public static void setAppointmentDate(String appointmentDate) {
		AppointCommand.appointmentDate = appointmentDate;
	}
	public static List<String> getIds() {
		return ids;
	}
	/**
	 * Replaces the list reference itself, so a later init() clears whichever list was passed in
	 * here.
	 */
	public static void setIds(List<String> ids) {
		AppointCommand.ids = ids;
	}
	
	public static int getIds_size() {
		return ids_size;
	}
	public static void setIds_size(int ids_size) {
		AppointCommand.ids_size = ids_size;
	}
	public static void init(){
		orderId = "";  //订单ID
		shopId = "";  //门店ID
		appointmentDate = "";  //预约时间
		ids_size = 0;
		ids.clear();
	}
}

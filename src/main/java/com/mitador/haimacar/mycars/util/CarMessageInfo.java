/*
 * Static state for one car edit flow: an operation type from the TYPE_ constants, a list position,
 * a save flag and the CarMember being edited.
 */
package com.mitador.haimacar.mycars.util;

public class CarMessageInfo {
	public static int TYPE_INIT = 0;
	public static int TYPE_ADD = 1;
	public static int TYPE_EDIT = 2;
	public static int TYPE_DETELE = 3;
	/**
	 * Starts as TYPE_INIT with position -1, save false and a new CarMember; init restores exactly
	 * these four values and replaces the member object rather than clearing it.
	 */
	private static int type = TYPE_INIT;
	private static int position = -1;
	private static boolean isSave = false;
	private static CarMember carMember = new CarMember();
	public static int getType() {
		return type;
	}
	public static void setType(int type) {
		CarMessageInfo.type = type;
	}
	public static int getPosition() {
		return position;
	}
	public static void setPosition(int position) {
		CarMessageInfo.position = position;
	}
	public static CarMember getCarMember() {
		return carMember;
	}
	public static void setCarMember(CarMember carMember) {
		CarMessageInfo.carMember = carMember;
	}
	public static boolean isSave() {
		return isSave;
	}
	public static void setSave(boolean isSave) {
		CarMessageInfo.isSave = isSave;
	}
	public static void init() {
		type = TYPE_INIT;
		position = -1;
		isSave = false;
		carMember = new CarMember();
	}
}

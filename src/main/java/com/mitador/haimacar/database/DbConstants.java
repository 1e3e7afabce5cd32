/*
 * Names and schema for the per-user car database; raising DB_VERSION triggers onUpgrade, which
 * drops and recreates the car table.
 */
package com.mitador.haimacar.database;

public class  DbConstants {

	/** 数据库版本号 */
	public static final int DB_VERSION = 1;

	/** 数据库名称 */
	public static final String DATABASE_NAME = "haimacar.db";

	/** 车辆信息表 **/
	public static final String CAR_TABLE = "carTable";

	/**
	 * Column names here must match the strings used in CarListDatabaseHelper.
	 */
	public static final String CAR_TBL = " create table carTable(_id integer primary key autoincrement,"
			+ "time TEXT,"
			+ "carConfigId TEXT,"
			+ "brandId TEXT,"
			+ "carModelId TEXT,"
			+ "carImage TEXT,"
			+ "carName TEXT,"
			+ "displacement TEXT,"
			+ "city TEXT,"
			+ "cityName TEXT,"
			+ "carNum TEXT,"
			+ "engineNum TEXT,"
			+ "isChoose BOOLEAN) ";

}

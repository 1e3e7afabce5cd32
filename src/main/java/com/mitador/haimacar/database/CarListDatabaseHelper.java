/*
 * Stores the user's cars in the car table of the per-user database, mapping rows to CarMember
 * objects and back. getInstance hands out one cached helper and replaces it when the current user
 * id no longer matches its database name, so reads and writes go to the current user's file. Every
 * read or write opens the database and closes it before returning.
 */
package com.mitador.haimacar.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mitador.commonlib.utils.CommonPreferenceUtils;
import com.mitador.haimacar.mycars.util.CarMember;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class CarListDatabaseHelper extends BaseDatabaseHelper {

	private static CarListDatabaseHelper helper;

	/**
	 * Compares the cached helper's database name, case-insensitively, with userId + "_" +
	 * DATABASE_NAME; a mismatch after a user switch builds a new helper for the new file.
	 */
	public static CarListDatabaseHelper getInstance() {
		if (helper == null) {
			helper = new CarListDatabaseHelper();
		} else {
			if (!helper.getDatabaseName().equalsIgnoreCase(
					CommonPreferenceUtils.getInstance().getUserId() + "_"
							+ DbConstants.DATABASE_NAME)) {
				helper = new CarListDatabaseHelper();
			}
		}
		return helper;
	}

	/**
	 * 把数据添加到数据库
	 * 
	 * @param carMember
	 * @throws JSONException
	 */
	public void insert(CarMember carMember) throws JSONException {
		ContentValues values = new ContentValues();
		values.put("brandId", carMember.getBrandId());
		values.put("carConfigId", carMember.getCarConfigId());
		values.put("carImage", carMember.getCarImage());
		values.put("carModelId", carMember.getCarModelId());
		values.put("carName", carMember.getCarName());
		values.put("carNum", carMember.getCarNum());

		values.put("city", carMember.getCity());
		values.put("cityName", carMember.getCityName());
		values.put("displacement", carMember.getDisplacement());

		values.put("engineNum", carMember.getEngineNum());
		values.put("time", carMember.getTime());
		// SQLite stores the boolean as 1 or 0, which query and queryIsChoose read back through
		// isChoose == 1.
		values.put("isChoose", carMember.isChoose());

		// Each insert gets a new _id and rows are not deduplicated, so inserting the same car
		// twice stores two rows.
		SQLiteDatabase db = getWritableDatabase();
		db.insert(DbConstants.CAR_TABLE, null, values);
		db.close();
	}

	/**
	 * 取得 数据库中的所有项
	 */
	public synchronized List<CarMember> query() {
		List<CarMember> list = new ArrayList<CarMember>();

		SQLiteDatabase db = getReadableDatabase();

		// All columns and all rows with no ordering requested; an empty table yields an empty
		// list.
		Cursor c = db.query(DbConstants.CAR_TABLE, null, null, null, null, null,
				null);
		while (c.moveToNext()) {
			CarMember carMember = new CarMember();
			carMember.setId(c.getInt(c.getColumnIndex("_id")));
			carMember.setBrandId(c.getString(c.getColumnIndex("brandId")));
			carMember.setCarConfigId(c.getString(c
					.getColumnIndex("carConfigId")));
			carMember.setCarImage(c.getString(c.getColumnIndex("carImage")));
			carMember
					.setCarModelId(c.getString(c.getColumnIndex("carModelId")));
			carMember.setCarName(c.getString(c.getColumnIndex("carName")));
			carMember.setCarNum(c.getString(c.getColumnIndex("carNum")));

			carMember.setCity(c.getString(c.getColumnIndex("city")));
			carMember.setCityName(c.getString(c.getColumnIndex("cityName")));
			carMember.setDisplacement(c.getString(c
					.getColumnIndex("displacement")));

			carMember.setEngineNum(c.getString(c.getColumnIndex("engineNum")));
			carMember.setTime(c.getString(c.getColumnIndex("time")));

			// Any stored value other than 1 maps to false.
			int isChoose = c.getInt(c.getColumnIndex("isChoose"));
			carMember.setChoose(isChoose == 1 ? true : false);
			list.add(carMember);
		}
		c.close();
		db.close();
		return list;
	}

	/**
	 * 删除数据
	 * 
	 * @param carMember
	 */
	public void deteleData(CarMember carMember) {
		SQLiteDatabase db = getWritableDatabase();
		// Matches by the autoincrement _id, so the CarMember must come from query or queryIsChoose
		// for its id to point at a row.
		db.delete(DbConstants.CAR_TABLE, "_id=" + carMember.getId(), null);
		db.close();
	}

	public synchronized CarMember queryIsChoose() {
		String[] columns = { "_id", "brandId", "carConfigId", "carImage",
				"carModelId", "carName", "carNum", "city", "cityName",
				"displacement", "engineNum", "time", "isChoose" };

		CarMember carMember = new CarMember();

		SQLiteDatabase db = getReadableDatabase();

		// With no match the fresh CarMember is returned with no fields set from the table; with
		// several matches each row overwrites the same object, so the last row read wins.
		Cursor c = db.query(DbConstants.CAR_TABLE, columns, "isChoose=1", null,
				null, null, null);
		while (c.moveToNext()) {
			carMember.setId(c.getInt(c.getColumnIndex("_id")));
			carMember.setBrandId(c.getString(c.getColumnIndex("brandId")));
			carMember.setCarConfigId(c.getString(c
					.getColumnIndex("carConfigId")));
			carMember.setCarImage(c.getString(c.getColumnIndex("carImage")));
			carMember
					.setCarModelId(c.getString(c.getColumnIndex("carModelId")));
			carMember.setCarName(c.getString(c.getColumnIndex("carName")));
			carMember.setCarNum(c.getString(c.getColumnIndex("carNum")));

			carMember.setCity(c.getString(c.getColumnIndex("city")));
			carMember.setCityName(c.getString(c.getColumnIndex("cityName")));
			carMember.setDisplacement(c.getString(c
					.getColumnIndex("displacement")));

			carMember.setEngineNum(c.getString(c.getColumnIndex("engineNum")));
			carMember.setTime(c.getString(c.getColumnIndex("time")));

			int isChoose = c.getInt(c.getColumnIndex("isChoose"));
			carMember.setChoose(isChoose == 1 ? true : false);
		}
		c.close();
		db.close();
		return carMember;
	}

	/**
	 * 修改数据
	 * 
	 * @param carMember
	 */
	public void upDate(CarMember carMember) {
		SQLiteDatabase db = getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("brandId", carMember.getBrandId());
		values.put("carConfigId", carMember.getCarConfigId());
		values.put("carImage", carMember.getCarImage());
		values.put("carModelId", carMember.getCarModelId());
		values.put("carName", carMember.getCarName());
		values.put("carNum", carMember.getCarNum());

		values.put("city", carMember.getCity());
		values.put("cityName", carMember.getCityName());
		values.put("displacement", carMember.getDisplacement());

		values.put("engineNum", carMember.getEngineNum());
		values.put("time", carMember.getTime());
		values.put("isChoose", carMember.isChoose());

		// _id is not among the values, so the row keeps its key while every other column is
		// overwritten from the CarMember.
		db.update(DbConstants.CAR_TABLE, values, "_id=" + carMember.getId(),
				null);
		db.close();
	}
}

/*
 * Opens a SQLite database per user, named from the current user id plus DATABASE_NAME, e.g. user
 * 42 gets 42_haimacar.db, and creates the car table in it.
 */
package com.mitador.haimacar.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mitador.commonlib.utils.CommonPreferenceUtils;
import com.mitador.haimacar.app.MyApplication;

public class BaseDatabaseHelper extends SQLiteOpenHelper {

	private SQLiteDatabase db;

	public BaseDatabaseHelper() {
		super(MyApplication.getInstance(), CommonPreferenceUtils.getInstance()
				.getUserId()
				+ "_"
				+ DbConstants.DATABASE_NAME, null, DbConstants.DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		this.db = db;
		db.execSQL(DbConstants.CAR_TBL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading drops the car table with all its rows and recreates it empty.
		db.execSQL("DROP TABLE IF EXISTS " + DbConstants.CAR_TABLE);
		onCreate(db);
	}
}

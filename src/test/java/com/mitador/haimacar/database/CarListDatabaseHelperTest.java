package com.mitador.haimacar.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mitador.haimacar.AppTest;
import com.mitador.haimacar.mycars.util.CarMember;

import org.junit.Test;

public class CarListDatabaseHelperTest extends AppTest {

	@Test
	public void aRaisedVersionRecreatesTheCarTableOfAnExistingFile() throws Exception {
		CarMember car = new CarMember();
		car.setCarName("朗逸");
		new CarListDatabaseHelper().insert(car);
		assertEquals(1, new CarListDatabaseHelper().query().size());
		// as on a later start with a higher DB_VERSION: a new helper opens the file and upgrades it
		CarListDatabaseHelper helper = new CarListDatabaseHelper();
		helper.onUpgrade(helper.getWritableDatabase(), DbConstants.DB_VERSION, DbConstants.DB_VERSION + 1);
		assertTrue(helper.query().isEmpty());
	}
}

/*
 * Drives the my-cars screens end to end under Robolectric: the car list, the edit screen with its
 * brand, configuration, province, engine-help and date pickers, and the list stored through
 * PreferenceUtils. Each test logs in through AppTest, opens screens from the intents the previous
 * screen started, and clicks views. Picker results are fed back to the edit screen with
 * receiveResult. The list is refreshed by pausing and resuming its controller. Stored cars are
 * then checked either field by field or through names(), which marks the chosen car with a
 * trailing star.
 */
package com.mitador.haimacar.mycars.ui;

import static com.mitador.haimacar.ui.CarChoiceTest.choose;
import static com.mitador.haimacar.ui.CarChoiceTest.loaded;
import static com.mitador.haimacar.ui.CarChoiceTest.open;
import static com.mitador.haimacar.ui.CarChoiceTest.pick;
import static com.mitador.haimacar.ui.CarChoiceTest.pickDate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.mitador.haimacar.AppTest;
import com.mitador.haimacar.R;
import com.mitador.haimacar.mycars.util.CarMember;
import com.mitador.haimacar.ui.CarLengthActivity;
import com.mitador.haimacar.ui.CarTypeActivity;
import com.mitador.haimacar.ui.MainActivity;
import com.mitador.haimacar.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MyCarsTest extends AppTest {

	/** The list's row views as its adapter makes them (the buttons' listeners are set there). */
	static View row(MyCarListActivity a, int i) {
		// getView is called with a null convertView, so each call builds a fresh row from the
		// adapter's current data; a row taken before a resume does not show later changes, which
		// is why the tests call row again afterwards.
		ListView list = (ListView) a.findViewById(R.id.listView);
		return list.getAdapter().getView(i, null, list);
	}

	static List<String> names() {
		List<String> n = new ArrayList<String>();
		// The result follows the stored order; for example a chosen 雅阁 and an unchosen 卡罗拉 give
		// ["雅阁*", "卡罗拉"].
		for (CarMember m : PreferenceUtils.getInstance().getMyCarList()) n.add(m.getCarName() + (m.isChoose() ? "*" : ""));
		return n;
	}

	/**
	 * Only an ACTION_DOWN is sent, 5 pixels inside the target's top-left corner in window
	 * coordinates, and it goes through the activity's dispatchTouchEvent so that any focus
	 * handling there runs; with no ACTION_UP it is not a click.
	 */
	static void touch(CarEditMessageActivity a, View target) {
		int[] at = new int[2];
		target.getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
	}

	/**
	 * Province, city name, model id and plate number are left unset, so a test can see how the
	 * edit screen treats a car without them.
	 */
	static CarMember car(String brandId, String name, String config, boolean chosen) {
		CarMember m = new CarMember();
		m.setBrandId(brandId);
		m.setCarName(name);
		m.setCarConfigId(config);
		m.setDisplacement("1.6L手动(汽油)  2013");
		m.setChoose(chosen);
		return m;
	}

	@Test
	public void addCarWithBrandModelConfigCityAndEngineNumber() {
		login();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ll_carku).performClick();
		// The list is built from the intent that MainActivity started, so any extras it carries
		// reach the list; the controller is kept so the list can be paused and resumed later.
		ActivityController<MyCarListActivity> lc = Robolectric.buildActivity(MyCarListActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		MyCarListActivity list = lc.get();
		// Right after login no car is stored, so the empty panel with its add button is expected.
		assertEquals(View.VISIBLE, list.findViewById(R.id.ll_addCar).getVisibility());
		list.findViewById(R.id.btn_addCar).performClick();
		CarEditMessageActivity edit = open(CarEditMessageActivity.class, shadowOf(list).getNextStartedActivity());
		assertEquals("确定添加", text(edit, R.id.tv_sure));

		edit.findViewById(R.id.ll_carConfig).performClick();
		// Asking for a configuration before a brand is rejected with a toast, and no picker is
		// started.
		assertEquals("请先选择车牌车系", ShadowToast.getTextOfLatestToast());
		edit.findViewById(R.id.ll_carBrand).performClick();
		Intent toType = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals("car_edit", toType.getStringExtra("type"));
		choose(open(CarTypeActivity.class, toType), "大众", "朗逸", null);
		// The result comes with a null data intent, yet the brand label changes, so the edit
		// screen does not read the choice from the result intent.
		shadowOf(edit).receiveResult(toType, 105, null);
		assertEquals("朗逸", text(edit, R.id.tv_carBrand));

		edit.findViewById(R.id.ll_carConfig).performClick();
		Intent toLength = shadowOf(edit).getNextStartedActivityForResult().intent;
		// The configuration picker receives the chosen model id as its action, and the same "401"
		// is later stored as the car's model id.
		assertEquals("401", toLength.getAction());
		CarLengthActivity length = open(CarLengthActivity.class, toLength);
		pick(loaded(length), "1.4T(双离合-汽油)");
		// The code the configuration screen set for itself is passed through unchanged, so the
		// edit screen sees exactly what that screen answered.
		shadowOf(edit).receiveResult(toLength, shadowOf(length).getResultCode(), null);
		// The picked label is shown in a different form: "1.4T(双离合-汽油)" appears as "1.4T双离合(汽油)
		// 2015".
		assertEquals("1.4T双离合(汽油)  2015", text(edit, R.id.tv_displacement));

		edit.findViewById(R.id.iv_city).performClick();
		Intent toCity = shadowOf(edit).getNextStartedActivityForResult().intent;
		CarCityActivity city = open(CarCityActivity.class, toCity);
		GridView grid = (GridView) city.findViewById(R.id.gridview);
		// Grid position 1 is the province that is stored as city "沪" with city name "上海".
		grid.performItemClick(null, 1, 1);
		shadowOf(edit).receiveResult(toCity, shadowOf(city).getResultCode(), null);
		assertEquals("沪", text(edit, R.id.tv_city));

		edit.findViewById(R.id.iv_details).performClick();
		// The engine-number help is started without a result request, and its confirm button only
		// has to close it.
		EngineDetailDialog help = open(EngineDetailDialog.class, shadowOf(edit).getNextStartedActivity());
		help.findViewById(R.id.btn_sure).performClick();
		assertTrue(help.isFinishing());

		EditText carNum = (EditText) edit.findViewById(R.id.ed_carNum), engine = (EditText) edit.findViewById(R.id.ed_engineNum);
		// A touch on the engine field is expected to give it focus, since the test types into it
		// next.
		touch(edit, engine);
		assertTrue(engine.hasFocus());
		engine.setText("EA211");
		// the window reports the focused field and its keyboard is up; a tap outside takes both away
		shadowOf(edit).setCurrentFocus(engine);
		InputMethodManager imm = (InputMethodManager) edit.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(engine, 0);
		touch(edit, edit.findViewById(R.id.tv_carBrand));
		assertFalse(engine.hasFocus());
		assertFalse(shadowOf(imm).isSoftInputVisible());
		carNum.setText("A12345");
		edit.findViewById(R.id.ll_time).performClick();
		// The month is zero-based as in Calendar: (2016, 4, 20) is stored as "2016-5-20", with a
		// one-based month and no zero padding.
		pickDate(2016, 4, 20);
		edit.findViewById(R.id.rl_sure).performClick();
		assertTrue(edit.isFinishing());

		// The list is expected to reload the stored cars when it resumes, and the new car then
		// appears in row 0.
		lc.pause().resume();
		View first = row(list, 0);
		assertEquals("朗逸", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
		// One extra row follows the cars and carries the add panel, so one car gives an adapter
		// count of two.
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.rl_addCar).getVisibility());
		CarMember saved = PreferenceUtils.getInstance().getMyCarList().get(0);
		// The first car added is stored as the chosen one, with the brand, configuration and model
		// ids from the pickers.
		assertEquals(Arrays.asList("4", "4012", "401", "沪", "上海", "A12345", "EA211", "2016-5-20", "true"),
				Arrays.asList(saved.getBrandId(), saved.getCarConfigId(), saved.getCarModelId(), saved.getCity(), saved.getCityName(),
						saved.getCarNum(), saved.getEngineNum(), saved.getTime(), String.valueOf(saved.isChoose())));
		// Only the end of the image address is compared.
		assertTrue(saved.getCarImage().endsWith("/img/car.png?c=2c7fb8"));
	}

	@Test
	public void ownCarListChoosesEditsDeletesAndKeepsCars() {
		login();
		// The trailing blank CarMember stands for the add row: three entries give an adapter count
		// of 3 here, while getMyCarList later returns only the two cars.
		PreferenceUtils.getInstance().setMyCarList(Arrays.asList(car("3", "雅阁", "3011", true), car("5", "卡罗拉", "5011", false), new CarMember()));
		Intent in = new Intent(RuntimeEnvironment.getApplication(), MyCarListActivity.class);
		ActivityController<MyCarListActivity> lc = Robolectric.buildActivity(MyCarListActivity.class, in).setup();
		MyCarListActivity list = lc.get();
		ListView lv = (ListView) list.findViewById(R.id.listView);
		assertEquals(3, lv.getAdapter().getCount());
		// The test does not fix the order of the two cars, so it finds 卡罗拉's position by name and
		// takes 1 - corolla for 雅阁.
		int corolla = ((CarMember) lv.getAdapter().getItem(0)).getCarName().equals("卡罗拉") ? 0 : 1;

		// tick: only this car is the current one, and it is kept so
		row(list, corolla).findViewById(R.id.iv_check).performClick();
		// containsAll checks the star marks without depending on order: ticking 卡罗拉 moves the
		// choice away from 雅阁.
		assertTrue(names().containsAll(Arrays.asList("卡罗拉*", "雅阁")));

		// edit: the other car gets a plate number; a car with no province falls back to 津
		row(list, 1 - corolla).findViewById(R.id.btn_car_edit).performClick();
		CarEditMessageActivity edit = open(CarEditMessageActivity.class, shadowOf(list).getNextStartedActivity());
		assertEquals("确定修改", text(edit, R.id.tv_sure));
		assertEquals("雅阁", text(edit, R.id.tv_carBrand));
		((EditText) edit.findViewById(R.id.ed_carNum)).setText("B67890");
		edit.findViewById(R.id.rl_sure).performClick();
		lc.pause().resume();
		// The item is read again after the resume because the adapter is rebuilt from storage.
		CarMember accord = (CarMember) lv.getAdapter().getItem(1 - corolla);
		assertEquals("B67890", accord.getCarNum());
		assertEquals("津", accord.getCity());

		// delete the current car from the edit screen: the remaining one becomes current
		row(list, corolla).findViewById(R.id.btn_car_edit).performClick();
		edit = open(CarEditMessageActivity.class, shadowOf(list).getNextStartedActivity());
		// Deleting from the edit screen is expected to close that screen and to make the remaining
		// car the chosen one, as the following names() check shows.
		edit.findViewById(R.id.tv_delete).performClick();
		assertTrue(edit.isFinishing());
		lc.pause().resume();
		assertEquals(Arrays.asList("雅阁*"), names());

		// restarted, the list is kept; chosen from the maintenance details screen it answers 114
		MyCarListActivity again = Robolectric.buildActivity(MyCarListActivity.class, in.putExtra("type", "repairdetails")).setup().get();
		assertEquals("B67890", ((CarMember) ((ListView) again.findViewById(R.id.listView)).getAdapter().getItem(0)).getCarNum());
		row(again, 0).findViewById(R.id.iv_check).performClick();
		assertEquals(114, shadowOf(again).getResultCode());
		assertTrue(again.isFinishing());

		// the row's delete button removes the last car: the empty panel returns
		row(list, 0).findViewById(R.id.btn_car_delete).performClick();
		assertEquals(View.VISIBLE, list.findViewById(R.id.ll_addCar).getVisibility());
		assertTrue(names().isEmpty());
		// The back button also answers 114.
		list.findViewById(R.id.btn_back).performClick();
		assertEquals(114, shadowOf(list).getResultCode());
	}

	@Test
	public void editKeepsStoredProvinceAndOpensConfigForStoredModel() {
		login();
		CarMember lavida = car("4", "朗逸", "4012", true);
		// A stored model id and province are set so the test can check that editing keeps them: 川
		// and 四川 survive the save instead of falling back to 津.
		lavida.setCarModelId("401");
		lavida.setCity("川");
		lavida.setCityName("四川");
		PreferenceUtils.getInstance().setMyCarList(Arrays.asList(lavida, new CarMember()));
		ActivityController<MyCarListActivity> lc = Robolectric.buildActivity(MyCarListActivity.class).setup();
		row(lc.get(), 0).findViewById(R.id.btn_car_edit).performClick();
		CarEditMessageActivity edit = open(CarEditMessageActivity.class, shadowOf(lc.get()).getNextStartedActivity());
		edit.findViewById(R.id.ll_carConfig).performClick();
		Intent toLength = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(CarLengthActivity.class.getName(), toLength.getComponent().getClassName());
		// The configuration picker opens with the stored model id without any brand being picked
		// in this session.
		assertEquals("401", toLength.getAction());
		((EditText) edit.findViewById(R.id.ed_carNum)).setText("A8K261");
		edit.findViewById(R.id.rl_sure).performClick();
		lc.pause().resume();
		CarMember saved = PreferenceUtils.getInstance().getMyCarList().get(0);
		assertEquals(Arrays.asList("A8K261", "川", "四川"), Arrays.asList(saved.getCarNum(), saved.getCity(), saved.getCityName()));
	}

	@Test
	public void saveChecksBrandThenConfigThenPurchaseDate() {
		login();
		MyCarListActivity list = Robolectric.buildActivity(MyCarListActivity.class).setup().get();
		list.findViewById(R.id.btn_addCar).performClick();
		CarEditMessageActivity edit = open(CarEditMessageActivity.class, shadowOf(list).getNextStartedActivity());
		View sure = edit.findViewById(R.id.rl_sure);
		// Saving an empty form reports the brand first; the configuration and the date are checked
		// only after it.
		sure.performClick();
		assertEquals("请选择车牌车系", ShadowToast.getTextOfLatestToast());
		edit.findViewById(R.id.ll_carBrand).performClick();
		Intent toType = shadowOf(edit).getNextStartedActivityForResult().intent;
		choose(open(CarTypeActivity.class, toType), "本田", "思域", null);
		shadowOf(edit).receiveResult(toType, 105, null);
		sure.performClick();
		assertEquals("请选择车型信息", ShadowToast.getTextOfLatestToast());
		edit.findViewById(R.id.ll_carConfig).performClick();
		Intent toLength = shadowOf(edit).getNextStartedActivityForResult().intent;
		CarLengthActivity length = open(CarLengthActivity.class, toLength);
		pick(loaded(length), "1.8L(手动)");
		shadowOf(edit).receiveResult(toLength, shadowOf(length).getResultCode(), null);
		edit.findViewById(R.id.ll_time).performClick();
		// A purchase date two days ahead counts as a future date and is rejected, and the edit
		// screen stays open.
		Calendar next = Calendar.getInstance();
		next.add(Calendar.DAY_OF_MONTH, 2);
		pickDate(next.get(Calendar.YEAR), next.get(Calendar.MONTH), next.get(Calendar.DAY_OF_MONTH));
		sure.performClick();
		assertEquals("购买时间选择不正确", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		// a new brand clears the configuration picked for the old one
		edit.findViewById(R.id.ll_carBrand).performClick();
		toType = shadowOf(edit).getNextStartedActivityForResult().intent;
		choose(open(CarTypeActivity.class, toType), "本田", "雅阁", null);
		shadowOf(edit).receiveResult(toType, 105, null);
		// After a new brand is picked, the config check fails again, so the old configuration no
		// longer counts.
		sure.performClick();
		assertEquals("请选择车型信息", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void carListKeptPerUserNameWithoutTheAddRow() {
		login();
		// The user name is kept so the first user's list can be brought back at the end.
		String first = PreferenceUtils.getInstance().getUserName();
		PreferenceUtils.getInstance().setMyCarList(Arrays.asList(car("3", "雅阁", "3011", true), car("5", "卡罗拉", "5011", false), new CarMember()));
		// Three entries go in and two come out, because the blank add-row entry is dropped.
		assertEquals(2, PreferenceUtils.getInstance().getMyCarList().size());
		// A second login is expected to switch to another user, whose list starts empty.
		login();
		assertTrue(PreferenceUtils.getInstance().getMyCarList().isEmpty());
		PreferenceUtils.getInstance().setMyCarList(Arrays.asList(car("5", "卡罗拉", "5011", true), new CarMember()));
		assertEquals(1, PreferenceUtils.getInstance().getMyCarList().size());
		// An empty user name is expected to give an empty list.
		PreferenceUtils.getInstance().setUserName("");
		assertTrue(PreferenceUtils.getInstance().getMyCarList().isEmpty());
		PreferenceUtils.getInstance().setUserName(first);
		// Restoring the first user name brings back that user's two cars, so lists are kept per
		// user name.
		assertEquals(2, PreferenceUtils.getInstance().getMyCarList().size());
	}
}

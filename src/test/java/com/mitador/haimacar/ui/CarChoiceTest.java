/*
 * Drives the car and city pickers end to end under Robolectric. The static helpers open each
 * screen from the intent its parent started, wait for its list, click the row with a given label
 * and feed each child's result code back to its parent, so brand, model and configuration land in
 * the CarInfo holder or the coupon order holder. The tests then check what the main or coupon
 * screen shows after a pause and resume, the order in which the 筛选 button asks for missing fields,
 * the letter-grouped city list and the pinyin index builder. Several helpers are public static so
 * other test classes can use them.
 */
package com.mitador.haimacar.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mitador.haimacar.AppTest;
import com.mitador.haimacar.R;
import com.mitador.haimacar.couponpackages.ui.CouponPackagesDetailsActivity;
import com.mitador.haimacar.couponpackages.util.CouponPackagesOrderComm;
import com.mitador.haimacar.ui.util.CarInfo;
import com.mitador.haimacar.ui.util.CarInfoComm;
import com.mitador.haimacar.ui.util.CarTypeCommand;
import com.mitador.haimacar.ui.util.CityCommand;
import com.mitador.haimacar.ui.util.StringUtils;
import com.mitador.haimacar.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CarChoiceTest extends AppTest {

	/** The holders are static: no car from or for another test. */
	@Before
	@After
	public void noCarLeft() {
		CarInfo.init();
		CarInfoComm.setChooseServer();
	}

	/**
	 * Checks that the intent targets the expected class before building it, so a wrong navigation
	 * fails here naming both classes; setup runs the activity through create, start and resume.
	 */
	public static <T extends Activity> T open(Class<T> c, Intent intent) {
		assertEquals(c.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** The list's rows once the reply has filled it. */
	public static ListView loaded(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.listView);
		// Both conditions are needed: the adapter is tested for null first, because calling
		// getCount on a missing adapter would throw.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	static int row(ListView list, String text) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View v = adapter.getView(i, null, list);
			// Rows whose letter view is visible are group headers and are skipped, so a search for
			// a brand never matches a header row.
			if (v.findViewById(R.id.tv_letter) != null && v.findViewById(R.id.tv_letter).getVisibility() == View.VISIBLE) continue;
			// Rows carry their label in tv_name or, failing that, tv_car_typename; a row with
			// neither leaves t null, and the next line then throws.
			TextView t = v.findViewById(R.id.tv_name) != null ? v.findViewById(R.id.tv_name) : v.findViewById(R.id.tv_car_typename);
			if (t.getText().toString().equals(text)) return i;
		}
		// No match fails the test, naming the label that was sought.
		throw new AssertionError("no row " + text);
	}

	public static void pick(ListView list, String text) {
		int i = row(list, text);
		// Position and id are both the row index; the view is null, so the click handler has only
		// the position to work from.
		list.performItemClick(null, i, i);
	}

	/** Brand, model and (unless car_edit, which ends at the model) configuration picked through the screens. */
	public static void choose(CarTypeActivity type, String brand, String model, String config) {
		pick(loaded(type), brand);
		// The brand click starts the grade screen for a result. Its intent is kept because it is
		// used twice: to open the screen and to return that screen's result under the same
		// request.
		Intent toGrade = shadowOf(type).getNextStartedActivityForResult().intent;
		CarGradeActivity grade = open(CarGradeActivity.class, toGrade);
		pick(loaded(grade), model);
		if (config != null) {
			Intent toLength = shadowOf(grade).getNextStartedActivityForResult().intent;
			CarLengthActivity length = open(CarLengthActivity.class, toLength);
			pick(loaded(length), config);
			assertTrue(length.isFinishing());
			// Results go back innermost first: the length screen's code goes to grade, and grade
			// must then be finishing before its own code goes to type.
			shadowOf(grade).receiveResult(toLength, shadowOf(length).getResultCode(), null);
		}
		assertTrue(grade.isFinishing());
		shadowOf(type).receiveResult(toGrade, shadowOf(grade).getResultCode(), null);
		assertTrue(type.isFinishing());
		// With no configuration, the model pick alone must end the chain, and the type screen must
		// then report result code 105.
		if (config == null) {
			assertEquals(105, shadowOf(type).getResultCode());
		}
	}

	public static void touch(View v, float y) {
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same moment and point, centred horizontally, make a tap on the
		// view at height y.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, v.getWidth() / 2f, y, 0));
	}

	public static void pickDate(int year, int month, int day) {
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(year, month, day);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work posted by the date listener before the caller
		// checks the screen.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void repairPanelFilledByBrandLetterModelConfigMileageAndDate() {
		server();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		main.findViewById(R.id.rl_car_type_init).performClick();
		Intent typeIntent = shadowOf(main).getNextStartedActivity();
		assertEquals("repair", typeIntent.getStringExtra("type"));

		CarTypeActivity type = open(CarTypeActivity.class, typeIntent);
		ListView list = loaded(type);
		// letters head their brands, in pinyin order
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(((CarTypeCommand) list.getAdapter().getItem(i)).getName());
		assertEquals(Arrays.asList("A", "奥迪", "B", "宝马", "本田", "别克", "C", "长安", "D", "大众", "F", "丰田", "J", "吉利",
				"M", "马自达", "R", "日产", "X", "现代"), rows);
		assertFalse(list.getAdapter().isEnabled(0));
		// the index bar's letter B (2nd of 27) brings its group to the top (its first brand when not in touch mode)
		View bar = type.findViewById(R.id.sidrbar);
		// 1.5/27 of the height is the middle of the second of 27 equal letter slots; for a 270 px
		// bar y is 15, inside B's slot from 10 to 20 px.
		touch(bar, bar.getHeight() * 1.5f / 27);
		shadowOf(type.getMainLooper()).idle();
		assertTrue(((CarTypeCommand) list.getItemAtPosition(list.getFirstVisiblePosition())).getPinYinName().startsWith("B"));
		choose(type, "本田", "思域", "1.5T(CVT-汽油)");
		// The chosen configuration's id is read back from the CarInfo holder.
		assertEquals("3021", CarInfo.getCarId());

		main.findViewById(R.id.rl_car_length_more).performClick();
		CarRunLengthDialog mileage = open(CarRunLengthDialog.class, shadowOf(main).getNextStartedActivity());
		// btn_cancel serves as the confirm button here: with an empty field it only toasts, and
		// once 12 is entered it closes the dialog.
		mileage.findViewById(R.id.btn_cancel).performClick();
		assertEquals("请输入行驶公里路", ShadowToast.getTextOfLatestToast());
		((EditText) mileage.findViewById(R.id.et_runNum)).setText("12");
		mileage.findViewById(R.id.btn_cancel).performClick();
		assertTrue(mileage.isFinishing());

		main.findViewById(R.id.ll_car_time_more).performClick();
		// Months are zero-based, so (2015, 2, 7) is 7 March, which is shown and stored as
		// 2015-3-7.
		pickDate(2015, 2, 7);
		// The panel is checked after a pause and resume, so the values must come from state the
		// screen reloads at that point.
		c.pause().resume();
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_car_type_more).getVisibility());
		assertEquals("思域", text(main, R.id.tv_car_name));
		assertEquals("1.5TCVT(汽油)", text(main, R.id.tv_car_length));
		assertEquals("2016", text(main, R.id.tv_appear_time));
		// The 12 typed in the dialog shows as 12000 and is stored as 12000, so the entry is
		// multiplied by 1000.
		assertEquals("12000公里", text(main, R.id.tv_length));
		assertEquals("2015-3-7", text(main, R.id.tv_time));

		ShadowToast.reset();
		main.findViewById(R.id.rl_car_creen).performClick();
		// the request is sent (its reply belongs to the services issue: a list or a message)
		await(() -> shadowOf(main).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
		assertEquals("3021", PreferenceUtils.getInstance().getChooseServerConfigId());
		assertEquals("12000", PreferenceUtils.getInstance().getChooseServerRunlength());
		assertEquals("2015-3-7", PreferenceUtils.getInstance().getChooseServerTime());
	}

	@Test
	public void couponPackageCarChosenIntoItsOrderHolder() {
		server();
		Intent in = new Intent(RuntimeEnvironment.getApplication(), CouponPackagesDetailsActivity.class).setAction("1");
		ActivityController<CouponPackagesDetailsActivity> c = Robolectric.buildActivity(CouponPackagesDetailsActivity.class, in).setup();
		CouponPackagesDetailsActivity details = c.get();
		// its own request (the coupon issue's) answered one way or the other
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		details.findViewById(R.id.rl_chooseCarType).performClick();
		Intent typeIntent = shadowOf(details).getNextStartedActivity();
		assertEquals("coupon", typeIntent.getStringExtra("type"));
		choose(open(CarTypeActivity.class, typeIntent), "丰田", "卡罗拉", "1.8L(E-CVT-油电混合)");
		// On the coupon path the brand and configuration ids go to CouponPackagesOrderComm rather
		// than CarInfo.
		assertEquals("5", CouponPackagesOrderComm.getBrandId());
		assertEquals("5013", CouponPackagesOrderComm.getCarConfigId());
		c.pause().resume();
		assertEquals("卡罗拉", text(details, R.id.tv_car_name));
		assertEquals("1.8LE-CVT(油电混合)  2019", text(details, R.id.tv_car_length));
	}

	@Test
	public void screenChecksFieldsInOrderAndRefusesFutureDate() {
		server();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		View screen = main.findViewById(R.id.rl_car_creen);
		// Each toast names the field that the fill at the same index supplies: click, expect the
		// toast, fill, and the next click moves on to the following check.
		String[] toasts = { "请选择车型", "请选择车系", "请选择排量", "请选择上路时间" };
		Runnable[] fills = { () -> CarInfo.setCarImage("x"), () -> CarInfo.setCarName("雅阁"), () -> CarInfo.setCarLength("2.0LCVT"), () -> {
			main.findViewById(R.id.ll_car_time_more).performClick();
			Calendar next = Calendar.getInstance();
			// Two days ahead is always later than today, so the final check must refuse the date.
			next.add(Calendar.DAY_OF_MONTH, 2);
			pickDate(next.get(Calendar.YEAR), next.get(Calendar.MONTH), next.get(Calendar.DAY_OF_MONTH));
		} };
		for (int i = 0; i < toasts.length; i++) {
			screen.performClick();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			fills[i].run();
		}
		screen.performClick();
		assertEquals("上路时间选择不正确", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.ll_car_time_more).performClick();
		// (2020, 0, 1) is 1 January 2020, a past date, so the date passes and the mileage check
		// comes last.
		pickDate(2020, 0, 1);
		screen.performClick();
		assertEquals("请选择行驶公里路", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cityChosenFromLetterGroupedListShowsInSideMenu() {
		server();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		// Idling first lets the main screen's posted startup work run before the address row is
		// clicked.
		shadowOf(main.getMainLooper()).idle();
		main.findViewById(R.id.ll_address).performClick();
		LocationDialog dialog = open(LocationDialog.class, shadowOf(main).getNextStartedActivity());
		ListView list = (ListView) dialog.findViewById(R.id.listview);
		ListAdapter a = list.getAdapter();
		assertEquals("A", ((CityCommand) a.getItem(0)).getName());
		assertFalse(a.isEnabled(0));
		int i = 1, h = 0;
		// Walks from row 1 up to 重庆, remembering the last disabled row passed; that header must be
		// C, the initial of 重庆's pinyin CHONGQING.
		for (; !((CityCommand) a.getItem(i)).getName().equals("重庆"); i++) if (!a.isEnabled(i)) h = i;
		assertEquals("C", ((CityCommand) a.getItem(h)).getName());
		list.performItemClick(null, i, i);
		assertTrue(dialog.isFinishing());
		assertEquals("重庆", PreferenceUtils.getInstance().getCity());
		c.pause().resume();
		assertEquals("重庆", text(main, R.id.tv_address));
	}

	@Test
	public void sortIndexGroupsByPinyinInitial() {
		List<CarTypeCommand> brands = new ArrayList<CarTypeCommand>();
		// MINI is already in Latin letters and 4S店 starts with a digit; the digit-led name is
		// expected under # after all the letter groups.
		for (String n : new String[] { "现代", "长安", "奥迪", "MINI", "4S店", "奔驰" }) brands.add(new CarTypeCommand(n, "", null));
		assertArrayEquals(new String[] { "A", "AODI", "B", "BENCHI", "C", "CHANGAN", "M", "MINI", "X", "XIANDAI", "#", "#4SDIAN" },
				StringUtils.sortIndex(brands));
		// The pinyin is also recorded on each brand object itself.
		assertEquals("CHANGAN", brands.get(1).getPinYinName());
		List<CityCommand> cities = new ArrayList<CityCommand>();
		for (String n : new String[] { "厦门", "重庆", "长沙", "成都" }) cities.add(new CityCommand(n));
		assertArrayEquals(new String[] { "C", "CHANGSHA", "CHENGDU", "CHONGQING", "X", "XIAMEN" }, StringUtils.sortIndexCity(cities));
	}
}

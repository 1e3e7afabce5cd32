/*
 * Exercises the repair-details screen. With no own car it offers to add one; with a car list in
 * preferences it shows the chosen car, lists that car's packages and totals them beside the commit
 * button. The test drags the mileage wheel, unticks packages, swaps the oil for another part
 * through ServerPartsListActivity, opens the part and package detail screens, and commits into the
 * static PayInfo holder. It then feeds handleResponse crafted replies to check the total on odd,
 * empty and failed replies and after a car list result; a second test checks that wheels built by
 * either constructor take a drag.
 */
package com.mitador.haimacar.ui.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.mitador.commonlib.network.ResponseCode;
import com.mitador.haimacar.AppTest;
import com.mitador.haimacar.R;
import com.mitador.haimacar.mycars.ui.CarEditMessageActivity;
import com.mitador.haimacar.mycars.ui.MyCarListActivity;
import com.mitador.haimacar.mycars.util.CarMember;
import com.mitador.haimacar.order.ui.PayActivity;
import com.mitador.haimacar.order.ui.util.PayInfo;
import com.mitador.haimacar.order.ui.util.PayServerPackageInfo;
import com.mitador.haimacar.ui.ChooseServerTest;
import com.mitador.haimacar.ui.details.task.ChooseDetailsTsak;
import com.mitador.haimacar.ui.details.task.SelectAvailableServerParts;
import com.mitador.haimacar.ui.details.util.CarLengthWheel;
import com.mitador.haimacar.util.PreferenceUtils;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RepairDetailsTest extends AppTest {
	RepairDetailsActivity screen;

	/** The package row named so, as the list shows it. */
	View row(String name) {
		ListView list = (ListView) screen.findViewById(R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (((TextView) v.findViewById(R.id.tv_typeName)).getText().toString().equals(name)) return v;
		}
		throw new AssertionError("no package " + name);
	}

	/** The total beside 确定 (the rows have price views of the same id). */
	String footer() {
		// Package rows also hold tv_price views, so the search starts from the commit button's
		// parent to reach the footer's price.
		return ((TextView) ((View) screen.findViewById(R.id.btn_commit).getParent()).findViewById(R.id.tv_price)).getText().toString();
	}

	/** Drags the mileage wheel one step (5000 km) up per step. */
	static void drag(View wheel, int steps) {
		// 90 dp per step is converted to pixels by the screen density; the finger goes down that
		// far to the right of x=10 and moves back to 10, a leftward drag of exactly that distance,
		// with 2 s between events.
		float px = 90 * wheel.getResources().getDisplayMetrics().density * steps;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px + 10, 10, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, 10, 10, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 4000, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	@Test
	public void ownCarPackagesMileagePartAlternativeAndCommit() throws Exception {
		login();
		ActivityController<RepairDetailsActivity> c = Robolectric.buildActivity(RepairDetailsActivity.class).setup();
		screen = c.get();
		// no own car yet: the add prompt opens the car form
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_text_addCar).getVisibility());
		screen.findViewById(R.id.ll_repairCar).performClick();
		assertEquals(CarEditMessageActivity.class.getName(), ChooseServerTest.next(screen).getComponent().getClassName());

		CarMember car = new CarMember();
		car.setBrandId("3");
		car.setCarConfigId("3011");
		car.setCarName("雅阁");
		car.setDisplacement("2.0L CVT");
		Calendar d = Calendar.getInstance();
		d.add(Calendar.MONTH, -3);
		car.setTime(d.get(Calendar.YEAR) + "-" + (d.get(Calendar.MONTH) + 1) + "-" + d.get(Calendar.DAY_OF_MONTH));
		car.setChoose(true);
		// Only the first car is flagged as chosen; a second, blank member is stored alongside it.
		PreferenceUtils.getInstance().setMyCarList(Arrays.asList(car, new CarMember()));
		// A new activity is built so that its setup reads the car list now in preferences.
		c = Robolectric.buildActivity(RepairDetailsActivity.class).setup();
		screen = c.get();
		assertEquals("雅阁", text(screen, R.id.tv_car_name));
		screen.findViewById(R.id.ll_repairCar).performClick();
		assertEquals("repairdetails", ChooseServerTest.next(screen).getStringExtra("type"));
		// The starting total of 313 is the oil change service alone.
		await(() -> footer().equals("￥313.00"));
		assertEquals("基础保养项", ((TextView) row("机油机滤更换").findViewById(R.id.tv_type)).getText().toString());
		assertEquals("深度保养", ((TextView) row("刹车油更换").findViewById(R.id.tv_type)).getText().toString());
		// 10000 km: both filters are due as well
		drag(screen.findViewById(R.id.carwheel), 1);
		assertEquals("≤10000km", text(screen, R.id.tv_car_runlength));
		// After one step, both filter services are added: 513; unticking the air-conditioning
		// filter leaves 403.
		await(() -> footer().equals("￥513.00"));
		row("空调滤清器更换").findViewById(R.id.iv_chose).performClick();
		assertEquals("￥403.00", footer());

		// the oil's alternatives for this brand; the current one ticked, another brand's not offered
		((ViewGroup) row("机油机滤更换").findViewById(R.id.ll_item)).getChildAt(0).findViewById(R.id.rl_item).performClick();
		ServerPartsListActivity parts = Robolectric.buildActivity(ServerPartsListActivity.class, ChooseServerTest.next(screen)).setup().get();
		ListView list = (ListView) parts.findViewById(R.id.listview);
		// Three alternatives are listed, and the first, the current part, is selected.
		assertEquals(3, list.getAdapter().getCount());
		assertTrue(((com.mitador.haimacar.ui.details.util.RepairDetailsItemInfo) list.getAdapter().getItem(0)).isSelected());
		View choice = list.getAdapter().getView(2, null, list);
		assertEquals("嘉实多极护 5W-30 4L", ((TextView) choice.findViewById(R.id.tv_title)).getText().toString());
		choice.findViewById(R.id.iv_details).performClick();
		ServerPartsDetailsDialog partInfo = Robolectric.buildActivity(ServerPartsDetailsDialog.class, ChooseServerTest.next(parts)).setup().get();
		assertEquals("￥358.00", text(partInfo, R.id.tv_price));
		choice.findViewById(R.id.iv_choose).performClick();
		parts.findViewById(R.id.btn_back).performClick();
		assertTrue(parts.isFinishing());
		c.pause().resume();
		// 60 + 358 + (45 + 10): the row and the footer follow the new part
		assertEquals("￥473.00", ((TextView) row("机油机滤更换").findViewById(R.id.ll_price).findViewById(R.id.tv_price)).getText().toString());
		// 563 is the new 473 for the oil row plus 90 for the air filter, with the air-conditioning
		// filter still unticked.
		assertEquals("￥563.00", footer());

		row("空气滤清器更换").findViewById(R.id.iv_details).performClick();
		DetailWebViewDialog web = Robolectric.buildActivity(DetailWebViewDialog.class, ChooseServerTest.next(screen)).setup().get();
		assertEquals("空气滤清器更换", text(web, R.id.tv_title));
		// Reads the page at the URL the WebView last loaded and checks that it lists the part with
		// its count and price.
		try (InputStream in = new URL(shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl()).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("曼牌空气滤清器 ×1 ￥60.00"));
		}

		screen.findViewById(R.id.btn_commit).performClick();
		assertEquals(PayActivity.class.getName(), ChooseServerTest.next(screen).getComponent().getClassName());
		// PayInfo holds the total as a BigDecimal; toPlainString gives 563.00, matching the
		// footer.
		assertEquals("563.00", PayInfo.getOrderPrice().toPlainString());
		PayServerPackageInfo oil = PayInfo.getServerPackagesIdlist().get(0);
		// Two packages go to payment, the oil row first at 473, carrying the part chosen above, id
		// 103.
		assertEquals(2, PayInfo.getServerPackagesIdlist().size());
		assertEquals("473.00", oil.getPrice());
		assertEquals("103", oil.getServerPackageslist().get(0).getServerPartsId());

		// the required oil package stays chosen
		row("机油机滤更换").findViewById(R.id.iv_chose).performClick();
		row("空气滤清器更换").findViewById(R.id.iv_chose).performClick();
		// Only the oil row is left ticked: 473.
		assertEquals("￥473.00", footer());
		// oil alternatives with none marked current, one unpriced: the oil part stays
		screen.handleResponse(SelectAvailableServerParts.class.getName(), 200, "[{\"serverPartsId\":\"102\",\"category\":\"机油\","
				+ "\"serverPartsPrice\":\"238.00\",\"workHoursPrice\":\"0.00\"},{\"serverPartsId\":\"106\",\"category\":\"机油\"}]");
		c.pause().resume();
		assertEquals("￥473.00", footer());
		// after the parts change, a query that finds no package: the screen resumes with nothing to pay
		screen.handleResponse(ChooseDetailsTsak.class.getName(), 200, "[]");
		c.pause().resume();
		screen.findViewById(R.id.btn_commit).performClick();
		assertEquals("请选择服务项目", ShadowToast.getTextOfLatestToast());
		// a package part without a price counts 0; a failed query then leaves nothing to pay
		screen.handleResponse(ChooseDetailsTsak.class.getName(), 200,
				"[{\"type\":\"01\",\"serverPrice\":\"60.00\",\"required\":true,\"serverPartsOutputs\":[{\"category\":\"机油\"}]}]");
		// The 60 service price plus 0 for the unpriced part gives 60.
		assertEquals("￥60.00", footer());
		// The error reply leaves nothing to pay, so commit again only shows a toast.
		screen.handleResponse(ChooseDetailsTsak.class.getName(), ResponseCode.ERROR, "网络出现问题，请检查网络。");
		screen.findViewById(R.id.btn_commit).performClick();
		assertEquals("请选择服务项目", ShadowToast.getTextOfLatestToast());

		// back from the car list with no car flagged chosen: the first car is taken
		CarMember other = new CarMember();
		other.setCarName("思域");
		PreferenceUtils.getInstance().setMyCarList(Arrays.asList(other, new CarMember()));
		// Request code 114 arrives with a car list intent; the screen rereads the list and, since
		// no car is flagged, shows the first one.
		shadowOf(screen).receiveResult(new Intent(screen, MyCarListActivity.class), 114, null);
		assertEquals("思域", text(screen, R.id.tv_car_name));
		// The car change starts a query, and the test ends only once its dialog is no longer
		// showing.
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void mileageWheelMadeInCodeTakesADrag() {
		Context app = RuntimeEnvironment.getApplication();
		// Builds one wheel with the one-argument constructor and one with the attribute
		// constructor.
		for (CarLengthWheel w : new CarLengthWheel[] { new CarLengthWheel(app), new CarLengthWheel(app, null, 0) }) {
			drag(w, 1);
			// One step from the start gives value 2; the delta of 0 makes the comparison exact.
			assertEquals(2, w.getValue(), 0);
		}
	}
}

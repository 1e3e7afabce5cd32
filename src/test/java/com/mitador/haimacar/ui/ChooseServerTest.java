/*
 * Covers the service-selection screen reached from the main screen's 筛选 button. search() fills the
 * CarInfo holder with a 雅阁 three months old at 10000 km, clicks the button, and keeps the started
 * screen in the controller and screen fields. The tests then tick and untick service cells and
 * read the total, pick vouchers through InvitationChooseDialog, and place orders, checking the
 * order screen and the order kept in the stub server's store. next() is also used by
 * RepairDetailsTest to follow each started screen.
 */
package com.mitador.haimacar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.mitador.commonlib.ui.utils.PullDownView;
import com.mitador.haimacar.AppTest;
import com.mitador.haimacar.R;
import com.mitador.haimacar.login.ui.LoginActivity;
import com.mitador.haimacar.order.ui.OrderActivity;
import com.mitador.haimacar.ui.util.CarInfo;
import com.mitador.haimacar.ui.util.InvitationChooseComm;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Orders;
import stubserver.Vouchers;

public class ChooseServerTest extends AppTest {
	ActivityController<ChooseServerActivity> controller;
	ChooseServerActivity screen;

	/** A 雅阁 (CVT) on the road for three months with 10000 km searched from the main screen's 筛选. */
	void search() {
		server();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, -3);
		CarInfo.setCarImage("brand.png");
		CarInfo.setCarName("雅阁");
		CarInfo.setCarLength("2.0L CVT");
		CarInfo.setCarId("3011");
		// Calendar months count from 0, hence the +1 in the year-month-day string.
		CarInfo.setCarTime(c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH));
		CarInfo.setCarRunLength("10000");
		main.findViewById(R.id.rl_car_creen).performClick();
		Intent intent = next(main);
		assertEquals(ChooseServerActivity.class.getName(), intent.getComponent().getClassName());
		controller = Robolectric.buildActivity(ChooseServerActivity.class, intent).setup();
		screen = controller.get();
		// The tests read cells only once the grid has an adapter.
		await(() -> ((GridView) screen.findViewById(R.id.gridView)).getAdapter() != null);
	}

	/** The next screen started (a plain start is listed twice by Robolectric: both are taken). */
	public static Intent next(Activity a) {
		await(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		// A negative request code marks a plain start; its duplicate entry is drained too, so a
		// later next() does not return the same intent again.
		if (r.requestCode < 0) shadowOf(a).getNextStartedActivity();
		return r.intent;
	}

	static <T extends Activity> T open(Class<T> c, Intent intent) {
		assertEquals(c.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** The service cell named so (its tick, name and price views). */
	View cell(String name) {
		GridView grid = (GridView) screen.findViewById(R.id.gridView);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View v = grid.getAdapter().getView(i, null, grid);
			// Cells are matched by the text of their tv_help view.
			if (((TextView) v.findViewById(R.id.tv_help)).getText().toString().equals(name)) return v;
		}
		throw new AssertionError("no service " + name);
	}

	String price() {
		return text(screen, R.id.tv_order_price);
	}

	/** Opens InvitationChooseDialog, ticks the voucher titled so, closes it and returns to the services. */
	void chooseVoucher(String title, int rows) {
		screen.findViewById(R.id.rl_invitation).performClick();
		InvitationChooseDialog dialog = open(InvitationChooseDialog.class, next(screen));
		ListView list = ((PullDownView) dialog.findViewById(R.id.listview)).getListView();
		await(() -> list.getCount() - list.getFooterViewsCount() > 0);
		// The pull-down list's footer rows are left out of the count.
		assertEquals(rows, list.getCount() - list.getFooterViewsCount());
		for (int i = 0; i < rows; i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Every row is scanned, and each row whose title matches is clicked at its own
			// position.
			if (((TextView) row.findViewById(R.id.tv_content)).getText().toString().equals(title)) list.performItemClick(row, i, i);
		}
		dialog.findViewById(R.id.ll_cancel).performClick();
		assertTrue(dialog.isFinishing());
		// The pause and resume make the service screen pick up the voucher chosen in the dialog.
		controller.pause().resume();
	}

	@Test
	public void recommendedServicesUntickVoucherAndOrder() {
		String mobile = login();
		search();
		// due at 10000 km: the required oil change and both filters; each priced with its parts
		assertEquals("￥313.00", ((TextView) cell("机油机滤更换").findViewById(R.id.tv_price)).getText().toString());
		assertEquals("513.00元", price());
		cell("空调滤清器更换").findViewById(R.id.iv_chose).performClick();
		// 513 less 403 puts the air-conditioning filter service at 110.
		assertEquals("403.00元", price());
		cell("机油机滤更换").findViewById(R.id.iv_chose).performClick();
		assertEquals("a required service stays", "403.00元", price());
		cell("空调滤清器更换").findViewById(R.id.iv_chose).performClick();
		assertEquals("513.00元", price());

		// both new-user vouchers count above 500 (the ended 新春 one is not offered); the 60 one lowers the price
		chooseVoucher("新用户大额红包 满500减60", 2);
		// 513 less the voucher's 60 is 453, while the sum before vouchers stays at 513.
		assertEquals("453.00元", price());
		assertEquals("513.00元", text(screen, R.id.tv_order_sumPrice));
		// at 403 the 满500 voucher no longer counts
		cell("空调滤清器更换").findViewById(R.id.iv_chose).performClick();
		assertEquals("403.00元", price());
		assertEquals("使用卡券", text(screen, R.id.tv_invitation));
		// At 403 the 500 threshold is no longer met, so the chosen voucher is dropped: the label
		// resets and the id is empty.
		assertEquals("", InvitationChooseComm.getId());
		chooseVoucher("新用户保养红包 满100减20", 1);
		// 403 less 20 is 383.
		assertEquals("383.00元", price());

		screen.findViewById(R.id.btn_order).performClick();
		await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("下单成功", shadowOf(done).getTitle().toString());
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent intent = next(screen);
		OrderActivity order = open(OrderActivity.class, intent);
		assertEquals("￥20.00", text(order, R.id.tv_car_order_couponPrice));
		assertEquals("￥383.00", text(order, R.id.tv_car_order_realityPrice));
		// The server store is read while holding its lock.
		synchronized (server().store()) {
			Orders.Order o = server().store().area(Orders.class).of(server().store().userByMobile(mobile), false).get(0);
			// Order, paid and voucher prices are checked together: 403 less 20 is 383.
			assertEquals("403.00/383.00/20.00", o.orderPrice + "/" + o.payPrice + "/" + o.voucherPrice);
			// Two lines, one for each service still ticked.
			assertEquals(2, o.lines.size());
			assertEquals("3011", o.car.get("carConfigId"));
			// Some voucher in the store must now be marked as used by this order.
			assertTrue(server().store().area(Vouchers.class).vouchers.values().stream().anyMatch(v -> v.usedBy == o));
		}
	}

	@Test
	public void voucherTickedAgainIsLetGoWithItsMark() {
		login();
		search();
		screen.findViewById(R.id.rl_invitation).performClick();
		InvitationChooseDialog dialog = open(InvitationChooseDialog.class, next(screen));
		ListView list = ((PullDownView) dialog.findViewById(R.id.listview)).getListView();
		await(() -> list.getCount() - list.getFooterViewsCount() > 0);
		for (int tap = 1; tap <= 2; tap++) {
			// The same first row is tapped twice: its mark shows after the first tap and is gone
			// after the second, and no voucher id stays chosen.
			list.performItemClick(list.getChildAt(0), 0, 0);
			shadowOf(dialog.getMainLooper()).idle();
			assertEquals(tap == 1 ? View.VISIBLE : View.GONE, list.getChildAt(0).findViewById(R.id.btn_chose).getVisibility());
		}
		assertEquals("", InvitationChooseComm.getId());
	}

	@Test
	public void detailsAndOrderWithoutVoucherAfterLogin() {
		search();
		cell("刹车油更换").findViewById(R.id.tv_help).performClick();
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.listView2) != null);
		ListView alerts = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView2);
		// The details dialog lists three entries in listView1, and its alert list starts with the
		// brake fluid warning.
		assertEquals(3, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1)).getAdapter().getCount());
		assertEquals("刹车油吸水后沸点降低，请按期更换", alerts.getAdapter().getItem(0));
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_cancel).performClick();
		screen.findViewById(R.id.btn_order).performClick();
		// Without a login, the order button leads to LoginActivity; after login() the same screen
		// can place the order.
		assertEquals(LoginActivity.class.getName(), next(screen).getComponent().getClassName());
		login();
		cell("空气滤清器更换").findViewById(R.id.iv_chose).performClick();
		// 513 less 423 puts the air filter service at 90.
		assertEquals("423.00元", price());
		screen.findViewById(R.id.btn_order).performClick();
		await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		OrderActivity order = open(OrderActivity.class, next(screen));
		assertEquals("￥423.00", text(order, R.id.tv_car_order_price));
		// No voucher was chosen, so the order screen keeps its voucher row hidden.
		assertFalse(order.findViewById(R.id.ll_invitation).getVisibility() == View.VISIBLE);
	}
}

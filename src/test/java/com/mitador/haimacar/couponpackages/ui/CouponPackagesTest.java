/*
 * Exercises the coupon package list and details screens against StubServer. The tests page through
 * the list, open details and check services and their help dialog. They also cover the login and
 * car-choice checks before ordering, the quantity limits and totals, and the result codes that
 * close the screens. details and chooseCar fill the static CouponPackagesOrderComm state the
 * details screen reads, and the tests call them in that order. Each test calls server() first so
 * the app's host points at the stub.
 */
package com.mitador.haimacar.couponpackages.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mitador.commonlib.ui.utils.PullDownView;
import com.mitador.haimacar.AppTest;
import com.mitador.haimacar.R;
import com.mitador.haimacar.couponpackages.task.CouponPackagesDetails;
import com.mitador.haimacar.couponpackages.util.CouponPackagesOrderComm;
import com.mitador.haimacar.couponpackages.util.CouponPackagesOrderCommInfo;
import com.mitador.haimacar.login.ui.LoginActivity;
import com.mitador.haimacar.mycouponpackages.ui.MyCouponPackagesListActivity;
import com.mitador.haimacar.order.ui.OrderActivity;
import com.mitador.haimacar.ui.CarTypeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Orders;

public class CouponPackagesTest extends AppTest {

	/**
	 * Reads a TextView's text under any parent view, whether a decor view or an adapter row.
	 */
	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * The adapter's count includes footer views, so they are subtracted. For example, a count of 3
	 * with one footer gives 2 rows.
	 */
	private static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	@Test
	public void listPagesPackageImagesAndOpensDetailsThenOwnPackages() {
		server();
		// Orders.pageSize is static and shared by every test in the JVM, so it is saved and
		// restored in finally. A value of 2 gives two packages per page.
		int size = Orders.pageSize;
		Orders.pageSize = 2;
		try {
			CouponPackagesListActivity a = Robolectric.buildActivity(CouponPackagesListActivity.class).setup().get();
			ListView list = ((PullDownView) a.findViewById(R.id.listView)).getListView();
			// Pages of two bring 2, then 4 rows. The third page adds only one, so the list ends at
			// five.
			await(() -> rows(list) == 2);
			View row = list.getAdapter().getView(0, null, list);
			// The image URL is kept as the ImageView's tag. It must point at the stub host, with
			// its query, to show the row used the reply's address.
			assertEquals(server().host() + "/img/car.png?c=e67e22", ((ImageView) row.findViewById(R.id.iv_image)).getTag());
			// Position rows(list) is the first footer, so getView there returns the view whose
			// click loads the next page.
			View footer = list.getAdapter().getView(rows(list), null, list);
			footer.performClick();
			await(() -> rows(list) == 4);
			footer.performClick();
			await(() -> rows(list) == 5);

			// Position 1 is the second row. The started details intent carries that package's id
			// as its action.
			list.performItemClick(null, 1, 1);
			Intent details = started(a, CouponPackagesDetailsActivity.class);
			assertEquals("2", details.getAction());
			assertEquals("空调清新套餐", details.getStringExtra("title"));
			// Result code 111 from details makes the list open the user's own packages and finish.
			shadowOf(a).receiveResult(details, 111, null);
			started(a, MyCouponPackagesListActivity.class);
			assertTrue(a.isFinishing());
		} finally {
			Orders.pageSize = size;
		}
	}

	/**
	 * Sets up the order state and opens the details screen with the id as intent action. It then
	 * waits until the bottom bar turns visible, which the test takes as the sign that the details
	 * reply has been applied.
	 */
	static ActivityController<CouponPackagesDetailsActivity> details(String id) {
		CouponPackagesOrderComm.init();
		CouponPackagesOrderCommInfo.setCouponServer();
		Intent in = new Intent(RuntimeEnvironment.getApplication(), CouponPackagesDetailsActivity.class).setAction(id);
		ActivityController<CouponPackagesDetailsActivity> c = Robolectric.buildActivity(CouponPackagesDetailsActivity.class, in).setup();
		await(() -> c.get().findViewById(R.id.ll_bottom).getVisibility() == View.VISIBLE);
		return c;
	}

	/** The car as CarTypeActivity → CarGradeActivity → CarLengthActivity leave it for type coupon. */
	static void chooseCar(ActivityController<?> c) {
		CouponPackagesOrderComm.init();
		CouponPackagesOrderComm.setBrandId("1");
		CouponPackagesOrderComm.setCarImage(server().host() + "/img/car.png?c=c0392b");
		CouponPackagesOrderComm.setCarName("A4L");
		CouponPackagesOrderComm.setCarConfigId("1011");
		CouponPackagesOrderComm.setDisplacement("1.8T  2013-2016");
		CouponPackagesOrderCommInfo.setCouponServer();
		// Pausing and resuming make the open screen reread the car fields, as it does when the car
		// screens return.
		c.pause().resume();
	}

	@Test
	public void detailsShowServicesThenOrderTwoForTheChosenCar() throws Exception {
		server();
		ActivityController<CouponPackagesDetailsActivity> c = details("1");
		CouponPackagesDetailsActivity a = c.get();
		assertEquals("购买之日起一年内有效", text(a.getWindow().getDecorView(), R.id.tv_termOfValidity));
		assertEquals("在线预约，到店服务", text(a.getWindow().getDecorView(), R.id.tv_orderMode));
		// The stub's package 1 has three other lines and three services.
		assertEquals(3, ((ListView) a.findViewById(R.id.list_other)).getAdapter().getCount());
		ListView services = a.findViewById(R.id.list_server);
		assertEquals(3, services.getAdapter().getCount());
		View row = services.getAdapter().getView(0, null, services);
		assertEquals("机油机滤更换", text(row, R.id.tv_serve_name));
		assertEquals("2次", text(row, R.id.tv_serve_num));
		// ll_help on a service row opens a dialog listing that service's items.
		row.findViewById(R.id.ll_help).performClick();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ListView help = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView1);
		assertEquals("更换发动机机油", help.getAdapter().getItem(0));

		a.findViewById(R.id.btn_order).performClick();
		// Without a session, ordering opens the login screen. login() then stores a session
		// directly, without that screen.
		started(a, LoginActivity.class);
		login();
		// The car is checked step by step: with no brand the toast asks for a car type, and with
		// only setBrandId it asks for the displacement.
		toast(a, R.id.btn_order, "请选择车型");
		a.findViewById(R.id.rl_chooseCarType).performClick();
		// The "coupon" type extra tells the car type screen which flow it serves.
		assertEquals("coupon", started(a, CarTypeActivity.class).getStringExtra("type"));
		CouponPackagesOrderComm.setBrandId("1");
		toast(a, R.id.btn_order, "请选择排量");

		chooseCar(c);
		assertEquals("A4L", text(a.getWindow().getDecorView(), R.id.tv_car_name));
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_chooseCarContent).getVisibility());
		// One tap raises the quantity from 1 to 2, and 398.00 is 2 × 199.00.
		a.findViewById(R.id.iv_add).performClick();
		assertEquals("2", text(a.getWindow().getDecorView(), R.id.tv_num));
		assertEquals("总金额：398.00元", text(a.getWindow().getDecorView(), R.id.tv_order_price));
		// Reset so the await below sees the confirm dialog this click opens, not the earlier help
		// dialog.
		ShadowAlertDialog.reset();
		a.findViewById(R.id.btn_order).performClick();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent pay = started(a, OrderActivity.class);
		assertTrue(pay.getBooleanExtra("isCoupon", false));
		// The result extra holds the created order as JSON, and its orderId is looked up in the
		// stub's store.
		JSONObject order = new JSONObject(pay.getStringExtra("result"));
		assertEquals("398.00", order.getString("payPrice"));
		Orders.Order o;
		// Reads the order under the store's lock, as the other store accesses in these tests do.
		synchronized (server().store()) {
			o = server().store().area(Orders.class).orders.get(order.getLong("orderId"));
			assertEquals(2, o.units);
			assertEquals(6, o.lines.size());
			assertEquals(Orders.UNPAID, o.state());
		}
		// The order screen built from the same intent shows the chosen car's name.
		OrderActivity orderScreen = Robolectric.buildActivity(OrderActivity.class, pay).setup().get();
		assertEquals("A4L", text(orderScreen.getWindow().getDecorView(), R.id.tv_car_name));

		// Result code 112 from the order screen makes details finish.
		shadowOf(a).receiveResult(pay, 112, null);
		assertTrue(a.isFinishing());
	}

	@Test
	public void quantityStaysWithinOneToNinetyNineAndTotalFollowsIt() {
		server();
		ActivityController<CouponPackagesDetailsActivity> c = details("2");
		CouponPackagesDetailsActivity a = c.get();
		// With no car chosen, the total stays hidden.
		assertEquals(View.GONE, a.findViewById(R.id.tv_order_price).getVisibility());
		chooseCar(c);
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_order_price).getVisibility());
		View root = a.getWindow().getDecorView();
		// Subtracting at 1 keeps the quantity at 1, and package 2 costs 69.00.
		a.findViewById(R.id.iv_sub).performClick();
		assertEquals("1", text(root, R.id.tv_num));
		assertEquals("总金额：69.00元", text(root, R.id.tv_order_price));
		// 120 taps stop at 99, and 99 × 69.00 = 6831.00. One subtraction then gives 98 × 69.00 =
		// 6762.00.
		for (int i = 0; i < 120; i++) a.findViewById(R.id.iv_add).performClick();
		assertEquals("99", text(root, R.id.tv_num));
		assertEquals("总金额：6831.00元", text(root, R.id.tv_order_price));
		a.findViewById(R.id.iv_sub).performClick();
		assertEquals("总金额：6762.00元", text(root, R.id.tv_order_price));

		// Back to 99 before ordering, so the order's payPrice is 6831.00.
		a.findViewById(R.id.iv_add).performClick();
		login();
		ShadowAlertDialog.reset();
		a.findViewById(R.id.btn_order).performClick();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent pay = started(a, OrderActivity.class);
		assertTrue(pay.getStringExtra("result").contains("\"payPrice\":\"6831.00\""));
		// a coupon order finished on the order screen (111) is passed on to the list
		shadowOf(a).receiveResult(pay, 111, null);
		assertEquals(111, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	/** A details reply without currentPrice: the quantity still changes, with no total to add to. */
	@Test
	public void quantityChangesWhenTheDetailsHaveNoPrice() {
		server();
		ShadowToast.reset();
		// The stub knows no package 0, so the details request fails with a toast.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), CouponPackagesDetailsActivity.class).setAction("0");
		CouponPackagesDetailsActivity a = Robolectric.buildActivity(CouponPackagesDetailsActivity.class, in).setup().get();
		await(() -> "卡券包不存在".equals(ShadowToast.getTextOfLatestToast()));
		// A reply is fed in directly through handleResponse. It is keyed by the task's class name
		// with status 200, and its service and other lists are empty.
		a.handleResponse(CouponPackagesDetails.class.getName(), 200, "{\"serverPackagesList\":[],\"other\":[]}");
		a.findViewById(R.id.iv_add).performClick();
		a.findViewById(R.id.iv_sub).performClick();
		// Adding then subtracting from 1 returns to 1 even though no total is computed.
		assertEquals("1", text(a, R.id.tv_num));
	}
}

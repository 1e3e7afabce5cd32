/*
 * Tests the bought coupon-package list and a coupon's details screen against the stub server. buy
 * places an order through the app's CouponOrder task, then looks up the server's Orders.Order by
 * the id in the reply. The tests then change that order directly: they set paid or closed flags
 * and book lines through book, always while holding the store's lock. Screens are opened from the
 * intents started by earlier screens, and list waits until the expected number of rows, footer
 * excluded, has loaded.
 */
package com.mitador.haimacar.mycouponpackages.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mitador.commonlib.network.ResponseUiHandler;
import com.mitador.commonlib.ui.utils.PullDownView;
import com.mitador.haimacar.AppTest;
import com.mitador.haimacar.R;
import com.mitador.haimacar.couponpackages.task.CouponOrder;
import com.mitador.haimacar.mycouponpackages.task.MyCouponPackagesListforRefresh;
import com.mitador.haimacar.order.ui.OrderActivity;
import com.mitador.haimacar.order.ui.ShardDialog;
import com.mitador.haimacar.shop.ui.AppointActivity;
import com.mitador.haimacar.shop.ui.ShopAppointDetailsActivity;
import com.mitador.haimacar.ui.MainActivity;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.Orders;
import stubserver.Store;

public class MyCouponPackagesTest extends AppTest {

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static int visibility(View parent, int id) {
		return parent.findViewById(id).getVisibility();
	}

	/** n coupons of a package bought with the app's own order task for an A4L (carConfigId 1011). */
	static Orders.Order buy(String couponPackagesId, int n, String payPrice) {
		List<String> reply = new ArrayList<String>();
		// Each reply is recorded as "code result", for example "200 {...}", so the code and the
		// body can be checked from a single string.
		ResponseUiHandler handler = (token, code, result) -> reply.add(code + " " + result);
		new CouponOrder(handler, couponPackagesId, "1", "1011", n, payPrice).Do();
		// The task answers asynchronously, so the test waits until the handler has recorded a
		// reply.
		await(() -> !reply.isEmpty());
		Reference.reachabilityFence(handler); // the task holds it weakly
		// On failure the message is the reply itself, which shows the code and body the server
		// returned.
		assertTrue(reply.get(0), reply.get(0).startsWith("200 "));
		synchronized (server().store()) {
			try {
				// substring(4) drops the four characters "200 " and leaves the JSON body, whose
				// orderId selects the order in the store; the lookup holds the store's lock like
				// every other store access here.
				return server().store().area(Orders.class).orders.get(new JSONObject(reply.get(0).substring(4)).getLong("orderId"));
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Books the given lines of o at shop "1" on date; the tests use a past date for lines that
	 * should show as used and a coming date for lines that should show as booked.
	 */
	static void book(Orders.Order o, String date, Orders.Line... lines) throws Exception {
		Store st = server().store();
		synchronized (st) {
			st.area(Orders.class).book(st, o, "1", date, java.util.Arrays.asList(lines));
		}
	}

	static ListView list(Activity a, int rows) {
		ListView l = ((PullDownView) a.findViewById(R.id.listView)).getListView();
		// Footer views are left out of the count, so the wait ends on real rows.
		await(() -> l.getAdapter().getCount() - l.getFooterViewsCount() == rows);
		return l;
	}

	static MyCouponPackagesListActivity open() {
		return Robolectric.buildActivity(MyCouponPackagesListActivity.class).setup().get();
	}

	@Test
	public void ownPackagesFromTheSideMenuPayShareAndOpenACoupon() {
		login();
		Orders.Order first = buy("2", 1, "69.00");
		Orders.Order o = buy("1", 2, "398.00");
		// With a page size of 1, only the newest package loads at first; the static value is
		// shared, so the finally block restores it even if a step fails.
		int size = Orders.pageSize;
		Orders.pageSize = 1;
		MyCouponPackagesListActivity a;
		ListView l;
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			main.findViewById(R.id.ll_couponPackages).performClick();
			a = Robolectric.buildActivity(MyCouponPackagesListActivity.class, started(main, MyCouponPackagesListActivity.class)).setup().get();
			l = list(a, 1);
			// Position 1 is the footer while one row is shown; clicking it loads the next page,
			// giving two rows.
			l.getAdapter().getView(1, null, l).performClick();
			list(a, 2);
		} finally {
			Orders.pageSize = size;
		}
		View row = l.getAdapter().getView(0, null, l);
		// The order number is shown in groups of four, so its first nine characters are "dddd
		// dddd", built here from o.num.
		assertEquals(o.num.substring(0, 4) + " " + o.num.substring(4, 8), text(row, R.id.tv_car_ordernum).substring(0, 9));
		assertEquals("398.00元", text(row, R.id.tv_order_price));
		assertEquals("未付款", text(row, R.id.btn_order_status));
		assertEquals(View.GONE, visibility(row, R.id.iv_car_share));
		ViewGroup coupons = row.findViewById(R.id.ll_order);
		assertEquals(2, coupons.getChildCount());
		// Two coupons of a 398.00 package are shown at 199.00 each.
		assertEquals("￥199.00", text(coupons.getChildAt(1), R.id.tv_item_order_price));
		assertEquals("￥69.00", text(l.getAdapter().getView(1, null, l).findViewById(R.id.ll_order), R.id.tv_item_order_price));

		row.findViewById(R.id.btn_order_status).performClick();
		Intent pay = started(a, OrderActivity.class);
		assertTrue(pay.getBooleanExtra("isCoupon", false));
		assertTrue(pay.getStringExtra("result").contains(o.num));
		synchronized (server().store()) {
			o.paid = true;
		}
		// The paid flag is set in the store before the 112 result arrives, so the reload it
		// triggers returns the paid state.
		shadowOf(a).receiveResult(pay, 112, null);
		// The reload is asynchronous, so the test waits on the label instead of checking it at
		// once.
		await(() -> "已付款".equals(text(l.getAdapter().getView(0, null, l), R.id.btn_order_status)));
		row = l.getAdapter().getView(0, null, l);
		assertEquals(View.VISIBLE, visibility(row, R.id.iv_car_share));
		row.findViewById(R.id.iv_car_share).performClick();
		assertTrue(started(a, ShardDialog.class).getStringExtra("url").contains(o.num));

		((ViewGroup) row.findViewById(R.id.ll_order)).getChildAt(1).findViewById(R.id.ll_item_order_type).performClick();
		Intent coupon = started(a, MyCouponPackagesDetailsActivity.class);
		assertEquals(String.valueOf(o.lines.get(3).unitId), coupon.getAction());
		assertEquals("保养无忧套餐", coupon.getStringExtra("title"));
		assertEquals("199.00", coupon.getStringExtra("payPrice"));
		assertTrue(coupon.getStringExtra("obj").contains("\"state\":1"));
		// Paying the second order leaves the first one unpaid.
		assertFalse(first.paid);
	}

	@Test
	public void stateLabelsAndWhichRowsPayOrShare() throws Exception {
		login();
		// Four orders of the same package are bought; the list shows them newest first: the unpaid
		// fourth, then paid, completed and closed.
		Orders.Order closed = buy("4", 1, "129.00"), completed = buy("4", 1, "129.00"), paid = buy("4", 1, "129.00");
		buy("4", 1, "129.00");
		synchronized (server().store()) {
			closed.closed = true;
			completed.paid = paid.paid = true;
		}
		// A paid order with a line booked on a past day is expected to show as 已完成.
		book(completed, "2020-01-01", completed.lines.get(0));
		MyCouponPackagesListActivity a = open();
		ListView l = list(a, 4);
		String[] labels = { "未付款", "已付款", "已完成", "用户关闭" };
		boolean[] share = { false, true, true, false };
		for (int i = 0; i < 4; i++) {
			View row = l.getAdapter().getView(i, null, l);
			assertEquals(labels[i], text(row, R.id.btn_order_status));
			assertEquals(share[i] ? View.VISIBLE : View.GONE, visibility(row, R.id.iv_car_share));
		}
		l.getAdapter().getView(1, null, l).findViewById(R.id.btn_order_status).performClick();
		l.getAdapter().getView(3, null, l).findViewById(R.id.btn_order_status).performClick();
		// Tapping the status of the paid and the closed rows starts nothing.
		assertNull("only an unpaid row can be paid", shadowOf(a).getNextStartedActivity());

		// A refresh reply is handed straight to the activity: state 2 shows 付款超时, state 5 shows
		// 服务超时, and state 9 or no state hides both the status and the share icon.
		a.handleResponse(MyCouponPackagesListforRefresh.class.getName(), 200, "[{\"state\":2,\"couponList\":[]},{\"state\":5,\"couponList\":[]},{\"state\":9,\"couponList\":[]},{\"couponList\":[]}]");
		assertEquals("付款超时", text(l.getAdapter().getView(0, null, l), R.id.btn_order_status));
		assertEquals("服务超时", text(l.getAdapter().getView(1, null, l), R.id.btn_order_status));
		for (int i = 2; i < 4; i++) {
			assertEquals(View.GONE, visibility(l.getAdapter().getView(i, null, l), R.id.btn_order_status));
			assertEquals(View.GONE, visibility(l.getAdapter().getView(i, null, l), R.id.iv_car_share));
		}
	}

	@Test
	public void couponDetailsBookAServiceThenSeeItBookedAndUsed() throws Exception {
		login();
		Orders.Order o = buy("1", 2, "398.00");
		synchronized (server().store()) {
			o.paid = true;
		}
		MyCouponPackagesListActivity a = open();
		// list is called twice, and each call only waits for the single row, so both give the same
		// ListView.
		View row = list(a, 1).getAdapter().getView(0, null, list(a, 1));
		((ViewGroup) row.findViewById(R.id.ll_order)).getChildAt(1).findViewById(R.id.ll_item_order_type).performClick();
		ActivityController<MyCouponPackagesDetailsActivity> c = Robolectric.buildActivity(MyCouponPackagesDetailsActivity.class,
				started(a, MyCouponPackagesDetailsActivity.class)).setup();
		MyCouponPackagesDetailsActivity d = c.get();
		ListView services = d.findViewById(R.id.listView);
		// The coupon holds three services, which load asynchronously.
		await(() -> services.getAdapter().getCount() == 3);
		View first = services.getAdapter().getView(0, null, services);
		assertEquals("机油机滤更换", text(first, R.id.tv_item_order_name));
		// A service number is the order number followed by a two-digit suffix, here "04" for the
		// first service.
		assertEquals("服务号：" + o.num + "04", text(first, R.id.tv_item_order_num));
		assertEquals(View.GONE, visibility(first, R.id.btn_item_order_status));
		assertEquals("￥199.00", text(d.getWindow().getDecorView(), R.id.tv_car_order_price));
		// The usage panel starts hidden and a tap on its header opens it.
		assertEquals(View.GONE, visibility(d.getWindow().getDecorView(), R.id.rl_usable_content));
		d.findViewById(R.id.rl_usable).performClick();
		assertEquals(View.VISIBLE, visibility(d.getWindow().getDecorView(), R.id.rl_usable_content));
		assertEquals("购买之日起一年内有效", text(d.getWindow().getDecorView(), R.id.tv_termOfValidity));
		assertEquals(View.VISIBLE, visibility(d.getWindow().getDecorView(), R.id.tv_shop));

		d.findViewById(R.id.tv_shop).performClick();
		Intent appoint = started(d, AppointActivity.class);
		// The booking screen gets the order id as its action and the coupon line's unit id in an
		// extra; the "icCoupon" key is checked as spelled.
		assertEquals(String.valueOf(o.id), appoint.getAction());
		assertEquals(String.valueOf(o.lines.get(3).unitId), appoint.getStringExtra("orderCouponPackagesPartsId"));
		assertTrue(appoint.getBooleanExtra("icCoupon", false));
		// the booking screens book one service on a coming day and answer 110
		book(o, "2099-01-01", o.lines.get(3));
		shadowOf(d).receiveResult(appoint, 110, null);
		await(() -> services.getAdapter().getCount() == 3
				&& "已预约".equals(text(services.getAdapter().getView(0, null, services), R.id.btn_item_order_status)));
		assertEquals(View.GONE, visibility(services.getAdapter().getView(1, null, services), R.id.btn_item_order_status));
		// Two services are still unbooked, so the shop entry stays visible.
		assertEquals(View.VISIBLE, visibility(d.getWindow().getDecorView(), R.id.tv_shop));
		services.performItemClick(null, 1, 1);
		// An unbooked row starts nothing; a booked one opens its booking details with the booking
		// id as the action.
		assertNull(shadowOf(d).getNextStartedActivity());
		services.performItemClick(null, 0, 0);
		Intent booked = started(d, ShopAppointDetailsActivity.class);
		assertEquals(String.valueOf(o.lines.get(3).booking.id), booked.getAction());
		assertTrue(booked.getBooleanExtra("icCoupon", false));

		book(o, "2020-01-01", o.lines.get(4), o.lines.get(5));
		shadowOf(d).receiveResult(appoint, 110, null);
		await(() -> services.getAdapter().getCount() == 3
				&& "已使用".equals(text(services.getAdapter().getView(2, null, services), R.id.btn_item_order_status)));
		assertEquals(View.GONE, visibility(d.getWindow().getDecorView(), R.id.tv_shop));
		services.performItemClick(null, 2, 2);
		// A used service row starts nothing.
		assertNull(shadowOf(d).getNextStartedActivity());
	}
}

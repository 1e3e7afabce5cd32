/*
 * Exercises the shop screens against the stub server: the shop list and a shop's details with
 * evaluations, booking a paid order's services for a date and shop, the calendar's enabled days,
 * per-shop booking counts, coupon orders and refusals, and two failure paths of the pull-down
 * lists. Helpers seed the server's store directly while holding its lock, and drive PullDownView
 * by scrolling or by synthetic touch events. Tests lower the static Orders.pageSize to force
 * paging; restorePageSize puts it back to 10 after each test. AppointCommand keeps the booking
 * being built (order, line ids, date) in static state between screens.
 */
package com.mitador.haimacar.shop.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mitador.commonlib.network.HttpAsyncTask;
import com.mitador.commonlib.ui.utils.PullDownView;
import com.mitador.haimacar.AppTest;
import com.mitador.haimacar.R;
import com.mitador.haimacar.calendar.util.CalendarLinearLayoutItem;
import com.mitador.haimacar.shop.util.AppointCommand;
import com.mitador.haimacar.order.ui.OrderDetailsActivity;
import com.mitador.haimacar.ui.MainActivity;
import com.mitador.haimacar.util.PreferenceUtils;
import com.mitador.haimacar.util.Utils;

import com.sun.net.httpserver.HttpServer;

import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Cars;
import stubserver.Orders;
import stubserver.Services;
import stubserver.Store;
import stubserver.StubServer;

public class ShopTest extends AppTest {
	/**
	 * Month and day are not zero-padded, as in "2026-4-11", which is the form the calendar writes
	 * into AppointCommand.
	 */
	private static final String TODAY = new SimpleDateFormat("yyyy-M-d", Locale.CHINA).format(new Date());

	@After
	public void restorePageSize() {
		Orders.pageSize = 10;
	}

	private static int rows(ListView l) {
		// The load-more footer is counted by the adapter but is no data row, so it is subtracted.
		return l.getAdapter().getCount() - l.getFooterViewsCount();
	}

	private static String row(ListView l, int i, String key) {
		// Each adapter item is a JSONObject; optString gives "" for a missing key instead of
		// throwing.
		return ((JSONObject) l.getAdapter().getItem(i)).optString(key);
	}

	/** Scrolls to the list's end, where it loads more. */
	private static void toEnd(PullDownView v) {
		ListView l = v.getListView();
		// Scrolls far enough to reach the end, idles so the layout settles, then reports an idle
		// scroll state, which is what asks the view to load more.
		l.scrollListBy(2000);
		shadowOf(l.getContext().getMainLooper()).idle();
		v.onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	public static void pullDown(PullDownView v) {
		// Jumping to the first row and idling puts the list at its top before the drag.
		v.getListView().setSelection(0);
		shadowOf(v.getContext().getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		// A synthetic drag at x=100 from y=0 to y=600, with a small first move to y=50; all events
		// share one timestamp.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 50, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 600, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
	}

	/** A paid service order of the logged-in user with two of the stand-in's packages (coupon: one unit per package). */
	private static Orders.Order paidOrder(String mobile, boolean coupon) throws Exception {
		StubServer s = server();
		synchronized (s.store()) {
			Store.User u = user(mobile);
			Orders orders = s.store().area(Orders.class);
			// The order uses the first car configuration the stub server lists.
			Orders.Order o = orders.create(s.store(), u, Cars.rows().get(0).get("carConfigId"), coupon);
			for (Map<String, String> p : Services.packages().subList(0, 2))
				orders.addLine(s.store(), o, p.get("serverPackagesId"), p.get("serverPackagesName"), new BigDecimal(p.get("serverPrice"))).unitId = coupon ? s.store().nextId() : 0;
			// Marked paid only after its lines exist, still inside the lock, so the server never
			// sees a paid order without lines.
			o.paid = true;
			return o;
		}
	}

	private static Store.User user(String mobile) {
		// Linear search over all users; null when no user has that mobile.
		for (Store.User x : server().store().users.values()) if (x.mobile.equals(mobile)) return x;
		return null;
	}

	private static void evaluation(Store.User u, String shopId, int grade, String content) {
		synchronized (server().store()) {
			// Technique and attitude share the given grade while environment is always 5, so
			// grades 4 and 3 on one shop average to 3.5 with environment 5.0.
			Orders.Evaluation e = new Orders.Evaluation(server().store().nextId(), u.id, shopId, "常规保养");
			e.techniqueGrade = grade;
			e.attitudeGrade = grade;
			e.environmentGrade = 5;
			e.content = content;
			server().store().area(Orders.class).evaluations.add(e);
		}
	}

	private static void clickDialog(String message, int button) {
		// The message is checked before the click, and the looper is idled afterwards so the
		// button's handler work has run when the caller goes on.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(d).getMessage().toString());
		d.getButton(button).performClick();
		shadowOf(d.getContext().getMainLooper()).idle();
	}

	private static void navigationOffersMapApp(Activity a, int button) {
		// Cleared so getLatestAlertDialog can only return the dialog this click opens.
		ShadowAlertDialog.reset();
		a.findViewById(button).performClick();
		assertEquals("提示", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		clickDialog("您尚未安装百度地图app或app版本过低，点击确认安装？", DialogInterface.BUTTON_POSITIVE);
		// The dialog text says the map app is missing or too old; confirming starts a view whose
		// link contains map.baidu.com.
		assertTrue(shadowOf(a).getNextStartedActivity().getData().toString().contains("map.baidu.com"));
	}

	@Test
	public void shopListNearestFirstThenShopDetailsWithEvaluationsAndNavigation() throws Exception {
		Store.User u = user(login());
		evaluation(u, "3", 4, "师傅很专业，很满意");
		evaluation(u, "3", 3, "等的时间有点长");
		// Two shops per page: the first load shows two rows and reaching the end adds two more.
		Orders.pageSize = 2;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Idling lets the main screen's startup work finish before the shop entry is clicked.
		shadowOf(main.getMainLooper()).idle();
		main.findViewById(R.id.tv_shop).performClick();
		ShopListActivity list = Robolectric.buildActivity(ShopListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		PullDownView pull = (PullDownView) list.findViewById(R.id.listView);
		ListView lv = pull.getListView();
		await(() -> rows(lv) == 2);
		assertEquals("南京路汽车养护中心", row(lv, 0, "shopName"));
		assertEquals("0.4km", row(lv, 0, "distance"));
		assertEquals("河东汽车养护中心", row(lv, 1, "shopName"));
		// Shop "3" got grades 4 and 3 above, hence technology "3.5" and environment "5.0".
		assertEquals("3.5", row(lv, 1, "shopTechnology"));
		assertEquals("5.0", row(lv, 1, "shopEnvironment"));
		// the list's end loads the next page after the last shopId; a pull reloads the first
		toEnd(pull);
		await(() -> rows(lv) == 4);
		assertEquals("河西汽车养护中心", row(lv, 2, "shopName"));
		assertEquals("滨海汽车养护中心", row(lv, 3, "shopName"));
		pullDown(pull);
		await(() -> rows(lv) == 2);
		shadowOf(list.getMainLooper()).idle();
		// Row 1 is the second shop; its details intent carries shop id "3" as the action and its
		// latitude as an extra.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		Intent in = shadowOf(list).getNextStartedActivity();
		assertEquals("3", in.getAction());
		assertEquals(39.1304, in.getDoubleExtra("lat", 0), 1e-9);

		// One evaluation per page, so the second evaluation only appears after the list's end is
		// reached.
		Orders.pageSize = 1;
		ShopDetailsActivity shop = Robolectric.buildActivity(ShopDetailsActivity.class, in).setup().get();
		assertEquals("河东汽车养护中心", text(shop, R.id.tv_title));
		assertEquals("09:00-18:00", text(shop, R.id.tv_shopHours));
		assertEquals("3.5", text(shop, R.id.tv_techCount));
		PullDownView evPull = (PullDownView) shop.findViewById(R.id.listview);
		ListView ev = evPull.getListView();
		await(() -> rows(ev) == 1);
		// The evaluation added last comes first.
		assertEquals("等的时间有点长", row(ev, 0, "content"));
		toEnd(evPull);
		await(() -> rows(ev) == 2);
		assertEquals("师傅很专业，很满意", row(ev, 1, "content"));
		assertEquals(u.nickName, row(ev, 1, "nickName"));

		shop.findViewById(R.id.iv_photo).performClick();
		// Clicking the photo starts a dial view with the shop's number.
		assertEquals("tel:022-24312468", shadowOf(shop).getNextStartedActivity().getData().toString());
		navigationOffersMapApp(shop, R.id.tv_navigation);
	}

	/** The grid position of a day in a month grid. */
	private static int cell(GridView g, int day) {
		// day is boxed to an Integer and compared with each item from cell 0 onward; the first
		// equal item gives its grid position, so leading cells must not hold that value.
		for (int i = 0;; i++) if (g.getAdapter().getItem(i).equals(day)) return i;
	}

	private static GridView month(Activity calendarHost, int index) {
		// The index-th child of the calendar layout; the tests use 0 for this month, 1 for next
		// month and 2 for a month added by hand.
		return (GridView) ((ViewGroup) calendarHost.findViewById(R.id.ll_calendar)).getChildAt(index).findViewById(R.id.gridview);
	}

	/** From the shop list of a booking (AppointCommand filled), books the row's shop and returns the request for the success screen. */
	private static Intent book(ShopAppointListActivity shops, ListView sl, int row) {
		// Cleared so a toast left from earlier is not taken for this booking's refusal.
		ShadowToast.reset();
		shadowOf(shops.getMainLooper()).idle();
		sl.getChildAt(row).findViewById(R.id.rl_prepreAppoint).performClick();
		clickDialog("您是否确定预约？", DialogInterface.BUTTON_POSITIVE);
		// A one-element array lets the lambda store the intent it finds.
		Intent[] success = new Intent[1];
		// Each poll consumes one started activity; the wait ends on either the success screen
		// started for a result or any toast, so a refusal returns null.
		await(() -> {
			ShadowActivity.IntentForResult r = shadowOf(shops).getNextStartedActivityForResult();
			if (r != null && r.intent.getComponent().getClassName().equals(ShopAppointSuccessActivity.class.getName())) success[0] = r.intent;
			return success[0] != null || ShadowToast.getLatestToast() != null;
		});
		return success[0];
	}

	@Test
	public void bookingServicesOfPaidOrderForDateAndShopThenBookingDetails() throws Exception {
		Orders.Order o = paidOrder(login(), false);
		// The order details screen takes the order id as its action and the order's row JSON as
		// the "obj" extra.
		Intent od = new Intent().setAction(String.valueOf(o.id)).putExtra("obj", Orders.rowJson(o).toString());
		OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class, od).setup().get();
		ListView services = (ListView) details.findViewById(R.id.listView);
		await(() -> services.getAdapter().getCount() == 2);
		details.findViewById(R.id.tv_shop).performClick();
		Intent toAppoint = shadowOf(details).getNextStartedActivityForResult().intent;

		ActivityController<AppointActivity> ac = Robolectric.buildActivity(AppointActivity.class, toAppoint).setup();
		AppointActivity appoint = ac.get();
		ListView lines = (ListView) appoint.findViewById(R.id.listView);
		await(() -> lines.getAdapter().getCount() == 2);
		// Next is disabled until a date is chosen.
		assertFalse(appoint.findViewById(R.id.btn_next).isClickable());
		appoint.findViewById(R.id.ll_appointTimeChoose).performClick();
		AppointTimeChooseActivity choose = Robolectric.buildActivity(AppointTimeChooseActivity.class, shadowOf(appoint).getNextStartedActivity()).setup().get();
		GridView thisMonth = month(choose, 0);
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		// Choosing today's cell stores the date and finishes the chooser.
		thisMonth.performItemClick(null, cell(thisMonth, today), 0);
		assertTrue(choose.isFinishing());
		// Pausing and resuming puts the screen through onResume, after which it shows the chosen
		// date.
		ac.pause().resume();
		assertEquals(TODAY, text(appoint, R.id.tv_appointTime));
		assertTrue(appoint.findViewById(R.id.btn_next).isClickable());
		shadowOf(appoint.getMainLooper()).idle();
		lines.getChildAt(1).findViewById(R.id.iv_chose).performClick();
		appoint.findViewById(R.id.btn_next).performClick();
		Intent toShops = shadowOf(appoint).getNextStartedActivityForResult().intent;
		// The extra's name is "icCoupon"; an ordinary order passes false.
		assertFalse(toShops.getBooleanExtra("icCoupon", true));

		ShopAppointListActivity shops = Robolectric.buildActivity(ShopAppointListActivity.class, toShops).setup().get();
		ListView sl = ((PullDownView) shops.findViewById(R.id.listView)).getListView();
		await(() -> rows(sl) > 0);
		assertEquals(TODAY, text(shops, R.id.tv_time));
		assertEquals("南京路汽车养护中心", row(sl, 0, "shopName"));
		Intent toSuccess = book(shops, sl, 0);
		Orders.Line booked = o.lines.get(0);
		assertEquals("1", booked.booking.shopId);
		// Orders.date turns the unpadded "2030-1-15" form into the server's stored form, which the
		// screens show as "2030-01-15".
		assertEquals(Orders.date(TODAY), booked.booking.date);
		assertNull(o.lines.get(1).booking);

		// the success screen closes with 110, and each booking screen closes in turn; the order's details reload
		ShopAppointSuccessActivity success = Robolectric.buildActivity(ShopAppointSuccessActivity.class, toSuccess).setup().get();
		success.findViewById(R.id.btn_ok).performClick();
		assertEquals(110, shadowOf(success).getResultCode());
		// Each receiveResult hands 110 one screen up by hand; each booking screen passes 110 on to
		// its own caller and finishes.
		shadowOf(shops).receiveResult(toSuccess, 110, null);
		assertEquals(110, shadowOf(shops).getResultCode());
		assertTrue(shops.isFinishing());
		shadowOf(appoint).receiveResult(toShops, 110, null);
		assertEquals(110, shadowOf(appoint).getResultCode());
		assertTrue(appoint.isFinishing());
		shadowOf(details).receiveResult(toAppoint, 110, null);
		await(() -> services.getAdapter().getCount() == 2);
		services.performItemClick(null, 0, 0);
		Intent toBooking = shadowOf(details).getNextStartedActivity();
		// Clicking the booked service opens the booking's details with the booking id as the
		// action.
		assertEquals(String.valueOf(booked.booking.id), toBooking.getAction());

		ShopAppointDetailsActivity booking = Robolectric.buildActivity(ShopAppointDetailsActivity.class, toBooking).setup().get();
		await(() -> booking.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
		// The booking number is shown in groups of four separated by spaces.
		assertEquals(Utils.appendSeprator(booked.booking.no, " ", 4), text(booking, R.id.tv_prepareNum));
		assertEquals("南京路汽车养护中心", text(booking, R.id.tv_item_title));
		assertEquals(Orders.date(TODAY), text(booking, R.id.tv_prepreAppointTime));
		assertEquals("0.4km", text(booking, R.id.tv_distence));
		ListView parts = (ListView) booking.findViewById(R.id.listView);
		// Only one line was booked, so the booking lists a single part, named after that line's
		// package.
		assertEquals(1, parts.getAdapter().getCount());
		assertEquals(booked.serverPackagesName, row(parts, 0, "serverPartsName"));
		navigationOffersMapApp(booking, R.id.rl_daohang);
	}

	@Test
	public void calendarDaysBookingCountsCouponPathAndRefusals() throws Exception {
		// the calendar: with clickadle only days outside startDay..endDay are taken; blank cells are not enabled
		Activity host = Robolectric.buildActivity(AppointTimeChooseActivity.class).setup().get();
		// Clears AppointCommand so the chosen date starts as "".
		AppointCommand.init();
		// Adds April 2026 with days 1 to 10 taken; day 10 stays disabled and day 11 is the first
		// that can be chosen.
		new CalendarLinearLayoutItem(host, (LinearLayout) host.findViewById(R.id.ll_calendar), 2026, 4, 1, 10, true);
		GridView april = month(host, 2);
		assertFalse(april.getAdapter().isEnabled(0));
		assertFalse(april.getAdapter().isEnabled(cell(april, 10)));
		april.performItemClick(null, cell(april, 10), 0);
		// A click on a disabled day stores nothing and leaves the chooser open.
		assertEquals("", AppointCommand.getAppointmentDate());
		assertFalse(host.isFinishing());
		assertTrue(april.getAdapter().isEnabled(cell(april, 11)));
		april.performItemClick(null, cell(april, 11), 0);
		// The month is written as passed, 4, unpadded.
		assertEquals("2026-4-11", AppointCommand.getAppointmentDate());
		assertTrue(host.isFinishing());
		// this month from today on, and all of next month
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		GridView thisMonth = month(host, 0), next = month(host, 1);
		// Only days 1 to 28 are checked, since every month has them.
		for (int d = 1; d <= 28; d++) {
			// A day of this month is enabled exactly when it is today or later.
			assertEquals(d >= today, thisMonth.getAdapter().isEnabled(cell(thisMonth, d)));
			assertTrue(next.getAdapter().isEnabled(cell(next, d)));
		}

		// bookings are counted per shop and day; the 北京 list holds 北京 shops only, nearest first
		String mobile = login();
		Orders.Order a = paidOrder(mobile, false), b = paidOrder(mobile, false);
		synchronized (server().store()) {
			Orders orders = server().store().area(Orders.class);
			// For 2030-01-15 shop "6" gets two bookings and shop "5" one; the booking on the 16th
			// must not count toward the 15th.
			orders.book(server().store(), a, "6", "2030-01-15", a.lines.subList(0, 1));
			orders.book(server().store(), a, "6", "2030-01-15", a.lines.subList(1, 2));
			orders.book(server().store(), b, "6", "2030-01-16", b.lines.subList(0, 1));
			orders.book(server().store(), b, "5", "2030-01-15", b.lines.subList(1, 2));
		}
		PreferenceUtils.getInstance().setCity("北京");
		AppointCommand.init();
		AppointCommand.setAppointmentDate("2030-1-15");
		ShopAppointListActivity shops = Robolectric.buildActivity(ShopAppointListActivity.class).setup().get();
		ListView sl = ((PullDownView) shops.findViewById(R.id.listView)).getListView();
		await(() -> rows(sl) == 3);
		assertEquals("朝阳汽车养护中心,丰台汽车养护中心,海淀汽车养护中心", row(sl, 0, "shopName") + "," + row(sl, 1, "shopName") + "," + row(sl, 2, "shopName"));
		// Counts for the 15th: 1 for the nearest shop, 0 for the next, 2 for the third, matching
		// shops "5", none and "6".
		assertEquals("1", row(sl, 0, "number"));
		assertEquals("0", row(sl, 1, "number"));
		assertEquals("2", row(sl, 2, "number"));
		shadowOf(shops.getMainLooper()).idle();
		// The third row's label shows its count of 2.
		assertEquals("已有2人预约", ((TextView) sl.getChildAt(2).findViewById(R.id.tv_prepreAppoint_personNum)).getText().toString());

		// an unpaid order cannot be booked
		Orders.Order unpaid = paidOrder(mobile, false);
		// Created paid so its lines exist, then marked unpaid to test the refusal.
		unpaid.paid = false;
		// AppointCommand is filled by hand with the unpaid order and its first line, as the
		// booking screens would have done.
		AppointCommand.setOrderId(String.valueOf(unpaid.id));
		AppointCommand.getIds().add(String.valueOf(unpaid.lines.get(0).id));
		// Only a toast answers, so book returns null and the line keeps no booking.
		assertNull(book(shops, sl, 1));
		assertEquals("请先支付订单", ShadowToast.getTextOfLatestToast());
		assertNull(unpaid.lines.get(0).booking);

		// a coupon order: the coupon's own services only, booked and shown through the coupon paths
		Orders.Order c = paidOrder(mobile, true);
		Orders.Line unit2 = c.lines.get(1);
		Intent in = new Intent().setAction(String.valueOf(c.id)).putExtra("icCoupon", true).putExtra("orderCouponPackagesPartsId", String.valueOf(unit2.unitId));
		AppointActivity appoint = Robolectric.buildActivity(AppointActivity.class, in).setup().get();
		ListView lines = (ListView) appoint.findViewById(R.id.listView);
		await(() -> lines.getAdapter().getCount() == 1);
		// The single row is the line whose unitId was passed.
		assertEquals(String.valueOf(unit2.id), ((AppointActivity.PrepareAppointItem) lines.getAdapter().getItem(0)).getId());
		AppointCommand.setAppointmentDate("2030-1-15");
		AppointCommand.getIds().add(String.valueOf(unit2.id));
		ShopAppointListActivity couponShops = Robolectric.buildActivity(ShopAppointListActivity.class, new Intent().putExtra("icCoupon", true)).setup().get();
		ListView csl = ((PullDownView) couponShops.findViewById(R.id.listView)).getListView();
		await(() -> rows(csl) == 3);
		// Row 1 of the coupon list is shop "7", the one the details below call 丰台汽车养护中心.
		assertTrue(book(couponShops, csl, 1) != null);
		assertEquals("7", unit2.booking.shopId);
		assertNull(c.lines.get(0).booking);
		ShopAppointDetailsActivity booking = Robolectric.buildActivity(ShopAppointDetailsActivity.class,
				new Intent().setAction(String.valueOf(unit2.booking.id)).putExtra("icCoupon", true)).setup().get();
		await(() -> booking.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
		assertEquals("丰台汽车养护中心", text(booking, R.id.tv_item_title));
		// The coupon booking details show the date zero-padded.
		assertEquals("2030-01-15", text(booking, R.id.tv_prepreAppointTime));
	}

	@Test
	public void beforeTheFirstFix() throws Exception {
		login();
		// leaving: locating ends with the screen; no request or dialog comes for it later
		for (Class<? extends Activity> c : Arrays.asList(ShopAppointDetailsActivity.class, ShopAppointListActivity.class)) {
			// Created and destroyed at once, before any position arrives.
			Robolectric.buildActivity(c).create().destroy();
			Dialog locating = ShadowDialog.getLatestDialog();
			// The latest dialog is the one shown while locating; after destroy it is no longer
			// showing, and idling the looper must not open a newer one.
			assertFalse(locating.isShowing());
			shadowOf(locating.getContext().getMainLooper()).idle();
			assertSame(locating, ShadowDialog.getLatestDialog());
		}
		// the list's end: no request without a position (it would fail on its thread); the fix's request fills the list
		Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> failed = new CopyOnWriteArrayList<Throwable>();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> failed.add(e));
		try {
			ActivityController<ShopListActivity> c = Robolectric.buildActivity(ShopListActivity.class).create();
			ListView l = ((PullDownView) c.get().findViewById(R.id.listView)).getListView();
			// Clicks the adapter's first view while the activity is only created and no position
			// is known yet.
			l.getAdapter().getView(0, null, l).performClick();
			// Starting and resuming then lets the list fill, and no thread may have thrown in the
			// meantime.
			c.start().resume().visible();
			await(() -> rows(l) > 0);
			assertTrue(failed.isEmpty());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(was);
		}
	}

	@Test
	public void listReplyThatIsNoArrayEndsThePull() throws Exception {
		login();
		AtomicInteger served = new AtomicInteger();
		// Port 0 lets the system pick a free port; every path is answered with ret 1 and an
		// object, not an array, as data.
		HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		bad.createContext("/", x -> {
			byte[] b = "{\"ret\":1,\"data\":{}}".getBytes(StandardCharsets.UTF_8);
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
			served.incrementAndGet();
		});
		bad.start();
		// A static host, so every request from any screen now goes to the bad server until
		// server() is called again in finally.
		HttpAsyncTask.host = "http://127.0.0.1:" + bad.getAddress().getPort() + "/service";
		try {
			ShopAppointListActivity shops = Robolectric.buildActivity(ShopAppointListActivity.class).setup().get();
			PullDownView pull = (PullDownView) shops.findViewById(R.id.listView);
			pullDown(pull);
			View header = pull.getChildAt(0);
			// The header is stretched while the pull is under way and must shrink back to 0 even
			// though the reply holds no array.
			assertTrue(header.getLayoutParams().height > 0);
			await(() -> header.getLayoutParams().height == 0);
			// the first load's and the pull's replies are both out before the server stops
			await(() -> served.get() == 2);
		} finally {
			// Stops at once, with no delay for open exchanges, before server() is called again.
			bad.stop(0);
			server();
		}
	}
}

/*
 * Tests the order list, order details, package parts and evaluation screens against the stub
 * server, using PayTest's helpers to create orders, send Alipay notices and open screens. reset
 * restores two static settings after each test: the server's page size and the result status of
 * the Alipay stub. served builds a paid order whose first package was booked on a past day, so it
 * counts as served, while its second package is left unbooked. Screens load asynchronously, so
 * checks wait with await on counts or labels.
 */
package com.mitador.haimacar.order.ui;

import static com.mitador.haimacar.order.ui.PayTest.alipayNotice;
import static com.mitador.haimacar.order.ui.PayTest.forResult;
import static com.mitador.haimacar.order.ui.PayTest.nextStarted;
import static com.mitador.haimacar.order.ui.PayTest.open;
import static com.mitador.haimacar.order.ui.PayTest.order;
import static com.mitador.haimacar.order.ui.PayTest.post;
import static com.mitador.haimacar.order.ui.PayTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.mitador.commonlib.ui.utils.PullDownView;
import com.mitador.haimacar.AppTest;
import com.mitador.haimacar.R;
import com.mitador.haimacar.shop.ui.AppointActivity;
import com.mitador.haimacar.shop.ui.ShopAppointDetailsActivity;
import com.mitador.haimacar.shop.ui.ShopTest;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.Fail;
import stubserver.Orders;
import stubserver.Store;

public class OrderListTest extends AppTest {

	@After
	public void reset() {
		Orders.pageSize = 10;
		// Tests that set a success status for the Alipay stub would otherwise leave it set for the
		// tests that follow.
		PayTask.setResultStatusForTest("6001");
	}

	static ListView rows(OrderListActivity a) {
		return ((PullDownView) a.findViewById(R.id.listView)).getListView();
	}

	static int count(ListView l) {
		// The load-more footer is an adapter item, so it is left out of the row count.
		return l.getAdapter().getCount() - l.getFooterViewsCount();
	}

	static JSONObject row(ListView l, int i) {
		return (JSONObject) l.getAdapter().getItem(i);
	}

	static View view(ListView l, int i) {
		return l.getAdapter().getView(i, null, l);
	}

	static String label(ListView l, int i, int id) {
		TextView t = (TextView) view(l, i).findViewById(id);
		// A hidden view gives "" whatever its text is, so "hidden" and "empty" are checked the
		// same way.
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
	}

	/** Loads the next page as the list's end does; waits until the load ended. */
	static void more(ListView l) {
		// The last adapter item is the footer; clicking it starts the next page, and the footer
		// text returning to "加载更多" marks the end of the load.
		View footer = view(l, l.getAdapter().getCount() - 1);
		TextView text = (TextView) footer.findViewById(com.mitador.commonlib.R.id.pulldown_footer_text);
		footer.performClick();
		await(() -> text.getText().toString().equals("加载更多"));
	}

	/** A paid order: its first package was served at shop 1 on a day that has passed, the second is not booked. */
	static Orders.Order served(String mobile) throws Fail {
		Orders.Order o = order(mobile, "1", "2");
		Store st = server().store();
		synchronized (st) {
			o.paid = true;
			st.area(Orders.class).book(st, o, "1", "2020-01-02", Arrays.asList(o.lines.get(0)));
		}
		return o;
	}

	static OrderListActivity list(int rows) {
		OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class).setup().get();
		await(() -> count(rows(list)) == rows);
		return list;
	}

	@Test
	public void ordersNewestFirstAndPayingOne() throws Exception {
		String mobile = login();
		Orders.Order paid = order(mobile, "1"), older = order(mobile, "2"), newest = order(mobile, "3");
		// Only the oldest order is paid, and the list shows it last.
		alipayNotice(paid);
		OrderListActivity list = list(3);
		ListView rows = rows(list);
		assertEquals(newest.id, row(rows, 0).getLong("orderId"));
		assertEquals(older.id, row(rows, 1).getLong("orderId"));
		assertEquals("未付款", label(rows, 0, R.id.btn_order_status));
		assertEquals("已付款", label(rows, 2, R.id.btn_order_status));
		assertEquals(View.VISIBLE, view(rows, 2).findViewById(R.id.iv_car_share).getVisibility());
		assertEquals(View.GONE, view(rows, 0).findViewById(R.id.iv_car_share).getVisibility());

		// share a paid order
		view(rows, 2).findViewById(R.id.iv_car_share).performClick();
		Intent share = nextStarted(list);
		assertEquals(ShardDialog.class.getName(), share.getComponent().getClassName());
		assertTrue(share.getStringExtra("url").contains(paid.num));

		// a row opens its details
		rows.performItemClick(null, 1, 1);
		Intent details = shadowOf(list).getNextStartedActivity();
		assertEquals(OrderDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(String.valueOf(older.id), details.getAction());

		// pay the unpaid newest: the order screen, Alipay paid, then back to the list which reads the new state
		view(rows, 0).findViewById(R.id.btn_order_status).performClick();
		Intent orderIntent = nextStarted(list);
		assertEquals(newest.num, new JSONObject(orderIntent.getStringExtra("result")).getString("orderNum"));
		OrderActivity order = open(OrderActivity.class, orderIntent).get();
		// The Alipay stub is made to report success; reset puts the earlier status back.
		PayTask.setResultStatusForTest("9000");
		order.findViewById(R.id.btn_order_zhifubao).performClick();
		Intent success = nextStarted(order);
		assertTrue(success.getBooleanExtra("isSuccess", false));
		// The server is told that the newest order is paid before the list reloads, so the reload
		// sees the paid state.
		alipayNotice(newest);
		shadowOf(order).receiveResult(success, 108, null);
		assertEquals(109, shadowOf(order).getResultCode());
		// The order screen answers 109 to a 108 from the success screen, and the list reloads when
		// it receives 109.
		shadowOf(list).receiveResult(orderIntent, 109, null);
		await(() -> row(rows, 0).optInt("state") == Orders.PAID);
		assertEquals("已付款", label(rows, 0, R.id.btn_order_status));
	}

	@Test
	public void pagingByLastOrderId() throws Exception {
		String other = login(), mobile = login();
		// o[2] belongs to the other user, so it never shows up, and paging skips from o[3] to
		// o[1].
		Orders.Order[] o = { order(mobile, "1"), order(mobile, "2"), order(other, "1"), order(mobile, "3"), order(mobile, "4"), order(mobile, "5") };
		Orders.pageSize = 2;
		ListView rows = rows(list(2));
		assertEquals(o[5].id, row(rows, 0).getLong("orderId"));
		assertEquals(o[4].id, row(rows, 1).getLong("orderId"));
		// With pages of two, the loads give [5,4], then [3,1], then [0]; a fourth load adds
		// nothing and the count stays at 5.
		more(rows);
		assertEquals(4, count(rows));
		assertEquals(o[3].id, row(rows, 2).getLong("orderId"));
		assertEquals(o[1].id, row(rows, 3).getLong("orderId"));
		more(rows);
		assertEquals(5, count(rows));
		assertEquals(o[0].id, row(rows, 4).getLong("orderId"));
		more(rows);
		assertEquals(5, count(rows));
		// a pull, then the list's end before the pull's reply: the refresh still replaces the list and ends
		PullDownView pull = (PullDownView) rows.getParent();
		ShopTest.pullDown(pull);
		view(rows, rows.getAdapter().getCount() - 1).performClick();
		// The refresh counts as ended once the pull view's first child has collapsed to height 0.
		await(() -> pull.getChildAt(0).getLayoutParams().height == 0);
		// The refresh replaces the five rows with the first page of two.
		assertEquals(2, count(rows));
		assertEquals(o[5].id, row(rows, 0).getLong("orderId"));
	}

	@Test
	public void orderDetailsPackagesAndParts() throws Exception {
		Orders.Order o = served(login());
		OrderListActivity list = list(1);
		rows(list).performItemClick(null, 0, 0);
		OrderDetailsActivity d = open(OrderDetailsActivity.class, shadowOf(list).getNextStartedActivity()).get();
		ListView items = (ListView) d.findViewById(R.id.listView);
		await(() -> items.getAdapter().getCount() == 2);
		assertEquals("A4L", text(d, R.id.tv_car_name));
		assertEquals("￥" + Orders.money(o.payPrice), text(d, R.id.tv_car_order_price));
		// The served package offers 去评价; the unbooked one shows no status.
		assertEquals("去评价", label(items, 0, R.id.btn_item_order_status));
		assertEquals("", label(items, 1, R.id.btn_item_order_status));

		// booking the unbooked package; once booked (AppointActivity's 110) the packages are read again
		d.findViewById(R.id.tv_shop).performClick();
		Intent appoint = forResult(d);
		assertEquals(AppointActivity.class.getName(), appoint.getComponent().getClassName());
		assertEquals(String.valueOf(o.id), appoint.getAction());
		Orders.Booking b;
		synchronized (server().store()) {
			b = server().store().area(Orders.class).book(server().store(), o, "2", Orders.today(), Arrays.asList(o.lines.get(1)));
		}
		shadowOf(d).receiveResult(appoint, 110, null);
		await(() -> items.getAdapter().getCount() == 2 && label(items, 1, R.id.btn_item_order_status).equals("已预约"));
		// With no package left unbooked, the shop entry is hidden.
		assertEquals(View.GONE, d.findViewById(R.id.tv_shop).getVisibility());
		items.performItemClick(null, 1, 1);
		Intent booking = shadowOf(d).getNextStartedActivity();
		assertEquals(ShopAppointDetailsActivity.class.getName(), booking.getComponent().getClassName());
		assertEquals(String.valueOf(b.id), booking.getAction());

		// a package's parts
		view(items, 0).findViewById(R.id.iv_details).performClick();
		Intent parts = nextStarted(d);
		assertEquals("机油机滤更换", parts.getStringExtra("title"));
		OrderServerDetailsActivity p = open(OrderServerDetailsActivity.class, parts).get();
		assertEquals("￥" + Orders.money(o.lines.get(0).price), text(p, R.id.tv_price));
		LinearLayout rows = (LinearLayout) p.findViewById(R.id.ll_parts);
		// The parts screen is expected to add one child view per part of the package, in the order
		// the parts are listed.
		assertEquals(o.lines.get(0).parts.size(), rows.getChildCount());
		assertEquals(o.lines.get(0).parts.get(0).get("title"), ((TextView) rows.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
	}

	static EvaluationActivity evaluation(Intent in) {
		EvaluationActivity e = open(EvaluationActivity.class, in).get();
		// The title holds shop 1's name once the screen has loaded, so the test waits for it.
		await(() -> text(e, R.id.tv_title).equals("南京路汽车养护中心"));
		return e;
	}

	static void grade(EvaluationActivity e, int id, int stars) {
		((RatingBar) e.findViewById(id)).setRating(stars);
	}

	@Test
	public void evaluateCompletedPackage() throws Exception {
		Orders.Order o = served(login());
		// The details screen is opened directly, with the order id as the action and the order's
		// row JSON in the obj extra.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class).setAction(String.valueOf(o.id))
				.putExtra("obj", Orders.rowJson(o).toString());
		ActivityController<OrderDetailsActivity> c = open(OrderDetailsActivity.class, in);
		ListView items = (ListView) c.get().findViewById(R.id.listView);
		await(() -> items.getAdapter().getCount() == 2);
		items.performItemClick(null, 1, 1);
		// The unserved package cannot be evaluated, so tapping it starts nothing.
		assertNull(shadowOf(c.get()).getNextStartedActivity());
		items.performItemClick(null, 0, 0);
		Intent open = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(String.valueOf(o.id), open.getStringExtra("orderId"));
		// state false means the package has not been evaluated yet.
		assertFalse(open.getBooleanExtra("state", true));
		EvaluationActivity e = evaluation(open);
		assertEquals("机油机滤更换", text(e, R.id.tv_serveType));
		grade(e, R.id.rb_tech, 5);
		grade(e, R.id.rb_atti, 4);
		grade(e, R.id.rb_envir, 3);
		((EditText) e.findViewById(R.id.et_evaluate)).setText("师傅技术很好，换油很快");
		e.findViewById(R.id.btn_commit).performClick();
		EvaluationResultActivity thanks = open(EvaluationResultActivity.class, nextStarted(e)).get();
		// Submitting opens the thank-you screen and closes the evaluation screen.
		assertTrue(e.isFinishing());
		thanks.findViewById(R.id.btn_back).performClick();
		// The thank-you screen answers 104 when its back button is pressed.
		assertEquals(104, shadowOf(thanks).getResultCode());
		synchronized (server().store()) {
			Orders.Evaluation x = o.lines.get(0).evaluation;
			assertEquals("师傅技术很好，换油很快", x.content);
			assertEquals(5, x.techniqueGrade);
			assertEquals("1", x.shopId);
		}
		// The new evaluation also appears in shop 1's evaluation list on the server.
		assertTrue(post("/user/userEvaluationListByRefresh.do", "shopId=1").contains("师傅技术很好，换油很快"));

		// the details screen marks it; opened again it is read-only
		c.pause().resume();
		assertEquals("已评价", label(items, 0, R.id.btn_item_order_status));
		items.performItemClick(null, 0, 0);
		open = shadowOf(c.get()).getNextStartedActivity();
		// state true opens the evaluation read-only, filled with what was sent.
		assertTrue(open.getBooleanExtra("state", false));
		e = evaluation(open);
		assertEquals("师傅技术很好，换油很快", text(e, R.id.et_evaluate));
		assertEquals(View.GONE, e.findViewById(R.id.rl_commit).getVisibility());
		assertEquals(4f, ((RatingBar) e.findViewById(R.id.rb_atti)).getRating(), 0f);
		assertTrue(((RatingBar) e.findViewById(R.id.rb_atti)).isIndicator());
		assertFalse(e.findViewById(R.id.et_evaluate).isFocusable());
	}

	@Test
	public void evaluationChecksInOrder() throws Exception {
		Orders.Order o = served(login());
		EvaluationActivity e = evaluation(new Intent(RuntimeEnvironment.getApplication(), EvaluationActivity.class)
				.putExtra("orderId", String.valueOf(o.id)).putExtra("serverPackagesId", "1"));
		Button commit = (Button) e.findViewById(R.id.btn_commit);
		// The checks run in a fixed order: technique, attitude, environment, then the text, and
		// each commit reports only the first failing check.
		commit.performClick();
		assertEquals("请评价商铺技术", ShadowToast.getTextOfLatestToast());
		grade(e, R.id.rb_tech, 1);
		commit.performClick();
		assertEquals("请评价商铺态度", ShadowToast.getTextOfLatestToast());
		grade(e, R.id.rb_atti, 1);
		commit.performClick();
		assertEquals("请评价商铺环境", ShadowToast.getTextOfLatestToast());
		grade(e, R.id.rb_envir, 1);
		EditText text = (EditText) e.findViewById(R.id.et_evaluate);
		// "  太慢了吧  " is four characters once trimmed, and 141 copies of 差 exceed 140, so both fail
		// the 6 to 140 rule.
		for (String bad : new String[] { "  太慢了吧  ", new String(new char[141]).replace('\0', '差') }) {
			text.setText(bad);
			commit.performClick();
			assertEquals("请输入6~140个字的评价内容", ShadowToast.getTextOfLatestToast());
		}
		// No check passed, so no screen was started and nothing was stored on the server.
		assertNull(shadowOf(e).getNextStartedActivity());
		synchronized (server().store()) {
			assertNull(o.lines.get(0).evaluation);
		}
		// the server's own checks: a package not served yet, a short text, a second evaluation
		assertTrue(post("/appointment/readyToEvaluateForUser.do", "orderId=" + o.id + "&serverPackagesId=2").contains("服务完成后才能评价"));
		String sent = "serverId=" + o.lines.get(0).id + "&shopId=1&attitudeGrade=1&techniqueGrade=1&environmentGrade=1&content=";
		// The server applies the same limits: five characters are rejected, six are accepted, and
		// a second evaluation of the same service is refused.
		assertTrue(post("/appointment/addEvaluationUserToShop.do", sent + "12345").contains("请输入6~140个字的评价内容"));
		assertTrue(post("/appointment/addEvaluationUserToShop.do", sent + "123456").contains("\"ret\":1"));
		assertTrue(post("/appointment/addEvaluationUserToShop.do", sent + "123456").contains("该服务已评价"));
	}
}

/*
 * Drives the order and payment screens under Robolectric against the stub server. It builds unpaid
 * orders directly in the server's Store, opens each screen with the intent the previous one
 * started, and checks prices, payment outcomes and which screen follows. Payment SDK outcomes come
 * from test hooks on PayTask and WXAPIFactory, which the @After method resets to not-paid.
 * Provider notices are posted to the server signed with PayRoutes.sign, so the server's payment
 * checks run without the SDKs. Store state is mostly read and changed inside blocks synchronized
 * on the Store.
 */
package com.mitador.haimacar.order.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.mitador.commonlib.ui.utils.PullDownView;
import com.mitador.commonlib.utils.CommonPreferenceUtils;
import com.mitador.haimacar.AppTest;
import com.mitador.haimacar.R;
import com.mitador.haimacar.mycars.util.CarMember;
import com.mitador.haimacar.order.zhifubao.util.PayResult;
import com.mitador.haimacar.shop.ui.AppointActivity;
import com.mitador.haimacar.ui.InvitationChooseDialog;
import com.mitador.haimacar.ui.details.RepairDetailsActivity;
import com.mitador.haimacar.order.ui.util.PayInfo;
import com.mitador.haimacar.util.PreferenceUtils;
import com.mitador.haimacar.util.Utils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.mitador.haimacar.wxapi.WXPayEntryActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.Fail;
import stubserver.Orders;
import stubserver.PayRoutes;
import stubserver.Services;
import stubserver.Store;

public class PayTest extends AppTest {

	/**
	 * After every test both SDK hooks go back to their not-paid defaults. For Alipay that is
	 * status 6001, which payResultParsing pairs with 用户取消. For WeChat it is -2, which
	 * payWithWeChat treats as cancelled. Tests that begin with a not-paid attempt depend on this
	 * reset.
	 */
	@After
	public void unpaid() {
		PayTask.setResultStatusForTest("6001");
		WXAPIFactory.setPayResultForTest(-2);
	}

	static <T extends Activity> ActivityController<T> open(Class<T> c, Intent intent) {
		// Fails here if the app started a different screen than expected. setup() then runs the
		// activity through create, start and resume with exactly that intent.
		assertEquals(c.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup();
	}

	/** An unpaid order of the user with these packages and their default parts, priced as the server prices it. */
	static Orders.Order order(String mobile, String... packages) throws Fail {
		Store st = server().store();
		// The whole order is built under the Store lock, so code that locks the Store never sees
		// an order with only some of its lines added.
		synchronized (st) {
			Orders orders = st.area(Orders.class);
			Orders.Order o = orders.create(st, st.userByMobile(mobile), "1011", false);
			for (String id : packages) {
				Map<String, String> p = Services.pkg(id);
				List<Map<String, String>> parts = Services.parts(id);
				// Each package's price is Services.price over its default parts. It goes both on
				// the line and into orderPrice, and payPrice then starts equal to the total. For
				// example, packages priced 300 and 150 give orderPrice = payPrice = 450 with no
				// voucher.
				orders.addLine(st, o, id, p.get("serverPackagesName"), Services.price(p, parts)).parts.addAll(parts);
				o.orderPrice = o.orderPrice.add(Services.price(p, parts));
			}
			o.payPrice = o.orderPrice;
			return o;
		}
	}

	/** A form POST to the stand-in with the app's session headers; the reply's body. */
	static String post(String path, String form) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(server().host() + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		// The session's user id and token go in the HM- headers, so the server answers for whoever
		// is logged in now. After another login() the same call acts as the new user.
		c.setRequestProperty("HM-userId", CommonPreferenceUtils.getInstance().getUserId());
		c.setRequestProperty("HM-accessToken", CommonPreferenceUtils.getInstance().getAccessToken());
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		// getInputStream throws IOException on an HTTP error status, so a failing route fails the
		// test instead of returning an error body.
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** A payment provider's notice to the server (/alipay/notify.do, /wxpay/notify.do), signed as the provider signs it. */
	static String notice(String path, String statusKey, String status, String orderNum, String fee) throws IOException {
		// The TreeMap keeps the fields in key order. That way the string that is signed and the
		// string that is sent are the same join.
		Map<String, String> f = new TreeMap<String, String>();
		f.put("out_trade_no", orderNum);
		f.put("total_fee", fee);
		f.put(statusKey, status);
		return post(path, PayRoutes.join(f) + "&sign=" + PayRoutes.sign(PayRoutes.join(f)));
	}

	static String alipayNotice(Orders.Order o) throws IOException {
		// Alipay gets the fee as Orders.money formats payPrice. WeChat's notice in payWithWeChat
		// sends whole fen instead.
		return notice("/alipay/notify.do", "trade_status", "TRADE_SUCCESS", o.num, Orders.money(o.payPrice));
	}

	/** The pay screen's 实付款 (the rows have their own tv_price). */
	static String payPrice(PayActivity pay) {
		// tv_price is searched inside the pay button's parent, not the whole activity. A lookup on
		// the activity could match a list row's tv_price first.
		return ((TextView) ((View) pay.findViewById(R.id.btn_pay).getParent()).findViewById(R.id.tv_price)).getText().toString();
	}

	static boolean paid(Orders.Order o) {
		// The flag is read under the same lock the Store is changed under, so a write made while
		// holding it is seen here.
		synchronized (server().store()) {
			return o.paid;
		}
	}

	/** The activity just started for a result (also taken off the list that getNextStartedActivity reads). */
	static Intent forResult(Activity a) {
		// A start for a result also lands on the plain started list. Dropping it there keeps a
		// later getNextStartedActivity from returning this same intent.
		shadowOf(a).getNextStartedActivity();
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	static Intent nextStarted(Activity a) {
		// Polls rather than reading once, so a start that follows background work in the activity
		// is still caught. Taking the intent off the list means the next call sees only newer
		// starts.
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void orderFromMaintenanceDetailsWithVoucher() throws Exception {
		String mobile = login();
		CarMember car = new CarMember();
		car.setCarConfigId("1011");
		car.setCarName("A4L");
		car.setDisplacement("1.8T");
		car.setChoose(true);
		// Two cars, with only the first chosen. Its config 1011 is the same one order() gives its
		// orders.
		PreferenceUtils.getInstance().setMyCarList(Arrays.asList(car, new CarMember()));
		RepairDetailsActivity details = Robolectric.buildActivity(RepairDetailsActivity.class).setup().get();
		// The details screen fills PayInfo's static state asynchronously. A positive price means
		// the packages have loaded, and that price is what every later screen must show.
		await(() -> PayInfo.getOrderPrice().signum() > 0);
		BigDecimal price = PayInfo.getOrderPrice();
		details.findViewById(R.id.btn_commit).performClick();
		ActivityController<PayActivity> payController = open(PayActivity.class, forResult(details));
		PayActivity pay = payController.get();
		assertEquals("A4L", text(pay, R.id.tv_car_name));
		assertEquals("￥" + price, payPrice(pay));
		ListView rows = (ListView) pay.findViewById(R.id.listView);
		assertEquals(PayInfo.getServerPackagesIdlist().size(), rows.getAdapter().getCount());

		// a package's parts
		View row = rows.getAdapter().getView(0, null, rows);
		row.findViewById(R.id.iv_details).performClick();
		// The details icon starts the package dialog with a plain start, not for a result.
		PayServerDetailDialog dialog = open(PayServerDetailDialog.class, shadowOf(pay).getNextStartedActivity()).get();
		assertEquals(PayInfo.getServerPackagesIdlist().get(0).getServerPackagesName(), text(dialog, R.id.tv_title));
		assertEquals(PayInfo.getServerPackagesIdlist().get(0).getServerPackageslist().size(), ((LinearLayout) dialog.findViewById(R.id.ll_parts)).getChildCount());

		// the voucher: 满100减20
		pay.findViewById(R.id.rl_invitation).performClick();
		Intent in = shadowOf(pay).getNextStartedActivity();
		// The voucher chooser receives the order total as a string extra.
		assertEquals(price.toString(), in.getStringExtra("orderPrice"));
		InvitationChooseDialog choose = open(InvitationChooseDialog.class, in).get();
		ListView vouchers = ((PullDownView) choose.findViewById(R.id.listview)).getListView();
		// Real rows beyond the footer mean the voucher list has loaded. The scan then picks the
		// first voucher worth 20.00.
		await(() -> vouchers.getAdapter().getCount() > vouchers.getFooterViewsCount());
		int first = 0;
		while (!((JSONObject) vouchers.getAdapter().getItem(first)).optString("money").equals("20.00")) first++;
		vouchers.performItemClick(null, first, first);
		choose.findViewById(R.id.ll_cancel).performClick();
		// The pay screen shows the chosen voucher only after this pause and resume. The price then
		// drops by 20, so 450 becomes 430.
		payController.pause().resume();
		BigDecimal payPrice = price.subtract(new BigDecimal("20.00"));
		assertEquals("￥" + payPrice, payPrice(pay));
		assertEquals("新用户保养红包 满100减20", text(pay, R.id.tv_invitation));

		pay.findViewById(R.id.btn_pay).performClick();
		Intent modeIntent = nextStarted(pay);
		PayModeActivity mode = open(PayModeActivity.class, modeIntent).get();
		// The mode screen's result extra is the reply to placing the order. Its orderId finds the
		// stored order, whose prices must match what the screens showed.
		JSONObject placed = new JSONObject(modeIntent.getStringExtra("result"));
		assertEquals("￥" + payPrice, text(mode, R.id.tv_car_pay_price));
		assertEquals("￥20.00", text(mode, R.id.tv_car_invitation_price));
		synchronized (server().store()) {
			Orders.Order o = server().store().area(Orders.class).find(server().store().userByMobile(mobile), placed.getString("orderId"));
			// compareTo is used rather than equals because BigDecimal.equals also compares scale,
			// so 450.0 and 450.00 would differ.
			assertEquals(0, price.compareTo(o.orderPrice));
			assertEquals(0, payPrice.compareTo(o.payPrice));
			assertEquals(Orders.UNPAID, o.state());
		}
	}

	static ActivityController<PayModeActivity> payMode(Orders.Order o) {
		// Opens the payment-method screen straight from a built order, skipping the pay screen. It
		// passes Orders.orderJson in the same result extra PayModeActivity reads after placing.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), PayModeActivity.class).putExtra("result", Orders.orderJson(o).toString());
		return open(PayModeActivity.class, in);
	}

	@Test
	public void payWithAlipay() throws Exception {
		Orders.Order o = order(login(), "1");
		PayModeActivity mode = payMode(o).get();
		// The order number is shown in groups of four separated by spaces.
		assertEquals(Utils.appendSeprator(o.num, " ", 4), text(mode, R.id.tv_car_order_num));
		// the stand-in's default: not paid
		mode.findViewById(R.id.btn_order_zhifubao).performClick();
		Intent result = nextStarted(mode);
		assertEquals(OrderSuccessActivity.class.getName(), result.getComponent().getClassName());
		// The result screen gets the order's id as the intent action.
		assertEquals(String.valueOf(o.id), result.getAction());
		assertFalse(result.getBooleanExtra("isSuccess", true));
		// waiting for the result: a toast, no result screen
		PayTask.setResultStatusForTest("8000");
		mode.findViewById(R.id.btn_order_zhifubao).performClick();
		// Status 8000 only raises the pending toast and starts no result screen.
		await(() -> "支付结果确认中".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(mode).getNextStartedActivity());
		// paid: the result screen says so; the server's order is paid once Alipay's notice arrives
		PayTask.setResultStatusForTest("9000");
		mode.findViewById(R.id.btn_order_zhifubao).performClick();
		assertTrue(nextStarted(mode).getBooleanExtra("isSuccess", false));
		// The client's 9000 alone leaves the server's order unpaid. Only the signed notice,
		// answered with success, marks it paid.
		assertFalse(paid(o));
		assertEquals("success", alipayNotice(o));
		assertTrue(paid(o));
	}

	@Test
	public void payWithWeChat() throws Exception {
		Orders.Order o = order(login(), "2");
		ActivityController<PayModeActivity> c = payMode(o);
		PayModeActivity mode = c.get();
		// the stand-in's default: cancelled, WeChat's answer goes to WXPayEntryActivity
		mode.findViewById(R.id.btn_order_wixinzhifu).performClick();
		WXPayEntryActivity entry = open(WXPayEntryActivity.class, nextStarted(mode)).get();
		assertEquals(View.VISIBLE, entry.findViewById(R.id.ll_pay_fail).getVisibility());
		assertEquals(View.GONE, entry.findViewById(R.id.ll_pay_success).getVisibility());
		entry.findViewById(R.id.btn_re_order).performClick();
		// btn_re_order only finishes the entry screen. On resume, the mode screen then starts the
		// not-paid result screen.
		assertTrue(entry.isFinishing());
		c.pause().resume();
		Intent result = shadowOf(mode).getNextStartedActivity();
		assertEquals(String.valueOf(o.id), result.getAction());
		assertFalse(result.getBooleanExtra("isSuccess", true));
		// paid
		WXAPIFactory.setPayResultForTest(0);
		mode.findViewById(R.id.btn_order_wixinzhifu).performClick();
		entry = open(WXPayEntryActivity.class, nextStarted(mode)).get();
		assertEquals(View.VISIBLE, entry.findViewById(R.id.ll_pay_success).getVisibility());
		assertEquals("<xml><return_code>SUCCESS</return_code></xml>",
				notice("/wxpay/notify.do", "result_code", "SUCCESS", o.num, o.payPrice.movePointRight(2).setScale(0).toPlainString()));
		assertTrue(paid(o));
		// After the paid notice, resuming the mode screen starts the success result screen.
		c.pause().resume();
		assertTrue(shadowOf(mode).getNextStartedActivity().getBooleanExtra("isSuccess", false));
	}

	/** The server's side of paying: the order strings are signed over the order's own fields; only a genuine notice for the price pays. */
	@Test
	public void paymentParametersAndNotices() throws Exception {
		Orders.Order o = order(login(), "1", "3");
		// Alipay's params are one string of quoted fields followed by &sign="…". The part before
		// &sign= must carry this order's number and payPrice, and it is exactly what is signed.
		String params = new JSONObject(post("/alipay/getParamsForPay.do", "orderId=" + o.id)).getJSONObject("data").getString("params");
		String fields = params.substring(0, params.indexOf("&sign=\""));
		assertTrue(fields.contains("out_trade_no=\"" + o.num + "\"") && fields.contains("total_fee=\"" + Orders.money(o.payPrice) + "\""));
		assertTrue(params.contains("&sign=\"" + PayRoutes.sign(fields) + "\""));
		JSONObject wx = new JSONObject(post("/wxpay/getParamsForPay.do", "orderId=" + o.id)).getJSONObject("data");
		// WeChat's sign covers five fields from the reply plus appid, joined in TreeMap key order.
		// appid is not in the reply, so the test puts it in itself.
		Map<String, String> signed = new TreeMap<String, String>();
		for (String k : new String[] { "partnerid", "prepayid", "package", "noncestr", "timestamp" }) signed.put(k, wx.getString(k));
		signed.put("appid", "YOUR_WX_APP_ID");
		assertEquals(PayRoutes.sign(PayRoutes.join(signed)), wx.getString("sign"));
		// a forged notice, one for another amount, one not paid: the order stays unpaid
		assertEquals("fail", post("/alipay/notify.do", "out_trade_no=" + o.num + "&total_fee=" + Orders.money(o.payPrice) + "&trade_status=TRADE_SUCCESS&sign=0"));
		assertEquals("fail", notice("/alipay/notify.do", "trade_status", "TRADE_SUCCESS", o.num, "0.01"));
		assertEquals("success", notice("/alipay/notify.do", "trade_status", "WAIT_BUYER_PAY", o.num, Orders.money(o.payPrice)));
		assertFalse(paid(o));
		assertTrue(post("/wxpay/queryOrder.do", "orderId=" + o.id).contains("NOTPAY"));
		assertEquals("success", alipayNotice(o));
		assertTrue(post("/wxpay/queryOrder.do", "orderId=" + o.id).contains("\"SUCCESS\""));
		// Once the order is paid, asking for payment parameters again is refused with 订单已支付.
		assertTrue(post("/alipay/getParamsForPay.do", "orderId=" + o.id).contains("订单已支付"));
		// another user's order is unknown
		login();
		assertTrue(post("/wxpay/getParamsForPay.do", "orderId=" + o.id).contains("订单不存在"));
	}

	@Test
	public void payResultParsing() {
		// PayResult takes the text inside each key's braces, so resultStatus={9000} gives 9000.
		// Empty braces, a missing key or null input all give an empty string, not null.
		PayResult r = new PayResult("resultStatus={9000};memo={处理成功};result={out_trade_no=\"1\"&success=\"true\"}");
		assertEquals("9000", r.getResultStatus());
		assertEquals("out_trade_no=\"1\"&success=\"true\"", r.getResult());
		r = new PayResult("resultStatus={6001};memo={用户取消};result={}");
		assertEquals("6001", r.getResultStatus());
		assertEquals("", r.getResult());
		assertEquals("", new PayResult("memo={}").getResultStatus());
		assertEquals("", new PayResult(null).getResultStatus());
	}

	@Test
	public void orderScreen() throws Exception {
		String mobile = login();
		Orders.Order o = order(mobile, "1", "2");
		Intent in = new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class).putExtra("result", Orders.orderJson(o).toString());
		ActivityController<OrderActivity> c = open(OrderActivity.class, in);
		OrderActivity order = c.get();
		assertEquals(Utils.appendSeprator(o.num, " ", 4), text(order, R.id.tv_car_order_num));
		assertEquals("A4L", text(order, R.id.tv_car_name));
		assertEquals("1.8T(自动-汽油)", text(order, R.id.tv_car_length));
		ListView rows = (ListView) order.findViewById(R.id.listView);
		// Row index 1 is checked for its service name and a count of 1次.
		View row = rows.getAdapter().getView(1, null, rows);
		assertEquals("空气滤清器更换", ((TextView) row.findViewById(R.id.tv_serve_name)).getText().toString());
		assertEquals("1次", ((TextView) row.findViewById(R.id.tv_serve_num)).getText().toString());
		// No voucher was applied, so the voucher row is hidden.
		assertEquals(View.GONE, order.findViewById(R.id.ll_invitation).getVisibility());
		// Alipay, not paid
		order.findViewById(R.id.btn_order_zhifubao).performClick();
		Intent result = nextStarted(order);
		assertEquals(String.valueOf(o.id), result.getAction());
		assertEquals("A4L", result.getStringExtra("title"));
		assertFalse(result.getBooleanExtra("isSuccess", true));
		// WeChat, paid
		WXAPIFactory.setPayResultForTest(0);
		order.findViewById(R.id.btn_order_wixinzhifu).performClick();
		// Opening the entry screen delivers the paid WeChat answer. The order screen starts the
		// success screen only on resume.
		open(WXPayEntryActivity.class, nextStarted(order));
		c.pause().resume();
		assertTrue(shadowOf(order).getNextStartedActivity().getBooleanExtra("isSuccess", false));

		// a free order (the voucher covers it) goes on to booking
		Orders.Order free = order(mobile, "2");
		synchronized (server().store()) {
			free.voucherPrice = free.orderPrice;
			free.payPrice = BigDecimal.ZERO;
			free.paid = true;
		}
		// new Intent(in) copies the earlier intent, component included, and putExtra replaces its
		// result.
		order = open(OrderActivity.class, new Intent(in).putExtra("result", Orders.orderJson(free).toString())).get();
		assertEquals(View.GONE, order.findViewById(R.id.btn_order_zhifubao).getVisibility());
		assertEquals(View.GONE, order.findViewById(R.id.btn_order_wixinzhifu).getVisibility());
		assertEquals("￥0", text(order, R.id.tv_car_order_realityPrice));
		order.findViewById(R.id.btn_cancel).performClick();
		Intent appoint = forResult(order);
		assertEquals(AppointActivity.class.getName(), appoint.getComponent().getClassName());
		assertEquals(String.valueOf(free.id), appoint.getAction());
		order.findViewById(R.id.btn_back).performClick();
		// Back from the free order's screen sets result code 109.
		assertEquals(109, shadowOf(order).getResultCode());
	}

	static Intent result(Orders.Order o, boolean paid, boolean coupon) {
		// The result screen's intent carries the order id as its action, isSuccess for paid and
		// isCoupon.
		return new Intent(RuntimeEnvironment.getApplication(), OrderSuccessActivity.class).setAction(String.valueOf(o.id))
				.putExtra("isSuccess", paid).putExtra("isCoupon", coupon);
	}

	@Test
	public void resultScreenAndSharing() throws Exception {
		Orders.Order o = order(login(), "1");
		OrderSuccessActivity unpaid = open(OrderSuccessActivity.class, result(o, false, false)).get();
		assertEquals("去付款", text(unpaid, R.id.tv_shop));
		assertEquals(View.GONE, unpaid.findViewById(R.id.btn_share).getVisibility());
		// 去付款 pays again through Alipay; once paid the screen offers booking
		PayTask.setResultStatusForTest("9000");
		// With Alipay set to 9000, 去付款 pays again from this screen. The label turns to 去预约 and the
		// screen stays open.
		unpaid.findViewById(R.id.btn_shop).performClick();
		await(() -> text(unpaid, R.id.tv_shop).equals("去预约"));
		assertFalse(unpaid.isFinishing());
		// Back from an unpaid result screen sets 108, or 112 when isCoupon is true.
		OrderSuccessActivity s = open(OrderSuccessActivity.class, result(o, false, false)).get();
		s.findViewById(R.id.btn_back).performClick();
		assertEquals(108, shadowOf(s).getResultCode());
		s = open(OrderSuccessActivity.class, result(o, false, true)).get();
		s.findViewById(R.id.btn_back).performClick();
		assertEquals(112, shadowOf(s).getResultCode());

		// The notice marks the order paid on the server before the paid result screen opens.
		alipayNotice(o);
		s = open(OrderSuccessActivity.class, result(o, true, false)).get();
		assertEquals("去预约", text(s, R.id.tv_shop));
		s.findViewById(R.id.btn_share).performClick();
		Intent share = nextStarted(s);
		assertTrue(share.getStringExtra("url").startsWith(server().host()));
		assertTrue(share.getStringExtra("description").contains("A4L"));
		ShardDialog dialog = open(ShardDialog.class, share).get();
		dialog.findViewById(R.id.ll_timeline).performClick();
		// getLastReqForTest returns the request the dialog sent. It must target the timeline scene
		// and carry the share intent's url, title and description.
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getLastReqForTest();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals(share.getStringExtra("url"), ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals(share.getStringExtra("title"), req.message.title);
		assertEquals(share.getStringExtra("description"), req.message.description);
		assertTrue(dialog.isFinishing());
		// The shared URL is fetched from the server, and the page must name the car.
		assertTrue(new String(new URL(share.getStringExtra("url")).openStream().readAllBytes(), StandardCharsets.UTF_8).contains("A4L"));
		// 去预约: booking; once booked the result screen closes with 108, a coupon's with 111
		s.findViewById(R.id.btn_shop).performClick();
		Intent appoint = forResult(s);
		assertEquals(String.valueOf(o.id), appoint.getAction());
		// The booking intent's extra is spelled icCoupon, and it is false for a non-coupon order.
		assertFalse(appoint.getBooleanExtra("icCoupon", true));
		// Feeding back code 110 from booking makes the result screen set 108. With isCoupon true,
		// 去预约 sets 111 at once.
		shadowOf(s).receiveResult(appoint, 110, null);
		assertEquals(108, shadowOf(s).getResultCode());
		s = open(OrderSuccessActivity.class, result(o, true, true)).get();
		s.findViewById(R.id.btn_shop).performClick();
		assertEquals(111, shadowOf(s).getResultCode());
	}
}

// Part of the stand-in for the app's server: placing an order from the chosen packages and parts, the payment
// parameters for the Alipay and WeChat clients, the providers' payment notices that make an order paid, and the
// share link of a paid order.
package stubserver;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.function.Function;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PayRoutes {
	private static final Properties PAY = Data.properties("pay.properties");

	static void register(StubServer s) {
		s.route("/appointment/placeNormalOrder2.do", PayRoutes::place);
		s.route("/alipay/getParamsForPay.do", PayRoutes::alipayParams);
		s.route("/alipay/notify.do", req -> text("text/plain", notice(req, "trade_status", "TRADE_SUCCESS", Orders::money) ? "success" : "fail"));
		s.route("/wxpay/getParamsForPay.do", PayRoutes::wxParams);
		s.route("/wxpay/notify.do", req -> text("text/xml", "<xml><return_code>"
				+ (notice(req, "result_code", "SUCCESS", p -> p.movePointRight(2).setScale(0).toPlainString()) ? "SUCCESS" : "FAIL") + "</return_code></xml>"));
		s.route("/wxpay/queryOrder.do", req -> {
			Orders.Order o = req.store().area(Orders.class).find(req.user(), req.field("orderId"));
			return Json.obj("orderId", String.valueOf(o.id), "tradeState", o.paid ? "SUCCESS" : "NOTPAY");
		});
		s.route("/share/getShareVoucherURL4Webchat.do", PayRoutes::share);
		s.route("/share/voucher.do", PayRoutes::sharePage);
	}

	/** The order priced by the server: each package's price with the chosen parts, less the voucher. */
	private static Object place(Request req) throws Fail {
		Store.User u = req.user();
		JSONObject in = req.json();
		JSONArray chosen = in.optJSONArray("serverPackagesInputForOrder");
		if (chosen == null || chosen.length() == 0) throw new Fail("请选择服务项目");
		Orders orders = req.store().area(Orders.class);
		Orders.Order o = orders.create(req.store(), u, in.optString("carConfigId"), false);
		try {
			for (int i = 0; i < chosen.length(); i++) {
				JSONObject c = chosen.optJSONObject(i);
				Map<String, String> p = c == null ? null : Services.pkg(c.optString("serverPackagesId"));
				if (p == null) throw new Fail("服务项目不存在");
				List<Map<String, String>> parts = new ArrayList<Map<String, String>>();
				JSONArray ids = c.optJSONArray("serverPartsIds");
				for (int j = 0; ids != null && j < ids.length(); j++) {
					Map<String, String> part = Services.part(ids.optString(j));
					if (part == null) throw new Fail("配件不存在");
					parts.add(part);
				}
				Orders.Line l = orders.addLine(req.store(), o, p.get("serverPackagesId"), p.get("serverPackagesName"), Services.price(p, parts));
				l.parts.addAll(parts);
				o.orderPrice = o.orderPrice.add(l.price);
			}
			o.payPrice = o.orderPrice;
			if (!in.optString("voucherId").isEmpty()) {
				o.voucherPrice = req.store().area(Vouchers.class).use(req.store(), u, in.optString("voucherId"), o.orderPrice, o);
				o.voucherId = in.optString("voucherId");
				o.payPrice = o.orderPrice.subtract(o.voucherPrice).max(BigDecimal.ZERO);
			}
			// the prices the app showed must be the server's
			if (!same(in.optString("orderPrice"), o.orderPrice) || !same(in.optString("payPrice"), o.payPrice)) throw new Fail("订单金额有误，请重新选择");
		} catch (Fail f) {
			orders.orders.remove(o.id);
			for (Vouchers.Voucher v : req.store().area(Vouchers.class).vouchers.values()) if (v.usedBy == o) v.usedBy = null;
			throw f;
		}
		// nothing left to pay
		o.paid = o.payPrice.signum() == 0;
		return Orders.orderJson(o);
	}

	private static boolean same(String price, BigDecimal value) {
		try {
			return new BigDecimal(price).compareTo(value) == 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** The user's own order that is still to be paid. */
	private static Orders.Order payable(Request req) throws Fail {
		Orders.Order o = req.store().area(Orders.class).find(req.user(), req.field("orderId"));
		if (o.closed) throw new Fail("订单已关闭");
		if (o.paid) throw new Fail("订单已支付");
		return o;
	}

	private static String subject(Orders.Order o) {
		return o.car.getOrDefault("carModelName", "") + "保养订单";
	}

	/** Alipay's order string: its fields, then the signature over them. */
	private static Object alipayParams(Request req) throws Fail {
		Orders.Order o = payable(req);
		String fields = "partner=\"" + PAY.getProperty("alipay.partner") + "\"&seller_id=\"" + PAY.getProperty("alipay.seller")
				+ "\"&out_trade_no=\"" + o.num + "\"&subject=\"" + subject(o) + "\"&body=\"" + subject(o) + o.num
				+ "\"&total_fee=\"" + Orders.money(o.payPrice) + "\"&notify_url=\"" + req.server().host() + "/alipay/notify.do"
				+ "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
		// Alipay's mobile payment signs this order string with RSA and takes no HMAC-SHA256
		// sign_type; this stub signs with a keyed HMAC.
		return Json.obj("params", fields + "&sign=\"" + sign(fields) + "\"&sign_type=\"HMAC-SHA256\"");
	}

	/** The fields of WeChat's PayReq and the signature over them with the app id. */
	private static Object wxParams(Request req) throws Fail {
		Orders.Order o = payable(req);
		Map<String, String> f = new TreeMap<String, String>();
		f.put("appid", PAY.getProperty("wxpay.appid"));
		f.put("partnerid", PAY.getProperty("wxpay.mchid"));
		f.put("prepayid", "wx" + o.num);
		f.put("package", "Sign=WXPay");
		f.put("noncestr", req.store().randomDigits(16));
		f.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		JSONObject r = Json.obj("sign", sign(join(f)));
		f.remove("appid");
		for (Map.Entry<String, String> e : f.entrySet()) Json.put(r, e.getKey(), e.getValue());
		return r;
	}

	/**
	 * A provider's notice (form fields out_trade_no, total_fee, the status field and sign, as its server posts them): a
	 * genuine one for the order's amount with the paid status makes the order paid. False when it is not genuine.
	 */
	private static boolean notice(Request req, String status, String paid, Function<BigDecimal, String> fee) {
		Map<String, String> f = new TreeMap<String, String>();
		for (String k : new String[] { "out_trade_no", "total_fee", status }) f.put(k, req.field(k));
		// This stub signs only these three fields, as lowercase hex HMAC. WeChat Pay signs every
		// non-empty field with the key appended and sends uppercase hex. Alipay signs its notices
		// with RSA.
		if (!sign(join(f)).equals(req.field("sign"))) return false;
		for (Orders.Order o : req.store().area(Orders.class).orders.values())
			if (o.num.equals(f.get("out_trade_no")) && !o.closed && fee.apply(o.payPrice).equals(f.get("total_fee"))) {
				if (paid.equals(f.get(status))) o.paid = true;
				return true;
			}
		return false;
	}

	/** The providers' and the server's signature with the stand-in key: hex HMAC-SHA256 of the text. */
	public static String sign(String text) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(PAY.getProperty("key").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			StringBuilder b = new StringBuilder();
			for (byte x : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
			return b.toString();
		} catch (java.security.GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** k=v&k=v in key order, what a notice's sign covers. */
	public static String join(Map<String, String> fields) {
		StringBuilder b = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<String, String>(fields).entrySet())
			b.append(b.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
		return b.toString();
	}

	private static Reply text(String type, String text) {
		return Reply.bytes(type + "; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
	}

	private static Object share(Request req) throws Fail {
		Orders.Order o = req.store().area(Orders.class).find(req.user(), req.field("orderId"));
		if (!o.paid) throw new Fail("订单尚未支付");
		return Json.obj("url", req.server().host() + "/share/voucher.do?orderNum=" + o.num, "title", "送你一张保养代金券",
				"description", "我为" + o.car.getOrDefault("carModelName", "爱车") + "预订了保养服务，分享代金券给你，保养更省钱");
	}

	/** The shared link's page. */
	private static Object sharePage(Request req) {
		for (Orders.Order o : req.store().area(Orders.class).orders.values())
			if (o.num.equals(req.field("orderNum")) && o.paid)
				return Reply.html("<html><head><meta charset=\"utf-8\"><title>送你一张保养代金券</title></head><body><h1>送你一张保养代金券</h1><p>好友为"
						+ o.car.getOrDefault("carModelName", "爱车") + "预订了保养服务，注册即可领取代金券。</p></body></html>");
		return Reply.status(404, "分享已失效");
	}
}

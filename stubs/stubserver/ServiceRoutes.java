// Part of the stand-in for the app's server: service packages and parts for a car, their details, and ordering them.
package stubserver;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class ServiceRoutes {
	static void register(StubServer s) {
		s.route("/appointment/chooseServer.do", ServiceRoutes::chooseServer);
		s.route("/appointment/chooseServer2.do", ServiceRoutes::chooseServer2);
		s.route("/appointment/serverDetails.do", ServiceRoutes::details);
		s.route("/appointment/selectAvailableServerParts.do", ServiceRoutes::alternatives);
		s.route("/appointment/serverPackagesDetail.html", ServiceRoutes::page);
		s.route("/appointment/appointmentOrder.do", req -> order(req, false));
		s.route("/appointment/placeNormalOrder.do", req -> order(req, true));
	}

	static Map<String, String> car(Request req) throws Fail {
		Map<String, String> car = Cars.config(req.field("carConfigId"));
		if (car == null) throw new Fail("请选择车型");
		return car;
	}

	private static long km(Request req) throws Fail {
		try {
			return Long.parseLong(req.field("kilometre"));
		} catch (NumberFormatException e) {
			throw new Fail("请选择行驶公里路");
		}
	}

	/** The car's age in whole months from a date like 2020-3-5; -1 if none or unreadable. */
	private static long months(String ymd) {
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d", Locale.CHINA);
			f.setLenient(false);
			Calendar from = Calendar.getInstance(), now = Calendar.getInstance();
			from.setTime(f.parse(ymd));
			long m = (now.get(Calendar.YEAR) - from.get(Calendar.YEAR)) * 12L + now.get(Calendar.MONTH) - from.get(Calendar.MONTH)
					- (now.get(Calendar.DAY_OF_MONTH) < from.get(Calendar.DAY_OF_MONTH) ? 1 : 0);
			return m < 0 ? -1 : m;
		} catch (java.text.ParseException e) {
			return -1;
		}
	}

	private static JSONArray json(List<Map<String, String>> rows) {
		JSONArray a = new JSONArray();
		for (Map<String, String> r : rows) a.put(new JSONObject(r));
		return a;
	}

	/** The car's packages, each priced with its default parts; the due ones selected. */
	private static Object chooseServer(Request req) throws Fail {
		Map<String, String> car = car(req);
		long km = km(req), months = months(req.field("roadTime"));
		JSONArray a = new JSONArray();
		for (Map<String, String> p : Services.forCar(car))
			a.put(Json.obj("serverPackagesId", p.get("serverPackagesId"), "serverPackagesName", p.get("serverPackagesName"),
					"serverPrice", Orders.money(Services.price(p, Services.parts(p.get("serverPackagesId")))),
					"selected", Services.recommended(p, km, months), "required", Boolean.parseBoolean(p.get("required"))));
		return a;
	}

	/** The car's packages with their default parts: serverPrice the service alone, totalPrice with the parts. */
	private static Object chooseServer2(Request req) throws Fail {
		Map<String, String> car = car(req);
		long km = km(req), months = months(req.field("buyDate"));
		JSONArray a = new JSONArray();
		for (Map<String, String> p : Services.forCar(car)) {
			List<Map<String, String>> parts = Services.parts(p.get("serverPackagesId"));
			a.put(Json.obj("serverPackagesId", p.get("serverPackagesId"), "serverPackagesName", p.get("serverPackagesName"),
					"type", p.get("type"), "icon", p.get("icon"), "serverPrice", p.get("serverPrice"),
					"totalPrice", Orders.money(Services.price(p, parts)), "selected", Services.recommended(p, km, months),
					"required", Boolean.parseBoolean(p.get("required")), "serverPartsOutputs", json(parts)));
		}
		return a;
	}

	private static Map<String, String> pkg(String id) throws Fail {
		Map<String, String> p = Services.pkg(id);
		if (p == null) throw new Fail("服务项目不存在");
		return p;
	}

	private static Object details(Request req) throws Fail {
		Map<String, String> p = pkg(req.field("serverPackagesId"));
		return Json.obj("detailsList", new JSONArray(Arrays.asList(p.get("details").split("\\|"))),
				"alertList", new JSONArray(Arrays.asList(p.get("alerts").split("\\|"))));
	}

	private static Object alternatives(Request req) throws Fail {
		List<Map<String, String>> parts = Services.alternatives(req.field("category"), car(req));
		if (parts.isEmpty()) throw new Fail("没有可替换的配件");
		return json(parts);
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** The package's web page (DetailWebViewDialog): what is done, its default parts, what to mind. */
	private static Object page(Request req) throws Fail {
		Map<String, String> p = pkg(req.field("serverPackagesId"));
		List<Map<String, String>> parts = Services.parts(p.get("serverPackagesId"));
		StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
				.append(esc(p.get("serverPackagesName"))).append("</title></head><body><h3>").append(esc(p.get("serverPackagesName")))
				.append("</h3><p>服务费：￥").append(p.get("serverPrice")).append("</p><h4>服务内容</h4><ul>");
		for (String d : p.get("details").split("\\|")) b.append("<li>").append(esc(d)).append("</li>");
		b.append("</ul>");
		if (!parts.isEmpty()) {
			b.append("<h4>配件</h4><ul>");
			for (Map<String, String> part : parts)
				b.append("<li>").append(esc(part.get("title"))).append(" ×").append(part.get("quantity")).append(" ￥")
						.append(part.get("serverPartsPrice")).append("（工时 ￥").append(part.get("workHoursPrice")).append("）</li>");
			b.append("</ul>");
		}
		b.append("<h4>注意事项</h4><ul>");
		for (String a : p.get("alerts").split("\\|")) b.append("<li>").append(esc(a)).append("</li>");
		b.append("</ul><p>合计：￥").append(Orders.money(Services.price(p, parts))).append("</p></body></html>");
		return Reply.html(b.toString());
	}

	private static BigDecimal decimal(String text) throws Fail {
		try {
			return new BigDecimal(text);
		} catch (NumberFormatException e) {
			throw new Fail("订单金额有误，请重新选择");
		}
	}

	/**
	 * A new order of the chosen packages for the car, each with its default parts; orderPrice is their sum, less the
	 * voucher (withVoucher) for payPrice, floored at 0. The prices the app sends must agree with it.
	 */
	private static Object order(Request req, boolean withVoucher) throws Fail {
		Store.User u = req.user();
		Store st = req.store();
		Map<String, String> car = car(req);
		List<String> ids = req.fields("serverPackagesIds");
		if (ids.isEmpty()) throw new Fail("请选择服务项目");
		BigDecimal total = BigDecimal.ZERO;
		for (String id : ids) {
			Map<String, String> p = pkg(id);
			if (!Services.forCar(car).contains(p)) throw new Fail(p.get("serverPackagesName") + "不适用于该车型");
			total = total.add(Services.price(p, Services.parts(id)));
		}
		if (withVoucher && decimal(req.field("orderPrice")).compareTo(total) != 0) throw new Fail("订单金额有误，请重新选择");
		Orders orders = st.area(Orders.class);
		Orders.Order o = orders.create(st, u, car.get("carConfigId"), false);
		try {
			BigDecimal pay = total;
			if (withVoucher) {
				o.voucherPrice = st.area(Vouchers.class).use(st, u, req.field("voucherId"), total, o);
				o.voucherId = req.field("voucherId");
				pay = total.subtract(o.voucherPrice).max(BigDecimal.ZERO);
			}
			if (decimal(req.field("payPrice")).compareTo(pay) != 0) throw new Fail("订单金额有误，请重新选择");
			o.orderPrice = total;
			o.payPrice = pay;
			// nothing left to pay: the order is settled and goes on to booking
			o.paid = pay.signum() == 0;
		} catch (Fail f) {
			orders.orders.remove(o.id);
			if (o.voucherPrice != null) for (Vouchers.Voucher v : st.area(Vouchers.class).vouchers.values()) if (v.usedBy == o) v.usedBy = null;
			throw f;
		}
		for (String id : ids) {
			Map<String, String> p = pkg(id);
			List<Map<String, String>> parts = Services.parts(id);
			orders.addLine(st, o, id, p.get("serverPackagesName"), Services.price(p, parts)).parts.addAll(parts);
		}
		return Orders.orderJson(o);
	}
}

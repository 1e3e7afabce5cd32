// Part of the stand-in for the app's server: coupon packages (data/couponpackages.tsv, couponpackageservices.tsv),
// buying them for a car (one coupon per unit bought, one order line per unit and included service), and the user's
// own coupons with their services' bookings.
package stubserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

final class CouponRoutes {
	static void register(StubServer s) {
		s.route("/coupon/couponPackagesListRefresh.do", req -> list(""));
		s.route("/coupon/couponPackagesListHistory.do", req -> list(req.field("couponPackagesId")));
		s.route("/coupon/couponPackagesDetails.do", CouponRoutes::details);
		s.route("/coupon/appointmentCouponOrder.do", CouponRoutes::order);
		s.route("/coupon/myCouponPackagesListRefresh.do", req -> mine(req, ""));
		s.route("/coupon/myCouponPackagesListHistory.do", req -> mine(req, req.field("orderId")));
		s.route("/coupon/myCouponPackagesDetails.do", CouponRoutes::myDetails);
		s.route("/share/mainPage/watermark.html", req -> mainPage());
	}

	/** The main screen's web panel: the coupon packages on offer, with their prices. */
	private static Reply mainPage() {
		StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h3>优惠套餐</h3><ul>");
		for (Map<String, String> p : Data.table("couponpackages.tsv"))
			b.append("<li>").append(p.get("title")).append(" ￥").append(p.get("currentPrice")).append("</li>");
		return Reply.html(b.append("</ul></body></html>").toString());
	}

	private static Map<String, String> pkg(String couponPackagesId) throws Fail {
		for (Map<String, String> p : Data.table("couponpackages.tsv")) if (p.get("couponPackagesId").equals(couponPackagesId)) return p;
		throw new Fail("卡券包不存在");
	}

	/** The package's services: serverPackagesId, count. */
	private static List<Map<String, String>> services(Map<String, String> p) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : Data.table("couponpackageservices.tsv")) if (r.get("couponPackagesId").equals(p.get("couponPackagesId"))) rows.add(r);
		return rows;
	}

	/** The rules a package and its coupons show: validity, usable time, order mode and the other lines. */
	private static JSONObject rules(Map<String, String> p, JSONObject json) {
		JSONArray other = new JSONArray();
		for (String line : p.get("other").split("\\|")) if (!line.isEmpty()) other.put(line);
		for (String k : new String[] { "termOfValidity", "usableTime", "orderMode" }) Json.put(json, k, p.get(k));
		return Json.put(json, "other", other);
	}

	private static Object list(String after) {
		return Orders.page(Data.table("couponpackages.tsv"), p -> p.get("couponPackagesId"), after,
				p -> Json.obj("couponPackagesId", p.get("couponPackagesId"), "title", p.get("title"), "img", CarRoutes.imageUrl(p.get("img"))));
	}

	private static Object details(Request req) throws Fail {
		Map<String, String> p = pkg(req.field("couponPackagesId"));
		JSONArray list = new JSONArray();
		for (Map<String, String> s : services(p))
			list.put(Json.obj("serverPackagesId", s.get("serverPackagesId"), "serverPackagesName", Services.pkg(s.get("serverPackagesId")).get("serverPackagesName"),
					"count", s.get("count")));
		return rules(p, Json.obj("currentPrice", p.get("currentPrice"), "serverPackagesList", list));
	}

	/** n units of one package (its id sent once per unit) for the chosen car, priced currentPrice × n. */
	private static Object order(Request req) throws Fail {
		Store.User u = req.user();
		List<String> ids = req.fields("couponPackagesId");
		if (ids.isEmpty() || ids.size() > 99) throw new Fail("购买数量需在1-99之间");
		for (String id : ids) if (!id.equals(ids.get(0))) throw new Fail("每次只能购买一种卡券包");
		Map<String, String> p = pkg(ids.get(0));
		Map<String, String> car = Cars.config(req.field("carConfigId"));
		if (car == null || !car.get("brandId").equals(req.field("brandId"))) throw new Fail("请选择车型");
		BigDecimal total = new BigDecimal(p.get("currentPrice")).multiply(BigDecimal.valueOf(ids.size()));
		try {
			if (new BigDecimal(req.field("payPrice")).compareTo(total) != 0) throw new NumberFormatException();
		} catch (NumberFormatException e) {
			throw new Fail("订单金额有误，请重新下单");
		}
		Orders orders = req.store().area(Orders.class);
		Orders.Order o = orders.create(req.store(), u, car.get("carConfigId"), true);
		o.couponPackagesId = p.get("couponPackagesId");
		o.title = p.get("title");
		o.units = ids.size();
		o.orderPrice = o.payPrice = total;
		for (int i = 0; i < o.units; i++) {
			long unit = req.store().nextId();
			for (Map<String, String> s : services(p)) {
				Map<String, String> sp = Services.pkg(s.get("serverPackagesId"));
				Orders.Line l = orders.addLine(req.store(), o, sp.get("serverPackagesId"), sp.get("serverPackagesName"), new BigDecimal(sp.get("serverPrice")));
				l.count = Integer.parseInt(s.get("count"));
				l.unitId = unit;
			}
		}
		return Orders.orderJson(o);
	}

	private static Object mine(Request req, String after) throws Fail {
		return Orders.page(req.store().area(Orders.class).of(req.user(), true), o -> String.valueOf(o.id), after, o -> {
			Set<Long> units = new LinkedHashSet<Long>();
			for (Orders.Line l : o.lines) units.add(l.unitId);
			JSONArray coupons = new JSONArray();
			String price = Orders.money(o.orderPrice.divide(BigDecimal.valueOf(o.units)));
			for (long unit : units) coupons.put(Json.obj("orderCouponPackagesPartsId", String.valueOf(unit), "title", o.title, "currentPrice", price));
			return Json.put(Orders.rowJson(o), "couponList", coupons);
		});
	}

	/** One coupon of the user's: its services with their number, whether done and their booking. */
	private static Object myDetails(Request req) throws Fail {
		String unit = req.field("orderCouponPackagesPartsId");
		for (Orders.Order o : req.store().area(Orders.class).of(req.user(), true)) {
			JSONArray list = new JSONArray();
			for (int i = 0; i < o.lines.size(); i++) {
				Orders.Line l = o.lines.get(i);
				if (String.valueOf(l.unitId).equals(unit))
					list.put(Json.obj("serverPackagesName", l.serverPackagesName, "serverNum", o.num + String.format("%02d", i + 1), "complete", l.complete(),
							"appointmentId", l.booking == null ? "" : String.valueOf(l.booking.id)));
			}
			if (list.length() > 0) return rules(pkg(o.couponPackagesId), Json.obj("couponPackagesPartsDetailsList", list));
		}
		throw new Fail("卡券不存在");
	}
}

// Part of the stand-in for the app's server: service shops near a position, their users' evaluations, and booking an
// order's services at a shop on a day (state in Orders: bookings and evaluations).
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class ShopRoutes {
	static void register(StubServer s) {
		s.route("/user/serviceShopListByRefresh.do", ShopRoutes::shops);
		s.route("/user/serviceShopListByHistory.do", ShopRoutes::shops);
		s.route("/user/userEvaluationListByRefresh.do", ShopRoutes::evaluations);
		s.route("/user/userEvaluationListByHistory.do", ShopRoutes::evaluations);
		s.route("/appointment/prepareAppointNormalOrder.do", req -> prepare(req, false));
		s.route("/coupon/prepareAppointCouponOrder.do", req -> prepare(req, true));
		s.route("/appointment/getShopListForAppointmentByRefresh.do", ShopRoutes::shops);
		s.route("/appointment/getShopListForAppointmentByHistory.do", ShopRoutes::shops);
		s.route("/appointment/appointNormalOrder.do", req -> appoint(req, false));
		s.route("/coupon/appointCouponOrder.do", req -> appoint(req, true));
		s.route("/appointment/getAppointmentListForNormalOrder.do", req -> appointment(req, false));
		s.route("/coupon/getAppointmentListForCouponOrder.do", req -> appointment(req, true));
	}

	/** Great-circle distance in km (haversine). */
	static double km(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371.0 * 2 * Math.asin(Math.sqrt(a));
	}

	private static double[] position(Request req) throws Fail {
		try {
			return new double[] { Double.parseDouble(req.field("lat")), Double.parseDouble(req.field("lon")) };
		} catch (NumberFormatException e) {
			throw new Fail("无法获取您的位置");
		}
	}

	private static double km(double[] at, Map<String, String> shop) {
		return km(at[0], at[1], Double.parseDouble(shop.get("lat")), Double.parseDouble(shop.get("lon")));
	}

	private static String city(String c) {
		return c.endsWith("市") ? c.substring(0, c.length() - 1) : c;
	}

	/** Shops of the sent city (all when none is set), nearest first, paged after shopId; with appointmentDate also the day's bookings. */
	private static Object shops(Request req) throws Fail {
		double[] at = position(req);
		String city = city(req.field("city").trim());
		String date = req.path().startsWith("/appointment/") ? Orders.date(req.field("appointmentDate")) : null;
		Orders orders = req.store().area(Orders.class);
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : Shops.rows()) if (city.isEmpty() || city(r.get("city")).equals(city)) rows.add(r);
		rows.sort(Comparator.comparingDouble(r -> km(at, r)));
		return Orders.page(rows, r -> r.get("shopId"), req.field("shopId"), r -> {
			JSONObject o = shopJson(orders, r, at);
			if (date != null) Json.put(o, "number", String.valueOf(orders.bookedCount(r.get("shopId"), date)));
			return o;
		});
	}

	/** A shop row: its data, the distance from the sent position and the grades averaged from its evaluations. */
	static JSONObject shopJson(Orders orders, Map<String, String> shop, double[] at) {
		double[] sum = new double[3];
		int n = 0;
		for (Orders.Evaluation e : orders.evaluations)
			if (e.shopId.equals(shop.get("shopId"))) {
				sum[0] += e.techniqueGrade;
				sum[1] += e.attitudeGrade;
				sum[2] += e.environmentGrade;
				n++;
			}
		String[] grade = new String[3];
		for (int i = 0; i < 3; i++) grade[i] = String.format("%.1f", n == 0 ? 0 : sum[i] / n);
		return Json.obj("shopId", shop.get("shopId"), "shopName", shop.get("shopName"), "shopHeadIcon", shop.get("shopHeadIcon"),
				"distance", String.format("%.1fkm", km(at, shop)), "shopTechnology", grade[0], "shopAttitude", grade[1],
				"shopEnvironment", grade[2], "address", shop.get("address"), "connectionTel", shop.get("connectionTel"),
				"openingHours", shop.get("openingHours"), "lat", Double.parseDouble(shop.get("lat")), "lon", Double.parseDouble(shop.get("lon")));
	}

	/** The shop's evaluations, newest first, paged after userEvaluationId. */
	private static Object evaluations(Request req) throws Fail {
		if (Shops.shop(req.field("shopId")) == null) throw new Fail("门店不存在");
		List<Orders.Evaluation> list = new ArrayList<Orders.Evaluation>();
		for (Orders.Evaluation e : req.store().area(Orders.class).evaluations) if (e.shopId.equals(req.field("shopId"))) list.add(0, e);
		return Orders.page(list, e -> String.valueOf(e.id), req.field("userEvaluationId"), e -> {
			Store.User u = req.store().users.get(e.userId);
			return Json.obj("userEvaluationId", String.valueOf(e.id), "userHeadIcon", u == null ? "" : u.headIcon,
					"nickName", u == null ? "" : u.nickName, "createTime", String.valueOf(e.createTime),
					"serverPackagesName", e.serverPackagesName, "content", e.content, "techniqueGrade", e.techniqueGrade,
					"attitudeGrade", e.attitudeGrade, "environmentGrade", e.environmentGrade);
		});
	}

	/** The user's own order of that kind. */
	private static Orders.Order order(Request req, boolean coupon) throws Fail {
		Orders.Order o = req.store().area(Orders.class).find(req.user(), req.field("orderId"));
		if (o.coupon != coupon) throw new Fail("订单不存在");
		return o;
	}

	/** The services not yet booked: a normal order's lines, or those of one coupon of a coupon order. */
	private static Object prepare(Request req, boolean coupon) throws Fail {
		Orders.Order o = order(req, coupon);
		JSONArray a = new JSONArray();
		for (Orders.Line l : o.lines)
			if (l.booking == null && (!coupon || String.valueOf(l.unitId).equals(req.field("orderCouponPackagesPartsId"))))
				a.put(Json.obj("id", String.valueOf(l.id), "name", l.serverPackagesName));
		if (a.length() == 0) throw new Fail("没有可预约的服务");
		return a;
	}

	/** Books the ticked services (ids) of a paid order at the shop on the day. */
	private static Object appoint(Request req, boolean coupon) throws Fail {
		Orders.Order o = order(req, coupon);
		if (o.closed) throw new Fail("订单已关闭");
		if (!o.paid) throw new Fail("请先支付订单");
		if (Shops.shop(req.field("shopId")) == null) throw new Fail("请选择门店");
		String date = Orders.date(req.field("appointmentDate"));
		if (date.compareTo(Orders.today()) < 0) throw new Fail("预约日期不能早于今天");
		List<Orders.Line> lines = new ArrayList<Orders.Line>();
		for (String id : req.fields("ids")) {
			Orders.Line found = null;
			for (Orders.Line l : o.lines) if (String.valueOf(l.id).equals(id)) found = l;
			if (found == null) throw new Fail("预约的服务不存在");
			lines.add(found);
		}
		req.store().area(Orders.class).book(req.store(), o, req.field("shopId"), date, lines);
		return "";
	}

	/** One booking of the user: its number, day, services and shop, with the distance from the sent position. */
	private static Object appointment(Request req, boolean coupon) throws Fail {
		Store.User u = req.user();
		double[] at = position(req);
		Orders orders = req.store().area(Orders.class);
		Orders.Booking b = null;
		try {
			b = orders.bookings.get(Long.parseLong(req.field("appointmentId")));
		} catch (NumberFormatException e) {
		}
		if (b == null || b.order.userId != u.id || b.order.coupon != coupon) throw new Fail("预约不存在");
		JSONArray parts = new JSONArray();
		for (Orders.Line l : b.lines) parts.put(Json.obj("serverPartsName", l.serverPackagesName, "serverNum", l.count + "次"));
		JSONObject o = shopJson(orders, Shops.shop(b.shopId), at);
		Json.put(o, "appointmentNo", b.no);
		Json.put(o, "appointmentDate", b.date);
		Json.put(o, "serverPartsDTOs", parts);
		return o;
	}
}

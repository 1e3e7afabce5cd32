// Part of the stand-in for the app's server: the user's own orders (paged list, state, packages and their parts) and
// the evaluation of a completed package.
package stubserver;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class OrderRoutes {
	private static final String[] PART_KEYS = { "serverPartsId", "title", "image", "quantity", "serverPartsPrice", "workHoursPrice" };

	static void register(StubServer s) {
		s.route("/appointment/myOrderListRefresh.do", req -> list(req, ""));
		s.route("/appointment/myOrderListHistory.do", req -> list(req, req.field("orderId")));
		s.route("/appointment/getMyOrderDetailFromList.do", req -> Orders.orderJson(order(req, req.field("orderNum"))));
		s.route("/appointment/orderState.do", req -> Json.obj("state", order(req, req.field("orderId")).state()));
		s.route("/appointment/orderDetail.do", OrderRoutes::lines);
		s.route("/appointment/orderServerPartsDetails.do", OrderRoutes::parts);
		s.route("/appointment/readyToEvaluateForUser.do", OrderRoutes::readyToEvaluate);
		s.route("/appointment/addEvaluationUserToShop.do", OrderRoutes::evaluate);
	}

	/** The user's service orders, newest first, one page after the order of id after ("" = the first page). */
	private static Object list(Request req, String after) throws Fail {
		return Orders.page(req.store().area(Orders.class).of(req.user(), false), o -> String.valueOf(o.id), after, Orders::rowJson);
	}

	private static Orders.Order order(Request req, String idOrNum) throws Fail {
		return req.store().area(Orders.class).find(req.user(), idOrNum);
	}

	private static Orders.Line line(Orders.Order o, String serverPackagesId) throws Fail {
		for (Orders.Line l : o.lines) if (l.serverPackagesId.equals(serverPackagesId)) return l;
		throw new Fail("服务项目不存在");
	}

	private static Object lines(Request req) throws Fail {
		Orders.Order o = order(req, req.field("orderId"));
		JSONArray a = new JSONArray();
		for (int i = 0; i < o.lines.size(); i++) {
			Orders.Line l = o.lines.get(i);
			a.put(Json.obj("serverPackagesId", l.serverPackagesId, "serverPackagesName", l.serverPackagesName, "serverPrice", Orders.money(l.price),
					"serverNum", o.num + String.format("%02d", i + 1), "complete", l.complete(), "evaluateState", l.evaluation != null,
					"appointmentId", l.booking == null ? "" : String.valueOf(l.booking.id)));
		}
		return a;
	}

	private static Object parts(Request req) throws Fail {
		JSONArray a = new JSONArray();
		for (Map<String, String> p : line(order(req, req.field("orderId")), req.field("serverPackagesId")).parts) {
			JSONObject part = new JSONObject();
			for (String k : PART_KEYS) Json.put(part, k, p.getOrDefault(k, ""));
			a.put(part);
		}
		return a;
	}

	private static Object readyToEvaluate(Request req) throws Fail {
		Orders.Line l = line(order(req, req.field("orderId")), req.field("serverPackagesId"));
		if (!l.complete()) throw new Fail("服务完成后才能评价");
		Map<String, String> shop = Shops.shop(l.booking.shopId);
		if (shop == null) throw new Fail("门店不存在");
		// the shop's grades averaged from its evaluations, as the shop list shows them
		JSONObject g = ShopRoutes.shopJson(req.store().area(Orders.class), shop, new double[] { 0, 0 });
		JSONObject r = Json.obj("serverId", String.valueOf(l.id), "shopId", l.booking.shopId, "headIcon", shop.get("shopHeadIcon"),
				"shopName", shop.get("shopName"), "address", shop.get("address"), "serverPackagesName", l.serverPackagesName,
				"shopTechnology", g.optString("shopTechnology"), "shopAttitude", g.optString("shopAttitude"),
				"shopEnvironment", g.optString("shopEnvironment"));
		Orders.Evaluation x = l.evaluation;
		if (x != null) {
			Json.put(r, "techniqueGrade", x.techniqueGrade);
			Json.put(r, "attitudeGrade", x.attitudeGrade);
			Json.put(r, "environmentGrade", x.environmentGrade);
			Json.put(r, "content", x.content);
		}
		return r;
	}

	/** One evaluation per completed package (serverId = the order line), of the shop that served it. */
	private static Object evaluate(Request req) throws Fail {
		Store.User u = req.user();
		Orders orders = req.store().area(Orders.class);
		Orders.Line l = null;
		for (Orders.Order o : orders.orders.values())
			for (Orders.Line x : o.lines)
				if (o.userId == u.id && String.valueOf(x.id).equals(req.field("serverId"))) l = x;
		if (l == null || !l.complete() || !l.booking.shopId.equals(req.field("shopId"))) throw new Fail("服务完成后才能评价");
		if (l.evaluation != null) throw new Fail("该服务已评价");
		int t = grade(req, "techniqueGrade"), a = grade(req, "attitudeGrade"), e = grade(req, "environmentGrade");
		String content = req.field("content").trim();
		if (content.length() < 6 || content.length() > 140) throw new Fail("请输入6~140个字的评价内容");
		Orders.Evaluation x = new Orders.Evaluation(req.store().nextId(), u.id, l.booking.shopId, l.serverPackagesName);
		x.techniqueGrade = t;
		x.attitudeGrade = a;
		x.environmentGrade = e;
		x.content = content;
		orders.evaluations.add(x);
		l.evaluation = x;
		return "";
	}

	private static int grade(Request req, String name) throws Fail {
		try {
			int g = Integer.parseInt(req.field(name));
			if (g >= 1 && g <= 5) return g;
		} catch (NumberFormatException e) {
		}
		throw new Fail("请为技术、态度、环境评分");
	}
}

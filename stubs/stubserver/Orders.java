// Part of the stand-in for the app's server: the orders, bookings and evaluations that the service, coupon,
// payment, order-list and shop areas share (area state: store.area(Orders.class)).
package stubserver;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONObject;

public class Orders {
	public static final int UNPAID = 0, PAID = 1, PAY_TIMEOUT = 2, COMPLETED = 3, CLOSED = 4, SERVICE_TIMEOUT = 5;
	/** Rows a ...Refresh / ...History page holds; tests may lower it. */
	public static int pageSize = 10;

	public final Map<Long, Order> orders = new LinkedHashMap<Long, Order>();
	public final Map<Long, Booking> bookings = new LinkedHashMap<Long, Booking>();
	public final List<Evaluation> evaluations = new ArrayList<Evaluation>();

	/** One service package of an order; a coupon order has one line per unit and service. */
	public static class Line {
		public final long id;
		public String serverPackagesId, serverPackagesName;
		public BigDecimal price = BigDecimal.ZERO;
		/** times the service is included ("N次") */
		public int count = 1;
		/** coupon orders: the coupon (one per unit bought) this line belongs to, its orderCouponPackagesPartsId */
		public long unitId;
		/** serverPartsId, title, image, quantity, category, serverPartsPrice, workHoursPrice */
		public final List<Map<String, String>> parts = new ArrayList<Map<String, String>>();
		/** the booking that covers this line, null while unbooked */
		public Booking booking;
		public Evaluation evaluation;

		Line(long id) {
			this.id = id;
		}

		/** A booked service is done once its day has passed. */
		public boolean complete() {
			return booking != null && booking.date.compareTo(today()) < 0;
		}
	}

	public static class Order {
		public final long id, userId, createTime = System.currentTimeMillis();
		public final String num;
		public final boolean coupon;
		public final Map<String, String> car;
		public String couponPackagesId = "", title = "";
		public int units = 1;
		public BigDecimal orderPrice = BigDecimal.ZERO, payPrice = BigDecimal.ZERO;
		/** null: no voucher */
		public BigDecimal voucherPrice;
		public String voucherId = "";
		public boolean paid, closed;
		public final List<Line> lines = new ArrayList<Line>();

		Order(long id, long userId, boolean coupon, Map<String, String> car) {
			this.id = id;
			this.userId = userId;
			this.coupon = coupon;
			this.car = car;
			num = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date()) + String.format("%06d", id);
		}

		/** The state follows what happened: unpaid, paid, and completed once every line's booking day has passed. */
		public int state() {
			if (closed) return CLOSED;
			if (!paid) return UNPAID;
			for (Line l : lines) if (!l.complete()) return PAID;
			return lines.isEmpty() ? PAID : COMPLETED;
		}
	}

	public static class Booking {
		public final long id;
		public final String no;
		public final Order order;
		public final String shopId;
		/** yyyy-MM-dd, zero-padded so that dates compare as text */
		public final String date;
		public final List<Line> lines = new ArrayList<Line>();

		Booking(long id, Order order, String shopId, String date) {
			this.id = id;
			this.order = order;
			this.shopId = shopId;
			this.date = date;
			no = "YY" + order.num + id;
		}
	}

	public static class Evaluation {
		public final long id, userId, createTime = System.currentTimeMillis();
		public final String shopId, serverPackagesName;
		public int techniqueGrade, attitudeGrade, environmentGrade;
		public String content;

		public Evaluation(long id, long userId, String shopId, String serverPackagesName) {
			this.id = id;
			this.userId = userId;
			this.shopId = shopId;
			this.serverPackagesName = serverPackagesName;
		}
	}

	/** A new unpaid order of the user for the car configuration (Cars.config; an unknown one is refused). */
	public Order create(Store store, Store.User user, String carConfigId, boolean coupon) throws Fail {
		Map<String, String> car = Cars.config(carConfigId);
		if (car == null) throw new Fail("请选择车型");
		Order o = new Order(store.nextId(), user.id, coupon, car);
		orders.put(o.id, o);
		return o;
	}

	public Line addLine(Store store, Order o, String serverPackagesId, String name, BigDecimal price) {
		Line l = new Line(store.nextId());
		l.serverPackagesId = serverPackagesId;
		l.serverPackagesName = name;
		l.price = price;
		o.lines.add(l);
		return l;
	}

	/** The user's own order by its id or number; another user's is as unknown as a missing one. */
	public Order find(Store.User user, String idOrNum) throws Fail {
		for (Order o : orders.values())
			if (o.userId == user.id && (String.valueOf(o.id).equals(idOrNum) || o.num.equals(idOrNum))) return o;
		throw new Fail("订单不存在");
	}

	/** The user's orders of one kind, newest first. */
	public List<Order> of(Store.User user, boolean coupon) {
		List<Order> list = new ArrayList<Order>();
		for (Order o : orders.values()) if (o.userId == user.id && o.coupon == coupon) list.add(0, o);
		return list;
	}

	public Booking book(Store store, Order o, String shopId, String date, List<Line> lines) throws Fail {
		if (lines.isEmpty()) throw new Fail("请选择预约项目");
		Booking b = new Booking(store.nextId(), o, shopId, date);
		for (Line l : lines) {
			if (l.booking != null) throw new Fail("该服务已预约");
			l.booking = b;
			b.lines.add(l);
		}
		bookings.put(b.id, b);
		return b;
	}

	/** Bookings at a shop on a day. */
	public int bookedCount(String shopId, String date) {
		int n = 0;
		for (Booking b : bookings.values()) if (b.shopId.equals(shopId) && b.date.equals(date)) n++;
		return n;
	}

	/** What OrderActivity reads of an order (payPrice "0": a free order, booked without paying). */
	public static JSONObject orderJson(Order o) {
		JSONArray packages = new JSONArray();
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		for (Line l : o.lines) counts.merge(l.serverPackagesName, l.count, Integer::sum);
		for (Map.Entry<String, Integer> e : counts.entrySet())
			packages.put(Json.obj("serverPackagesName", e.getKey(), "count", String.valueOf(e.getValue())));
		return carJson(o, Json.obj("orderId", String.valueOf(o.id), "orderNum", o.num,
				"orderPrice", money(o.orderPrice), "payPrice", o.payPrice.signum() == 0 ? "0" : money(o.payPrice),
				"voucherPrice", o.voucherPrice == null ? "" : money(o.voucherPrice),
				"couponCount", o.coupon ? String.valueOf(o.units) : "", "serverPackages", packages));
	}

	/** An order list row (own orders and own coupon packages). */
	public static JSONObject rowJson(Order o) {
		return carJson(o, Json.obj("orderId", o.id, "orderNum", o.num, "state", o.state(),
				"createTime", String.valueOf(o.createTime), "orderPrice", money(o.orderPrice),
				"payPrice", money(o.payPrice), "voucherPrice", o.voucherPrice == null ? "" : money(o.voucherPrice),
				"serverExpiredTime", String.valueOf(o.createTime + 365L * 24 * 3600 * 1000)));
	}

	private static JSONObject carJson(Order o, JSONObject json) {
		for (String key : new String[] { "carModelName", "displacement", "fuelTypeName", "gearBoxTypeName",
				"appearStartTime", "appearEndTime" })
			Json.put(json, key, o.car.getOrDefault(key, ""));
		Json.put(json, "carBrandImg", o.car.getOrDefault("brandImg", ""));
		return json;
	}

	/** Prices as the app shows them: "120.00". */
	public static String money(BigDecimal value) {
		return value.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
	}

	/** "2026-12-5" (as the app's calendar writes it) → "2026-12-05". */
	public static String date(String ymd) throws Fail {
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
			f.setLenient(false);
			return f.format(f.parse(ymd));
		} catch (java.text.ParseException e) {
			throw new Fail("请选择预约日期");
		}
	}

	public static String today() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
	}

	/**
	 * One page of rows: the first page when after is "", else the rows that follow the row whose
	 * key is after (the app sends the last row it holds).
	 */
	public static <T> JSONArray page(List<T> rows, Function<T, String> key, String after, Function<T, JSONObject> json) {
		int from = 0;
		if (after != null && !after.isEmpty()) {
			from = rows.size();
			for (int i = 0; i < rows.size(); i++) if (key.apply(rows.get(i)).equals(after)) from = i + 1;
		}
		JSONArray page = new JSONArray();
		for (int i = from; i < Math.min(rows.size(), from + pageSize); i++) page.put(json.apply(rows.get(i)));
		return page;
	}
}

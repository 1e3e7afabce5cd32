// Part of the stand-in for the app's server: the users' vouchers (area state: store.area(Vouchers.class)), given from
// data/vouchers.tsv at registration and used by orders.
package stubserver;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class Vouchers {
	public static final long DAY = 24L * 3600 * 1000;
	public final Map<Long, Voucher> vouchers = new LinkedHashMap<Long, Voucher>();
	/** users whose registration vouchers were given */
	private final Set<Long> given = new HashSet<Long>();

	public static class Voucher {
		public final long id, userId;
		public final String voucherId, title;
		public final BigDecimal money, monetaryLimitation;
		public final List<String> remark;
		/** milliseconds; endTime null = no end (usable before endTime) */
		public long startTime;
		public Long endTime;
		/** the order that used it, null while unused */
		public Orders.Order usedBy;

		Voucher(long id, long userId, Map<String, String> row, long now) {
			this.id = id;
			this.userId = userId;
			voucherId = row.get("voucherId");
			title = row.get("title");
			money = new BigDecimal(row.get("money"));
			monetaryLimitation = new BigDecimal(row.get("monetaryLimitation"));
			remark = Arrays.asList(row.get("remark").split("\\|"));
			startTime = row.get("startDate").isEmpty() ? now : day(row.get("startDate"));
			endTime = !row.get("endDate").isEmpty() ? Long.valueOf(day(row.get("endDate")) + DAY - 1)
					: row.get("validDays").isEmpty() ? null : Long.valueOf(startTime + Long.parseLong(row.get("validDays")) * DAY);
		}

		public boolean used() {
			return usedBy != null;
		}

		public boolean expired(long now) {
			return !used() && endTime != null && endTime <= now;
		}

		public boolean usable(long now) {
			return !used() && startTime <= now && (endTime == null || now < endTime);
		}

		JSONObject json() {
			return Json.obj("id", String.valueOf(id), "voucherId", voucherId, "title", title, "money", Orders.money(money),
					"monetaryLimitation", Orders.money(monetaryLimitation), "startTime", String.valueOf(startTime),
					"endTime", endTime == null ? "" : String.valueOf(endTime), "remark", new JSONArray(remark));
		}
	}

	private static long day(String ymd) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(ymd).getTime();
		} catch (ParseException e) {
			throw new IllegalArgumentException("vouchers.tsv: " + ymd, e);
		}
	}

	private void give(Store store, Store.User u, String giveTo, long now) {
		for (Map<String, String> row : Data.table("vouchers.tsv"))
			if (row.get("giveTo").equals(giveTo)) {
				Voucher v = new Voucher(store.nextId(), u.id, row, now);
				vouchers.put(v.id, v);
			}
	}

	/** At registration: the new user's vouchers, and for an invitation code used, the invited and referrer ones. */
	public void giveNewUser(Store store, Store.User u) {
		if (!given.add(u.id)) return;
		give(store, u, "new", u.registeredAt);
		Store.User referrer = u.referredBy.isEmpty() ? null : store.userByReferralCode(u.referredBy);
		if (referrer != null) {
			give(store, u, "invited", u.registeredAt);
			give(store, referrer, "referrer", System.currentTimeMillis());
		}
	}

	/** The user's vouchers in the order given (users made without the register route get theirs on first look). */
	public List<Voucher> of(Store store, Store.User u) {
		giveNewUser(store, u);
		List<Voucher> list = new ArrayList<Voucher>();
		for (Voucher v : vouchers.values()) if (v.userId == u.id) list.add(v);
		return list;
	}

	/** The user's own voucher id, usable now and orderPrice above its limit, is used by the order; returns its money. */
	public BigDecimal use(Store store, Store.User u, String id, BigDecimal orderPrice, Orders.Order o) throws Fail {
		Voucher v = null;
		for (Voucher x : of(store, u)) if (String.valueOf(x.id).equals(id)) v = x;
		if (v == null) throw new Fail("卡券不存在");
		if (v.used()) throw new Fail("该卡券已使用");
		if (!v.usable(System.currentTimeMillis())) throw new Fail("该卡券不在有效期内");
		if (orderPrice.compareTo(v.monetaryLimitation) <= 0) throw new Fail("订单满" + Orders.money(v.monetaryLimitation) + "元才可使用该卡券");
		v.usedBy = o;
		return v.money;
	}
}

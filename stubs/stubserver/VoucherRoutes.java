// Part of the stand-in for the app's server: the user's vouchers, usable for an order, and own lists (usable, used, expired).
package stubserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiPredicate;

final class VoucherRoutes {
	static void register(StubServer s) {
		s.route("/userVoucher/getAvailableVoucherListFresh.do", req -> forOrder(req, ""));
		s.route("/userVoucher/getAvailableVoucherListHistory.do", req -> forOrder(req, req.field("id")));
		own(s, "getICanUseVoucherList", (v, now) -> v.usable(now));
		own(s, "getIHadUsedVoucherList", (v, now) -> v.used());
		own(s, "getMyDisabledVoucherList", (v, now) -> v.expired(now));
	}

	private static void own(StubServer s, String name, BiPredicate<Vouchers.Voucher, Long> which) {
		s.route("/userVoucher/" + name + "ByRefresh.do", req -> page(req, which, ""));
		s.route("/userVoucher/" + name + "ByHistory.do", req -> page(req, which, req.field("id")));
	}

	private static Object page(Request req, BiPredicate<Vouchers.Voucher, Long> which, String after) throws Fail {
		long now = System.currentTimeMillis();
		List<Vouchers.Voucher> rows = new ArrayList<Vouchers.Voucher>();
		for (Vouchers.Voucher v : req.store().area(Vouchers.class).of(req.store(), req.user())) if (which.test(v, now)) rows.add(v);
		return Orders.page(rows, v -> String.valueOf(v.id), after, Vouchers.Voucher::json);
	}

	/** The vouchers usable now on an order of orderPrice (above their limit). */
	private static Object forOrder(Request req, String after) throws Fail {
		BigDecimal price;
		try {
			price = new BigDecimal(req.field("orderPrice"));
		} catch (NumberFormatException e) {
			throw new Fail("订单金额不正确");
		}
		return page(req, (v, now) -> v.usable(now) && price.compareTo(v.monetaryLimitation) > 0, after);
	}
}

/*
 * Checks the voucher screen's three tabs against vouchers held by StubServer, along with paging
 * and the remark dialog. It also checks the server's own rules for using a voucher. The tests put
 * vouchers into states directly in the store under its lock, then open MyInvitationActivity and
 * read the shown fragment's rows through rows, list and tab. list reads the screen field, so each
 * test sets it before calling any of these.
 */
package com.mitador.haimacar.invitation.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mitador.commonlib.ui.utils.PullDownView;
import com.mitador.haimacar.AppTest;
import com.mitador.haimacar.R;
import com.mitador.haimacar.ui.ChooseServerTest;
import com.mitador.haimacar.ui.MainActivity;
import com.mitador.haimacar.util.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Fail;
import stubserver.Orders;
import stubserver.Store;
import stubserver.Vouchers;

public class MyInvitationTest extends AppTest {
	/**
	 * Set by each test before list(), rows() or tab() is used.
	 */
	MyInvitationActivity screen;

	/** The shown tab's rows once loaded: "money title validity" each. */
	List<String> rows(int count) {
		// Waits for exactly count data rows, footer excluded, then renders each row fresh through
		// the adapter.
		await(() -> list().getCount() - list().getFooterViewsCount() == count);
		ListView list = list();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			View v = list.getAdapter().getView(i, null, list);
			rows.add(text(v, R.id.tv_price) + " " + text(v, R.id.tv_title) + " " + text(v, R.id.tv_useTime));
		}
		return rows;
	}

	/** The shown tab's list (the tab switched to replaces the fragment on the next idle). */
	ListView list() {
		return ((PullDownView) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_invitation).getView().findViewById(R.id.listview)).getListView();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	List<String> tab(int id, int count) {
		screen.findViewById(id).performClick();
		return rows(count);
	}

	/** The user's voucher with that title. */
	Vouchers.Voucher voucher(Store.User u, String title) {
		// Called under the store's lock. get() throws if the user holds no voucher with that
		// title.
		return server().store().area(Vouchers.class).of(server().store(), u).stream().filter(v -> v.title.equals(title)).findFirst().get();
	}

	static String days(Vouchers.Voucher v) {
		// Builds the validity text a row should show: the start date, plus "-" and the end date
		// only when endTime is set.
		return Utils.getTime(String.valueOf(v.startTime)) + (v.endTime == null ? "" : "-" + Utils.getTime(String.valueOf(v.endTime)));
	}

	@Test
	public void usableUsedAndExpiredTabsPagedWithRemarks() throws Fail {
		Store.User u = server().store().userByMobile(login());
		Vouchers.Voucher small, big;
		synchronized (server().store()) {
			small = voucher(u, "新用户保养红包 满100减20");
			big = voucher(u, "新用户大额红包 满500减60");
		}
		// pageSize is static. A value of 1 puts one voucher per page, so the second arrives only
		// after the footer's load. It is set back to 10 in finally.
		Orders.pageSize = 1;
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			main.findViewById(R.id.ll_red).performClick();
			// The screen is built from the intent the main screen's tap started, as returned by
			// ChooseServerTest.next.
			screen = Robolectric.buildActivity(MyInvitationActivity.class, ChooseServerTest.next(main)).setup().get();
			assertEquals(Arrays.asList("20.00 新用户保养红包 满100减20 " + days(small)), rows(1));
			// the list's end fetches the rows after the last one held
			list().getAdapter().getView(1, null, list()).performClick();
			assertEquals("60.00 新用户大额红包 满500减60 " + days(big), rows(2).get(1));
		} finally {
			Orders.pageSize = 10;
		}
		ListView list = list();
		// A row click opens the remark dialog, read here as the latest dialog.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Dialog remark = ShadowDialog.getLatestDialog();
		ListView lines = (ListView) remark.findViewById(R.id.listview);
		assertEquals("满100元可用", lines.getAdapter().getItem(0));
		assertEquals(3, lines.getAdapter().getCount());
		remark.findViewById(R.id.iv_cancel).performClick();

		synchronized (server().store()) {
			Store st = server().store();
			// Uses the small voucher on an order of 313.00, above its minimum, which moves it to
			// the used tab.
			st.area(Vouchers.class).use(st, u, String.valueOf(small.id), new BigDecimal("313.00"), st.area(Orders.class).create(st, u, "3011", false));
		}
		assertEquals(Arrays.asList("20.00 新用户保养红包 满100减20 " + days(small)), tab(R.id.tv_used, 1));
		// This voucher's fixed dates lie in the past, so it shows only under the expired tab.
		assertEquals(Arrays.asList("30.00 新春保养红包 满200减30 2025-01-20-2025-02-28"), tab(R.id.tv_exceed, 1));
		assertEquals(Arrays.asList("60.00 新用户大额红包 满500减60 " + days(big)), tab(R.id.tv_nouse, 1));
	}

	@Test
	public void splitByUseAndEndTime() throws Exception {
		Store.User u = server().store().userByMobile(login());
		List<String> refused = new ArrayList<String>();
		synchronized (server().store()) {
			Store st = server().store();
			Vouchers vs = st.area(Vouchers.class);
			Vouchers.Voucher small = voucher(u, "新用户保养红包 满100减20"), big = voucher(u, "新用户大额红包 满500减60");
			Orders.Order o = st.area(Orders.class).create(st, u, "3011", false);
			// 100.01 is above the 100 minimum, so the small voucher is used and returns its 20.00
			// discount.
			assertEquals("20.00", Orders.money(vs.use(st, u, String.valueOf(small.id), new BigDecimal("100.01"), o)));
			// At 500.00 the three tries fail in turn: the small one is already used, the big one
			// is refused at exactly its 500 minimum, and the third is outside its validity. The
			// messages are collected in that order.
			for (Vouchers.Voucher v : Arrays.asList(small, big, voucher(u, "新春保养红包 满200减30")))
				try {
					vs.use(st, u, String.valueOf(v.id), new BigDecimal("500.00"), o);
				} catch (Fail f) {
					refused.add(f.getMessage());
				}
			// both pass their end: the used one stays used, the unused one is expired
			small.endTime = big.endTime = System.currentTimeMillis() - 1;
		}
		assertEquals(Arrays.asList("该卡券已使用", "订单满500.00元才可使用该卡券", "该卡券不在有效期内"), refused);
		// Opened with no intent. The usable tab is empty because one voucher is used and the other
		// two are expired.
		screen = Robolectric.buildActivity(MyInvitationActivity.class).setup().get();
		assertEquals(0, rows(0).size());
		List<String> expired = tab(R.id.tv_exceed, 2);
		// The expired tab lists the big voucher before the third one.
		assertTrue(expired.get(0).startsWith("60.00 新用户大额红包") && expired.get(1).startsWith("30.00 新春保养红包"));
		assertTrue(tab(R.id.tv_used, 1).get(0).startsWith("20.00 新用户保养红包"));
	}
}

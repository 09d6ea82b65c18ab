/*
 * Robolectric tests of the delivery screens. They open the sign-in, send and return lists, the
 * delivery detail screen with its ship-all and sign-all actions, the my-orders tabs and the
 * delivery history. After each action the tests check the screen and the server's store: the
 * delivery's State and the tin records under codes, counted by warehouse or by transit delivery.
 * Helpers wait for a list's adapter, read each row's text as the adapter draws it, open a delivery
 * by its sheet code, press a button and confirm its alert dialog, and read a tab's page list
 * through reflection. The field main must be set by login() before click or open is used.
 */
package com.telvolia.mydmapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telvolia.mydmapp.ui.ExpressListActivity;
import com.telvolia.mydmapp.ui.HomeFragment;
import com.telvolia.mydmapp.ui.MainTableActivity;
import com.telvolia.mydmapp.ui.MemberFragment;
import com.telvolia.mydmapp.ui.MyOrderActivity;
import com.telvolia.mydmapp.ui.OrderHistoryActivity;
import com.telvolia.mydmapp.ui.ProductOrderDetailActivity;
import com.telvolia.mydmapp.ui.ScanActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.server.Store;

/** Issue 8: delivery lists, the delivery screen with its ship and sign actions, my orders and the delivery history. */
public class DeliveryJobTest extends JobTestBase {
	/**
	 * Set by each test from login(); click reads it to find the tab fragments.
	 */
	private MainTableActivity main;

	/** Clicks a view of the main screen's tab fragment (home or business). */
	private void click(Class<? extends Fragment> tab, int id) {
		// Clicks the view in each attached fragment of that class; the fragment's view must exist.
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (tab.isInstance(f))
				f.getView().findViewById(id).performClick();
	}

	private <T extends Activity> T open(Class<? extends Fragment> tab, int id, Class<T> screen) throws Exception {
		click(tab, id);
		// Waits for the click to start a screen of the given class and returns that screen.
		return opened(screen);
	}

	/** Waits for the list to get an adapter and returns each row's text of view id. */
	private List<String> rows(final ListView lv, int id) throws Exception {
		// Waits only for an adapter to be set, not for a count. Setting the adapter to null before
		// a query, as the history test does, makes this wait for the new result.
		waitFor(() -> lv.getAdapter() != null);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			out.add(((TextView) row(lv, i).findViewById(id)).getText().toString());
		return out;
	}

	private static View row(ListView lv, int i) {
		return lv.getAdapter().getView(i, null, lv);
	}

	/** Taps the row showing that sheet code and returns the delivery screen it opens, loaded. */
	private ProductOrderDetailActivity tap(ListView lv, int sheetId, String sheet) throws Exception {
		// The sheet must be in the list; its position is found by matching the row text.
		int i = rows(lv, sheetId).indexOf(sheet);
		lv.performItemClick(row(lv, i), i, i);
		final ProductOrderDetailActivity d = opened(ProductOrderDetailActivity.class);
		// The detail screen counts as loaded once its sheet code matches the row that was tapped.
		waitFor(() -> text(d, R.id.tv_sheetcode).equals(sheet));
		return d;
	}

	private static List<String> sheets(int... ids) {
		List<String> out = new ArrayList<>();
		for (int id : ids)
			out.add((id > 120 ? "TH" : "FH") + String.format("%06d", id));
		return out;
	}

	private JsonObject delivery(int id) {
		// Linear search by numeric ID; the result is null if no delivery has that ID.
		for (JsonElement e : server.store().stock.getAsJsonArray("deliveries"))
			if (Store.num(e.getAsJsonObject(), "ID") == id)
				return e.getAsJsonObject();
		return null;
	}

	/** How many tins have key (WareHouse, Transit) equal to value. */
	private int tins(String key, int value) {
		int n = 0;
		for (JsonElement c : server.store().stock.getAsJsonArray("codes"))
			for (JsonElement t : c.getAsJsonObject().getAsJsonArray("Tins"))
				n += t.getAsJsonObject().has(key) && Store.num(t.getAsJsonObject(), key) == value ? 1 : 0;
		return n;
	}

	/** Presses the button, confirms its dialog and waits for the toast. */
	private void confirm(Activity a, int button, String toast) throws Exception {
		a.findViewById(button).performClick();
		// Confirms through the positive button of the latest AlertDialog, so the button must open
		// one.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The toast is either the success text or the server's refusal message.
		waitForToast(toast);
	}

	/** Taps tab i of the screen's tab strip and returns that tab's list (the pages the screen gave its pager). */
	private static ListView tab(Activity a, int strip, int pager, int i) throws Exception {
		((ViewGroup) a.findViewById(strip)).getChildAt(2 * i).performClick();
		// Reads the private viewContainter array from the pager adapter's runtime class; entry i
		// must be a ListView.
		Object pages = ((android.support.v4.view.ViewPager) a.findViewById(pager)).getAdapter();
		java.lang.reflect.Field f = pages.getClass().getDeclaredField("viewContainter");
		f.setAccessible(true);
		return (ListView) ((View[]) f.get(pages))[i];
	}

	@Test
	public void deliveryListsShowEachDeliveryWithItsItemsAndOpenIt() throws Exception {
		main = login();
		ExpressListActivity sign = open(HomeFragment.class, R.id.tv_signin, ExpressListActivity.class);
		ListView lv = (ListView) sign.findViewById(R.id.lv_express);
		// The sign-in list shows the newest delivery first: 121, 102, 101.
		assertEquals(sheets(121, 102, 101), rows(lv, R.id.tv_sheetcode));
		View r101 = row(lv, 2);
		assertEquals(string(R.string.expressorder_state3), ((TextView) r101.findViewById(R.id.tv_state)).getText().toString());
		// Each row holds a nested list of its items; delivery 101 has three.
		assertEquals(3, ((ListView) r101.findViewById(R.id.mclv_orderdetail)).getAdapter().getCount());
		ExpressListActivity send = open(MemberFragment.class, R.id.tv_sendbyorder, ExpressListActivity.class);
		assertEquals(sheets(125, 112, 111), rows((ListView) send.findViewById(R.id.lv_express), R.id.tv_sheetcode));
		ExpressListActivity back = open(HomeFragment.class, R.id.ll_return, ExpressListActivity.class);
		assertEquals(sheets(126, 125, 122, 121), rows((ListView) back.findViewById(R.id.lv_express), R.id.tv_sheetcode));
		assertEquals(string(R.string.express_returntitle), text(back, R.id.tv_titlebarmiddletext));
		ProductOrderDetailActivity d = tap(lv, R.id.tv_sheetcode, "FH000101");
		assertEquals(3, ((ListView) d.findViewById(R.id.mclv_productorderdetail)).getAdapter().getCount());
	}

	@Test
	public void shipAllLoadsAndDepartsAndTheGoodsLeaveTheWarehouse() throws Exception {
		main = login();
		ExpressListActivity send = open(MemberFragment.class, R.id.tv_sendbyorder, ExpressListActivity.class);
		ProductOrderDetailActivity d = tap((ListView) send.findViewById(R.id.lv_express), R.id.tv_sheetcode, "FH000111");
		assertEquals(string(R.string.expressorder_state1), text(d, R.id.tv_state));
		assertEquals(string(R.string.productod_inserttime), text(d, R.id.tv_timetext));
		// For a delivery not yet shipped, the time label is the insert-time string, and the time
		// field shows InsertTime's yyyy-MM-dd part.
		assertEquals(Store.str(delivery(111), "InsertTime").substring(0, 10), text(d, R.id.tv_departtime));
		assertTrue(shown(d.findViewById(R.id.ll_delivery)));
		assertFalse(shown(d.findViewById(R.id.ll_signin)));
		// Ship-all must move 15 tins out of warehouse 1100 into transit under delivery 111 and set
		// State to 3.
		int before = tins("WareHouse", 1100);
		confirm(d, R.id.bt_deliveryall, string(R.string.scan_success));
		assertTrue(d.isFinishing());
		assertEquals(3, Store.num(delivery(111), "State"));
		assertEquals(15, tins("Transit", 111));
		assertEquals(before - 15, tins("WareHouse", 1100));
	}

	@Test
	public void signAllTakesTheGoodsIntoOwnWarehouse() throws Exception {
		main = login();
		ExpressListActivity sign = open(HomeFragment.class, R.id.tv_signin, ExpressListActivity.class);
		ProductOrderDetailActivity d = tap((ListView) sign.findViewById(R.id.lv_express), R.id.tv_sheetcode, "FH000101");
		assertEquals(string(R.string.productod_departtime), text(d, R.id.tv_timetext));
		assertTrue(shown(d.findViewById(R.id.bt_signinall)));
		assertFalse(shown(d.findViewById(R.id.ll_delivery)));
		// Sign-all must return every tin in transit under delivery 101 to warehouse 1100 and set
		// State to 4.
		int before = tins("WareHouse", 1100), onTheWay = tins("Transit", 101);
		confirm(d, R.id.bt_signinall, string(R.string.scan_success));
		assertTrue(d.isFinishing());
		assertEquals(4, Store.num(delivery(101), "State"));
		assertEquals(0, tins("Transit", 101));
		assertEquals(before + onTheWay, tins("WareHouse", 1100));
	}

	@Test
	public void actionsFollowStateModeClassifyAndReceiver() throws Exception {
		main = login();
		MyOrderActivity orders = open(HomeFragment.class, R.id.ll_myorder, MyOrderActivity.class);
		// Tab 0 lists every delivery, so each case below is opened from it.
		ListView all = tab(orders, R.id.mcpts_myorder, R.id.vp_myorder, 0);
		// loaded, mode 1: ship all only, and it departs without loading again
		ProductOrderDetailActivity d = tap(all, R.id.tv_number, "FH000114");
		assertFalse(shown(d.findViewById(R.id.bt_scandelivery)));
		// Delivery 114 is already loaded, so shipping it must leave LoadingTime untouched.
		String loaded = Store.str(delivery(114), "LoadingTime");
		confirm(d, R.id.bt_deliveryall, string(R.string.scan_success));
		assertEquals(3, Store.num(delivery(114), "State"));
		assertEquals(loaded, Store.str(delivery(114), "LoadingTime"));
		// loaded, mode 2: scan to ship opens the scan screen
		d = tap(all, R.id.tv_number, "FH000113");
		d.findViewById(R.id.bt_scandelivery).performClick();
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
		// Scan-to-ship starts ScanActivity with mCode 7, while scan sign-in below uses mCode 6 and
		// passes the deliveryID.
		assertEquals(7, scan.getIntExtra("mCode", 0));
		// a return on its way to me: scan sign-in only
		d = tap(all, R.id.tv_number, "TH000121");
		assertTrue(shown(d.findViewById(R.id.tv_tips)));
		assertFalse(shown(d.findViewById(R.id.bt_signinall)));
		d.findViewById(R.id.bt_scansignin).performClick();
		scan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(6, scan.getIntExtra("mCode", 0));
		assertEquals(121, scan.getIntExtra("deliveryID", 0));
		// on its way to a member, or already signed: nothing to do here
		for (String sheet : Arrays.asList("FH000115", "FH000103")) {
			d = tap(all, R.id.tv_number, sheet);
			assertFalse(shown(d.findViewById(R.id.ll_delivery)) || shown(d.findViewById(R.id.ll_signin)));
		}
		// After the loop, d is the screen for FH000103, and its time field shows ActArriveTime's
		// date.
		assertEquals(Store.str(delivery(103), "ActArriveTime").substring(0, 10), text(d, R.id.tv_departtime));
	}

	@Test
	public void aStepTheStateNoLongerAllowsIsRefusedWithTheServerMessage() throws Exception {
		main = login();
		ExpressListActivity send = open(MemberFragment.class, R.id.tv_sendbyorder, ExpressListActivity.class);
		ListView lv = (ListView) send.findViewById(R.id.lv_express);
		// Two screens open on the same delivery. After the first ships it, the stale screen's
		// ship-all is refused with the server's message, the screen stays open and the transit
		// count stays at 15.
		ProductOrderDetailActivity first = tap(lv, R.id.tv_sheetcode, "FH000111");
		ProductOrderDetailActivity stale = tap(lv, R.id.tv_sheetcode, "FH000111");
		confirm(first, R.id.bt_deliveryall, string(R.string.scan_success));
		confirm(stale, R.id.bt_deliveryall, "发货单当前状态不允许此操作");
		assertFalse(stale.isFinishing());
		assertEquals(15, tins("Transit", 111));
	}

	@Test
	public void myOrdersListEachStateInItsTab() throws Exception {
		main = login();
		MyOrderActivity orders = open(HomeFragment.class, R.id.ll_myorder, MyOrderActivity.class);
		// Tab 0 lists every delivery with the newest first. The other tabs each group certain
		// states, and the expected order is exactly as listed.
		int[][] tabs = { { 126, 125, 123, 122, 121, 119, 118, 116, 115, 114, 113, 112, 111, 105, 104, 103, 102, 101 },
				{ 125, 112, 111, 114, 113 }, { 115 }, { 121, 102, 101 }, { 123, 103 } };
		for (int i = 0; i < tabs.length; i++)
			assertEquals(sheets(tabs[i]), rows(tab(orders, R.id.mcpts_myorder, R.id.vp_myorder, i), R.id.tv_number));
		ProductOrderDetailActivity d = tap(tab(orders, R.id.mcpts_myorder, R.id.vp_myorder, 2), R.id.tv_number, "FH000115");
		assertEquals(string(R.string.expressorder_state3), text(d, R.id.tv_state));
		// The will-receive entry also opens my orders, and its tab 3 holds the three incoming
		// deliveries.
		MyOrderActivity receive = open(HomeFragment.class, R.id.ll_willreceive, MyOrderActivity.class);
		assertEquals(sheets(121, 102, 101), rows(tab(receive, R.id.mcpts_myorder, R.id.vp_myorder, 3), R.id.tv_number));
	}

	@Test
	public void historyFiltersByStateAndThePickedDates() throws Exception {
		main = login();
		OrderHistoryActivity h = open(HomeFragment.class, R.id.tv_searchdelivery, OrderHistoryActivity.class);
		// The history groups deliveries by state across five tabs, checked in order.
		int[][] tabs = { { 121, 102, 101 }, { 123, 103 }, { 125, 112, 111 }, { 114, 113 }, { 115 } };
		for (int i = 0; i < tabs.length; i++)
			assertEquals(sheets(tabs[i]), rows(tab(h, R.id.mcpts_orderhistory, R.id.vp_orderhistory, i), R.id.tv_number));
		ListView received = tab(h, R.id.mcpts_orderhistory, R.id.vp_orderhistory, 1);
		// begin 15 days ago: the return signed 17 days ago drops out
		Calendar begin = Calendar.getInstance();
		begin.add(Calendar.DATE, -15);
		h.findViewById(R.id.ll_begindata).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View c = pop.getContentView();
		// Day row 0 is tapped before the year and month, and the real day last. After the four
		// taps the popup has closed.
		pick(c, com.telvolia.mcslibrary.R.id.lv_date, 0);
		// Year rows count from 1970. Calendar.MONTH is already zero-based, and DAY_OF_MONTH needs
		// minus one.
		pick(c, com.telvolia.mcslibrary.R.id.lv_year, begin.get(Calendar.YEAR) - 1970);
		pick(c, com.telvolia.mcslibrary.R.id.lv_month, begin.get(Calendar.MONTH));
		pick(c, com.telvolia.mcslibrary.R.id.lv_date, begin.get(Calendar.DAY_OF_MONTH) - 1);
		assertFalse(pop.isShowing());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(begin.getTime()), text(h, R.id.tv_begindata));
		// Clearing the adapter makes rows wait for the list that the new query sets.
		received.setAdapter(null);
		h.findViewById(R.id.bt_check).performClick();
		assertEquals(sheets(103), rows(received, R.id.tv_number));
	}

	private static void pick(View content, int list, int i) {
		ListView lv = (ListView) content.findViewById(list);
		// Picks row i of a popup list through an item click.
		lv.performItemClick(row(lv, i), i, i);
	}

	@Test
	public void returnHistoryListsReturnsByStateIncludingCancelled() throws Exception {
		main = login();
		// Opened from the business tab, the history lists returns only. Tab 4 holds the cancelled
		// return, drawn with the state 9 text.
		OrderHistoryActivity h = open(MemberFragment.class, R.id.tv_return, OrderHistoryActivity.class);
		assertEquals(sheets(125, 122), rows(tab(h, R.id.mcpts_orderhistory, R.id.vp_orderhistory, 0), R.id.tv_number));
		ListView cancelled = tab(h, R.id.mcpts_orderhistory, R.id.vp_orderhistory, 4);
		assertEquals(sheets(124), rows(cancelled, R.id.tv_number));
		assertEquals(string(R.string.expressorder_state9), ((TextView) row(cancelled, 0).findViewById(R.id.tv_state)).getText().toString());
	}
}

/*
 * Robolectric tests that log in as the demo user and drive the member, points, reward and
 * purchase-order screens the way a user would. Each test then checks the rows drawn on screen, and
 * the deliveries written to the server's store, against fixed expected values. Data flows from the
 * per-test server into lists that fill asynchronously, so every check first waits through waitFor.
 * The helpers click a main-screen tab entry, wait for a list to reach an exact row count, reach a
 * pager's page lists through reflection, switch tabs on a tab strip and drive the popup date
 * picker. Two helpers, lastDelivery and made, build matching lists so that a delivery created from
 * a screen can be compared field by field.
 */
package com.telvolia.mydmapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telvolia.mcslibrary.pagertabstrip.MCPagerStrip;
import com.telvolia.mcslibrary.pagertabstrip.pagertabstripadapter.PagerTabAdapter;
import com.telvolia.mydmapp.ui.InventorySearchActivity;
import com.telvolia.mydmapp.ui.MainTableActivity;
import com.telvolia.mydmapp.ui.MemberFragment;
import com.telvolia.mydmapp.ui.HomeFragment;
import com.telvolia.mydmapp.ui.MemberShopActivity;
import com.telvolia.mydmapp.ui.MemberShopDetailActivity;
import com.telvolia.mydmapp.ui.MemberShopSearchActivity;
import com.telvolia.mydmapp.ui.MemberShopSendAndReturnActivity;
import com.telvolia.mydmapp.ui.MyCreditActivity;
import com.telvolia.mydmapp.ui.MyRewardActivity;
import com.telvolia.mydmapp.ui.OrderActivity;
import com.telvolia.mydmapp.ui.OrderDetailActivity;
import com.telvolia.mydmapp.ui.PointChangeHistory;
import com.telvolia.mydmapp.ui.ScanActivity;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.start.Phone;

/** Issue 12: clients, sending and returning without an order, points, rewards, purchase orders. */
public class ClientsAndPointsJobTest extends JobTestBase {

	/** Clicks an entry of the tab fragment of that type in the main screen. */
	private void tap(MainTableActivity main, Class<? extends Fragment> tab, int entry) {
		// Every attached fragment of the given class gets the click. The fragment's view must
		// already exist, or getView returns null.
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (tab.isInstance(f))
				f.getView().findViewById(entry).performClick();
	}

	/** Waits until the list shows n rows and returns the texts of view id in each. */
	private List<String> rows(final ListView list, final int n, int id) throws Exception {
		// Polls until the adapter is set and its count equals n exactly. A count that settles at
		// any other value never matches, so the wait times out.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == n;
			}
		});
		List<String> out = new ArrayList<>();
		// Each row is built through the adapter for its position, so the text is what the adapter
		// binds, whatever the ListView has laid out.
		for (int i = 0; i < n; i++)
			out.add(((TextView) row(list, i).findViewById(id)).getText().toString());
		return out;
	}

	private static View row(ListView list, int i) {
		// Passing null as the convertView makes the adapter build a fresh row, so no state from
		// another position carries over.
		return list.getAdapter().getView(i, null, list);
	}

	private static void tapRow(ListView list, int i) {
		// Fires the list's item-click listener with position and id both set to i, as a tap on
		// that row would.
		list.performItemClick(row(list, i), i, i);
	}

	/** The list on page i of the screen's pager (the tab adapter holds every page's view). */
	private static ListView page(Activity a, int pager, int i) throws Exception {
		// Reads PagerTabAdapter's private field viewContainter (spelled as declared), which holds
		// one view per page. Entry i is cast to ListView, so page i must be a bare ListView.
		java.lang.reflect.Field views = PagerTabAdapter.class.getDeclaredField("viewContainter");
		views.setAccessible(true);
		return (ListView) ((View[]) views.get(((ViewPager) a.findViewById(pager)).getAdapter()))[i];
	}

	private static void tab(Activity a, int strip, int i) {
		MCPagerStrip s = (MCPagerStrip) a.findViewById(strip);
		// The strip's children alternate between tab text and underline, so tab i is child 2*i;
		// for example, tab 2 is child 4.
		s.getChildAt(2 * i).performClick(); // each tab's text view is followed by its line
	}

	/** Opens the date picker under anchor and taps the date's year, month and day. */
	private static void pick(View anchor, LocalDate date) {
		anchor.performClick();
		// Clicking the anchor shows the picker as a PopupWindow, taken here as the latest one the
		// application shadow recorded.
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		int[] lists = { R.id.lv_year, R.id.lv_month, R.id.lv_date };
		// Row indexes assume the year list starts at 1970 and that months and days start at 1. A
		// date in year 1970+54, month 3, day 5 therefore taps rows 54, 2 and 4.
		int[] rows = { date.getYear() - 1970, date.getMonthValue() - 1, date.getDayOfMonth() - 1 };
		for (int i = 0; i < 3; i++)
			tapRow((ListView) pop.findViewById(lists[i]), rows[i]);
	}

	/** The newest delivery on the server: ID, Classify, Supplier, SupplierWareHouse, Client, ClientWareHouse, PreArrivalDate's day. */
	private List<Object> lastDelivery() {
		// The last element of the store's deliveries array is read, and the callers' comparisons
		// take it to be the delivery just created.
		JsonArray all = server.store().stock.getAsJsonArray("deliveries");
		JsonObject d = all.get(all.size() - 1).getAsJsonObject();
		List<Object> out = new ArrayList<>();
		for (String k : new String[] { "ID", "Classify", "Supplier", "SupplierWareHouse", "Client", "ClientWareHouse" })
			out.add(d.get(k).getAsInt());
		// Keeps the first ten characters of PreArrivalDate so that they compare with
		// LocalDate.toString's yyyy-MM-dd form.
		out.add(d.get("PreArrivalDate").getAsString().substring(0, 10));
		return out;
	}

	/** What a delivery made from the scan screen's extras for those parties should be. */
	private static List<Object> made(ScanActivity scan, int... parties) {
		List<Object> out = new ArrayList<>();
		// The ID is the scan screen's deliveryID extra, or 0 when the extra is absent. This ties
		// the stored delivery to the screen that opened for it.
		out.add(scan.getIntent().getIntExtra("deliveryID", 0));
		// The parties follow lastDelivery's order. For example, made(scan, 1, 100, 1100, 201,
		// 2101) expects Classify 1, sent from 100 with warehouse 1100 to client 201 with warehouse
		// 2101.
		for (int p : parties)
			out.add(p);
		// The expected arrival is seven days from today, in the yyyy-MM-dd form that lastDelivery
		// keeps.
		out.add(LocalDate.now().plusDays(7).toString());
		return out;
	}

	private void waitText(final Activity a, final int id, final String want) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Passes only once the TextView shows exactly want, which covers text that arrives
				// after an asynchronous load.
				return want.equals(text(a, id));
			}
		});
	}

	@Test
	public void clientsTabsShowAllNewAndActiveMembersAndOpenOne() throws Exception {
		MainTableActivity main = login();
		tap(main, MemberFragment.class, R.id.tv_myshop);
		MemberShopActivity shops = opened(MemberShopActivity.class);
		// Page 0 lists all three members, and their IDs are drawn with a .0 suffix, unlike the
		// plain 203 on the search screen.
		assertEquals(Arrays.asList("201.0", "202.0", "203.0"), rows(page(shops, R.id.vp_members, 0), 3, R.id.tv_id));
		// Page 1 holds the single new member and page 2 the two active members, each read after
		// its tab is clicked.
		tab(shops, R.id.mcpts_members, 1);
		assertEquals(Arrays.asList("乐童母婴坊（古北店）"), rows(page(shops, R.id.vp_members, 1), 1, R.id.tv_name));
		tab(shops, R.id.mcpts_members, 2);
		ListView active = page(shops, R.id.vp_members, 2);
		assertEquals(Arrays.asList("201.0", "202.0"), rows(active, 2, R.id.tv_id));
		// Row 1 of the active page shows today's date in tv_buy.
		assertEquals(LocalDate.now().toString(), ((TextView) row(active, 1).findViewById(R.id.tv_buy)).getText().toString());
		tapRow(active, 1);
		waitText(opened(MemberShopDetailActivity.class), R.id.tv_name, "宝贝家母婴店（七宝店）");
	}

	@Test
	public void newAndActiveEntriesOpenTheirTabs() throws Exception {
		MainTableActivity main = login();
		tap(main, MemberFragment.class, R.id.tv_newadd);
		MemberShopActivity added = opened(MemberShopActivity.class);
		// The new-member entry opens the same screen, and the expected row is read from page 1.
		assertEquals(Arrays.asList("201.0"), rows(page(added, R.id.vp_members, 1), 1, R.id.tv_id));
		tap(main, MemberFragment.class, R.id.tv_active);
		MemberShopActivity active = opened(MemberShopActivity.class);
		assertEquals(Arrays.asList("201.0", "202.0"), rows(page(active, R.id.vp_members, 2), 2, R.id.tv_id));
		// Starting the screen directly with mCode 9 gives the full member list on page 0.
		Intent nine = new Intent(RuntimeEnvironment.getApplication(), MemberShopActivity.class).putExtra("mCode", 9);
		MemberShopActivity all = Robolectric.buildActivity(MemberShopActivity.class, nine).setup().get();
		assertEquals(Arrays.asList("201.0", "202.0", "203.0"), rows(page(all, R.id.vp_members, 0), 3, R.id.tv_id));
	}

	@Test
	public void clientSearchFiltersByNameAndOpensClientOrItsStock() throws Exception {
		MainTableActivity main = login();
		tap(main, MemberFragment.class, R.id.tv_searchshop);
		MemberShopSearchActivity search = opened(MemberShopSearchActivity.class);
		ListView list = (ListView) search.findViewById(R.id.lv_membershop);
		// Waits for the full list of three first, so that the filtered count of one cannot be
		// confused with the initial load.
		rows(list, 3, R.id.tv_id);
		((EditText) search.findViewById(R.id.et_membershopname)).setText("小橡树");
		search.findViewById(R.id.bt_search).performClick();
		assertEquals(Arrays.asList("203"), rows(list, 1, R.id.tv_id));
		tapRow(list, 0);
		waitText(opened(MemberShopDetailActivity.class), R.id.tv_name, "小橡树母婴用品店（莘庄店）");

		// The client-info entry reuses the search screen, but its rows are checked by warehouse.
		// Tapping row 1 opens stock search with ID extra 2201.
		tap(main, MemberFragment.class, R.id.tv_clientinfo);
		search = opened(MemberShopSearchActivity.class);
		list = (ListView) search.findViewById(R.id.lv_membershop);
		assertEquals(Arrays.asList("2101", "2201", "2301"), rows(list, 3, R.id.tv_warehouse));
		tapRow(list, 1);
		InventorySearchActivity stock = opened(InventorySearchActivity.class);
		assertEquals(2201, stock.getIntent().getIntExtra("ID", 0));
	}

	@Test
	public void clientDetailDialsAndSendsOrTakesReturnWithoutOrder() throws Exception {
		MainTableActivity main = login();
		tap(main, MemberFragment.class, R.id.tv_myshop);
		MemberShopActivity shops = opened(MemberShopActivity.class);
		ListView all = page(shops, R.id.vp_members, 0);
		rows(all, 3, R.id.tv_id);
		tapRow(all, 0);
		MemberShopDetailActivity detail = opened(MemberShopDetailActivity.class);
		waitText(detail, R.id.tv_tel, "13816623071");
		// tv_credit carries the member's address here, checked verbatim.
		assertEquals("上海市长宁区古北路1699号B1-12", text(detail, R.id.tv_credit));
		assertEquals(LocalDate.now().toString(), text(detail, R.id.tv_buy));
		ListView whs = (ListView) detail.findViewById(R.id.mclv_memberorderdetail);
		assertEquals(Arrays.asList("乐童古北店店内仓"), rows(whs, 1, R.id.tv_whname));

		detail.findViewById(R.id.ll_call).performClick();
		// getNextStartedActivity returns the intent the call button started, which here is a dial
		// intent carrying the tel: URI.
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13816623071", dial.getDataString());

		// Sending without an order starts the scan screen with mCode 17 and stores a Classify 1
		// delivery from 100/1100 to member 201/2101.
		detail.findViewById(R.id.bt_sendbynoorder).performClick();
		ScanActivity scan = opened(ScanActivity.class);
		assertEquals(17, scan.getIntent().getIntExtra("mCode", 0));
		assertEquals(made(scan, 1, 100, 1100, 201, 2101), lastDelivery());

		// Taking a return uses mCode 18 and Classify 2, with the parties swapped: from 201/2101 to
		// 100/1100.
		detail.findViewById(R.id.bt_returnbynoorder).performClick();
		scan = opened(ScanActivity.class);
		assertEquals(18, scan.getIntent().getIntExtra("mCode", 0));
		assertEquals(made(scan, 2, 201, 2101, 100, 1100), lastDelivery());
	}

	@Test
	public void pickAClientToSendToOrTakeAReturnFrom() throws Exception {
		MainTableActivity main = login();
		tap(main, MemberFragment.class, R.id.tv_sendbynoorder);
		MemberShopSendAndReturnActivity pick = opened(MemberShopSendAndReturnActivity.class);
		ListView list = (ListView) pick.findViewById(R.id.lv_membershop);
		rows(list, 3, R.id.tv_id);
		// Row 2 is member 203, so the delivery goes to warehouse 2301.
		tapRow(list, 2);
		ScanActivity scan = opened(ScanActivity.class);
		assertEquals(17, scan.getIntent().getIntExtra("mCode", 0));
		assertEquals(made(scan, 1, 100, 1100, 203, 2301), lastDelivery());

		tap(main, MemberFragment.class, R.id.tv_shopreturn);
		pick = opened(MemberShopSendAndReturnActivity.class);
		list = (ListView) pick.findViewById(R.id.lv_membershop);
		rows(list, 3, R.id.tv_id);
		// Row 1 is member 202, so the return comes from 202/2201 to 100/1100.
		tapRow(list, 1);
		scan = opened(ScanActivity.class);
		assertEquals(18, scan.getIntent().getIntExtra("mCode", 0));
		assertEquals(made(scan, 2, 202, 2201, 100, 1100), lastDelivery());
	}

	@Test
	public void pointsShowServerTotalsAndHistoryByDateRange() throws Exception {
		login();
		MyCreditActivity credit = Robolectric.buildActivity(MyCreditActivity.class).setup().get();
		// The user field shows the login name.
		assertEquals("demo", text(credit, R.id.tv_usertel));
		waitText(credit, R.id.tv_balance, "2280");
		assertEquals("3380", text(credit, R.id.tv_accumulationpoints));
		assertEquals("1100", text(credit, R.id.tv_totalexchangepoints));
		// This month's points are recomputed from the store. The sum takes the positive Points of
		// ClientID 100 whose InsertTime starts with the current yyyy-MM, so deductions are left
		// out; for example, +120, +360 and -300 give 480.
		int month = 0;
		for (JsonElement e : server.store().core.getAsJsonArray("points")) {
			JsonObject p = e.getAsJsonObject();
			if (p.get("ClientID").getAsInt() == 100 && p.get("Points").getAsInt() > 0
					&& p.get("InsertTime").getAsString().startsWith(LocalDate.now().toString().substring(0, 7)))
				month += p.get("Points").getAsInt();
		}
		assertEquals("" + month, text(credit, R.id.tv_thismonthpoints));

		credit.findViewById(R.id.ll_changehistory).performClick();
		PointChangeHistory history = opened(PointChangeHistory.class);
		// The first check uses the screen's default range and yields four changes, with row 0
		// dated today.
		history.findViewById(R.id.bt_check).performClick();
		ListView list = (ListView) history.findViewById(R.id.lv_pointchangehistory);
		assertEquals(Arrays.asList("120", "360", "-300", "240"), rows(list, 4, R.id.tv_point));
		assertEquals(LocalDate.now().toString(), ((TextView) row(list, 0).findViewById(R.id.tv_date)).getText().toString());
		// Narrowing the range to between eight and three days ago leaves two changes, checked by
		// their type text.
		pick(history.findViewById(R.id.ll_begindata), LocalDate.now().minusDays(8));
		pick(history.findViewById(R.id.ll_enddata), LocalDate.now().minusDays(3));
		history.findViewById(R.id.bt_check).performClick();
		assertEquals(Arrays.asList("进货积分", "积分兑换"), rows(list, 2, R.id.tv_type));
	}

	@Test
	public void rewardsListThisMonthAndTheirSums() throws Exception {
		MainTableActivity main = login();
		tap(main, HomeFragment.class, R.id.tv_myreward);
		MyRewardActivity reward = opened(MyRewardActivity.class);
		ListView list = (ListView) reward.findViewById(R.id.lv_reward);
		// The four quantities, 10+8+5+3, add up to the 26 total shown below.
		assertEquals(Arrays.asList("10", "8", "5", "3"), rows(list, 4, R.id.tv_quantity));
		assertEquals("26", text(reward, R.id.tv_totalquantity));
		assertEquals("354.5", text(reward, R.id.tv_totalvalue));
	}

	@Test
	public void purchaseOrdersByStateOpenTheirDetail() throws Exception {
		login();
		OrderActivity orders = Robolectric.buildActivity(OrderActivity.class).setup().get();
		String[] sheets = { "DH000401", "DH000402", "DH000403", "DH000404" };
		for (int i = 0; i < sheets.length; i++) {
			// Clicking tab i must leave exactly one sheet on page i.
			tab(orders, R.id.mcpts_order, i);
			assertEquals(Arrays.asList(sheets[i]), rows(page(orders, R.id.vp_order, i), 1, R.id.tv_number));
		}
		// Page 2 is the tab whose row shows the shipping state text.
		ListView shipping = page(orders, R.id.vp_order, 2);
		assertEquals("发货中", ((TextView) row(shipping, 0).findViewById(R.id.tv_state)).getText().toString());
		tapRow(shipping, 0);
		OrderDetailActivity detail = opened(OrderDetailActivity.class);
		waitText(detail, R.id.tv_sheetcode, "DH000403");
		assertEquals("货到付款", text(detail, R.id.tv_paymode));
		assertEquals(LocalDate.now().minusDays(6).toString(), text(detail, R.id.tv_submittime));
		ListView items = (ListView) detail.findViewById(R.id.mclv_orderdetail);
		// Each booked quantity comes as a count with unit suffixes.
		assertEquals(Arrays.asList("3箱", "1箱", "1箱2罐"), rows(items, 3, R.id.tv_bookquantity));
		// The picker and the check button belong to the orders screen, which is still on tab 3
		// from the loop. A begin date two days ago empties that page, so rows waits for a count of
		// zero.
		pick(orders.findViewById(R.id.ll_begindata), LocalDate.now().minusDays(2)); // on the last tab: completed
		orders.findViewById(R.id.bt_check).performClick();
		rows(page(orders, R.id.vp_order, 3), 0, R.id.tv_number);
		tab(orders, R.id.mcpts_order, 0);
		// Page 0 still shows its one sheet after the query.
		assertEquals(Arrays.asList("DH000401"), rows(page(orders, R.id.vp_order, 0), 1, R.id.tv_number));
	}

	@Test
	public void refusedSendAndVanishedOrderOpenNothing() throws Exception {
		MainTableActivity main = login();
		tap(main, MemberFragment.class, R.id.tv_sendbynoorder);
		MemberShopSendAndReturnActivity pick = opened(MemberShopSendAndReturnActivity.class);
		ListView list = (ListView) pick.findViewById(R.id.lv_membershop);
		rows(list, 3, R.id.tv_id);
		// Records the number of deliveries so the refused send can be shown to add none.
		int deliveries = server.store().stock.getAsJsonArray("deliveries").size();
		// Moving member 203 to supplier 10 in the store, after its row is listed, makes the send
		// for that row fail on the server.
		server.store().client(203).addProperty("Supplier", 10); // the member has moved to another supplier
		tapRow(list, 2);
		// Waits until the latest dialog has closed, which marks the end of the request.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		// No screen was started, and the delivery count is unchanged.
		assertNull(Phone.follow());
		assertEquals(deliveries, server.store().stock.getAsJsonArray("deliveries").size());

		OrderActivity orders = Robolectric.buildActivity(OrderActivity.class).setup().get();
		ListView submitted = page(orders, R.id.vp_order, 0);
		rows(submitted, 1, R.id.tv_number);
		// Removing the first order after the list has loaded makes the detail request fail. The
		// detail screen then shows the data_error toast and finishes.
		server.store().stock.getAsJsonArray("orders").remove(0); // order 401 is gone
		tapRow(submitted, 0);
		OrderDetailActivity detail = opened(OrderDetailActivity.class);
		waitForToast(string(R.string.data_error));
		assertTrue(detail.isFinishing());
	}
}

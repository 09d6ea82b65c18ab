/*
 * Drives the stock-check screens under Robolectric against a running test server, and checks both
 * what the screens show and the sheets kept in the server store's "checks" array. Most tests reach
 * a sheet through startCount, which taps a tab's start entry, waits for the sheet in state 盘点中 and
 * then waits for progress dialogs to close. Between UI steps a test may change the store directly,
 * for example the "CheckAllowed" setting or a sheet's "State", and then assert how the app reacts
 * to the server's answer. The helpers poll with waitFor instead of assuming that network answers
 * arrive in a fixed order.
 */
package com.telvolia.mydmapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telvolia.mcslibrary.utils.SharePreferenceUtil;
import com.telvolia.mydmapp.ui.CheckDetaiActivity;
import com.telvolia.mydmapp.ui.CheckHistoryActivity;
import com.telvolia.mydmapp.ui.HomeFragment;
import com.telvolia.mydmapp.ui.MainTableActivity;
import com.telvolia.mydmapp.ui.MemberFragment;
import com.telvolia.mydmapp.ui.ScanInventoryActivity;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.start.Phone;

/** Stock check (issue 10): start a sheet, its actions, counting by scan, and the history. */
public class StockCheckJobTest extends JobTestBase {
	/**
	 * Codes entered in the scan tests. After an upload, CASE and TIN count as one case and one
	 * tin, while ELSEWHERE's row comes back marked 不符.
	 */
	static final String CASE = "0106912345678901215CASE0011", TIN = "0106912345678901215TIN001301", ELSEWHERE = "0106912345678901215TIN002001";

	@Test
	public void startCountOpensSheetWithBookQuantities() throws Exception {
		CheckDetaiActivity sheet = startCount(login(), HomeFragment.class);
		assertEquals(string(R.string.inventory_success), ShadowToast.getTextOfLatestToast());
		// The sheet's tv_id shows the server ID, so parsing it finds the same sheet in the store.
		JsonObject k = check(Integer.parseInt(text(sheet, R.id.tv_id)));
		assertEquals(1100, k.get("WareHouse").getAsInt());
		assertEquals("贝佳长宁店门店仓", text(sheet, R.id.tv_whname));
		assertEquals("盘点中", text(sheet, R.id.tv_state));
		ListView rows = (ListView) sheet.findViewById(R.id.mclv_checkdetail);
		assertEquals(k.getAsJsonArray("Items").size(), rows.getAdapter().getCount());
		View row = rows.getAdapter().getView(0, null, rows); // product 1, lot B20240105: 16 tins held
		// With 16 tins held, 2箱4罐 means six tins a case: 2 × 6 + 4 = 16.
		assertEquals("2箱4罐", ((TextView) row.findViewById(R.id.tv_bookquantity)).getText().toString());
		assertEquals("0箱0罐", ((TextView) row.findViewById(R.id.tv_actcheckquantity)).getText().toString());
		// The loss is shown in tins only: 16 held minus 0 counted gives 16罐.
		assertEquals("16罐", ((TextView) row.findViewById(R.id.tv_lossquantity)).getText().toString());
		assertTrue(shown(sheet.findViewById(R.id.ll_checkbuttons)));
	}

	@Test
	public void startCountIsRefusedWhileASheetIsOpenOrCountingIsOff() throws Exception {
		MainTableActivity main = login();
		int id = Integer.parseInt(text(startCount(main, MemberFragment.class), R.id.tv_id));
		// The store's sheet count is taken before either refused tap, so the check at the end
		// proves neither tap made a sheet.
		int sheets = server.store().stock.getAsJsonArray("checks").size();
		tab(main, MemberFragment.class, R.id.tv_checkinventory).performClick();
		waitForToast("该仓库已有未完成的盘点单（编号" + id + "），请先完成或取消");
		// The sheet opened above is still open, so the second message shows that the out-of-period
		// refusal comes before the open-sheet one.
		settings().addProperty("CheckAllowed", false);
		tab(main, MemberFragment.class, R.id.tv_checkinventory).performClick();
		waitForToast("当前不在盘点期内，不能盘点");
		assertNull(Phone.follow());
		assertEquals(sheets, server.store().stock.getAsJsonArray("checks").size());
	}

	@Test
	public void startCountWithTheServerOutOfReachClosesItsProgressAndSaysSo() throws Exception {
		MainTableActivity main = login();
		View start = tab(main, MemberFragment.class, R.id.tv_checkinventory);
		// The server is stopped only after the entry view is found, so login and the lookup still
		// work and only the start request fails.
		server.stop();
		start.performClick();
		// The latest dialog at this point is the progress dialog opened by the tap.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		waitForToast("IOException");
		assertFalse(progress.isShowing());
	}

	@Test
	public void sheetActionsConfirmUnconfirmAndCancel() throws Exception {
		MainTableActivity main = login();
		CheckDetaiActivity sheet = startCount(main, HomeFragment.class);
		JsonObject k = check(Integer.parseInt(text(sheet, R.id.tv_id)));
		// Nothing has been counted yet, so the difference in the confirm message equals the summed
		// book quantity, at least the 16 tins of the first item.
		int book = 0;
		for (JsonElement e : k.getAsJsonArray("Items"))
			book += e.getAsJsonObject().get("BookQuantity").getAsInt();
		sheet.findViewById(R.id.bt_confirmcheck).performClick();
		assertEquals("盘点差异：" + book + "，确认盘点？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		answer(DialogInterface.BUTTON_POSITIVE);
		waitForText(sheet, R.id.tv_state, "已确认");
		assertEquals(string(R.string.checkdetail_success), ShadowToast.getTextOfLatestToast());
		// Store states used here: 2 after confirming, 8 after withdrawing, 9 after cancelling.
		assertEquals(2, k.get("State").getAsInt());
		assertTrue(shown(sheet.findViewById(R.id.ll_unconfirmbuttons)));
		sheet.findViewById(R.id.bt_unconfirmcheck).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		waitForText(sheet, R.id.tv_state, "已撤回");
		assertEquals(8, k.get("State").getAsInt());
		assertFalse(shown(sheet.findViewById(R.id.ll_unconfirmbuttons)));
		// A new start succeeds, so a withdrawn sheet (State 8) does not block the warehouse the
		// way an open sheet does in the refusal test.
		sheet = startCount(main, HomeFragment.class);
		sheet.findViewById(R.id.bt_cancelcheck).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		waitForText(sheet, R.id.tv_state, "已取消");
		assertEquals(9, check(Integer.parseInt(text(sheet, R.id.tv_id))).get("State").getAsInt());
	}

	@Test
	public void actionOnASheetClosedElsewhereShowsWhyAndReloads() throws Exception {
		CheckDetaiActivity sheet = startCount(login(), HomeFragment.class);
		// The sheet is cancelled in the store behind the app's back. The confirm that follows is
		// refused, and the reload shows the store's state.
		check(Integer.parseInt(text(sheet, R.id.tv_id))).addProperty("State", 9);
		sheet.findViewById(R.id.bt_confirmcheck).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		waitForText(sheet, R.id.tv_state, "已取消");
		assertEquals("盘点单当前状态不允许此操作", ShadowToast.getTextOfLatestToast());
		assertFalse(shown(sheet.findViewById(R.id.ll_checkbuttons)));
	}

	@Test
	public void scanCountsTypedAndCameraCodesAndSavesUnsentOnLeaving() throws Exception {
		CheckDetaiActivity sheet = startCount(login(), HomeFragment.class);
		int id = Integer.parseInt(text(sheet, R.id.tv_id));
		ScanInventoryActivity scan = openScan(sheet);
		EditText code = (EditText) scan.findViewById(R.id.et_code);
		// The trailing newline is what submits each typed code.
		code.setText(CASE + "\n");
		code.setText(ELSEWHERE + "\n");
		cameraScans(scan, TIN);
		// The empty code adds no row and raises a toast, so the list keeps three rows: CASE,
		// ELSEWHERE and TIN.
		code.setText("https://trace.example/q?code=\n"); // nothing after "=": no code
		assertEquals(string(R.string.scan_addcodefrist), ShadowToast.getTextOfLatestToast());
		assertEquals(3, ((ListView) scan.findViewById(R.id.mclv_sacncode)).getAdapter().getCount());
		scan.findViewById(R.id.bt_batcode).performClick();
		AlertDialog result = alert();
		assertEquals("上传成功：1箱1听！", shadowOf(result).getTitle().toString());
		ListView lines = (ListView) shadowOf(result).getView();
		assertEquals("成功", cell(lines, 0, R.id.tv_result));
		assertEquals(ELSEWHERE, cell(lines, 1, R.id.tv_code));
		assertEquals("不符", cell(lines, 1, R.id.tv_result));
		// Seven counted units fit one case of six plus one tin, and the first item takes the
		// case's six.
		assertEquals(7, check(id).getAsJsonArray("Counted").size());
		assertEquals(6, check(id).getAsJsonArray("Items").get(0).getAsJsonObject().get("ActCheckQuantity").getAsInt());
		result.dismiss();
		// This code is typed but not uploaded. The positive answer on leaving stores it under the
		// "Codes" preferences, keyed by the sheet ID.
		code.setText("0106912345678901215CASE0012\n");
		scan.onBackPressed();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(scan.isFinishing());
		scan = openScan(sheet);
		assertEquals(1, ((ListView) scan.findViewById(R.id.mclv_sacncode)).getAdapter().getCount());
		assertEquals(1, ((List<?>) new SharePreferenceUtil(scan, "Codes").getObjectValue("" + id)).size());
		scan.findViewById(R.id.bt_batcode).performClick();
		alert().dismiss();
		scan.onBackPressed(); // all sent: leaves without asking, and the saved code is dropped
		assertTrue(scan.isFinishing());
		assertNull(new SharePreferenceUtil(scan, "Codes").getObjectValue("" + id));
	}

	@Test
	public void countingOffRefusesUploadClosesScanAndHidesSheetButtons() throws Exception {
		MainTableActivity main = login();
		CheckDetaiActivity sheet = startCount(main, HomeFragment.class);
		int id = Integer.parseInt(text(sheet, R.id.tv_id));
		ScanInventoryActivity scan = openScan(sheet);
		// Counting is turned off while the scan screen is already open, so only the upload meets
		// the refusal.
		settings().addProperty("CheckAllowed", false);
		((EditText) scan.findViewById(R.id.et_code)).setText(CASE + "\n");
		scan.findViewById(R.id.bt_batcode).performClick();
		waitForToast(string(R.string.bat_error));
		// The progress dialog must close before the store is read, so the failed upload has
		// finished.
		settle();
		assertEquals(0, check(id).getAsJsonArray("Counted").size());
		sheet.findViewById(R.id.bt_continuecheck).performClick();
		// The scan screen still opens, then closes itself once the server refuses.
		scan = opened(ScanInventoryActivity.class);
		waitForToast("当前不在盘点期内，不能盘点");
		assertTrue(scan.isFinishing());
		tab(main, MemberFragment.class, R.id.tv_checkhistory).performClick();
		CheckHistoryActivity history = opened(CheckHistoryActivity.class);
		// A fresh set takes the first list that has an adapter, and the newest sheet leads it.
		ListView open = list(history, new HashSet<Adapter>());
		open.performItemClick(open.getAdapter().getView(0, null, open), 0, 0); // newest first: the new sheet
		CheckDetaiActivity reopened = opened(CheckDetaiActivity.class);
		waitForText(reopened, R.id.tv_id, "" + id);
		// The reopened sheet loads first and only then hides its buttons, so the test waits for
		// that instead of asserting at once.
		waitFor(() -> !shown(reopened.findViewById(R.id.ll_checkbuttons)));
		assertEquals("当前不在盘点期内，不能盘点", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void historyTabsListSheetsByStateAndDateAndOpenOne() throws Exception {
		tab(login(), MemberFragment.class, R.id.tv_checkhistory).performClick();
		CheckHistoryActivity history = opened(CheckHistoryActivity.class);
		Set<Adapter> seen = new HashSet<>();
		// Expected contents of the four tabs in order. A null ID means the tab's list is empty.
		String[] ids = { "204", null, "202", "203" }, labels = { "审核中", "已确认", "被撤回", "被取消" };
		for (int tab = 0; tab < 4; tab++) {
			if (tab > 0)
				((ViewGroup) history.findViewById(R.id.mcpts_checkhistory)).getChildAt(2 * tab).performClick();
			// The shared set makes each call return the list whose adapter is new, that is, the
			// one filled for the tab just chosen.
			ListView rows = list(history, seen);
			assertEquals(ids[tab] == null ? 0 : 1, rows.getAdapter().getCount());
			if (ids[tab] != null) {
				assertEquals(ids[tab], cell(rows, 0, R.id.tv_id));
				assertEquals(labels[tab], cell(rows, 0, R.id.tv_state));
				// Ten characters fits a date written as year-month-day, for example 2000-01-01.
				assertEquals(10, cell(rows, 0, R.id.tv_confirmdate).length());
			}
		}
		((ViewGroup) history.findViewById(R.id.mcpts_checkhistory)).getChildAt(2).performClick();
		list(history, seen);
		Calendar from = Calendar.getInstance();
		from.add(Calendar.DATE, -60); // sheet 201 is 40 days old, before the default month
		history.findViewById(R.id.ll_begindata).performClick();
		View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Year rows count from 1970, so the row is the year minus 1970.
		pick(picker, R.id.lv_year, from.get(Calendar.YEAR) - 1970);
		// Calendar.MONTH is zero-based, which matches month rows starting at January.
		pick(picker, R.id.lv_month, from.get(Calendar.MONTH));
		pick(picker, R.id.lv_date, 0);
		// Row 0 of the day list is the first of the month, hence the fixed "-01".
		assertEquals(String.format("%tY-%<tm-01", from), text(history, R.id.tv_begindata));
		history.findViewById(R.id.bt_check).performClick();
		ListView rows = list(history, seen);
		assertEquals("201", cell(rows, 0, R.id.tv_id));
		assertEquals("贝佳长宁店门店仓", cell(rows, 0, R.id.tv_warehouse));
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		CheckDetaiActivity sheet = opened(CheckDetaiActivity.class);
		waitForText(sheet, R.id.tv_state, "已确认");
		assertTrue(shown(sheet.findViewById(R.id.ll_unconfirmbuttons)));
		assertFalse(shown(sheet.findViewById(R.id.ll_checkbuttons)));
	}

	// ---- helpers ----

	/** Taps a tab's "start count" entry and waits for the new sheet to load (and 1037 to answer). */
	private CheckDetaiActivity startCount(MainTableActivity main, Class<? extends Fragment> tab) throws Exception {
		tab(main, tab, R.id.tv_checkinventory).performClick();
		CheckDetaiActivity sheet = opened(CheckDetaiActivity.class);
		waitForText(sheet, R.id.tv_state, "盘点中");
		settle();
		return sheet;
	}

	private ScanInventoryActivity openScan(CheckDetaiActivity sheet) throws Exception {
		sheet.findViewById(R.id.bt_continuecheck).performClick();
		ScanInventoryActivity scan = opened(ScanInventoryActivity.class);
		settle();
		return scan;
	}

	private View tab(MainTableActivity main, Class<? extends Fragment> type, int id) throws Exception {
		// A one-slot array lets the polling lambda hand its find back. If several fragments match,
		// the last one wins.
		View[] found = new View[1];
		waitFor(() -> {
			for (Fragment f : main.getSupportFragmentManager().getFragments())
				if (type.isInstance(f) && f.getView() != null)
					found[0] = f.getView().findViewById(id);
			return found[0] != null;
		});
		return found[0];
	}

	/** Waits until no progress dialog shows. */
	private void settle() throws Exception {
		waitFor(() -> {
			// Alert dialogs are skipped, so an open confirm or result dialog does not hold up the
			// wait.
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (!(d instanceof AlertDialog) && d.isShowing())
					return false;
			return true;
		});
	}

	private AlertDialog alert() throws Exception {
		// The latest alert dialog must both exist and be showing; a dismissed earlier one does not
		// count.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void answer(int button) throws Exception {
		alert().getButton(button).performClick();
		// Idling the main looper runs the work that the click posted before the caller checks
		// anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void waitForText(Activity a, int id, String text) throws Exception {
		waitFor(() -> text.equals(text(a, id)));
	}

	/** The history page list that gets a new adapter (an answer to the query just sent). */
	private ListView list(CheckHistoryActivity history, Set<Adapter> seen) throws Exception {
		ViewPager pager = (ViewPager) history.findViewById(R.id.vp_checkhistory);
		ListView[] found = new ListView[1];
		waitFor(() -> {
			// seen.add returns false for an adapter met before, so only a newly set adapter is
			// picked. Each one found is recorded, and if two are new the later child wins.
			for (int i = 0; i < pager.getChildCount(); i++)
				if (pager.getChildAt(i) instanceof ListView && ((ListView) pager.getChildAt(i)).getAdapter() != null
						&& seen.add(((ListView) pager.getChildAt(i)).getAdapter()))
					found[0] = (ListView) pager.getChildAt(i);
			return found[0] != null;
		});
		settle();
		return found[0];
	}

	private static void pick(View picker, int list, int row) {
		ListView lv = (ListView) picker.findViewById(list);
		// The row number is passed as both the position and the id.
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
	}

	private JsonObject settings() {
		return server.store().stock.getAsJsonObject("settings");
	}

	/**
	 * A linear search by "ID". It returns null when no sheet matches, and the callers' get calls
	 * then throw.
	 */
	private JsonObject check(int id) {
		for (JsonElement e : server.store().stock.getAsJsonArray("checks"))
			if (e.getAsJsonObject().get("ID").getAsInt() == id)
				return e.getAsJsonObject();
		return null;
	}
}

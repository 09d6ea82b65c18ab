/*
 * Covers the stock and tracing screens reached from the main screen's tabs: building an
 * initial-stock sheet by scanning codes, uploading, confirming or cancelling it, searching own or
 * a client's stock, and tracing a code's history. Tests log in, open a tab through tab(), then
 * drive the screen. They compare list cells, dialogs and toasts with the stub server's stock data,
 * which putIn and whOfTin read back after each step. The scanner helper here sets a whole code and
 * its newline at once.
 */
package com.telvolia.mydmapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telvolia.mcslibrary.utils.SharePreferenceUtil;
import com.telvolia.mydmapp.ui.CaseProductInfoActivity;
import com.telvolia.mydmapp.ui.InventorySearchActivity;
import com.telvolia.mydmapp.ui.MainTableActivity;
import com.telvolia.mydmapp.ui.MemberShopSearchActivity;
import com.telvolia.mydmapp.ui.PutInDetailActivity;
import com.telvolia.mydmapp.ui.ScanInitInventoryActivity;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StockAndTraceJobTest extends JobTestBase {
	/**
	 * Codes from the server's stock data: two cases and a tin whose product suffix is 01 and 02,
	 * plus CASE11, which the initial-stock upload reports as already in stock.
	 */
	private static final String CASE32 = "0106912345678901215CASE0032", CASE33 = "0106912345678901215CASE0033",
			TIN3401 = "0106912345678902215TIN003401", CASE11 = "0106912345678901215CASE0011";

	/** Taps the bottom tab with that title and returns the view of its page. */
	private View tab(MainTableActivity main, int title) throws Exception {
		ViewGroup strip = (ViewGroup) main.findViewById(R.id.mcps_bottom);
		for (int i = 0; i < strip.getChildCount(); i++)
			if (strip.getChildAt(i) instanceof TextView && string(title).equals(((TextView) strip.getChildAt(i)).getText().toString()))
				strip.getChildAt(i).performClick();
		// After the click the page's fragment is taken from the pager adapter at the current item,
		// then waited on until its view exists.
		ViewPager pager = (ViewPager) main.findViewById(R.id.vp_container);
		final Fragment f = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
		waitFor(() -> f.getView() != null);
		return f.getView();
	}

	private void waitForRows(final ListView list, final int n) throws Exception {
		// Waits for an exact row count, so a list that is still filling, or has more rows, keeps
		// the wait going.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == n);
	}

	/** A hardware scanner types the code and a newline into the field. */
	private static void scanner(Activity screen, String code) {
		((EditText) screen.findViewById(R.id.et_code)).setText(code + "\n");
	}

	private JsonObject putIn(int id) {
		for (JsonElement e : server.store().stock.getAsJsonArray("putins"))
			if (e.getAsJsonObject().get("ID").getAsInt() == id)
				return e.getAsJsonObject();
		return null;
	}

	/**
	 * Finds the tin in any case's Tins array and returns its WareHouse; -1 when no tin matches, so
	 * a missing tin is not mistaken for warehouse 0.
	 */
	private int whOfTin(String tin) {
		for (JsonElement c : server.store().stock.getAsJsonArray("codes"))
			for (JsonElement t : c.getAsJsonObject().getAsJsonArray("Tins"))
				if (t.getAsJsonObject().get("Code").getAsString().equals(tin))
					return t.getAsJsonObject().get("WareHouse").getAsInt();
		return -1;
	}

	private ScanInitInventoryActivity newInitialStock() throws Exception {
		// Opening the initial-stock screen creates its sheet on the server, and the screen's ID
		// extra holds the sheet's ID.
		tab(login(), R.string.maintable_business).findViewById(R.id.tv_initinventory).performClick();
		return opened(ScanInitInventoryActivity.class);
	}

	@Test
	public void initialStockUploadsCodesShowsThemAndConfirmAddsThemToStock() throws Exception {
		ScanInitInventoryActivity scan = newInitialStock();
		int sheet = scan.getIntent().getIntExtra("ID", 0);
		// The new sheet belongs to warehouse 1100.
		assertEquals(1100, putIn(sheet).get("WareHouse").getAsInt());
		scanner(scan, CASE32);
		// One code by scanner and three by camera give four rows.
		cameraScans(scan, CASE33, TIN3401, CASE11);
		ListView codes = (ListView) scan.findViewById(R.id.mclv_sacncode);
		assertEquals(4, codes.getAdapter().getCount());
		scan.findViewById(R.id.bt_batcode).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
		// Only three of the four codes count, as 2 packages and 1 tin: CASE11 in row 3 gets a
		// different result text, while row 0 succeeds.
		assertEquals(string(R.string.scan_batsuccess) + "：2" + string(R.string.scan_package) + "1" + string(R.string.scan_tin) + "！",
				shadowOf(report).getTitle().toString());
		ListView results = (ListView) shadowOf(report).getView();
		assertEquals(CASE11, cell(results, 3, R.id.tv_code));
		assertEquals("已入库", cell(results, 3, R.id.tv_result));
		assertEquals("成功", cell(results, 0, R.id.tv_result));

		scan.findViewById(R.id.bt_scanedcode).performClick();
		PutInDetailActivity detail = opened(PutInDetailActivity.class);
		ListView lines = (ListView) detail.findViewById(R.id.mclv_productorderdetail);
		// The detail lists the sheet's tins in 13 rows with product code, name, case code in
		// tv_pcode and tin code; the loose tin's row names its parent case CASE0034.
		waitForRows(lines, 13);
		assertEquals(putIn(sheet).get("SheetCode").getAsString(), text(detail, R.id.tv_sheetcode));
		assertEquals("贝佳长宁店门店仓", text(detail, R.id.tv_supplier));
		assertEquals("6912345678901", cell(lines, 0, R.id.tv_productcode));
		assertEquals("金装婴儿配方奶粉1段 900g", cell(lines, 0, R.id.tv_productname));
		assertEquals(CASE32, cell(lines, 0, R.id.tv_pcode));
		assertEquals("0106912345678901215TIN003201", cell(lines, 0, R.id.tv_code));
		assertEquals(TIN3401, cell(lines, 12, R.id.tv_code));
		assertEquals("0106912345678902215CASE0034", cell(lines, 12, R.id.tv_pcode));

		// Confirm sets the sheet to state 2 and moves the uploaded tins to warehouse 1100,
		// including tins of a scanned case such as TIN003306; TIN003402, the unscanned sibling of
		// the loose tin, stays at 0.
		scan.findViewById(R.id.bt_confirmcheck).performClick();
		waitForToast("操作成功！");
		assertTrue(scan.isFinishing());
		assertEquals(2, putIn(sheet).get("State").getAsInt());
		assertEquals(1100, whOfTin("0106912345678901215TIN003306"));
		assertEquals(1100, whOfTin(TIN3401));
		assertEquals(0, whOfTin("0106912345678902215TIN003402"));
	}

	@Test
	public void initialStockRefusesUnsentCodesAndEmptySheetAndCancelDropsTheSheet() throws Exception {
		ScanInitInventoryActivity scan = newInitialStock();
		int sheet = scan.getIntent().getIntExtra("ID", 0);
		// Uploading with no codes is refused on the screen; confirming the empty sheet is refused
		// with the server's message, and the screen stays open.
		scan.findViewById(R.id.bt_batcode).performClick();
		assertEquals(string(R.string.scan_addcodefrist), ShadowToast.getTextOfLatestToast());
		scan.findViewById(R.id.bt_confirmcheck).performClick();
		waitForToast("入库单中没有产品，请先扫码");
		assertFalse(scan.isFinishing());
		scanner(scan, CASE32);
		// Scanning CASE32 twice keeps one row and shows the already-scanned toast.
		scanner(scan, CASE32);
		assertEquals(string(R.string.scan_codehassacned), ShadowToast.getTextOfLatestToast());
		scan.onBackPressed(); // save the unsent code and leave, then come back to it
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(scan.isFinishing());
		// Rebuilt with the same intent, the screen restores the code saved for this sheet.
		scan = Robolectric.buildActivity(ScanInitInventoryActivity.class, scan.getIntent()).setup().get();
		// Cancel is refused while a scanned code is unsent, and the server's sheet still holds no
		// codes.
		scan.findViewById(R.id.bt_cancelcheck).performClick();
		assertEquals("已经扫描了物流码，且尚未上传，请先上传物流码！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, putIn(sheet).getAsJsonArray("Codes").size());
		final AlertDialog saveDialog = ShadowAlertDialog.getLatestAlertDialog();
		scan.findViewById(R.id.bt_batcode).performClick();
		// Waits for both the server to hold the code and a result dialog different from the save
		// prompt left over from leaving.
		waitFor(() -> putIn(sheet).getAsJsonArray("Codes").size() == 1 && ShadowAlertDialog.getLatestAlertDialog() != saveDialog);
		scan.onBackPressed(); // all sent: leaves without asking, and the saved code is dropped
		assertTrue(scan.isFinishing());
		// The codes saved under the sheet ID in the Codes preferences are removed on leaving.
		assertNull(new SharePreferenceUtil(scan, "Codes").getObjectValue("" + sheet));
		scan = Robolectric.buildActivity(ScanInitInventoryActivity.class, scan.getIntent()).setup().get();
		// With everything sent, cancel succeeds: the sheet is deleted, and the case's tins were
		// never moved, so they stay at warehouse 0.
		scan.findViewById(R.id.bt_cancelcheck).performClick();
		waitForToast("操作成功！");
		assertTrue(scan.isFinishing());
		assertNull(putIn(sheet));
		assertEquals(0, whOfTin("0106912345678901215TIN003201"));
	}

	@Test
	public void refusedUploadToADroppedPutInClosesItsProgressDialog() throws Exception {
		ScanInitInventoryActivity scan = newInitialStock();
		// Removes the open screen's sheet from the server while holding the store's lock, so the
		// following upload targets a sheet that no longer exists.
		synchronized (server.store()) {
			server.store().stock.getAsJsonArray("putins").remove(putIn(scan.getIntent().getIntExtra("ID", 0)));
		}
		scanner(scan, CASE32);
		scan.findViewById(R.id.bt_batcode).performClick();
		waitForToast(string(R.string.bat_error));
		assertFalse("progress dialog left up", ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void stockSearchFromHomeListsOwnStock() throws Exception {
		tab(login(), R.string.maintable_home).findViewById(R.id.tv_inventory).performClick();
		InventorySearchActivity search = opened(InventorySearchActivity.class);
		ListView rows = (ListView) search.findViewById(R.id.lv_inventory);
		// Own stock has five rows; quantities show a case count followed by a tin count.
		waitForRows(rows, 5);
		assertEquals(string(R.string.inventory_searchinventory), ((TextView) search.findViewById(R.id.tv_titlebarmiddletext)).getText().toString());
		assertEquals("金装婴儿配方奶粉1段 900g", cell(rows, 0, R.id.tv_productname));
		assertEquals("B20240105", cell(rows, 0, R.id.tv_lotnumber));
		assertEquals("2箱4罐", cell(rows, 0, R.id.tv_quantity));
		assertEquals("1箱0罐", cell(rows, 4, R.id.tv_quantity));
	}

	@Test
	public void stockSearchFromClientInfoListsThatClientsWarehouse() throws Exception {
		tab(login(), R.string.maintable_business).findViewById(R.id.tv_clientinfo).performClick();
		MemberShopSearchActivity clients = opened(MemberShopSearchActivity.class);
		ListView list = (ListView) clients.findViewById(R.id.lv_membershop);
		waitForRows(list, 3);
		int row = 0;
		// Finds the client by name instead of relying on the order of the client list.
		while (!"宝贝家母婴店（七宝店）".equals(cell(list, row, R.id.tv_name)))
			row++;
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		InventorySearchActivity search = opened(InventorySearchActivity.class);
		// The stock screen takes the chosen client's name as its title, and its three rows are
		// that client's stock.
		assertEquals("宝贝家母婴店（七宝店）", ((TextView) search.findViewById(R.id.tv_titlebarmiddletext)).getText().toString());
		ListView rows = (ListView) search.findViewById(R.id.lv_inventory);
		waitForRows(rows, 3);
		assertEquals("B20240312", cell(rows, 0, R.id.tv_lotnumber));
		assertEquals("金装幼儿配方奶粉3段 900g", cell(rows, 2, R.id.tv_productname));
		assertEquals("1箱0罐", cell(rows, 2, R.id.tv_quantity));
	}

	@Test
	public void productTraceShowsTheCodesHistoryFromScannerAndCamera() throws Exception {
		tab(login(), R.string.maintable_home).findViewById(R.id.tv_searchproduct).performClick();
		CaseProductInfoActivity trace = opened(CaseProductInfoActivity.class);
		ListView lines = (ListView) trace.findViewById(R.id.mclv_caseproduct);
		scanner(trace, "0106912345678901215CASE0024");
		waitForRows(lines, 6);
		assertEquals("0106912345678901215CASE0024", ((EditText) trace.findViewById(R.id.et_code)).getText().toString());
		// Trace dates are relative to today, so the first row, production, starts with the date
		// 120 days back in ISO form.
		String made = LocalDate.now().minusDays(120).toString();
		assertTrue(cell(lines, 0, R.id.tv_description).startsWith(made));
		assertTrue(cell(lines, 0, R.id.tv_description).contains("生产下线：金装婴儿配方奶粉1段 900g，批号B20240312"));
		// Rows follow the history in order: production in row 0, the shipment in row 2 and the
		// sign-in in row 5.
		assertTrue(cell(lines, 2, R.id.tv_description).contains("发往 小橡树母婴用品店（莘庄店）"));
		assertTrue(cell(lines, 5, R.id.tv_description).contains("签收：贝佳母婴生活馆（长宁店）"));

		cameraScans(trace, "0106912345678901215TIN002001");
		// A camera scan of a tin from another case replaces the six rows, so the wait checks both
		// the count and the new last sign-in row.
		waitFor(() -> lines.getAdapter().getCount() == 6 && cell(lines, 5, R.id.tv_description).contains("签收：乐童母婴坊（古北店）"));
		// The camera result is also written into the code field.
		assertEquals("0106912345678901215TIN002001", ((EditText) trace.findViewById(R.id.et_code)).getText().toString());
	}

	@Test
	public void productTraceOfAnUnknownCodeShowsTheServersMessage() throws Exception {
		tab(login(), R.string.maintable_home).findViewById(R.id.tv_searchproduct).performClick();
		CaseProductInfoActivity trace = opened(CaseProductInfoActivity.class);
		scanner(trace, "0106912345678901215CASE0024");
		ListView lines = (ListView) trace.findViewById(R.id.mclv_caseproduct);
		waitForRows(lines, 6);
		scanner(trace, "0106999999999999215CASE9999");
		waitForToast("未找到该码的追溯信息");
		// An unknown code empties the list and shows the server's message.
		assertEquals(0, lines.getAdapter().getCount());
		// Clears earlier toasts so the wait below must see a new one, caused by the empty code.
		ShadowToast.reset();
		scanner(trace, "https://trace.example/q?code="); // nothing after "=": an empty code is asked
		assertEquals("", ((EditText) trace.findViewById(R.id.et_code)).getText().toString());
		waitForToast("未找到该码的追溯信息");
	}
}

/*
 * Drives the delivery scan screen end to end through Robolectric against the stub server. Each
 * test reaches ScanActivity either from a delivery's detail screen or from the member list. It
 * then feeds codes through a simulated keyboard scanner or camera preview frames and presses the
 * upload and confirm buttons. Afterwards it checks the screen's code list, the result dialog, the
 * toasts, and the server store's deliveries and recorded write calls. The field detail, set by
 * fromDetail, lets a later step reopen the scan screen from the same detail screen.
 */
package com.telvolia.mydmapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.telvolia.mcslibrary.qcode.activity.MipcaActivityCapture;
import com.telvolia.mydmapp.entity.PutINCode;
import com.telvolia.mydmapp.ui.MemberShopSendAndReturnActivity;
import com.telvolia.mydmapp.ui.ProductOrderDetailActivity;
import com.telvolia.mydmapp.ui.ScanActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.Call;

public class ScanJobTest extends JobTestBase {
	/**
	 * The pieces of every generated code: a fixed prefix, then a two-digit product suffix, then a
	 * case or tin marker, then two-digit numbers.
	 */
	private static final String C = "01069123456789", CASE = "215CASE00", TIN = "215TIN00";

	/** Case code nn of product barcode suffix p (01..04), e.g. kase(1, 11) = 0106912345678901215CASE0011. */
	private static String kase(int p, int n) {
		return C + String.format("%02d", p) + CASE + String.format("%02d", n);
	}

	/**
	 * Like kase but with the tin marker and two numbers, case n then tin t, so tin(3, 4, 1) gives
	 * 0106912345678903215TIN000401.
	 */
	private static String tin(int p, int n, int t) {
		return C + String.format("%02d", p) + TIN + String.format("%02d%02d", n, t);
	}

	/**
	 * Kept after fromDetail returns so leavingWithCodesOffersSaveDiscardOrStay can press the same
	 * scan button again once a scan screen has finished.
	 */
	private ProductOrderDetailActivity detail;

	/** Opens the delivery's detail as its list row does and presses its scan button. */
	private ScanActivity fromDetail(int deliveryID, final int button) throws Exception {
		login();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductOrderDetailActivity.class).putExtra("deliveryID", deliveryID);
		detail = Robolectric.buildActivity(ProductOrderDetailActivity.class, intent).setup().get();
		// Waits for the row holding the button to be shown, so the click lands on a visible
		// button.
		waitFor(() -> shown((android.view.View) detail.findViewById(button).getParent()));
		detail.findViewById(button).performClick();
		return opened(ScanActivity.class);
	}

	/** Opens the member list for send (17) or return (18) and taps the member. */
	private ScanActivity fromMembers(int mCode, int member) throws Exception {
		login();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemberShopSendAndReturnActivity.class).putExtra("mCode", mCode);
		final ListView lv = (ListView) Robolectric.buildActivity(MemberShopSendAndReturnActivity.class, intent).setup().get()
				.findViewById(R.id.lv_membershop);
		// Waits for the adapter, since the loop below reads both the row count and the row maps
		// from it.
		waitFor(() -> lv.getAdapter() != null);
		// IDs are compared through parseDouble so that a number held as 202.0, as Gson keeps
		// numbers in untyped maps, still matches 202; every matching row is clicked.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (Double.parseDouble(((Map<?, ?>) lv.getAdapter().getItem(i)).get("ID").toString()) == member)
				lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		return opened(ScanActivity.class);
	}

	/** The hardware scanner types each code, a character at a time, ending it with a newline. */
	private static void scanner(ScanActivity scan, String... codes) {
		EditText et = (EditText) scan.findViewById(R.id.et_code);
		// Appending one character at a time lets the field's text watcher see each keystroke as a
		// real scanner would, with the newline ending each code; an empty string yields only a
		// newline.
		for (String code : codes)
			for (char ch : (code + "\n").toCharArray())
				et.append(String.valueOf(ch));
	}

	private static List<String> codes(ScanActivity scan) {
		// Collects each PutINCode row's ProductCode in list order; an unset adapter gives an empty
		// list instead of failing.
		ListAdapter a = ((ListView) scan.findViewById(R.id.mclv_sacncode)).getAdapter();
		List<String> out = new ArrayList<>();
		for (int i = 0; a != null && i < a.getCount(); i++)
			out.add(((PutINCode) a.getItem(i)).ProductCode);
		return out;
	}

	/** Presses the upload button and returns the result dialog's title and its rows "n code result". */
	private List<String> upload(ScanActivity scan, int button) throws Exception {
		// The dialog shown before the click is remembered, so the wait ends only when a new dialog
		// object appears and not on one left from an earlier upload.
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		scan.findViewById(button).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		List<String> out = new ArrayList<>();
		out.add(shadowOf(d).getTitle().toString());
		// The dialog's view is its result ListView; each row map yields Sortid, Code and Result
		// joined by spaces, giving strings such as "1 <code> <result text>".
		ListAdapter rows = ((ListView) shadowOf(d).getView()).getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			Map<?, ?> r = (Map<?, ?>) rows.getItem(i);
			out.add(r.get("Sortid") + " " + r.get("Code") + " " + r.get("Result"));
		}
		return out;
	}

	private static void press(int button) {
		// Idling the main looper after the click runs the dialog's handler, such as finishing the
		// screen, before the caller checks anything.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private String title(int packages, int tins) {
		// Builds the expected result title from resources, e.g. title(2, 1) joins the success
		// text, 2, the package word, 1, the tin word and the closing mark.
		return string(R.string.scan_batsuccess) + "：" + packages + string(R.string.scan_package) + tins + string(R.string.scan_tin) + "！";
	}

	private JsonObject delivery(int id) {
		// Looks the delivery up by ID in the server store's stock; null when none matches, so
		// state() throws on an unknown ID.
		for (JsonElement d : server.store().stock.getAsJsonArray("deliveries"))
			if (d.getAsJsonObject().get("ID").getAsInt() == id)
				return d.getAsJsonObject();
		return null;
	}

	private int state(int id) {
		return delivery(id).get("State").getAsInt();
	}

	private List<String> methods() {
		List<String> out = new ArrayList<>();
		// The call list is copied before the loop so that calls recorded while it is read do not
		// change the list under the iteration. Only write operations are kept: names starting
		// Delivery_ except the Delivery_Get reads, with the nine-character prefix cut off, so
		// Delivery_Depart becomes Depart.
		for (Call c : new ArrayList<>(server.store().calls))
			if (c.method.startsWith("Delivery_") && !c.method.startsWith("Delivery_Get"))
				out.add(c.method.substring(9));
		return out;
	}

	/** An NV21 preview frame (640x480, the camera's preview size) showing the code; vertical turns it across the frame. */
	private static byte[] frame(String code, BarcodeFormat format, boolean vertical) throws Exception {
		int w = 640, h = 480;
		// NV21 holds a full-size luminance plane followed by a half-size interleaved chroma plane,
		// so 640x480 needs 307200 + 153600 = 460800 bytes.
		byte[] f = new byte[w * h * 3 / 2];
		// Luminance 255 makes the frame white and chroma 128 makes it colourless; with a null code
		// that blank frame is returned.
		Arrays.fill(f, (byte) 255);
		Arrays.fill(f, w * h, f.length, (byte) 128);
		if (code == null)
			return f;
		// Upright codes are encoded 400x400; vertical ones are encoded 460 wide and 120 high and
		// then turned so the long side runs down the frame.
		BitMatrix m = new MultiFormatWriter().encode(code, format, vertical ? 460 : 400, vertical ? 120 : 400);
		for (int y = 0; y < m.getHeight(); y++)
			for (int x = 0; x < m.getWidth(); x++)
				if (m.get(x, y))
					f[vertical ? (x + 10) * w + 300 + y : (y + 40) * w + 120 + x] = 0;
		return f;
	}

	@Test
	public void signInUploadsCodesAndListsEachResult() throws Exception {
		ScanActivity scan = fromDetail(101, R.id.bt_scansignin);
		assertEquals(string(R.string.scan_titlesignin), ((TextView) scan.findViewById(R.id.tv_titlebarmiddletext)).getText().toString());
		// The code is taken from the first link after c= and from the second as its last path
		// segment; the link with nothing after c= adds no row, so four codes remain.
		scanner(scan, "http://t.example/q?c=" + kase(1, 1), "https://t.example/c/" + tin(3, 4, 1), "http://t.example/q?c=", kase(1, 11), kase(1, 99));
		assertEquals(Arrays.asList(kase(1, 1), tin(3, 4, 1), kase(1, 11), kase(1, 99)), codes(scan));
		// First upload: one package and one tin succeed, while kase(1, 11) and kase(1, 99) each
		// get their own row with a different failure text.
		assertEquals(Arrays.asList(title(1, 1), "1 " + kase(1, 1) + " 成功", "2 " + tin(3, 4, 1) + " 成功", "3 " + kase(1, 11) + " 不符",
				"4 " + kase(1, 99) + " 无效"), upload(scan, R.id.bt_confirmsignin));
		// With every code already sent, a second confirm only asks for new codes.
		scan.findViewById(R.id.bt_confirmsignin).performClick();
		assertEquals(string(R.string.scan_addcodefrist), ShadowToast.getTextOfLatestToast());
		scanner(scan, kase(1, 2), kase(2, 3), tin(3, 4, 2));
		// The second dialog numbers all seven codes 1 to 7, keeping the first four rows, while its
		// title counts only the three new ones as 2 packages and 1 tin.
		List<String> second = upload(scan, R.id.bt_confirmsignin);
		assertEquals(title(2, 1), second.get(0));
		assertEquals(Arrays.asList("1 " + kase(1, 1) + " 成功", "4 " + kase(1, 99) + " 无效", "7 " + tin(3, 4, 2) + " 成功"),
				Arrays.asList(second.get(1), second.get(4), second.get(7)));
		// The delivery ends in state 4 after two batch sign-in calls, one per upload, with no
		// separate confirm call.
		assertEquals(4, state(101));
		assertEquals(Arrays.asList("BatSignInByCodeJson", "BatSignInByCodeJson"), methods());
	}

	@Test
	public void cameraCodesShipAPreparingDelivery() throws Exception {
		ScanActivity scan = fromDetail(112, R.id.bt_scandelivery);
		scan.findViewById(R.id.bt_scancode).performClick();
		MipcaActivityCapture capture = opened(MipcaActivityCapture.class);
		// The scan screen passes a size extra of 6 to the camera screen.
		assertEquals(6, capture.getIntent().getIntExtra("size", 0));
		// The camera field is private, so reflection fetches it to feed preview frames through the
		// shadow camera's callback.
		Field f = MipcaActivityCapture.class.getDeclaredField("camera");
		f.setAccessible(true);
		Camera camera = (Camera) f.get(capture);
		assertTrue(shadowOf(camera).isPreviewing());
		// Feeds the same QR code twice, then a blank frame, then a vertical CODE_128 frame; the
		// list below holds two codes, so the repeat and the blank frame add nothing.
		shadowOf(camera).invokePreviewCallback(frame(kase(1, 12), BarcodeFormat.QR_CODE, false));
		shadowOf(camera).invokePreviewCallback(frame(kase(1, 12), BarcodeFormat.QR_CODE, false));
		shadowOf(camera).invokePreviewCallback(frame(null, null, false));
		shadowOf(camera).invokePreviewCallback(frame(kase(1, 13), BarcodeFormat.CODE_128, true));
		capture.findViewById(R.id.capture_done).performClick();
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		// Hands the capture screen's result intent to the scan screen as its activity result,
		// which is how the camera codes reach the list.
		shadowOf(scan).receiveResult(capture.getIntent(), Activity.RESULT_OK, shadowOf(capture).getResultIntent());
		assertEquals(Arrays.asList(kase(1, 12), kase(1, 13)), codes(scan));

		scan.findViewById(R.id.bt_confirmdelivery).performClick();
		// Confirming before uploading is refused with a toast that starts with the number of
		// unsent codes, here 2.
		assertEquals("2" + string(R.string.scan_batcodefrist), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(title(2, 0), "1 " + kase(1, 12) + " 成功", "2 " + kase(1, 13) + " 成功"), upload(scan, R.id.bt_batcode));
		scan.findViewById(R.id.bt_confirmdelivery).performClick();
		// Confirming this preparing delivery makes two calls after the batch upload, Loading then
		// Depart, and leaves it in state 3.
		waitFor(() -> state(112) == 3 && methods().size() == 3);
		assertEquals(Arrays.asList("BatLoadingByCodeJson", "Loading", "Depart"), methods());
		// departed: a second confirm and a further upload are refused by the server
		scan.findViewById(R.id.bt_confirmdelivery).performClick();
		waitForToast("发货单当前状态不允许此操作");
		scanner(scan, kase(1, 24));
		scan.findViewById(R.id.bt_batcode).performClick();
		waitForToast(string(R.string.bat_error));
		// A refused upload must still dismiss its progress dialog.
		assertFalse("progress dialog left up", ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void loadedDeliveryRefusesBadCodesAndOnlyDeparts() throws Exception {
		ScanActivity scan = fromDetail(113, R.id.bt_scandelivery);
		// An empty scan is only a newline and is refused with the add-code toast.
		scanner(scan, "");
		assertEquals(string(R.string.scan_addcodefrist), ShadowToast.getTextOfLatestToast());
		// kase(2, 21) is scanned twice; the repeat is refused with the already-scanned toast, so
		// only three rows are uploaded.
		scanner(scan, kase(2, 21), kase(1, 7), tin(1, 20, 3), kase(2, 21));
		assertEquals(string(R.string.scan_codehassacned), ShadowToast.getTextOfLatestToast());
		// Only the tin succeeds, so the title counts 0 packages and 1 tin; the two cases get
		// different failure texts.
		assertEquals(Arrays.asList(title(0, 1), "1 " + kase(2, 21) + " 重复", "2 " + kase(1, 7) + " 无库存", "3 " + tin(1, 20, 3) + " 成功"),
				upload(scan, R.id.bt_batcode));
		scan.findViewById(R.id.bt_confirmdelivery).performClick();
		waitFor(() -> state(113) == 3);
		waitForToast(string(R.string.scan_success));
		// Delivery 113 is already loaded, so confirming sends only Depart after the batch upload,
		// with no Loading call.
		assertEquals(Arrays.asList("BatLoadingByCodeJson", "Depart"), methods());
	}

	@Test
	public void sendWithoutOrderUploadsAndDeparts() throws Exception {
		// mCode 17 opens the send screen for member 202.
		ScanActivity scan = fromMembers(17, 202);
		assertEquals(string(R.string.scan_titlesendbynoorder), ((TextView) scan.findViewById(R.id.tv_titlebarmiddletext)).getText().toString());
		scanner(scan, kase(2, 14));
		assertEquals(title(1, 0), upload(scan, R.id.bt_batcode).get(0));
		scan.findViewById(R.id.bt_confirmdelivery).performClick();
		// The delivery ID is read from the scan screen's intent inside the wait, after confirm;
		// the three calls start with LoadingNoOrder, which creates the delivery this send uses.
		waitFor(() -> methods().size() == 3 && state(scan.getIntent().getIntExtra("deliveryID", 0)) == 3);
		assertEquals(Arrays.asList("LoadingNoOrder", "BatLoadingByCodeJson", "Depart"), methods());
	}

	@Test
	public void returnWithoutOrderCountsTinsAndSignsIntoOwnStock() throws Exception {
		ScanActivity scan = fromMembers(18, 201);
		// Return mode shows its own button row, so the upload and confirm buttons used below are
		// the return ones.
		assertTrue(shown(scan.findViewById(R.id.ll_returnbuttons)));
		scanner(scan, kase(2, 26), tin(1, 25, 3));
		assertEquals(Arrays.asList(title(1, 1), "1 " + kase(2, 26) + " 成功", "2 " + tin(1, 25, 3) + " 成功"), upload(scan, R.id.bt_returnbatcode));
		scan.findViewById(R.id.bt_returnconfirmdelivery).performClick();
		final int id = scan.getIntent().getIntExtra("deliveryID", 0);
		// State 4 means the return ends signed: the confirm runs Depart and then SignAll on the
		// new delivery.
		waitFor(() -> state(id) == 4);
		assertEquals(Arrays.asList("LoadingNoOrder", "BatLoadingByCodeJson", "Depart", "SignAll"), methods());
		// Both uploaded codes are stored on the delivery.
		assertEquals(2, delivery(id).getAsJsonArray("Codes").size());
	}

	@Test
	public void leavingWithCodesOffersSaveDiscardOrStay() throws Exception {
		ScanActivity scan = fromDetail(113, R.id.bt_scandelivery);
		scanner(scan, kase(1, 12), kase(1, 13), kase(1, 23));
		ListView list = (ListView) scan.findViewById(R.id.mclv_sacncode);
		// Clears the third row through its clear icon, leaving two codes.
		list.getAdapter().getView(2, null, list).findViewById(R.id.iv_clearitem).performClick();
		assertEquals(Arrays.asList(kase(1, 12), kase(1, 13)), codes(scan));
		// Leaving through the title bar's back image asks first; the negative button keeps the
		// screen open.
		scan.findViewById(R.id.iv_titlebarleftimg).performClick();
		press(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(scan.isFinishing());
		scan.onBackPressed();
		// The positive button saves the codes and leaves, as the reopened screen below shows them
		// again.
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(scan.isFinishing());

		detail.findViewById(R.id.bt_scandelivery).performClick();
		ScanActivity again = opened(ScanActivity.class);
		assertEquals(Arrays.asList(kase(1, 12), kase(1, 13)), codes(again));
		// Uploading marks both restored codes as sent.
		upload(again, R.id.bt_batcode);
		again.onBackPressed(); // all sent: leaves without asking, and the saved codes are dropped
		assertTrue(again.isFinishing());
		detail.findViewById(R.id.bt_scandelivery).performClick();
		ScanActivity third = opened(ScanActivity.class);
		assertEquals(new ArrayList<String>(), codes(third));
		scanner(third, kase(1, 23));
		third.onBackPressed();
		// The neutral button leaves without saving, so the next screen starts empty.
		press(AlertDialog.BUTTON_NEUTRAL);
		assertTrue(third.isFinishing());
		detail.findViewById(R.id.bt_scandelivery).performClick();
		assertEquals(new ArrayList<String>(), codes(opened(ScanActivity.class)));
		// Only the single upload reached the server; saving and discarding made no write calls.
		assertEquals(Arrays.asList("BatLoadingByCodeJson"), methods());
	}
}

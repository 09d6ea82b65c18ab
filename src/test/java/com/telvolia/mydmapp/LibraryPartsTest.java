/*
 * Exercises shared library widgets and helpers under Robolectric: chart setup and turning data
 * rows into chart series, a pager tab strip, a code-request dialog with a countdown, a month and
 * day picker, AES with the key the login exchange agreed, and the base screen's camera and scan
 * helpers. Most tests build a bare Activity as host, while those that need a logged-in app use
 * login() from JobTestBase, which also supplies server. The helpers row, points and series reduce
 * inputs and results to short strings so assertions compare text. After clicks and timers the main
 * looper is idled or advanced explicitly, because posted work and delayed callbacks only run when
 * the test does so.
 */
package com.telvolia.mydmapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.telvolia.mcslibrary.MCApplication;
import com.telvolia.mcslibrary.activity.BaseActivity;
import com.telvolia.mcslibrary.dialog.MobileVerifyDialog;
import com.telvolia.mcslibrary.encrypt.AESProvider;
import com.telvolia.mcslibrary.utils.ChartUtil;
import com.telvolia.mcslibrary.utils.UniversalInterface;
import com.telvolia.mcslibrary.widget.DatapicPopWindow;
import com.telvolia.mcslibrary.widget.MCPagerTabStrip;
import com.telvolia.mydmapp.ui.HomeFragment;
import com.telvolia.mydmapp.ui.LoginActivity;
import com.telvolia.mydmapp.ui.MainTableActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class LibraryPartsTest extends JobTestBase {
	/**
	 * Builds one data row keyed D (series name), X (label) and Y (value), the column names the
	 * tests pass to ChartUtil.
	 */
	private static Map<String, String> row(String d, String x, String y) {
		Map<String, String> m = new HashMap<>();
		m.put("D", d);
		m.put("X", x);
		m.put("Y", y);
		return m;
	}

	/** "x@value" points of one series, e.g. "0@1.0 1@3.0". */
	private static String points(DataSet set) {
		StringBuilder b = new StringBuilder();
		for (Entry e : set.getYVals())
			b.append(b.length() == 0 ? "" : " ").append(e.getXIndex()).append('@').append(e.getVal());
		return b.toString();
	}

	/** Series label → points, checking every series has its own colour. */
	private static Map<String, String> series(ChartData<?> data) {
		Map<String, String> out = new HashMap<>();
		List<Integer> colors = new ArrayList<>();
		// The colour list is local, so only series within one ChartData are compared; a label
		// shared by two series would overwrite its map entry and show up as a smaller size.
		for (DataSet set : data.getDataSets()) {
			out.put(set.getLabel(), points(set));
			assertFalse(colors.contains(set.getColor()));
			colors.add(set.getColor());
		}
		return out;
	}

	@Test
	public void chartsAreSetUpAndRowsBecomeSeries() {
		// setup() takes the activity through create, start and resume, so it can serve as the
		// context for the charts and views built below.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		LineChart line = ChartUtil.initLineChart(new LineChart(host), "销量");
		ScatterChart scatter = ChartUtil.initScatterChart(new ScatterChart(host), "分布");
		assertEquals("销量", line.getDescription());
		assertEquals("分布", scatter.getDescription());
		assertEquals("没有数据", scatter.getNoDataTextDescription());
		assertFalse(line.getAxisRight().isEnabled());
		assertEquals(XAxis.XAxisPosition.BOTTOM, scatter.getXAxis().getPosition());
		// initLineChart returns the chart it configured, so these getters read the settings it
		// applied.
		assertEquals(18f, line.getLegend().getFormSize(), 0f);

		// A and B share the label 1月, only A has 2月 and only B has 3月 with a fractional value, so
		// grouping must merge a repeated label and leave gaps in each series.
		List<Map<String, String>> rows = new ArrayList<>();
		rows.add(row("A", "1月", "1"));
		rows.add(row("B", "1月", "2"));
		rows.add(row("A", "2月", "3"));
		rows.add(row("B", "3月", "4.5"));
		// No description column: one series, one label and point per row in row order.
		for (ChartData<?> one : new ChartData<?>[] { ChartUtil.getLineData(rows, "X", "Y", ""),
				ChartUtil.getScatterData(rows, "X", "Y", null) }) {
			// Labels repeat because each row gets its own x index, even when its label equals an
			// earlier one.
			assertEquals("[1月, 1月, 2月, 3月]", one.getXVals().toString());
			assertEquals(1, one.getDataSets().size());
			assertEquals("0@1.0 1@2.0 2@3.0 3@4.5", points(one.getDataSets().get(0)));
		}
		// Grouped: one series per value of D over the distinct x labels in first-seen order.
		for (ChartData<?> grouped : new ChartData<?>[] { ChartUtil.getLineData(rows, "X", "Y", "D"),
				ChartUtil.getScatterData(rows, "X", "Y", "D") }) {
			// Traced: A has 1月 at index 0 (1) and 2月 at index 1 (3); B has 1月 at index 0 (2) and
			// 3月 at index 2 (4.5), so neither series has a point at every index.
			assertEquals("[1月, 2月, 3月]", grouped.getXVals().toString());
			Map<String, String> s = series(grouped);
			assertEquals(2, s.size());
			assertEquals("0@1.0 1@3.0", s.get("A"));
			assertEquals("0@2.0 2@4.5", s.get("B"));
		}
	}

	@Test
	public void tabStripShowsTitlesMarksCurrentPageAndSwitchesOnTap() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		final String[] titles = { "首页", "会员", "盘点" };
		ViewPager pager = new ViewPager(host);
		pager.setId(View.generateViewId());
		// Minimal adapter: each page is a TextView added to the container and returned as its own
		// key, so isViewFromObject is an identity check.
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return titles.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				TextView page = new TextView(container.getContext());
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return titles[position];
			}
		});
		// Records the pages reported to the listener given to setViewPager, to show the strip
		// passes page changes on.
		final List<Integer> selected = new ArrayList<>();
		MCPagerTabStrip strip = new MCPagerTabStrip(host);
		// Indicator height 8, which sets the line's top below: 60 - 8 = 52.
		strip.setLineHeight(8);
		strip.setViewPager(pager, new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selected.add(position);
			}
		});
		LinearLayout root = new LinearLayout(host);
		root.setOrientation(LinearLayout.VERTICAL);
		// A strip 300 wide with three titles gives each tab 100, so tab i starts at 100 * i.
		root.addView(strip, new LinearLayout.LayoutParams(300, 60));
		root.addView(pager, new LinearLayout.LayoutParams(300, 400));
		host.setContentView(root);
		// Idling runs the pending layout passes so the positions below are measured.
		shadowOf(Looper.getMainLooper()).idle();

		// One TextView per title plus the indicator line as the last child.
		assertEquals(titles.length + 1, strip.getChildCount());
		for (int i = 0; i < titles.length; i++) {
			TextView tab = (TextView) strip.getChildAt(i);
			assertEquals(titles[i], tab.getText().toString());
			// Only the current page's tab (page 0 at first) has the colour 0xffff0000; the others
			// have 0xff000000.
			assertEquals(i == 0 ? 0xffff0000 : 0xff000000, tab.getCurrentTextColor());
			assertEquals(100 * i, tab.getLeft());
		}
		View line = strip.getChildAt(titles.length);
		assertEquals(0, line.getLeft());
		assertEquals(52, line.getTop());
		assertEquals(8, line.getHeight());

		// Tapping the third title must move the pager to page 2, report it once, swap the colours
		// and move the line to 2 * 100 = 200 at unchanged height.
		strip.getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, pager.getCurrentItem());
		assertEquals("[2]", selected.toString());
		assertEquals(0xffff0000, ((TextView) strip.getChildAt(2)).getCurrentTextColor());
		assertEquals(0xff000000, ((TextView) strip.getChildAt(0)).getCurrentTextColor());
		assertEquals(200, line.getLeft());
		assertEquals(8, line.getHeight());
		// Tapping the current page's title changes nothing.
		strip.getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Still a single entry: the second tap on the current title led to no further
		// onPageSelected.
		assertEquals("[2]", selected.toString());
	}

	@Test
	public void mobileVerifyDialogAsksForCodeCountsDownAndConfirms() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> asked = new ArrayList<>(), confirmed = new ArrayList<>();
		// The first callback receives the mobile number when a code is asked for; the second
		// receives the typed code on confirm.
		MobileVerifyDialog dialog = new MobileVerifyDialog(host, "13800138000", new UniversalInterface<Void, String>() {
			@Override
			public Void todo(String mobile) {
				asked.add(mobile);
				return null;
			}
		}, new UniversalInterface<Void, String>() {
			@Override
			public Void todo(String code) {
				confirmed.add(code);
				return null;
			}
		});
		dialog.show();
		assertEquals("13800138000", ((TextView) dialog.findViewById(R.id.tv_mobile)).getText().toString());
		Button get = (Button) dialog.findViewById(R.id.bt_getverifycode);
		get.performClick();
		// The request callback runs at once on the tap, before any looper time passes.
		assertEquals("[13800138000]", asked.toString());
		// After one second of looper time the button shows 59 followed by the re-request text and
		// cannot be tapped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("59" + string(R.string.dialog_regetverifycode), get.getText().toString());
		assertFalse(get.isClickable());
		// s runs from 2 to 59, 58 more seconds, 59 in all, so the countdown reads 1.
		for (int s = 2; s < 60; s++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("1" + string(R.string.dialog_regetverifycode), get.getText().toString());
		// The sixtieth second ends the countdown: original text, tappable again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(string(R.string.dialog_getverifycode), get.getText().toString());
		assertTrue(get.isClickable());

		((EditText) dialog.findViewById(R.id.et_verifycode)).setText("246810");
		// Confirm hands the edit box's content to the second callback.
		dialog.findViewById(R.id.bt_confirm).performClick();
		assertEquals("[246810]", confirmed.toString());
		dialog.findViewById(R.id.bt_cancel).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void aReplyReachingADetachedFragmentIsDropped() throws Exception {
		MainTableActivity main = login();
		HomeFragment home = (HomeFragment) main.getSupportFragmentManager().getFragments().get(0);
		main.getSupportFragmentManager().beginTransaction().remove(home).commitNow();
		home.onParseResponse(1021, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void datePickerKeepsTheDayInsideThePickedMonth() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		Calendar start = Calendar.getInstance();
		// Starts on day 31 of a 31-day month, a day the shorter month picked next does not have.
		start.set(2025, Calendar.JANUARY, 31);
		final List<String> picked = new ArrayList<>();
		// %tF formats the chosen Calendar as year-month-day.
		DatapicPopWindow pop = new DatapicPopWindow(host, start, (c, window) -> picked.add(String.format("%tF", c)));
		ListView months = (ListView) pop.getContentView().findViewById(R.id.lv_month);
		// Position 1 is the second month; the item id passed equals the position.
		months.performItemClick(months.getAdapter().getView(1, null, months), 1, 1); // February
		ListView days = (ListView) pop.getContentView().findViewById(R.id.lv_date);
		// That year's February has 28 days, so the day list shrinks to 28 rows.
		assertEquals(28, days.getAdapter().getCount());
		// Positions are 0-based and days 1-based: position 9 is day 10.
		days.performItemClick(days.getAdapter().getView(9, null, days), 9, 9);
		assertEquals("[2025-02-10]", picked.toString());
	}

	@Test
	public void aesUsesTheKeyTheLoginExchangeAgreedWithTheServer() throws Exception {
		login();
		String key = MCApplication.getInstance().CryptAESKey, iv = MCApplication.getInstance().CryptAESIV;
		// Each stored value is a pair of key and IV; there must be exactly one pair, which must
		// equal what the app holds after login.
		String[] serverKey = server.store().aesKeys.values().iterator().next();
		assertEquals(1, server.store().aesKeys.size());
		assertEquals(serverKey[0], key);
		assertEquals(serverKey[1], iv);

		String clear = "订单 No.42 / 数量 3";
		// encrypt returns Base64 text, as the decode below requires.
		String secret = AESProvider.encrypt(clear);
		assertNotEquals(clear, secret);
		assertEquals(clear, AESProvider.decrypt(secret));
		// Decrypting independently with AES/CBC/PKCS5Padding and the server's key and IV as UTF-8
		// bytes shows AESProvider uses that scheme and that key, not only that encrypt and decrypt
		// invert each other.
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(serverKey[0].getBytes("UTF-8"), "AES"),
				new IvParameterSpec(serverKey[1].getBytes("UTF-8")));
		assertEquals(clear, new String(cipher.doFinal(Base64.decode(secret, Base64.DEFAULT)), "UTF-8"));
	}

	/** Calls the screen's protected helper of that name, declared in its base class. */
	private static void call(Object screen, String name, Object... args) throws Exception {
		Method found = null;
		// Walks from the runtime class up through superclasses until one declares a method of that
		// name; overloads are not told apart, and a name no class declares ends in a
		// NullPointerException once the walk passes Object.
		for (Class<?> c = screen.getClass(); found == null; c = c.getSuperclass())
			for (Method m : c.getDeclaredMethods())
				if (m.getName().equals(name))
					found = m;
		// The helpers are protected and declared in another package, so reflection must lift the
		// access check before invoking.
		found.setAccessible(true);
		found.invoke(screen, args);
	}

	/** Calls the screen's takePhoto, checks the camera intent, answers it with result and returns the callback's codes. */
	private List<Integer> takePhoto(Object screen, Activity host, int code, int result) throws Exception {
		// One directory per request code, nested and not yet present, so the check below shows
		// takePhoto created it.
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "trip/2025-06/shop-" + code);
		final List<Integer> done = new ArrayList<>();
		call(screen, "takePhoto", code, dir.getPath(), "p.jpg", new BaseActivity.TakePhotoResult() {
			@Override
			public void result(int requestcode) {
				done.add(requestcode);
			}
		});
		// Takes the intent the screen started for a result; for a fragment it is still recorded on
		// the host activity.
		ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
		// The camera is told to write to dir/p.jpg as a file Uri.
		assertEquals(Uri.fromFile(new File(dir, "p.jpg")), started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		assertTrue(dir.isDirectory());
		// Feeds the answer back through the host's result path, then idles so the callback can
		// run.
		shadowOf(host).receiveResult(started.intent, result, new Intent());
		shadowOf(Looper.getMainLooper()).idle();
		// The codes the callback saw; empty if it was never called.
		return done;
	}

	@Test
	public void takePhotoHandsTheCameraAFileAndReportsSuccess() throws Exception {
		MainTableActivity main = login();
		assertEquals("[9]", takePhoto(main, main, 9, Activity.RESULT_OK).toString());
		assertEquals("[0]", takePhoto(main, main, 0, Activity.RESULT_OK).toString()); // 0: no scan was asked
		HomeFragment home = (HomeFragment) main.getSupportFragmentManager().getFragments().get(0);
		// A fragment's request reaches its callback with the fragment's own code, answered through
		// the main activity.
		assertEquals("[10]", takePhoto(home, main, 10, Activity.RESULT_OK).toString());
		assertEquals("[0]", takePhoto(home, main, 0, Activity.RESULT_OK).toString());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("[0]", takePhoto(login, login, 0, Activity.RESULT_OK).toString());
		final List<Integer> scanned = new ArrayList<>();
		// Starts a scan with request code 7; its started intent is taken off the queue below and
		// never answered.
		call(login, "scanQcode", 7, 1, new BaseActivity.ScanQcodeResult() {
			@Override
			public void result(int requestcode, ArrayList<String> result, Bitmap bitmap) {
				scanned.add(requestcode);
			}
		});
		shadowOf(login).getNextStartedActivityForResult();
		// A photo asked with the scan's code after it is the photo's alone.
		assertEquals("[7]", takePhoto(login, login, 7, Activity.RESULT_OK).toString());
		assertEquals("[]", scanned.toString());
		// A cancelled photo reaches no callback; instead a toast shows the result-code text
		// followed by the code, 0 for RESULT_CANCELED.
		assertEquals("[]", takePhoto(login, login, 8, Activity.RESULT_CANCELED).toString());
		assertEquals(string(R.string.resultCode) + 0, ShadowToast.getTextOfLatestToast());
	}
}

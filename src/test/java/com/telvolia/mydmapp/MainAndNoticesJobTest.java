/*
 * Runs the main screen, its home badges and banner, the back-to-exit rule, message polling and the
 * notice and message lists against the stub server's JSON data. Expected counts and texts are
 * computed from server.store() rather than written as constants, and tests change that store under
 * its lock to act as changes made on the server. start() enters as a returning user through
 * InitActivity, and openHub reaches the messages hub from the bottom tab. Replies arrive
 * asynchronously, so results are checked inside waitFor conditions, and drawn() is folded into a
 * condition when scrolling must progress.
 */
package com.telvolia.mydmapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.telvolia.mcslibrary.MCApplication;
import com.telvolia.mcslibrary.utils.SharePreferenceUtil;
import com.telvolia.mcslibrary.view.ColorPointHintView;
import com.telvolia.mcslibrary.widget.RollPagerView;
import com.telvolia.mydmapp.entity.Message;
import com.telvolia.mydmapp.ui.InitActivity;
import com.telvolia.mydmapp.ui.MainTableActivity;
import com.telvolia.mydmapp.ui.MessageListActivity;
import com.telvolia.mydmapp.ui.NoticeDetailActivity;
import com.telvolia.mydmapp.ui.NoticeListActivity;
import com.telvolia.mydmapp.ui.WorkStudyActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.Call;
import stub.server.Store;
import stub.start.Phone;

public class MainAndNoticesJobTest extends JobTestBase {
	/** Starts the app as a returning user (saved login), as the launcher does, and returns the main screen. */
	private MainTableActivity start() throws Exception {
		// The same preference keys LoginJobTest seeds for auto-login.
		SharePreferenceUtil p = new SharePreferenceUtil(RuntimeEnvironment.getApplication(), "MCSPreferences");
		p.setStringValue("UserName", "demo");
		p.setStringValue("PassWord", "123456");
		p.setBooleanValue("IsAutoLogin", true);
		Robolectric.buildActivity(InitActivity.class).setup();
		return opened(MainTableActivity.class);
	}

	private JsonArray core(String list) {
		return Store.array(server.store().core, list);
	}

	/** The calls of that method the server received. */
	private List<Call> calls(String method) {
		List<Call> out = new ArrayList<>();
		// The server appends calls while the test reads, so the list is copied under the store's
		// lock for a stable snapshot.
		synchronized (server.store()) {
			for (Call c : server.store().calls)
				if (c.method.equals(method))
					out.add(c);
		}
		return out;
	}

	private static TextView badge(View target) {
		// The count badge is the second child of the icon's parent.
		return (TextView) ((ViewGroup) target.getParent()).getChildAt(1);
	}

	/** Draws the screen as the display would each frame (Robolectric draws none), so animated scrolls go on. */
	private static boolean drawn(MainTableActivity main) {
		View decor = main.getWindow().getDecorView();
		// The bitmap matches the window size; returning true lets a waitFor condition draw one
		// frame per poll through &&.
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
		return true;
	}

	private void clickTab(MainTableActivity main, int label) {
		ViewGroup strip = (ViewGroup) main.findViewById(R.id.mcps_bottom);
		// Matches tabs by visible text rather than position, clicking every child whose text
		// matches.
		for (int i = 0; i < strip.getChildCount(); i++)
			if (strip.getChildAt(i) instanceof TextView && string(label).equals(((TextView) strip.getChildAt(i)).getText().toString()))
				strip.getChildAt(i).performClick();
	}

	private WorkStudyActivity openHub(MainTableActivity main) throws Exception {
		clickTab(main, R.string.maintable_message);
		// The message tab's page may not have been created yet when the click returns.
		waitFor(() -> main.findViewById(R.id.ll_book) != null);
		main.findViewById(R.id.ll_book).performClick();
		return opened(WorkStudyActivity.class);
	}

	/** Notices the demo user has not read, and the demo user's unread messages, in the server's data. */
	private int unreadNotices() {
		int n = 0;
		for (JsonElement e : core("notices"))
			n += Store.array(e.getAsJsonObject(), "readBy").contains(new JsonPrimitive("demo")) ? 0 : 1;
		return n;
	}

	private int unreadMessages() {
		int n = 0;
		for (JsonElement e : core("messages"))
			n += "demo".equals(Store.str(e.getAsJsonObject(), "Receiver")) && "N".equals(Store.str(e.getAsJsonObject(), "IsRead")) ? 1 : 0;
		return n;
	}

	private static boolean bold(TextView text) {
		// A null typeface counts as not bold.
		return text.getTypeface() != null && (text.getTypeface().getStyle() & android.graphics.Typeface.BOLD) != 0;
	}

	private static void tapRow(ListView list, int position) {
		// getChildAt indexes visible rows, so this matches adapter position only while the list
		// shows its first row at the top.
		list.performItemClick(list.getChildAt(position), position, position);
	}

	@Test
	public void bottomStripSwitchesTabsAndTitleFollows() throws Exception {
		MainTableActivity main = start();
		ViewPager pager = (ViewPager) main.findViewById(R.id.vp_container);
		TextView title = (TextView) main.findViewById(R.id.tv_titlebarmiddletext);
		// Tab labels and title bar texts are separate resources, paired by index.
		int[] tabs = { R.string.maintable_home, R.string.maintable_business, R.string.maintable_message, R.string.maintable_my };
		int[] titles = { R.string.maintable_hometitle, R.string.maintable_membertitle, R.string.maintable_inouttitle,
				R.string.maintable_inventorytitle };
		assertEquals(string(titles[0]), title.getText().toString());
		// The order 3, 1, 2, 0 includes jumps across more than one page.
		for (int i : new int[] { 3, 1, 2, 0 }) {
			clickTab(main, tabs[i]);
			final int tab = i;
			// Each poll draws a frame, since the pager's animated scroll only progresses on draws.
			waitFor(() -> drawn(main) && pager.getCurrentItem() == tab && string(titles[tab]).equals(title.getText().toString()));
		}
	}

	@Test
	public void backTwiceWithinTwoSecondsClosesTheApp() throws Exception {
		MainTableActivity main = start();
		main.onBackPressed();
		assertEquals(string(R.string.back_exit), ShadowToast.getTextOfLatestToast());
		Thread.sleep(2100); // the screen times the presses by the wall clock
		main.onBackPressed();
		assertFalse("a second press after two seconds only warns again", main.isFinishing());
		main.onBackPressed();
		// The third press follows the second at once, inside two seconds, so the screen closes.
		assertTrue(main.isFinishing());
	}

	@Test
	public void mainScreenPollsForNewMessagesEveryTwoMinutes() throws Exception {
		start();
		String key = MCApplication.getInstance().AuthKey;
		// No poll has happened right after start.
		assertEquals(0, calls("Login_GetNewMsg").size());
		for (int n = 1; n <= 2; n++) {
			// Each round advances the looper two minutes and expects exactly one more poll.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
			final int want = n;
			waitFor(() -> calls("Login_GetNewMsg").size() == want);
		}
		// Every poll carries the auth key obtained at login.
		for (Call poll : calls("Login_GetNewMsg"))
			assertEquals(key, poll.get("AuthKey"));
	}

	@Test
	public void homeBadgesShowTheServersDeliveryCounts() throws Exception {
		// Expected badges from the server's deliveries: incoming = client 100 in state 3, received
		// = client 100 in state 4, returns = Classify 2 with client or supplier 100 and state 1 to
		// 3.
		int will = 0, received = 0, returns = 0;
		for (JsonElement e : Store.array(server.store().stock, "deliveries")) {
			JsonObject d = e.getAsJsonObject();
			int st = Store.num(d, "State"), cli = Store.num(d, "Client"), sup = Store.num(d, "Supplier");
			will += cli == 100 && st == 3 ? 1 : 0;
			received += cli == 100 && st == 4 ? 1 : 0;
			returns += Store.num(d, "Classify") == 2 && (cli == 100 || sup == 100) && st >= 1 && st <= 3 ? 1 : 0;
		}
		MainTableActivity main = start();
		TextView bvWill = badge(main.findViewById(R.id.iv_willreceive)), bvReceived = badge(main.findViewById(R.id.iv_received)),
				bvReturn = badge(main.findViewById(R.id.iv_return));
		waitFor(() -> shown(bvWill) && shown(bvReceived) && shown(bvReturn));
		assertEquals(String.valueOf(will), bvWill.getText().toString());
		assertEquals(String.valueOf(received), bvReceived.getText().toString());
		assertEquals(String.valueOf(returns), bvReturn.getText().toString());
	}

	@Test
	public void homeBadgesFollowTheDeliveriesAndHideAtZero() throws Exception {
		int received = 0;
		for (JsonElement e : Store.array(server.store().stock, "deliveries")) {
			JsonObject d = e.getAsJsonObject();
			if (Store.num(d, "Client") == 100 && Store.num(d, "State") == 3)
				d.addProperty("State", 4); // every incoming delivery signed
			if (Store.num(d, "Classify") == 2)
				d.addProperty("State", 9); // every return cancelled
			// Counted after the edits: a return to client 100 in state 3 is first set to 4, then
			// to 9, so it is not counted.
			received += Store.num(d, "Client") == 100 && Store.num(d, "State") == 4 ? 1 : 0;
		}
		MainTableActivity main = start();
		TextView bvReceived = badge(main.findViewById(R.id.iv_received));
		// Exactly one count request shows the shown figure comes from a single load.
		waitFor(() -> calls("Delivery_GetRetailerCountByDelivery").size() == 1 && shown(bvReceived));
		assertEquals(String.valueOf(received), bvReceived.getText().toString());
		// Counts of zero must hide the badges, not show 0.
		assertFalse(shown(badge(main.findViewById(R.id.iv_willreceive))));
		assertFalse(shown(badge(main.findViewById(R.id.iv_return))));
	}

	@Test
	public void homeBannerPlaysTheServersImagesWithDots() throws Exception {
		MainTableActivity main = start();
		RollPagerView banner = (RollPagerView) main.findViewById(R.id.rpv_adv);
		ViewPager pager = (ViewPager) banner.getChildAt(0);
		// the first banner's picture as the stand-in drew it (a plain fill in the banner's colour), not the stub image
		JsonObject first = core("banners").get(0).getAsJsonObject();
		waitFor(() -> {
			ImageView view = (ImageView) pager.findViewById(0);
			Bitmap image = view == null || !(view.getDrawable() instanceof BitmapDrawable) ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
			// The pixel at the image centre must equal the first banner's Color field, showing
			// page 0 shows the first banner's image; pages are found by ids equal to their
			// positions.
			return image != null && Color.parseColor(Store.str(first, "Color")) == image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
		});
		// One page per server banner, with the dot indicator as the banner's second child and
		// visible.
		assertEquals(core("banners").size(), pager.getAdapter().getCount());
		assertTrue(banner.getChildAt(1) instanceof ColorPointHintView);
		assertTrue(shown(banner.getChildAt(1)));
		// Advancing just over three seconds must move the banner to page 1 on its own.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		waitFor(() -> pager.getCurrentItem() == 1);
	}

	@Test
	public void bannerTapsOpenTheNoticeOrTheLinkWithTheAuthKey() throws Exception {
		MainTableActivity main = start();
		ViewPager pager = (ViewPager) ((RollPagerView) main.findViewById(R.id.rpv_adv)).getChildAt(0);
		waitFor(() -> pager.getAdapter() != null && pager.findViewById(0) != null && pager.findViewById(1) != null);
		pager.findViewById(0).performClick(); // the notice banner (notice 2, already read)
		NoticeDetailActivity detail = opened(NoticeDetailActivity.class);
		WebView web = (WebView) detail.findViewById(R.id.wv_content);
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		// The notice at store index 1 is the one the first banner opens; the page may add markup
		// before its content, hence endsWith.
		JsonObject notice = core("notices").get(1).getAsJsonObject();
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.endsWith(Store.str(notice, "Content")));
		assertEquals("a read notice is not marked again", 0, calls("SetHasRead").size());
		pager.findViewById(1).performClick(); // the link banner
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// A relative page link is joined to the server's base address, with the auth key added as
		// the first query parameter.
		assertEquals(server.store().baseUrl() + "/files/points-mall.html?AuthKey=" + MCApplication.getInstance().AuthKey,
				view.getData().toString());
	}

	@Test
	public void storedBannersAreNotAskedAgainAndALinkWithQueryGetsAmpersandKey() throws Exception {
		// Banner 1 gets an absolute link that already has a query, and its Page field is removed.
		JsonObject link = core("banners").get(1).getAsJsonObject();
		link.remove("Page");
		link.addProperty("URL", "http://mall.example/home?from=app");
		start().finish();
		waitFor(() -> calls("GetAdvertisementListJson").size() == 1);
		// A new main screen built directly, not through login, must reuse the banners already
		// loaded, so the banner request count stays at one.
		MainTableActivity again = (MainTableActivity) Robolectric.buildActivity(MainTableActivity.class).setup().get();
		ViewPager pager = (ViewPager) ((RollPagerView) again.findViewById(R.id.rpv_adv)).getChildAt(0);
		waitFor(() -> pager.findViewById(1) != null);
		assertEquals(1, calls("GetAdvertisementListJson").size());
		pager.findViewById(1).performClick();
		// The link already has a query, so the key is joined with & instead of ?.
		assertEquals("http://mall.example/home?from=app&AuthKey=" + MCApplication.getInstance().AuthKey,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().toString());
	}

	@Test
	public void messagesHubShowsUnreadNoticeAndMessageCounts() throws Exception {
		WorkStudyActivity hub = openHub(start());
		TextView notices = badge(hub.findViewById(R.id.iv_notice)), messages = badge(hub.findViewById(R.id.iv_message));
		waitFor(() -> shown(notices) && shown(messages));
		assertEquals(String.valueOf(unreadNotices()), notices.getText().toString());
		assertEquals(String.valueOf(unreadMessages()), messages.getText().toString());
		// Edited under the store's lock because the server thread may read the same arrays.
		synchronized (server.store()) { // all read on another phone
			JsonArray demo = new JsonArray();
			demo.add("demo");
			for (JsonElement e : core("notices"))
				e.getAsJsonObject().add("readBy", demo);
			for (JsonElement e : core("messages"))
				e.getAsJsonObject().addProperty("IsRead", "Y");
		}
		// Rerunning onStart acts as a return to the hub, which must reload the counts and hide
		// badges that fall to zero.
		InstrumentationRegistry.getInstrumentation().callActivityOnStart(hub); // back to the hub
		waitFor(() -> !shown(notices) && !shown(messages));
	}

	@Test
	public void openingAnUnreadNoticeShowsItAndMarksItRead() throws Exception {
		MainTableActivity main = start();
		WorkStudyActivity hub = openHub(main);
		// Read before opening so the decrease can be checked afterwards.
		int unread = unreadNotices();
		hub.findViewById(R.id.ll_notice).performClick();
		NoticeListActivity list = opened(NoticeListActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.lv_notice);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == core("notices").size()
				&& lv.getChildCount() > 0);
		TextView topic = (TextView) lv.getChildAt(0).findViewById(R.id.tv_topic);
		JsonObject first = core("notices").get(0).getAsJsonObject(); // the newest, unread
		assertEquals(Store.str(first, "Topic"), topic.getText().toString());
		// Unread notices are shown in bold.
		assertTrue(bold(topic));
		tapRow(lv, 0);
		NoticeDetailActivity detail = opened(NoticeDetailActivity.class);
		WebView web = (WebView) detail.findViewById(R.id.wv_content);
		// Both the content load and a single mark-as-read call must happen.
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null && calls("SetHasRead").size() == 1);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.endsWith(Store.str(first, "Content")));
		// The server's data must record the notice as read.
		waitFor(() -> unreadNotices() == unread - 1);
		// A hub opened again shows the notice count lowered by one.
		TextView badge = badge(openHub(main).findViewById(R.id.iv_notice));
		waitFor(() -> shown(badge) && String.valueOf(unread - 1).equals(badge.getText().toString()));
	}

	@Test
	public void tappingAMessageShowsItAndAnUnreadOneIsMarkedRead() throws Exception {
		WorkStudyActivity hub = openHub(start());
		hub.findViewById(R.id.ll_message).performClick();
		MessageListActivity screen = opened(MessageListActivity.class);
		ListView lv = (ListView) screen.findViewById(R.id.lv_message);
		// Four messages, with at least three rows drawn so tapRow can reach the rows used here and
		// in the next test.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 4 && lv.getChildCount() > 2);
		Message first = (Message) lv.getAdapter().getItem(0);
		assertEquals("N", first.getIsRead());
		tapRow(lv, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(first.getKeyValue(), shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith(first.getSenderRealName() + ":\n" + first.getContent()));
		// After the mark the list is loaded a second time, and the first item now reads Y.
		waitFor(() -> calls("GetMyMessageListJson").size() == 2 && "Y".equals(((Message) lv.getAdapter().getItem(0)).getIsRead()));
		// The mark request sends the message's id as a string.
		assertEquals(String.valueOf(first.getMsgID()), calls("SetMessageRead").get(0).get("MsgID"));
		waitFor(() -> !bold((TextView) lv.getChildAt(0).findViewById(R.id.tv_keyvalue)));
		// The store itself now holds one unread message for demo.
		assertEquals(1, unreadMessages());
	}

	@Test
	public void aReadMessageIsNotMarkedAndARefusedMarkDoesNotReload() throws Exception {
		WorkStudyActivity hub = openHub(start());
		hub.findViewById(R.id.ll_message).performClick();
		ListView lv = (ListView) opened(MessageListActivity.class).findViewById(R.id.lv_message);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 4 && lv.getChildCount() > 2);
		tapRow(lv, 2); // already read
		assertEquals(((Message) lv.getAdapter().getItem(2)).getKeyValue(), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		synchronized (server.store()) {
			// With the first message gone from the server, marking it is refused.
			core("messages").remove(0); // the server no longer has the first message
		}
		tapRow(lv, 0);
		waitFor(() -> calls("SetMessageRead").size() == 1); // only this one: the read message was not marked
		// Settles with a condition that never holds, giving any follow-up reload time to happen
		// before the checks.
		Phone.settle(() -> false, 1000);
		// Only the initial load: a refused mark does not reload the list.
		assertEquals(1, calls("GetMyMessageListJson").size());
		assertEquals("N", ((Message) lv.getAdapter().getItem(0)).getIsRead());
	}
}

/*
 * Tests the account and app screens reached from the main screen's my tab and from MoreActivity:
 * calling the service number, changing the password, the about screen, version checks with
 * optional and forced updates, and logout. Most tests run the real start-up path, InitActivity
 * then login, against the stub server. Some first edit the server's version record so that the
 * start-up check sees a newer version. Results are read from started intents, toasts, dialogs,
 * stored preferences and the server store's users and sessions.
 */
package com.telvolia.mydmapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telvolia.mcslibrary.dialog.APPUpdateDialog;
import com.telvolia.mcslibrary.utils.SharePreferenceUtil;
import com.telvolia.mydmapp.ui.AboutUsActivity;
import com.telvolia.mydmapp.ui.InitActivity;
import com.telvolia.mydmapp.ui.InventoryFragment;
import com.telvolia.mydmapp.ui.LoginActivity;
import com.telvolia.mydmapp.ui.MainTableActivity;
import com.telvolia.mydmapp.ui.MoreActivity;
import com.telvolia.mydmapp.ui.PasswordModify;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.start.Phone;

/** Issue 13: the "my" tab and MoreActivity: call service, password, about, version and update, logout. */
public class SettingsJobTest extends JobTestBase {
	/**
	 * A one-element array so the wait lambda in myTab can store the found view, which a plain
	 * local variable could not be assigned from inside a lambda.
	 */
	private final View[] tab = new View[1];

	private SharePreferenceUtil prefs() {
		// Opens the preferences file named MCSPreferences, from which the tests read AuthKey,
		// UserName and IsAutoLogin.
		return new SharePreferenceUtil(RuntimeEnvironment.getApplication(), "MCSPreferences");
	}

	/** The server's version record, raised before the start stores it. */
	private void serverVersion(int current, int mini) {
		// Edits the first appVersions record in place: current 2 with mini 1 gives an optional
		// update, mini equal to current gives a forced one, and VersionName becomes 1.<current>,
		// e.g. 1.2.
		JsonObject v = server.store().core.getAsJsonArray("appVersions").get(0).getAsJsonObject();
		v.addProperty("CurrentVersion", current);
		v.addProperty("MiniVersion", mini);
		v.addProperty("VersionName", "1." + current);
	}

	/** First start of the app: InitActivity, then the login screen, then the main screen. */
	private MainTableActivity start() throws Exception {
		// Building InitActivity runs the start-up screen, which leads to the login screen that
		// login() then completes.
		Robolectric.buildActivity(InitActivity.class).setup();
		opened(LoginActivity.class);
		return login();
	}

	/** Taps the "my" button of the bottom bar and returns the InventoryFragment's view. */
	private View myTab(final MainTableActivity main) throws Exception {
		ViewGroup strip = (ViewGroup) main.findViewById(R.id.mcps_bottom);
		// Clicks every TextView in the bottom strip whose text equals the my tab's title.
		for (int i = 0; i < strip.getChildCount(); i++)
			if (strip.getChildAt(i) instanceof TextView
					&& ((TextView) strip.getChildAt(i)).getText().toString().equals(string(R.string.maintable_my)))
				strip.getChildAt(i).performClick();
		waitFor(() -> {
			// The fragment list is searched again on each poll because the fragment may be added,
			// or get its view, only after the click is processed.
			for (Fragment f : main.getSupportFragmentManager().getFragments())
				if (f instanceof InventoryFragment && f.getView() != null)
					tab[0] = f.getView();
			return tab[0] != null;
		});
		return tab[0];
	}

	private String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private APPUpdateDialog updateDialog() throws Exception {
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof APPUpdateDialog && ShadowDialog.getLatestDialog().isShowing());
		return (APPUpdateDialog) ShadowDialog.getLatestDialog();
	}

	private Intent nextIntent() throws Exception {
		final Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so each call yields the next
		// activity started since the previous one; the wait repeats until one appears.
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Confirms (or cancels) the logout dialog. */
	private void answerLogout(boolean sure) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Checks that the dialog is the logout prompt before pressing, so any other dialog fails
		// the test instead of being answered.
		assertEquals(string(R.string.logout_content), shadowOf(d).getMessage().toString());
		d.getButton(sure ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
	}

	@Test
	public void callServiceOpensDialerWithServiceNumber() throws Exception {
		myTab(start()).findViewById(R.id.ll_call).performClick();
		Intent dial = nextIntent();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial intent carries the service number as a tel: URI.
		assertEquals("tel:4000000000", dial.getDataString());
	}

	/**
	 * Sets all three fields before confirming, so each call replaces whatever the previous one
	 * left.
	 */
	private void changePassword(PasswordModify screen, String old, String fresh, String confirm) {
		((EditText) screen.findViewById(R.id.tv_oldpswd)).setText(old);
		((EditText) screen.findViewById(R.id.tv_newpswd)).setText(fresh);
		((EditText) screen.findViewById(R.id.tv_confirmnewpswd)).setText(confirm);
		screen.findViewById(R.id.bt_confirm).performClick();
	}

	@Test
	public void changedPasswordLogsInAndOldOneNoLonger() throws Exception {
		myTab(start()).findViewById(R.id.ll_modifypswd).performClick();
		changePassword(opened(PasswordModify.class), "123456", "abc123", "abc123");
		waitForToast(string(R.string.pswdmodify_success));
		// A successful change returns to the login screen, and the server now stores the new
		// password.
		opened(LoginActivity.class);
		assertEquals("abc123", server.store().user("demo").get("Password").getAsString());
		typeLogin("demo", "123456");
		// The old password is refused with the password-error toast; the new one reaches the main
		// screen.
		waitForToast(string(R.string.internet_pswderror));
		typeLogin("demo", "abc123");
		opened(MainTableActivity.class);
	}

	@Test
	public void passwordScreenChecksEachFieldAndServerChecksOldPassword() throws Exception {
		myTab(start()).findViewById(R.id.ll_modifypswd).performClick();
		PasswordModify screen = opened(PasswordModify.class);
		// Each row holds old, new and confirm values and the expected toast: empty fields, a
		// mismatched confirm, a new password equal to the old one, and new passwords of 5 and of
		// 33 characters are all refused.
		String[][] refused = { { "", "abc123", "abc123", string(R.string.pswdmodify_oldpswdnull) },
				{ "123456", "", "abc123", string(R.string.pswdmodify_newpswdnull) },
				{ "123456", "abc123", "", string(R.string.pswdmodify_confrimnewpswdnull) },
				{ "123456", "abc123", "abc124", string(R.string.pswdmodify_different) },
				{ "123456", "123456", "123456", string(R.string.pswdmodify_like) },
				{ "123456", "abc12", "abc12", string(R.string.pswdmodify_pswdlength) },
				{ "123456", "a23456789012345678901234567890123", "a23456789012345678901234567890123",
						string(R.string.pswdmodify_pswdlength) } };
		for (String[] c : refused) {
			changePassword(screen, c[0], c[1], c[2]);
			// The toast is read right after the click with no wait, so these refusals come from
			// the screen itself.
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// A wrong old password passes the screen checks and is refused by the server, leaving the
		// stored password at 123456.
		changePassword(screen, "654321", "abc123", "abc123");
		waitForToast(string(R.string.pswdmodify_failed));
		assertEquals("123456", server.store().user("demo").get("Password").getAsString());
		assertNull(Phone.follow());
	}

	@Test
	public void aboutShowsServerTextAndVersionName() throws Exception {
		myTab(start()).findViewById(R.id.ll_aboutus).performClick();
		final AboutUsActivity about = opened(AboutUsActivity.class);
		// The expected text is the server store's about value, so the wait ends once the screen
		// shows the fetched text.
		final String expected = server.store().core.get("about").getAsString();
		waitFor(() -> text(about.getWindow().getDecorView(), R.id.tv_about).equals(expected));
		assertEquals("Version 1.0", text(about.getWindow().getDecorView(), R.id.tv_version));
	}

	@Test
	public void upToDateTabSaysSoAndCheckOpensNoDialog() throws Exception {
		View tab = myTab(start());
		// With no newer version on the server, the tab shows the up-to-date text, and the check
		// button repeats it as a toast without opening an update dialog.
		assertEquals(string(R.string.more_checkresult1), text(tab, R.id.tv_checkresult));
		tab.findViewById(R.id.ll_checkversion).performClick();
		assertEquals(string(R.string.more_checkresult1), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog() instanceof APPUpdateDialog);
	}

	@Test
	public void updateFromTabDownloadsApkAndHandsItToInstaller() throws Exception {
		// Version 2 with minimum 1 is an optional update, offered at start with a skip button.
		serverVersion(2, 1);
		Robolectric.buildActivity(InitActivity.class).setup();
		updateDialog().findViewById(R.id.bt_noupdate).performClick(); // the start offers it; skip
		opened(LoginActivity.class);
		MainTableActivity main = login();
		View tab = myTab(main);
		assertEquals(string(R.string.more_checkresult2), text(tab, R.id.tv_checkresult));
		tab.findViewById(R.id.ll_checkversion).performClick();
		APPUpdateDialog dialog = updateDialog();
		assertTrue(shown(dialog.findViewById(R.id.bt_noupdate)));
		// The server version is shown as VersionName 1.2 with a V prefix.
		assertEquals("V1.2", text(dialog.getWindow().getDecorView(), R.id.tv_Sversion));
		dialog.findViewById(R.id.bt_update).performClick();
		Intent install = nextIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer intent points at the downloaded file; an APK is a zip archive, so a file
		// over 4096 bytes starting with PK shows real content was written.
		File apk = new File(install.getData().getPath());
		assertEquals("MYDMAPP.apk", apk.getName());
		byte[] bytes = Files.readAllBytes(apk.toPath());
		assertTrue(bytes.length > 4096 && bytes[0] == 'P' && bytes[1] == 'K');
		ProgressDialog progress = null;
		// Keeps the last ProgressDialog shown, the download progress, to check its message and
		// that it was closed.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof ProgressDialog)
				progress = (ProgressDialog) d;
		assertTrue(shadowOf(progress).getMessage().toString().startsWith("已下载："));
		assertFalse(progress.isShowing());
		// The main screen finishes once the installer has the file.
		assertTrue(main.isFinishing());
	}

	@Test
	public void updateThatTheServerRefusesToSendEndsInTheFailedDialog() throws Exception {
		serverVersion(2, 1);
		// Pointing Apk at a path the server does not serve makes the download fail.
		server.store().core.getAsJsonArray("appVersions").get(0).getAsJsonObject().addProperty("Apk", "gone/MYDMAPP.apk");
		Robolectric.buildActivity(InitActivity.class).setup();
		updateDialog().findViewById(R.id.bt_update).performClick();
		// The failure ends in an alert titled with the download-failed message.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& string(R.string.appupdate_download_Message2).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
	}

	@Test
	public void forcedUpdateHasNoSkipAtStartNorInMoreScreen() throws Exception {
		// A minimum equal to the current version makes the update forced.
		serverVersion(2, 2);
		Robolectric.buildActivity(InitActivity.class).setup();
		APPUpdateDialog atStart = updateDialog();
		assertFalse(shown(atStart.findViewById(R.id.bt_noupdate)));
		// A forced update has no skip button, and its update button shows the appupdate_update1
		// text.
		assertEquals(string(R.string.appupdate_update1), text(atStart.getWindow().getDecorView(), R.id.bt_update));
		// Dismissed from the test so MoreActivity can be opened and checked the same way.
		atStart.dismiss();
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		assertEquals(string(R.string.more_checkresult2), text(more.getWindow().getDecorView(), R.id.tv_checkresult));
		more.findViewById(R.id.ll_checkversion).performClick();
		APPUpdateDialog dialog = updateDialog();
		// The check in MoreActivity opens its own dialog rather than reusing the start-up one.
		assertTrue(dialog != atStart);
		assertFalse(shown(dialog.findViewById(R.id.bt_noupdate)));
	}

	@Test
	public void logoutFromTabDropsKeyAndSavedLogin() throws Exception {
		MainTableActivity main = start();
		String key = prefs().getStringValue("AuthKey");
		View tab = myTab(main);
		tab.findViewById(R.id.bt_logout).performClick();
		// Cancelling leaves the server session for the stored AuthKey in place.
		answerLogout(false);
		assertTrue(server.store().sessions.containsKey(key));
		tab.findViewById(R.id.bt_logout).performClick();
		answerLogout(true);
		opened(LoginActivity.class);
		assertFalse(server.store().sessions.containsKey(key));
		// Confirming removes the session and clears the saved user name; getBooleanValue gets true
		// as its default, so false proves IsAutoLogin was stored as false.
		assertEquals("", prefs().getStringValue("UserName"));
		assertFalse(prefs().getBooleanValue("IsAutoLogin", true));
		assertTrue(main.isFinishing());
		// A fresh start then stops at the login screen instead of logging in automatically.
		Robolectric.buildActivity(InitActivity.class).setup();
		opened(LoginActivity.class);
		assertNull(Phone.follow());
	}

	@Test
	public void moreScreenCallsServiceAndLogsOut() throws Exception {
		start();
		String key = prefs().getStringValue("AuthKey");
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.ll_call).performClick();
		// The More screen's call button dials the same number as the tab's.
		assertEquals("tel:4000000000", nextIntent().getDataString());
		more.findViewById(R.id.bt_logout).performClick();
		answerLogout(true);
		opened(LoginActivity.class);
		assertFalse(server.store().sessions.containsKey(key));
		assertFalse(prefs().getBooleanValue("IsAutoLogin", true));
		assertTrue(more.isFinishing());
	}
}

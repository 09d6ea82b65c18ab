/*
 * Drives the login flow against the stub server: a valid login opens the main screen and stores
 * user, client and auth key in the MCSPreferences store, while blank fields, a wrong password or a
 * refused location stop at a toast. Refusals also check that Phone.follow() returns null. Start-up
 * tests seed or leave out saved credentials and check which screen InitActivity opens.
 */
package com.telvolia.mydmapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.telvolia.mcslibrary.MCApplication;
import com.telvolia.mcslibrary.utils.SharePreferenceUtil;
import com.telvolia.mydmapp.entity.CMClient;
import com.telvolia.mydmapp.entity.UserInfo;
import com.telvolia.mydmapp.ui.InitActivity;
import com.telvolia.mydmapp.ui.LoginActivity;
import com.telvolia.mydmapp.ui.MainTableActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.start.Phone;

public class LoginJobTest extends JobTestBase {
	/**
	 * A new wrapper on each call over the same preference file the app writes.
	 */
	private SharePreferenceUtil prefs() {
		return new SharePreferenceUtil(RuntimeEnvironment.getApplication(), "MCSPreferences");
	}

	@Test
	public void loginOpensMainScreenAndSavesUserClientAndKey() throws Exception {
		MainTableActivity main = login();
		// The main screen's pager has four pages.
		assertEquals(4, ((android.support.v4.view.ViewPager) main.findViewById(R.id.vp_container)).getAdapter().getCount());
		UserInfo user = (UserInfo) prefs().getObjectValue("UserInfo");
		CMClient client = (CMClient) prefs().getObjectValue("CMClient");
		// The demo user and its client both have ID 100, the client ID the delivery badges in
		// MainAndNoticesJobTest filter on.
		assertEquals(100, user.getClientID());
		assertEquals(100, client.getID());
		// The stored auth key matches the one in memory and is not empty.
		assertEquals(MCApplication.getInstance().AuthKey, prefs().getStringValue("AuthKey"));
		assertFalse(MCApplication.getInstance().AuthKey.isEmpty());
	}

	@Test
	public void emptyNameOrPasswordSendsNothing() throws Exception {
		typeLogin("", "123456");
		assertEquals(string(R.string.login_pleasefillinusername), ShadowToast.getTextOfLatestToast());
		// A password of one space counts as blank, so blank input is refused after trimming and
		// nothing is sent.
		typeLogin("demo", " ");
		assertEquals(string(R.string.login_pleasefillinpassword), ShadowToast.getTextOfLatestToast());
		assertNull(Phone.follow());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		typeLogin("demo", "654321");
		// The refusal comes from the server's reply, so the toast is waited for rather than read
		// at once.
		waitForToast(string(R.string.internet_pswderror));
		assertNull(Phone.follow());
	}

	@Test
	public void phoneOutsideTheOfficialCityIsRefused() throws Exception {
		Phone.placeAt(39.9042, 116.4074, "北京市", "北京市", "长安街");
		// The toast is only checked for containing 位置, so other wording in the message does not
		// matter.
		typeLogin("shanghai", "123456");
		waitFor(new java.util.concurrent.Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("位置");
			}
		});
		assertNull(Phone.follow());
	}

	@Test
	public void startWithSavedLoginOpensMainScreen() throws Exception {
		// Saved name, password and the auto-login flag lead InitActivity to the main screen;
		// without them it opens the login screen.
		prefs().setStringValue("UserName", "demo");
		prefs().setStringValue("PassWord", "123456");
		prefs().setBooleanValue("IsAutoLogin", true);
		Robolectric.buildActivity(InitActivity.class).setup();
		opened(MainTableActivity.class);
	}

	@Test
	public void startWithoutSavedLoginOpensLoginScreen() throws Exception {
		Robolectric.buildActivity(InitActivity.class).setup();
		opened(LoginActivity.class);
	}
}

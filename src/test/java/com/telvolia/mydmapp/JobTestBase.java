package com.telvolia.mydmapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.telvolia.mydmapp.ui.LoginActivity;
import com.telvolia.mydmapp.ui.MainTableActivity;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;
import stub.start.Phone;

/** Each job's test: a fresh stand-in backend, the phone placed in Shanghai, and the app driven as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
	protected StubServer server;

	@Before
	public void startPhone() {
		server = Phone.startServer();
		Phone.placeAt(31.2304, 121.4737, "上海市", "上海市", "南京东路");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the looper until done holds, failing after ten seconds. */
	protected void waitFor(Callable<Boolean> done) throws Exception {
		assertTrue("timed out", Phone.settle(done, 10000));
	}

	/** Waits for the app to open a screen of that type and starts it as the phone would. */
	protected <T extends Activity> T opened(final Class<T> type) throws Exception {
		final Activity[] found = new Activity[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Activity next = Phone.follow();
				if (next != null && type.isInstance(next))
					found[0] = next;
				return found[0] != null;
			}
		});
		return type.cast(found[0]);
	}

	protected void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	protected String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Types the name and password into the login screen and presses login. */
	protected LoginActivity typeLogin(String user, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		((EditText) login.findViewById(R.id.et_username)).setText(user);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.bt_login).performClick();
		return login;
	}

	/** Logs in as the demo user through the login screen and returns the main screen it opens. */
	protected MainTableActivity login() throws Exception {
		typeLogin("demo", "123456");
		return opened(MainTableActivity.class);
	}

	protected static boolean shown(View view) {
		return view != null && view.getVisibility() == View.VISIBLE;
	}
}

package com.telvolia.mydmapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.telvolia.mcslibrary.qcode.activity.MipcaActivityCapture;

import com.telvolia.mydmapp.ui.LoginActivity;
import com.telvolia.mydmapp.ui.MainTableActivity;

import java.lang.reflect.Field;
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
		// Every test gets its own server, so changes made to the store do not carry over. It is
		// stopped after the test.
		server = Phone.startServer();
		Phone.placeAt(31.2304, 121.4737, "上海市", "上海市", "南京东路");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the looper until done holds, failing after ten seconds. */
	protected void waitFor(Callable<Boolean> done) throws Exception {
		// When settle returns false after 10000 ms, the test fails with "timed out".
		assertTrue("timed out", Phone.settle(done, 10000));
	}

	/** Waits for the app to open a screen of that type and starts it as the phone would. */
	protected <T extends Activity> T opened(final Class<T> type) throws Exception {
		final Activity[] found = new Activity[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Screens of other types returned by follow are ignored by this wait.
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
		// The main looper is idled so the login screen's startup work finishes before typing.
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

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The text of a view in row `row` of the list, as its adapter draws it. */
	protected static String cell(ListView list, int row, int id) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	/** Presses the screen's camera button; the camera screen sees each code as a QR code in a preview frame of
	 * the phone's camera, and its result goes back to the screen. */
	protected void cameraScans(Activity screen, String... codes) throws Exception {
		screen.findViewById(R.id.bt_scancode).performClick();
		MipcaActivityCapture capture = opened(MipcaActivityCapture.class);
		Field field = MipcaActivityCapture.class.getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(capture);
		Camera.Size size = camera.getParameters().getPreviewSize();
		for (String code : codes) {
			BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, size.width, size.height);
			// The preview frame is YUV 4:2:0, width × height luma bytes plus half that again for
			// chroma. For example, 640 × 480 gives 460800 bytes. Only the luma plane is written, 0
			// for a dark module and 255 for a light one.
			byte[] frame = new byte[size.width * size.height * 3 / 2];
			for (int y = 0; y < size.height; y++)
				for (int x = 0; x < size.width; x++)
					frame[y * size.width + x] = (byte) (qr.get(x, y) ? 0 : 255);
			shadowOf(camera).invokePreviewCallback(frame);
		}
		// If the capture screen is still open after the codes, as when several may be scanned,
		// done ends it.
		if (!capture.isFinishing())
			capture.findViewById(R.id.capture_done).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		// The capture result is handed to the screen explicitly, as its activity result.
		shadowOf(screen).receiveResult(capture.getIntent(), Activity.RESULT_OK, shadowOf(capture).getResultIntent());
	}
}

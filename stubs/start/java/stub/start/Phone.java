// Part of the start and the tests: plays the phone under Robolectric. It starts the stand-in backend on a
// loopback port and points the app's HTTP at it (the JVM proxy setting), gives the phone a GPS fix and its
// address, makes the LocationService binding that Robolectric does not make by itself, and runs the main
// looper until the screen shows what a run waits for.
package stub.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.telvolia.mcslibrary.service.LocationService;

import java.time.Duration;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.server.StubServer;

public final class Phone {
	private Phone() {
	}

	/** Starts the stand-in backend on a free loopback port and sends the app's HTTP calls to it. */
	public static StubServer startServer() {
		StubServer server = StubServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		return server;
	}

	/** The phone stands at this place: its GPS reports the fix, its geocoder the address. */
	public static void placeAt(double latitude, double longitude, String province, String city, String street) {
		Application app = RuntimeEnvironment.getApplication();
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		Address address = new Address(Locale.CHINA);
		address.setAdminArea(province);
		address.setLocality(city);
		address.setThoroughfare(street);
		PhoneGeocoder.addresses.clear();
		PhoneGeocoder.addresses.add(address);
		shadowOf(manager).simulateLocation(fix);
		Intent intent = new Intent(app, LocationService.class);
		LocationService service = Robolectric.setupService(LocationService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, LocationService.class), service.onBind(intent));
	}

	/** Runs the main looper (and its clock) until done says so or the time is up; returns done's last answer. */
	public static boolean settle(Callable<Boolean> done, long timeoutMillis) throws Exception {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (done.call())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			Thread.sleep(20);
		}
	}

	/** Starts the next screen of this app that the app asked for, as the phone would, or returns null when none was
	 * asked for; requests to other apps (camera, dialer, browser) are passed over. */
	public static Activity follow() {
		Intent next;
		do {
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next == null)
				return null;
		} while (next.getComponent() == null);
		try {
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next);
			return controller.setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}

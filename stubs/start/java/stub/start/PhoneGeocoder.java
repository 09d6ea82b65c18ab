// Part of the start and the tests: plays the phone's address lookup (the system geocoder service),
// answering every Geocoder.getFromLocation with the address that the start or a test placed the phone at.
package stub.start;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class PhoneGeocoder {
	static final List<Address> addresses = new ArrayList<>();

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	/**
	 * Coordinates are ignored; Geocoder would look them up.
	 */
	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		return new ArrayList<>(addresses.subList(0, Math.min(maxResults, addresses.size())));
	}
}

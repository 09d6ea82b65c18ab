// Stand-in for AMap's AMapLocationClient: takes fixes from Android's LocationManager (the last known
// GPS/network location, then updates from both providers) and resolves each one's address with
// android.location.Geocoder, written Chinese-style (province, city, district, street, no separators).
// Under Robolectric the start or a test plays the phone: ShadowLocationManager.simulateLocation gives
// a fix, and the phone's geocoder (stub.start.PhoneGeocoder) its address.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

public class AMapLocationClient {
	private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
	private final LocationManager manager;
	private final Geocoder geocoder;
	private AMapLocationListener listener;
	private final LocationListener updates = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public AMapLocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		geocoder = new Geocoder(context, Locale.CHINA);
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void startLocation() {
		Location last = null;
		for (String provider : PROVIDERS) {
			try {
				manager.requestLocationUpdates(provider, 2000, 0, updates, Looper.getMainLooper());
				Location l = manager.getLastKnownLocation(provider);
				if (l != null && (last == null || l.getTime() > last.getTime()))
					last = l;
			} catch (SecurityException | IllegalArgumentException e) {
				// no permission, or no such provider on this device
			}
		}
		// A missing permission or provider here gives no fix at all. AMap instead reports such
		// failures to the listener with an error code.
		if (last != null)
			deliver(last);
	}

	public void stopLocation() {
		manager.removeUpdates(updates);
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}

	private void deliver(Location location) {
		AMapLocation fix = new AMapLocation(location);
		fix.setAddress(addressOf(location));
		if (listener != null)
			listener.onLocationChanged(fix);
	}

	private String addressOf(Location location) {
		try {
			List<Address> found = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (found == null || found.isEmpty())
				return "";
			Address a = found.get(0);
			StringBuilder sb = new StringBuilder();
			if (a.getMaxAddressLineIndex() >= 0) {
				for (int i = 0; i <= a.getMaxAddressLineIndex(); i++)
					if (a.getAddressLine(i) != null)
						sb.append(a.getAddressLine(i));
			} else {
				String previous = null;
				for (String part : new String[]{a.getAdminArea(), a.getLocality(), a.getSubLocality(),
						a.getThoroughfare(), a.getSubThoroughfare()}) {
					if (part != null && !part.equals(previous))
						sb.append(part);
					previous = part;
				}
			}
			return sb.toString();
		} catch (Exception e) {
			// no geocoder service or no network: the fix goes out without an address
			return "";
		}
	}
}

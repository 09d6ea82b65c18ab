// Stand-in for AMap's AMapLocation: an android.location.Location fix with the address it was resolved to.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	private String address = "";

	public AMapLocation(Location location) {
		super(location);
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address == null ? "" : address;
	}
}

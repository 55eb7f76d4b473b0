/*
 * Receives location fixes from Android's location service and writes each one into the
 * LocationHelper it was built with. The coordinates go into that helper's own array, while the
 * time of the fix goes into a static field that every helper shares.
 */
package com.brinotro.chocolateime;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import java.util.Calendar;

class LocationUpdateListener implements LocationListener {

	final LocationHelper helper;

	LocationUpdateListener(LocationHelper _helper)
	{
		helper = _helper;
	}

	/**
	 * Stores the fix as latitude, longitude in the helper's coordinates and the time it came.
	 */
	@Override
	public void onLocationChanged(Location location) {
		helper.coordinates[0] = location.getLatitude();
		helper.coordinates[1] = location.getLongitude();
		// The time comes from the device clock when the fix is delivered, not from the Location's
		// own timestamp.
		LocationHelper.lastUpdateTime = Calendar.getInstance().getTimeInMillis();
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

}

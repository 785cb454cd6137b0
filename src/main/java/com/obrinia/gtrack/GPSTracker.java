/*
 * Reads the device's last known position once, in the constructor, and keeps it for the two
 * getters. GPS is asked first, and the network provider only when GPS gave nothing. canGetLocation
 * is set from the provider switches alone, whatever the permission or a stored fix, so a caller
 * can check it and fall back to showSettingsAlert, which opens the system location settings. Both
 * getters return 0 when no fix was stored.
 */
package com.obrinia.gtrack;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * The phone's last known position. canGetLocation is true when the GPS or the network provider is
 * on; with no fix, or no location permission, latitude and longitude read 0.
 */
public class GPSTracker {
	/**
	 * Kept for building the dialog and for starting the settings screen from it.
	 */
	private Context mContext;
	public boolean canGetLocation = false;
	private android.location.Location location;

	public GPSTracker(Context context) {
		mContext = context;
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean isNetworkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		// True when either provider is switched on, even if permission is missing or no fix is
		// cached.
		canGetLocation = isGPSEnabled || isNetworkEnabled;
		// Without fine location permission no lookup is made, so location stays null and both
		// getters return 0.
		if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			if (isGPSEnabled) {
				location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			// The network provider is the fallback only when GPS is off or had no cached fix.
			if (location == null && isNetworkEnabled) {
				location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		}
	}

	/**
	 * 0 stands for "no fix", so a real position on the equator cannot be told apart from it.
	 */
	public double getLatitude() {
		return location != null ? location.getLatitude() : 0;
	}

	public double getLongitude() {
		return location != null ? location.getLongitude() : 0;
	}

	/**
	 * Offers the location settings, or cancel.
	 */
	public void showSettingsAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("GPS")
				.setMessage("Location is off. Open the location settings?")
				.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.create().show();
	}
}

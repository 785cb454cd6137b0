/*
 * Opens directions in the Maps app from the device's current position to a single vehicle, then
 * closes itself. onCreate shows the GPSTracker settings alert when no location provider is on,
 * then sends a vehicle request with the stored user id and device id. connectionFinish takes the
 * first entry of the returned "listingVehicle" array and builds a maps URL from the GPSTracker
 * position to that entry's latitude and longitude. It then starts the Maps activity and finishes
 * this one.
 */
package com.obrinia.gtrack;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationDown extends RootActivity implements ConnectionListener {
	
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.location_down);
		super.onCreate(savedInstanceState);
		ImageView footer_menu_imageview =  (ImageView)findViewById(R.id.footer_menu_imageview);
		footer_menu_imageview.setImageResource(R.drawable.menu3);
		
		lm = (LocationManager) getSystemService(LOCATION_SERVICE);
		isGPSEnabled = lm
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		
		// getting network status
		isNetworkEnabled = lm
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if (!isGPSEnabled && !isNetworkEnabled) {
			new GPSTracker(this).showSettingsAlert();
		}
		
		SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
		  String userid = sp.getString("user_id", "");
		  String mid = sp.getString("mid", "");
		  
		  String URL ="";
		  // uid falls back to an empty string when no user id is stored. No phone-state permission
		  // check is made here before the device id is read.
		  URL = "http://www.vendor-portal.example:8080/itrack/ListingVehicle?uid=" + userid
					+ "&uuid=" + Data.getDeviceId(getApplicationContext(),Data.getActivity(getApplicationContext()));
		  ServiceOperation service = new ServiceOperation();
			service.ac = this;
			service.url = URL;
			service.beforeExcute("hello1");	
		
	}
	LocationManager lm;
	boolean isNetworkEnabled = false;
	boolean isGPSEnabled = false;
	
	@Override
	public void connectionFinish(String result, String ref) {
		try {
			JSONObject obj = new JSONObject(result);
			JSONArray ar = obj.getJSONArray("listingVehicle");
			
			// Only the first vehicle is used; an empty array makes getJSONObject(0) throw
			// JSONException, which is logged and leaves the activity open.
			JSONObject json = ar.getJSONObject(0);
			
			GPSTracker gTracker = new GPSTracker(this);
			// Without a location from GPSTracker, nothing is launched and the activity stays open.
			if(gTracker.canGetLocation){
				double lat = gTracker.getLatitude();
				double lng =  gTracker.getLongitude();
			

				Log.v("hello", "http://maps.google.com/maps?saddr=" + lat + "," + lng + "&daddr=" + json.getString("latitude") + "," + json.getString("longitude")+ "&dirflg=d");
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
						Uri.parse("http://maps.google.com/maps?saddr=" + lat + "," + lng + "&daddr=" + json.getString("latitude") + "," + json.getString("longitude") + "&dirflg=d"));
				intent.setComponent(new ComponentName(
						"com.google.android.apps.maps",
						"com.google.android.maps.MapsActivity"));  
				startActivity(intent);
				// Finishing removes this screen, so going back from the Maps app does not return
				// to it.
				finish();
			
			}
			
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

}

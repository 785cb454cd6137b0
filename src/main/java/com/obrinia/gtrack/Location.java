/*
 * Shows the user's vehicles as markers on a map and hands off to the Maps app for directions.
 * onCreate checks fine location permission and then coarse location permission, stopping at the
 * first one missing, and then asks for the map asynchronously. onMapReady configures the map,
 * centres it on the GPSTracker position and requests the vehicle list using the stored user id and
 * device id. connectionFinish turns each returned entry into a marker. Tapping a marker's info
 * window opens directions from the position read when the map became ready to that marker.
 */
package com.obrinia.gtrack;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Location extends RootActivity implements ConnectionListener,OnMapReadyCallback {

	private GoogleMap mMap;
	protected MapFragment mMapFragment;
	LocationManager lm;
	/**
	 * Both provider states are read once in onCreate. When both are off, the GPSTracker settings
	 * alert is shown, but set-up carries on anyway.
	 */
	boolean isGPSEnabled = false;
	boolean isNetworkEnabled = false;
	/**
	 * This one request code is used for all three permission requests in this class (fine
	 * location, coarse location, phone state), and onRequestPermissionsResult does not check it.
	 */
	private int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 0;


	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.location);
		super.onCreate(savedInstanceState);
		// If fine location is missing, the coarse check, map set-up and provider check are all
		// skipped until a grant recreates the activity and onCreate runs again.
		int hasFineLocationPermission = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
		if (hasFineLocationPermission != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
						MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);

				return;
		}
		int hasCoarseLocationPermission = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);

		if (hasCoarseLocationPermission != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
					MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);

			return;
		}



		mMapFragment = (MapFragment)getFragmentManager().findFragmentById(R.id.map_location);
		// The map arrives later through onMapReady, and the vehicle request is sent from there,
		// not from here.
		mMapFragment.getMapAsync(this);

		setUpMapIfNeeded();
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


	}
	private void setUpMapIfNeeded() {
	}

	// onCreate and onMapReady stop at a permission request; a grant runs them again.
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			recreate();
		}
	}


	/**
	 * Static field holding the most recently added marker; each addMakerLocation call overwrites
	 * it.
	 */
	public static Marker m1;

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// The null guard means the map is configured once per activity instance, but the code
		// after this block, including the vehicle request, runs on every call.
		if (mMap == null) {
			mMap = googleMap;

			// Check if we were successful in obtaining the map.
			if (mMap != null) {
				mMap.setMyLocationEnabled(true);
				mMap.getUiSettings().setMyLocationButtonEnabled(true);
				mMap.getUiSettings().setTiltGesturesEnabled(true);
				mMap.getUiSettings().setCompassEnabled(true);
				mMap.setMyLocationEnabled(true);
				// The start point is read once here and captured by the click listener, so
				// directions always start from where the device was when the map became ready.
				final GPSTracker mGPS = new GPSTracker(getApplicationContext());
				final double mLat = mGPS.getLatitude();
				final double mLong = mGPS.getLongitude();

				CameraPosition cameraPosition = new CameraPosition.Builder()
						.target(new LatLng(mLat, mLong)).zoom(10).build();

				mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
				mMap.getUiSettings().setZoomControlsEnabled(true);
				mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

					public void onInfoWindowClick(Marker marker) {
						// If GPSTracker reports that it cannot get a location, tapping an info
						// window does nothing.
						if (mGPS.canGetLocation) {

							Log.v("hello", "http://maps.google.com/maps?saddr=" + mLat + "," + mLong + "&daddr=" + String.valueOf(marker.getPosition().latitude) + "," + String.valueOf(marker.getPosition().longitude) + "&dirflg=d");
							Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
									Uri.parse("http://maps.google.com/maps?saddr=" + mLat + "," + mLong + "&daddr=" + String.valueOf(marker.getPosition().latitude) + "," + String.valueOf(marker.getPosition().longitude) + "&dirflg=d"));
							// Naming the Maps activity as the component sends the directions to
							// that app rather than to a browser; startActivity throws
							// ActivityNotFoundException if that component is not installed.
							intent.setComponent(new ComponentName(
									"com.google.android.apps.maps",
									"com.google.android.maps.MapsActivity"));
							startActivity(intent);

						}
					}
				});

			}

		}


	// user_id comes from the "user" preferences written by MainActivity at login; if it is
	// missing, uid is sent as an empty string.
	SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
		String userid = sp.getString("user_id", "");
		String mid = sp.getString("mid", "");


		// Phone-state permission is checked before the device id is read; without it the method
		// returns and no vehicle list is requested until a grant recreates the activity.
		int hasPermission = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
		if (hasPermission != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},
					MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);

			return;
		}
		String URL = "http://tracking-api.example:8080/itrack/ListingVehicles?uid=" + userid + "&uuid=" + Data.getDeviceId(getApplicationContext(),Data.getActivity(getApplicationContext()));

		ServiceOperation service = new ServiceOperation();
		service.ac = this;
		service.url = URL;
		// The "hello1" tag goes with the request, and this activity is the listener whose
		// connectionFinish builds the markers.
		service.beforeExcute("hello1");

	}

	private void addMakerLocation(LatLng GPS_CAM, String title, String pic){
		// Removes ".png" so the server's file name can be looked up as a drawable resource name,
		// for example "car_red.png" becomes "car_red".
		String filename = pic.replace(".png", "");
		int resID = getResources().getIdentifier(filename , "drawable", getPackageName());

		m1 = mMap.addMarker(new MarkerOptions().title(title)
				.icon(BitmapDescriptorFactory.fromResource(resID))
				.position(GPS_CAM));
		// Google Maps shows only one info window at a time, so after the loop only the last
		// marker's window stays open.
		m1.showInfoWindow();
	}

	@Override
	public void connectionFinish(String result, String ref) {
		try {
			JSONObject obj = new JSONObject(result);
			JSONArray ar = obj.getJSONArray("listingVehicle");
				for(int i = 0;i < ar.length();i++){
					// Each element is read as a string and parsed again, and every field below is
					// required; a missing key throws JSONException, which ends the loop with only
					// the earlier markers placed.
					JSONObject json = new JSONObject(ar.getString(i));
					String tambon = json.getString("tambon");
					String amphur = json.getString("amphur");
					String province = json.getString("province");
					String CPLATENO = json.getString("c_plate_number");
					String longitude = json.getString("longitude");
					String latitude = json.getString("latitude");
					String nearby = json.getString("nearby");
					String pic = json.getString("pic");
					// Coordinates arrive as strings and are parsed here, for example "13.75"
					// becomes 13.75.
					double latGet = Double.parseDouble(latitude);
					double lngGet = Double.parseDouble(longitude);
					LatLng  latlng = new LatLng(latGet,lngGet);
					// The marker title joins plate, tambon, amphur, province and nearby, separated
					// by single spaces.
					addMakerLocation(latlng, CPLATENO+" "+tambon+" "+amphur+" "+province+" "+nearby, pic);
				}
				
			
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	@Override
	public void connectionFail(String result, String ref) {

	}

}

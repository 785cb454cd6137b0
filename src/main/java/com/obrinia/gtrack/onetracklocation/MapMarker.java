/*
 * Lets the user pick a goal point on a Google map near their current position and pass it to
 * SaveButton. onCreate requests the map asynchronously and checks the location providers.
 * onMapReady then configures the map and installs the info-window and long-click listeners. The
 * first my-location fix centres the camera and records mLatlng, which the long-click listener
 * measures against. A long press within 500 (in GisUtils.getDistance units) adds a goal marker,
 * and a farther one shows a toast. Tapping the marker's info window starts SaveButton with the
 * coordinates and closes this screen.
 */
package com.obrinia.gtrack.onetracklocation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obrinia.gtrack.GPSTracker;
import com.obrinia.gtrack.R;
import com.obrinia.gtrack.comutils.GisUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnMapLongClickListener;
import com.google.android.gms.maps.GoogleMap.OnMyLocationChangeListener;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

@SuppressLint("NewApi")
public class MapMarker extends Activity implements  OnMyLocationChangeListener,OnMapReadyCallback{

	private GoogleMap mMap; 
	/**
	 * Static, so other classes can reach the latest goal marker. Each in-range long press
	 * reassigns m1.
	 */
	public static Marker m1,m2;
	private LatLng mLatlng;
	private GPSTracker gps;
	double lat, lng;
	public boolean evenonclick = false;
	private ProgressDialog dialog;
	boolean onoff_traffic;
	private Button bt_trafic;
	LocationManager lm;
	boolean isGPSEnabled = false;
	boolean isNetworkEnabled = false;
	private String text = "";
	Boolean isShow = false;
	Marker mMarker;
	int counter = 0;
	Boolean clickfail=false;
	private Marker melbourne=null;
	/**
	 * Set after the first location fix, so the camera is centred only once.
	 */
	private boolean is_first=false;

	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap=googleMap;
		if(mMap!=null){
			mMap.setMyLocationEnabled(true);
			mMap.getUiSettings().setMyLocationButtonEnabled(true);
			mMap.getUiSettings().setTiltGesturesEnabled(true);
			mMap.getUiSettings().setCompassEnabled(true);
             mMap.setOnMyLocationChangeListener(this);
			
			mMap.getUiSettings().setZoomControlsEnabled(true);
			
			mMap.setOnInfoWindowClickListener(new OnInfoWindowClickListener() {
				@Override
				public void onInfoWindowClick(Marker m) {
					// Coordinates go as strings under "lat" and "lng". finish() takes this screen
					// off the back stack before SaveButton opens.
					Intent intent = new Intent(getBaseContext(),SaveButton.class);
					
					intent.putExtra("lat", String.valueOf((m.getPosition()).latitude));
					intent.putExtra("lng", String.valueOf((m.getPosition()).longitude));
					finish();
					startActivity(intent);
				}
			});
			// The long-click listener dereferences mMap, so it is installed only once the map is
			// ready.
			savetarget();

		}
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_mark);
		// The map arrives later in onMapReady, and mMap stays null until then.
		setUpMapIfNeeded();
		TextView gps_text = (TextView) findViewById(R.id.gps_text);
		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		Criteria criteria = new Criteria();
		// With enabledOnly true, getBestProvider names the best enabled provider, or returns null
		// when none is enabled.
		gps_text.setText("GPS : "
				+ lm.getBestProvider(criteria, true));

		isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		isNetworkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		// The settings prompt appears only when both the GPS and network providers are off.
		if (!isGPSEnabled && !isNetworkEnabled) {
			new GPSTracker(MapMarker.this).showSettingsAlert();
		}
	}

	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the map.
		if (mMap == null) {
			// Request the map from the MapFragment; it arrives in onMapReady.
			MapFragment mapFragment =(MapFragment) getFragmentManager().findFragmentById(R.id.map_canvas);
			mapFragment.getMapAsync(this);
		}
	}

	private void savetarget() {
		mMap.setOnMapLongClickListener(new OnMapLongClickListener() {
			@Override
			public void onMapLongClick(LatLng point) {
				CameraPosition cameraPosition = new CameraPosition.Builder()
				.target(point).zoom(17).build();
				mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
				 // Measured from mLatlng, which is set only by the first location fix in
				 // onMyLocationChange.
				 double distance=GisUtils.getDistance(mLatlng,point);
				// A distance of 320 adds the goal marker and opens its info window, while 800 only
				// shows the toast.
				if(distance<=500){
				m1 = mMap.addMarker(new MarkerOptions()
				.title(getResources().getString(R.string.goal))
				.position(point));
				m1.showInfoWindow();
				
				}else{
					Context context = getApplicationContext();
					CharSequence text = getResources().getString(R.string.msg_map_distance_over);
					int duration = Toast.LENGTH_SHORT;
					Toast toast = Toast.makeText(context, text, duration);
					toast.show();
					
				}
			}
		});
	}
	@Override
	public void onMyLocationChange(Location location) {
		if(!is_first){
		CameraPosition cameraPosition = new CameraPosition.Builder()
		.target(new LatLng(location.getLatitude(), location.getLongitude())).zoom(17).build();
		mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		mLatlng = new LatLng(location.getLatitude(),location.getLongitude());
		if( melbourne!= null){
			melbourne = null;
		}
		// Unregisters after the first fix, so later movement neither recentres the camera nor
		// updates mLatlng. is_first also blocks a fix that was already queued.
		mMap.setOnMyLocationChangeListener(null);
		is_first=true;
		}
	}
}

/*
 * Shows a Google map for choosing a goal point and returns the chosen coordinates to the calling
 * activity as a result. onCreate reads the optional id, lat and lng extras, parses lat and lng
 * into doubles, checks the providers, then requests the map. onMapReady configures the map, builds
 * newLatLong from the parsed coordinates and installs the listeners. The first location fix
 * centres the camera once and stores hLatlng. A long press within 500 of hLatlng adds a goal
 * marker, and tapping its info window sends the lat/lng back with RESULT_OK and finishes.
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
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
public class MapShowMarker extends Activity implements  OnMyLocationChangeListener,OnMapReadyCallback
{

	private GoogleMap mMap; 
	/**
	 * Static marker fields. m1 is reassigned on each in-range long press.
	 */
	public static Marker m1,m2;
	private LatLng hLatlng,newLatLong;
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
	Marker mMarker;
	Boolean clickfail=false;
	private Marker melbourne=null;
	/**
	 * Becomes true after the first location fix, so the camera is centred only once.
	 */
	private boolean is_first=false;

	public EditData editdata;
	/**
	 * These stay 0.0 when no extras arrive or when parsing throws before they are assigned.
	 */
	private double mydouble_lat,mydouble_lon;
	private int MapZoomLevel=10;
	private String nameinput,typeinput;
	private int index;
	
	private String eid,longitude,latitude;
	private Double longitude2,latitude2;


	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_mark_show);
		
		TextView gps_text = (TextView) findViewById(R.id.gps_text);
		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		Criteria criteria = new Criteria();
		gps_text.setText("GPS : "
				+ lm.getBestProvider(criteria, true));

		isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		isNetworkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		if (!isGPSEnabled && !isNetworkEnabled) {
			new GPSTracker(MapShowMarker.this).showSettingsAlert();

		}
		// A missing "lat" or "lng" makes parseDouble throw, which is caught and logged. eid and
		// latitude may already be assigned by then.
		try {
			Bundle ex = getIntent().getExtras();
			if (ex != null) {
				eid = ex.getString("id");
				latitude = ex.getString("lat");
				longitude = ex.getString("lng");

				mydouble_lat = Double.parseDouble(latitude);
				mydouble_lon = Double.parseDouble(longitude);

			}
		} catch (Exception e) {
			Log.v("Bundle MarkerZoom :", e.getMessage());
		}
		// savetarget dereferences mMap, so onMapReady runs it after the map setup.
		setUpMapIfNeeded();
		
	}
	
	  /**
	   * A touch that no view consumes hides the soft keyboard of the focused view. Returning true
	   * marks the event as handled.
	   */
	  @Override
	  public boolean onTouchEvent(MotionEvent event) {
	   InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    View focus = getCurrentFocus();
	    if (focus != null) {
	    	imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
	    }
	    return true;
	  }
	
	private void setUpMapIfNeeded() {
		if (mMap == null) {
			MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(
					R.id.map_canvas);
			mapFragment.getMapAsync(this);
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;
			if (mMap != null) {
				// Built from the extras, or from (0.0, 0.0) when none were passed.
				newLatLong = new LatLng(mydouble_lat, mydouble_lon);
				 mMap.setMyLocationEnabled(true);
				 mMap.getUiSettings().setMyLocationButtonEnabled(true);
				 mMap.getUiSettings().setTiltGesturesEnabled(true);
				 mMap.getUiSettings().setCompassEnabled(true);
				 mMap.setOnMyLocationChangeListener(this);
				 mMap.getUiSettings().setZoomControlsEnabled(true);
				
				 mMap.setOnInfoWindowClickListener(new OnInfoWindowClickListener() {
						
						@Override
						public void onInfoWindowClick(Marker m) {
							// The result intent names no target class. The caller reads the "lat"
							// and "lng" strings in onActivityResult, which only happens when this
							// screen was started for a result.
							Intent intent = new Intent();
							intent.putExtra("lat", String.valueOf((m.getPosition()).latitude));
							intent.putExtra("lng", String.valueOf((m.getPosition()).longitude));
							MapShowMarker.this.setResult(RESULT_OK, intent);
							finish();
						}
					});
			}
		savetarget();
	}
	
	private void savetarget() {
		mMap.setOnMapLongClickListener(new OnMapLongClickListener() {
			@Override
			public void onMapLongClick(LatLng point) {
				CameraPosition cameraPosition = new CameraPosition.Builder()
				.target(point).zoom(17).build();
				mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
				 // Measured from hLatlng, which is set only by the first location fix.
				 double distance=GisUtils.getDistance(hLatlng,point);
				// A distance of 320 adds the marker, and 800 shows the distance toast instead.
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
		hLatlng = new LatLng(location.getLatitude(),location.getLongitude());
		if( melbourne!= null){
			melbourne = null;
		}
		// Unregisters after the first fix, so hLatlng keeps that first position.
		mMap.setOnMyLocationChangeListener(null);
		is_first=true;
		}
	}

	

}

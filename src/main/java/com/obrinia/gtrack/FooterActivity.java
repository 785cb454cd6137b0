/*
 * Wires the five footer buttons of a screen to navigation. Each click starts the target screen
 * unless the current activity is already of that class. All but the place button also finish the
 * current activity, so the footer replaces one screen with another. setButton must be called after
 * the activity's layout is set, because it looks the buttons up in that layout.
 */
package com.obrinia.gtrack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.obrinia.gtrack.onetracklocation.MenuTabActivity;

public class FooterActivity {
	public Activity activity;
	public Context con;
	/**
	 * Keeps the context used to build intents, and the activity whose views are wired and which is
	 * finished on navigation.
	 */
	public FooterActivity(Context con, Activity activity){
		this.con = con;
		this.activity = activity;
	}
	
	public void setButton(int layoutLoadId) {
		// Wires nothing when the given view id is absent from the current layout, so screens
		// without the footer are left alone.
		if (activity.findViewById(layoutLoadId) != null){
			Log.v("hello", "not null");
			Button power = (Button)activity.findViewById(R.id.foot_power_button);
			Button control = (Button)activity.findViewById(R.id.foot_control_button);
			Button location = (Button)activity.findViewById(R.id.foot_location_button);
			Button alert = (Button)activity.findViewById(R.id.foot_alert_button);
			Button place = (Button)activity.findViewById(R.id.foot_place_button);
			  
			power.setOnClickListener(clickPower);
			control.setOnClickListener(clickControl);
			location.setOnClickListener(clickLocation);
			alert.setOnClickListener(clickAlert);
			place.setOnClickListener(clickPlace);
		}
		
	}
  
	  View.OnClickListener clickPower = new View.OnClickListener() {
		    public void onClick(View v) {
		    	if(!activity.getClass().equals(MainActivity.class)){
		    		Intent intent = new Intent(con, MainActivity.class);
		  			  // Starts MainActivity with an empty extras bundle, so the intent carries no
		  			  // passLogin or other values.
		  			  intent.putExtras(new Bundle());
		  			  activity.startActivity(intent);
		  			  activity.finish();
			  }
		    }
	  };
	  
	  View.OnClickListener clickControl = new View.OnClickListener() {
		    public void onClick(View v) {
		    	if(!activity.getClass().equals(Control.class)){
		    		  Intent intent = new Intent(con, Control.class);
		    		  activity.startActivity(intent);
		    		  activity.finish();
		    	  }
		    	
		    }
	  };
	  
	  View.OnClickListener clickLocation = new View.OnClickListener() {
		    public void onClick(View v) {
		    	// Devices at API level KITKAT_WATCH (20) or above get Location; older ones get
		    	// LocationDown.
		    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH){
		    		if(!activity.getClass().equals(Location.class)){
			    		  Intent intent = new Intent(con, Location.class);
			    		  activity.startActivity(intent);
			    		  activity.finish();
			    	  }
		    	}else{
		    		if(!activity.getClass().equals(LocationDown.class)){
		    		  Intent intent = new Intent(con, LocationDown.class);
		    		  activity.startActivity(intent);
		    		  activity.finish();
		    		} 
		    	}
		    	
		    	
		    	
		    }
	  };
	  
	  View.OnClickListener clickAlert = new View.OnClickListener() {
		    public void onClick(View v) {
		    	Log.v("hello", "click alert");
		    	if(!activity.getClass().equals(ChatActivity.class)){
		    		  Intent intent = new Intent(con, ChatActivity.class);
		    		  activity.startActivity(intent);
		    		  activity.finish();
		    	  }
		    }
	  };
	  
	  View.OnClickListener clickPlace = new View.OnClickListener() {
		    public void onClick(View v) {
		    	// Opens the tab activity from the onetracklocation package and, unlike the other
		    	// buttons, leaves the current activity running.
		    	if(!activity.getClass().equals(MenuTabActivity.class)){
		    		  Intent intent = new Intent(con, MenuTabActivity.class);
		    		  activity.startActivity(intent);
		    	  }
		    }
	  };
}

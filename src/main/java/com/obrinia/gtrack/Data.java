/*
 * Holds app-wide static values, such as saved location fields and command intervals, and resolves
 * an identifier for this device. getDeviceId may request the phone-state permission through the
 * given activity and return an empty string, so callers must cope with an empty id.
 */
package com.obrinia.gtrack;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class Data {
	 
	
	public static String SAVE_LOCATION_LAT		 	=	"";															
	public static String SAVE_LOCATION_LONG		 	=	"";
	public static String SAVE_LOCATION_SPEED	 	=	"";
	public static String SAVE_LOCATION_TYPE		 	=	"";
	
	public static String SAVE_SHOP_LOCATION_LAT		 	=	"";															
	public static String SAVE_SH0P_LOCATION_LONG	 	=	"";
	
	/**
	 * Intervals in milliseconds: 1*60*1000 is 60000, one minute, and 3*60*1000 is 180000, three
	 * minutes.
	 */
	public static int COMMAND_INTERVAL_LOCATION	 	=	1*60*1000;
	public static int COMMAND_INTERVAL_IMAGE	 	=	3*60*1000;
	
	public static String STATUS_RECVSTATUS = "";
	
	public static String msg_language = "";
    
	public static boolean STATUS_ONLINE_NET = false;
	
	/**
	 * Walks the base contexts in the same way as Control does, returning the first Activity found
	 * and otherwise null.
	 */
	public static Activity getActivity(Context context)
	  {
	    while (context instanceof ContextWrapper) {
	        if (context instanceof Activity) {
	            return (Activity)context;
	        }
	        context = ((ContextWrapper)context).getBaseContext();	        
	    }
	    return null;
	  }
	static int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE=0;
	/**
	 * Below Android Q without READ_PHONE_STATE, it asks for the permission and returns "". On Q
	 * and later it returns ANDROID_ID. Below Q with the permission, it returns the telephony
	 * device id, or ANDROID_ID when that id is null.
	 */
	public static String getDeviceId(Context context,Activity activity)
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			activity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
			return "";
        } else {
         String deviceId = "";
   	  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
   	  {
   		deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		else
		{
		  TelephonyManager mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	      if (mTelephony.getDeviceId() != null) {
	    	  deviceId = mTelephony.getDeviceId();
	      } else {
	    	  deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	      }	      
		}
   	  
   	  return deviceId;
   	 }
    }
}

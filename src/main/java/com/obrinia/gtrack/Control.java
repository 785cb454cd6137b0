/*
 * Remote-control screen for a tracked vehicle: each button builds a GET url from the stored mid
 * and this device's id and passes it, with a tag, to a ServiceOperation. The lock, unlock, freeze,
 * unfreeze, trunk and photo buttons all go through sendCommand; trunk, freeze and unfreeze first
 * show a confirm dialog. connectionFinish parses replies and picks its branch from the keys of the
 * JSON body. It updates the GPS button, the lock and key images and the cached SMS and photo
 * counts, and uses the request tag only to choose a sound. onResume refreshes the counts, expiry
 * and GPS safe-mode state each time the screen returns.
 */
package com.obrinia.gtrack;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrinia.gtrack.onetracklocation.ManageData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Control extends RootActivity implements ConnectionListener{
	
	protected Button capture_bt;
	/**
	 * GPS safe-mode state as "0" or "1". The GPS button flips it before sending, and a gpsSafeMode
	 * reply overwrites it with the server's value.
	 */
	protected String gpsStatus = "0";
	private boolean getExp = false;
	
	/**
	 * Sends command 8, which connectionFinish reports as "Capture Complete" when the reply passes.
	 */
	View.OnClickListener photoAction = new View.OnClickListener() {
	    public void onClick(View v) {
	       sendCommand(8);
	    }
	  };
	  
	  /**
	   * Asks for confirmation with the qtrunk text; openBackAction, which is passed to the dialog,
	   * sends command 7.
	   */
	  View.OnClickListener backAction = new View.OnClickListener() {
	    public void onClick(View v) {
	    	
	    	String m = getResources().getString(R.string.qtrunk);
	    	ServiceOperation.dialogSelect("Gtrack", m, Control.this, openBackAction);
	    }
	  };
	  
	  DialogInterface.OnClickListener openBackAction = new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	sendCommand(7);
		    	}
		  };
		  
		  /**
		   * Request code handed to requestPermissions when sendCommand finds READ_PHONE_STATE
		   * missing.
		   */
		  int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE=0;
		  
		  /**
		   * A status of "0" becomes "1" and is sent with tag gps1; any other value becomes "0" and
		   * is sent with tag gps2. gpsStatus changes before any reply arrives, and a later
		   * gpsSafeMode reply sets it to the server's value.
		   */
		  View.OnClickListener gpsAction = new View.OnClickListener() {
			    public void onClick(View v) {
			    	
			    	SharedPreferences pref = getSharedPreferences("user", MODE_PRIVATE);
				    String user_id = pref.getString("user_id", "");
				    String user_mid = pref.getString("mid", "");
				    
				    String deviceId=Data.getDeviceId(getApplicationContext(),getActivity(getApplicationContext()));
				    
				    String urlGO;
			    	if(gpsStatus.equals("0"))
			    	{
			    		gpsStatus = "1";
			    		
			    		urlGO = "http://tracker.example:8080/itrack/GetGpsSafeMode?mid=" + user_mid + "&uuid=" + deviceId + "&status=" + gpsStatus;
				  	    Log.d("debug","GPS_url: " + urlGO);
				  	    
				  	    
				  	    ServiceOperation serviceOperatorGPS = new ServiceOperation();
				  		serviceOperatorGPS.ac = Control.this;
				  		serviceOperatorGPS.url = urlGO;
				  		serviceOperatorGPS.beforeExcute("gps1");
				  	    
			    	}
			    	else 
			    	{
			    		gpsStatus = "0";
			    				    		
			    		urlGO = "http://tracker.example:8080/itrack/GetGpsSafeMode?mid=" + user_mid + "&uuid=" + deviceId + "&status=" + gpsStatus;
				  	    Log.d("debug","GPS_url: " + urlGO);
				  	    
				  	  ServiceOperation serviceOperatorGPS = new ServiceOperation();
				  		serviceOperatorGPS.ac = Control.this;
				  		serviceOperatorGPS.url = urlGO;
				  		serviceOperatorGPS.beforeExcute("gps2");
			    	}
			    }
			  };
		
	  /**
	   * Lock and unlock send commands 5 and 6 directly, with no confirm dialog; their replies set
	   * the lock image and play a door sound.
	   */
	  View.OnClickListener lockAction = new View.OnClickListener() {
		    public void onClick(View v) {
		    	sendCommand(5);
		    }
		  };

		  View.OnClickListener unLockAction = new View.OnClickListener() {
		    public void onClick(View v) {
		    	sendCommand(6);
		    }
		  };
		  
		  /**
		   * The key button confirms and then unfreezes with command 4; the unkey button below
		   * confirms and then freezes with command 3.
		   */
		  View.OnClickListener keyAction = new View.OnClickListener() {
			    public void onClick(View v) {
			    	String mconfirm = getResources().getString(R.string.qunfreeze);
			    	ServiceOperation.dialogSelect("Gtrack", mconfirm, Control.this, unfreezeAction);
			    }
			  };
			  
		  View.OnClickListener unKeyAction = new View.OnClickListener() {
			    public void onClick(View v) {
			    	String mconfirm = getResources().getString(R.string.qfreeze);
			    	ServiceOperation.dialogSelect("Gtrack", mconfirm, Control.this, freezeAction);
			    }
			  };
			  
			  DialogInterface.OnClickListener unfreezeAction = new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {
				    	sendCommand(4);
				    }
				  };
				  
				  DialogInterface.OnClickListener freezeAction = new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int which) {
					    	sendCommand(3);
					    }
					  };
					  
		  /**
		   * Walks the chain of base contexts until it meets an Activity and returns it. It returns
		   * null once the chain reaches a context that is not a ContextWrapper.
		   */
		  private Activity getActivity(Context context)
		  {
		    while (context instanceof ContextWrapper) {
		        if (context instanceof Activity) {
		            return (Activity)context;
		        }
		        context = ((ContextWrapper)context).getBaseContext();
		    }
		    return null;
		  }
					  
	  /**
	   * Sends one numbered command for the stored mid. The commid is "00" plus the number, so 5
	   * becomes "005". The tag is "hello" plus the number, so 5 becomes "hello5", which
	   * connectionFinish matches to play the lock sound.
	   */
	  private void sendCommand(int command) {
		  SharedPreferences pref = getSharedPreferences("user", MODE_PRIVATE);
		    String user_id = pref.getString("user_id", "");
		    String user_mid = pref.getString("mid", "");
		    
		    
	      

	      // Without READ_PHONE_STATE the method only asks for it and sends nothing, so the user
	      // has to press the button again after granting it.
	      if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
		  {
		     requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
		  }
	      else
	      {
	    	  
	    	  String deviceId=Data.getDeviceId(getApplicationContext(),this);
	    	  String url = "http://tracker.example:8080/itrack/GetCommand?mid=" + user_mid + "&commid=00" + command + "&uuid=" + deviceId;
	    	  Log.d("debug","command_url: " + url);
	    	  
	    	  ServiceOperation serviceOperation = new ServiceOperation();
	      		serviceOperation.ac = this;
	      		serviceOperation.url = url;
	      		serviceOperation.beforeExcute("hello" + command); 
	      }
	      
	      
	  }
	  
	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
		  setContentView(R.layout.control);
		  super.onCreate(savedInstanceState);
		  // All seven control buttons are wired here; the listeners are field initializers, so
		  // they already exist when onCreate runs.
		  this.findViewById(R.id.take_photo).setOnClickListener(photoAction);
		  this.findViewById(R.id.open_back).setOnClickListener(backAction);
		  this.findViewById(R.id.gps_status_img).setOnClickListener(gpsAction);
		  this.findViewById(R.id.control_lock_button).setOnClickListener(lockAction);
		  this.findViewById(R.id.control_unlock_button).setOnClickListener(unLockAction);
		  this.findViewById(R.id.control_key_button).setOnClickListener(keyAction);
		  this.findViewById(R.id.control_unkey_button).setOnClickListener(unKeyAction);
		  ImageView menubutton  =(ImageView)findViewById(R.id.footer_menu_imageview);
		  menubutton.setImageResource(R.drawable.menu2);
		  
		  // Plays the power-on sound only when the starting intent carries passLogin set to true;
		  // no extras, or a false value, play nothing.
		  Bundle extras = getIntent().getExtras();
		  if(extras!=null){
			  boolean isInAnimation = extras.getBoolean("passLogin", false);
			  if(isInAnimation){
				  MediaPlayer.create(getBaseContext(), R.raw.power_on).start();
			  }			  
			  
		  }
		  
		  Log.d("debug","gpsStatusCreate === " + gpsStatus);
		  
	  }
	  
	  

	  @Override
	  public boolean onCreateOptionsMenu(Menu menu) {

	    getMenuInflater().inflate(R.menu.activity_main, menu);

	    return true;

	  }	  
	  /**
	   * Asks the server for the current SMS data under the tag "current". The counts on screen
	   * come from updateSMS, which reads them from preferences.
	   */
	  private void currentSMS() {
		  SharedPreferences pref = getSharedPreferences("user", MODE_PRIVATE);
		    String user_id = pref.getString("user_id", "");
		    String user_mid = pref.getString("mid", "");
		    String deviceId=Data.getDeviceId(getApplicationContext(),this);
		    String url = "http://tracker.example:8080/itrack/GetCurrentSMS?mid=" + user_mid + "&uuid=" + deviceId;
		    Log.d("debug","GetCurrentSMS: " + url);
		    
		    ServiceOperation serviceOperation = new ServiceOperation();
		    		serviceOperation.ac = this;
		    		serviceOperation.url = url;
		    		serviceOperation.beforeExcute("current"); 
		
		
		  }
	  
	  /**
	   * Renders the cached SMS and photo counts as three single digits each, plus the key image. A
	   * count of 347 gives ones 7, tens 4 and hundreds 3. A count above 999 puts everything beyond
	   * the tens into the hundreds view, so 1234 shows 12, 3 and 4. A value that is not a whole
	   * number makes Integer.parseInt throw NumberFormatException.
	   */
	  private void updateSMS(){
		  SharedPreferences pref = getSharedPreferences("user", MODE_PRIVATE);
		  Log.i("updateSMS", pref.getString("countSms", "0"));
		  int currentSms = Integer.parseInt(pref.getString("countSms", "0"));
		  int sixsms = currentSms%10;
		  int sysmDe = (currentSms/10)%10;
		  int sysmCen = currentSms/100;
		  String sdata1= Integer.toString(sixsms);
		  String sdata2= Integer.toString(sysmDe);
		  String sdata3= Integer.toString(sysmCen);
		  TextView one = (TextView) findViewById(R.id.one);
		  TextView two = (TextView) findViewById(R.id.two);
		  TextView three = (TextView) findViewById(R.id.three);		  
		    one.setText(sdata1);
		    two.setText(sdata2);
		    three.setText(sdata3);
		    
		    int currentPhoto = Integer.parseInt(pref.getString("countPhoto", "0"));
			  int sixphoto = currentPhoto%10;
			  int sysmPhotoDe = (currentPhoto/10)%10;
			  int sysmPhotoCen = currentPhoto/100;
			  String spdata1= Integer.toString(sixphoto);
			  String spdata2= Integer.toString(sysmPhotoDe);
			  String spdata3= Integer.toString(sysmPhotoCen);
			  // The photo views run in the opposite order to their ids: text_three gets the ones
			  // digit and text_one gets the hundreds.
			  TextView tvtwo = (TextView) findViewById(R.id.text_three);
			  TextView tvthree = (TextView) findViewById(R.id.text_two);
			  TextView tvfour = (TextView) findViewById(R.id.text_one);		  
			  tvtwo.setText(spdata1);
			  tvthree.setText(spdata2);
			  tvfour.setText(spdata3);

			  
			  // The freeze preference holds "0" after an unfreeze reply (commid 004) and "1" after
			  // a freeze reply (commid 003); any other value shows the neutral key image.
			  String status = ManageData.retrievePre(getApplicationContext(), "freeze");
			  if (status.equals("0")){
				  ImageView key = (ImageView)findViewById(R.id.control_key_image);
				  key.setImageResource(R.drawable.bt_key1);
			  }
			  else if (status.equals("1")){
				  ImageView key = (ImageView)findViewById(R.id.control_key_image);
				  key.setImageResource(R.drawable.bt_key2);
			  }
			  else{
				  ImageView key = (ImageView)findViewById(R.id.control_key_image);
				  key.setImageResource(R.drawable.bt_key_main);				  
			  }
			  
	  }
	  /**
	   * Requests the account's expiry status using the user id, the device id and the URL-encoded
	   * MainActivity.regId. UTF-8 is always supported, so the catch only satisfies the checked
	   * exception.
	   */
	  private void GetExpireStatus()
	  {
		  try {		   
			   
			    SharedPreferences pref = getSharedPreferences("user", MODE_PRIVATE);
			    String user_id = pref.getString("user_id", "");
			    String deviceId=Data.getDeviceId(getApplicationContext(),this);
			    String url = "http://tracker.example:8080/itrack/GetExpireStatus?uid=" + user_id +"&uuid=" + deviceId +"&token=" + URLEncoder.encode(MainActivity.regId,"UTF-8");
			    
			    ServiceOperation serviceOperation = new ServiceOperation();
	      		serviceOperation.ac = this;
	      		serviceOperation.url = url;
	      		serviceOperation.beforeExcute("status_exp");
			    
			  } catch (UnsupportedEncodingException e) {
			   e.printStackTrace();
			  }
	  }
	  /**
	   * Parses the full reply again and shows an exit dialog only when getExpireStatus.status is
	   * "1". The dialog appends the expire value and the payexp text to the expdate message. Any
	   * other status shows nothing, and a missing key is caught and logged.
	   */
	  private void readJsonExpDate(String result) {
			   JSONObject mainJson = null;
			   try {
			    mainJson = new JSONObject(result);
			    JSONObject expDate = mainJson.getJSONObject("getExpireStatus");
			    String status = expDate.getString("status");
			    String msg = getResources().getString(R.string.expdate);
			    
			    if(status.equals("1")){
			    	String expire = expDate.getString("expire");
			    	msg+=" "+expire;
			    	msg+=" , "+getResources().getString(R.string.payexp);
			    	ServiceOperation.dialogExit("Gtrack",msg, this);
			    }
			   } catch (JSONException e) {
				   e.printStackTrace();
			   }
		  }
	  
	  /**
	   * Each return to the screen sends three requests: current SMS, expiry and GPS safe-mode
	   * state. updateSMS runs between them, so the last cached counts show while the replies are
	   * pending.
	   */
	  @Override
	  protected void onResume(){
		    super.onResume();	    
		    currentSMS();
		    updateSMS();
		    GetExpireStatus();
		    
		    SharedPreferences pref = getSharedPreferences("user", MODE_PRIVATE);
		    String user_id = pref.getString("user_id", "");
		    String user_mid = pref.getString("mid", "");
		    String deviceId=Data.getDeviceId(getApplicationContext(),this);
		    String url = "http://tracker.example:8080/itrack/GetGpsSafeModeStatus?mid=" + user_mid + "&uuid=" + deviceId;
		    
		    Log.v("hello", "call url "+url);
			ServiceOperation serviceOperation = new ServiceOperation();
			serviceOperation.ac = this;
			serviceOperation.url = url;
			serviceOperation.beforeExcute("status_gps");	
		    
	  }

@Override
public void connectionFinish(String input, String tag) {
	try {
		JSONObject gpsStatusJson = new JSONObject(input);
		// Sets the GPS button to on only for status "1"; any other value shows off. A non-null
		// message is shown in a dialog.
		if(gpsStatusJson.has("gpsSafeMode")){
			gpsStatusJson = gpsStatusJson.getJSONObject("gpsSafeMode");
			gpsStatus = gpsStatusJson.getString("status");
			Log.d("debug","gpsStatusconnect === " + gpsStatus);
			
			if(gpsStatus.equals("1"))
			{
				Button but	=	(Button)findViewById(R.id.gps_status_img);																
				but.setBackgroundResource(R.drawable.gps_on);
				Log.d("debug","gpsStatuson === " + gpsStatus);
			}
			else
			{
				Button but	=	(Button)findViewById(R.id.gps_status_img);																
				but.setBackgroundResource(R.drawable.gps_off);
				Log.d("debug","gpsStatusoff === " + gpsStatus);
			}
			
			if(!gpsStatusJson.isNull("message")){
				   ServiceOperation.dialogExit("Gtrack", gpsStatusJson.getString("message"), Control.this);
			    }
		}
		
		else if(gpsStatusJson.has("commandBox")){
			gpsStatusJson = gpsStatusJson.getJSONObject("commandBox");
			// A NOT PASS reply shows its remark and returns early, so the counts are not saved and
			// no sound plays.
			if(gpsStatusJson.getString("status").equals("NOT PASS")){
				ServiceOperation.dialogExit("Gtrack", gpsStatusJson.getString("remark"), Control.this);
				return;
			}
			else if(gpsStatusJson.getString("status").equals("PASS") && gpsStatusJson.has("commid")){
				String commid = gpsStatusJson.getString("commid");
				if(commid.equals("004")){
					ManageData.savePre(getApplicationContext(), "freeze", "0");
					ImageView key = (ImageView)findViewById(R.id.control_key_image);
					key.setImageResource(R.drawable.bt_key1);
				}
				else if(commid.equals("003")){
					ManageData.savePre(getApplicationContext(), "freeze", "1");
					ImageView key = (ImageView)findViewById(R.id.control_key_image);
					key.setImageResource(R.drawable.bt_key2);
				}
				else if(commid.equals("005")){
					ImageView key = (ImageView)findViewById(R.id.control_lock_image);
					key.setImageResource(R.drawable.bt_lock);
				}
				else if(commid.equals("006")){
					ImageView key = (ImageView)findViewById(R.id.control_lock_image);
					key.setImageResource(R.drawable.bt_unlock);
				}
				else if(commid.equals("007")){
					ServiceOperation.dialogExit("Gtrack", "Open Complete", Control.this);
				}
				else if(commid.equals("008")){
					ServiceOperation.dialogExit("Gtrack", "Capture Complete", Control.this);
				}

					
			}
			// Any commandBox reply that is not NOT PASS must carry countSms, or getString throws
			// and nothing is saved. countPhoto falls back to "0" when absent. commit writes
			// synchronously, so updateSMS reads the new values.
			SharedPreferences pref = getSharedPreferences("user",MODE_PRIVATE);
		    SharedPreferences.Editor editor = pref.edit();
			editor.putString("countSms", gpsStatusJson.getString("countSms"));
			if(gpsStatusJson.has("countPhoto")){
				editor.putString("countPhoto", gpsStatusJson.getString("countPhoto"));
			}
			else{
				editor.putString("countPhoto", "0");
			}
			
			editor.commit();
			updateSMS();			
			
		}
		else if(gpsStatusJson.has("getExpireStatus")){
			
			this.readJsonExpDate(input);
		}
		// Sounds are chosen by the request tag, so they follow the commands sent by sendCommand:
		// hello5 lock, hello6 unlock, hello3 freeze and hello4 unfreeze.
		if(tag.equals("hello5")){
			Log.d("hello5", "lock+++");
			MediaPlayer.create(getBaseContext(), R.raw.door_lock).start();
		}
		if(tag.equals("hello6")){
			Log.d("hello6", "unlock+++");
			MediaPlayer.create(getBaseContext(), R.raw.door_unlock).start();
		}
		if(tag.equals("hello3")){
			Log.d("hello3", "freeze+++");
			MediaPlayer.create(getBaseContext(), R.raw.engine_freeze).start();
		}
		if(tag.equals("hello4")){
			Log.d("hello4", "unfreeze+++");
			MediaPlayer.create(getBaseContext(), R.raw.engine_unfreeze).start();
		}
	} catch (JSONException e) {
		e.printStackTrace();
	}
	
	
}
	  
	  
}

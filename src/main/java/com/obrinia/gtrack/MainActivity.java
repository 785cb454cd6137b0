/*
 * Entry screen that shows either a power-on button or a power-off button, depending on whether a
 * user_id is stored in the "user" preferences. If an id is stored and the intent has no extras, it
 * forwards straight to Control; if extras are present, the button logs the user off. Power-on
 * swaps in the login layout, whose button sends the credentials, device id and push token.
 * connectionFinish then does one of three things: saves the session and opens Control, shows the
 * server's message, or opens a billing page in PostWebView. onCreate fetches the push token from
 * Firebase asynchronously into the static regId, which login, logoff and the Login activity all
 * read.
 */
package com.obrinia.gtrack;

import static android.content.ContentValues.TAG;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.obrinia.gtrack.onetracklocation.ManageData;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends RootActivity implements ConnectionListener {
	private ProgressDialog dialog ;
	/**
	 * Empty until the Firebase callback succeeds; a login before that sends an encoded empty
	 * token.
	 */
	public static String regId = "";
	/**
	 * Request code used for every phone-state permission request in this class.
	 */
	int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE  = 0;
	View.OnClickListener login = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Kept in a static field because connectionFinish saves it after a PASS reply.
			username = ((EditText) findViewById(R.id.login_username_textfield)).getText().toString();
			String p = ((EditText) findViewById(R.id.login_password_textfield)).getText().toString();
			int hasReadPhonePermission = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
			// The tap ends at the permission request, so the user must tap login again after
			// granting it.
			if (hasReadPhonePermission != PackageManager.PERMISSION_GRANTED) {
					requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},
							MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);

					return;
			}
			String deviceid = Data.getDeviceId(getApplicationContext(),Data.getActivity(getApplicationContext()));
			ServiceOperation service = new ServiceOperation();
			service.ac = MainActivity.this;


				try {
					service.url = "http://tracking-api.example:8080/itrack/AuthenByIPhone?user=" + URLEncoder.encode(username, "UTF-8") + "&pass=" + URLEncoder.encode(p, "UTF-8") + "&uuid=" + deviceid + "&devToken=" + URLEncoder.encode(regId, "UTF-8");
					// "hello1" is the ref value connectionFinish requires before it parses the
					// reply.
					service.beforeExcute("hello1");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			
		}
	};
	
	View.OnClickListener regisAction = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int hasReadPhonePermission = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
			if (hasReadPhonePermission != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},
								MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);

				return;
			}
			String uuid = Data.getDeviceId(getApplicationContext(),Data.getActivity(getApplicationContext()));
			String postData = "uuid="+uuid+"&appkey="+ "APP_KEY_PLACEHOLDER";
			// The post data is encrypted with Encryptor, and the bytes of the result are Base64
			// encoded and opened as a query parameter by whatever app handles ACTION_VIEW for that
			// URI.
			String param = Encryptor.encrypt("AES_KEY_16_BYTES", "AES_IV_16_BYTES_", postData);
			Log.d("param", "param = "+param);
			Uri uri = Uri.parse("http://tracking-api.example:8080/gtracks/RegisterMobile?param=" + Base64.encodeToString(param.getBytes(), Base64.DEFAULT));
			Intent  av = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(av);
		}
	};
	
	public static String username;
	View.OnClickListener powerOn = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Replacing the whole content view creates new views, so the login and register
			// listeners have to be attached again here.
			setContentView(R.layout.activity_login);
			webview = (WebView)findViewById(R.id.pay_webView);
			findViewById(R.id.login_login_button).setOnClickListener(login);
			findViewById(R.id.button_regis).setOnClickListener(regisAction);
			Log.v("hello powerOn","on"+view);
		}
	};
	View.OnClickListener powerOff = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
			  ServiceOperation service = new ServiceOperation();
				// No listener is set, so the logoff reply never reaches connectionFinish.
				service.ac = null;
				try {
					// user_id is put into the URL before the preferences are cleared below; doing
					// it the other way round would send null.
					service.url = "http://tracking-api.example:8080/itrack/LogOff?userid=" + sp.getString("user_id", null) + "&Token=" + URLEncoder.encode(regId, "UTF-8");
					dialog = drawProgressDialogs(MainActivity.this);
					service.beforeExcute("hello1");
					ManageData.clearALL(getApplicationContext());
					SharedPreferences.Editor editor = sp.edit();
					// Putting null removes the key, so after the commit getString("user_id", "")
					// returns "" and the restarted MainActivity takes the logged-out branch.
					editor.putString("countSms", null);
					editor.putString("user_id", null);
					editor.putString("mid", null);
					editor.commit();
					Log.v("hello powerOff","on"+view);
					Intent i = new Intent(getBaseContext(),MainActivity.class);
					startActivity(i);
					// The dialog is shown and dismissed within the same click, just before
					// finish().
					dialog.dismiss();
					finish();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
		}
	};
	
	private WebView webview;
	
	
	/**
	 * Same as Login's helper, but with an icon and a fixed message.
	 */
	public ProgressDialog drawProgressDialogs(final Context _context) {
        ProgressDialog dialog = new ProgressDialog(_context);
        dialog.setCancelable(false);
        dialog.setTitle(R.string.app_name);
        dialog.setIcon(R.drawable.icon);
        dialog.setMessage("Please wait...");
        dialog.show();
        return dialog;
	}
	
	 /**
	  * Walks the ContextWrapper chain through getBaseContext until it finds an Activity, and
	  * returns null once it reaches a context that is not a wrapper.
	  */
	 private Activity getActivity(Context context){
		  while (context instanceof ContextWrapper) {
		    if (context instanceof Activity) {
		      return (Activity) context;
		    }
		    context = ((ContextWrapper) context).getBaseContext();
		  }
		  return null;
		}
	 public ShowWeb  mShow;

	private void registerBackground() {
		// The token arrives later through this callback; on failure a warning is logged and regId
		// keeps its previous value.
		FirebaseInstanceId.getInstance().getInstanceId()
				.addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
					@Override
					public void onComplete(Task<InstanceIdResult> task) {
						if (!task.isSuccessful()) {
							Log.w(TAG, "getInstanceId failed", task.getException());
							return;
						}

						// Get new Instance ID token
						regId = task.getResult().getToken();

					}
				});
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.activity_main);
		super.onCreate(savedInstanceState);
		ImageView login_poweron_button = (ImageView)findViewById(R.id.login_poweron_button);
		login_poweron_button.setOnClickListener(powerOn);

		SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
		String userid = sp.getString("user_id","");
		// A non-empty stored user_id is what marks the logged-in state.
		if(userid.length()>0){
			findViewById(R.id.foot_footer_framelayout).setVisibility(View.VISIBLE);
			ImageView footer_menu_imageview =  (ImageView)findViewById(R.id.footer_menu_imageview);
			footer_menu_imageview.setImageResource(R.drawable.menu1);
			footer_menu_imageview.setVisibility(View.VISIBLE);
			Bundle extras = getIntent().getExtras();
			// Without extras, a logged-in user is forwarded to Control and this screen closes; any
			// extras keep the screen open with the power-off button.
			if(extras == null){
				Intent i = new Intent(getBaseContext(),Control.class);
				startActivity(i);
				finish();
			}else {
				Log.v("hello onCreate","set power off");
				login_poweron_button.setImageResource(R.drawable.bt_power_off);
				login_poweron_button.setOnClickListener(powerOff);
				Log.v("hello onCreate2","button" + login_poweron_button);
			}
		}else {
			findViewById(R.id.foot_footer_framelayout).setVisibility(View.GONE);
			ImageView footer_menu_imageview =  (ImageView)findViewById(R.id.footer_menu_imageview);
			footer_menu_imageview.setImageResource(R.drawable.menu1);
			footer_menu_imageview.setVisibility(View.INVISIBLE);
		}
		// A Firebase failure is only logged, so the screen still works without a token.
		try {

			FirebaseApp.initializeApp(this);
			registerBackground();
		}catch (Exception e){
			Log.d(TAG, "error get fcm: "+e.getLocalizedMessage());
		}

	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
	@Override
	public void connectionFinish(String result, String ref) {
		Log.v("connectionFinish",String.valueOf(result));
		// Any other ref, or a null result, shows the connect_datanull dialog instead.
		if (ref.equals("hello1") && result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					JSONObject jsonobj = obj.getJSONObject("authenByIPhone");
					String status = jsonobj.getString("status");
					
					// PASS saves the session in two places: uid and username through ManageData,
					// and countSms, user_id and mid in the "user" preferences that onCreate reads.
					// Control is then opened with passLogin set to true.
					if(status.equals("PASS")){
						ManageData.savePre(getApplicationContext(), "uid", jsonobj.getString("user_id"));
						ManageData.savePre(getApplicationContext(), "username", username);
						SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("countSms", jsonobj.getString("countsms"));
						editor.putString("user_id", jsonobj.getString("user_id"));
						editor.putString("mid", jsonobj.getString("mid"));
						editor.commit();

						Intent i = new Intent(getBaseContext(), Control.class);
						i.putExtra("passLogin", true);
						startActivity(i);
						finish();


					}else {
						// For a user_id of "0" only a dialog is shown, with the server's message,
						// or with the enteragain text when that message is empty.
						if (jsonobj.getString("user_id").equals("0")) {
							if(!jsonobj.getString("message").equalsIgnoreCase("")){
								ServiceOperation.dialogExit("GTrack",jsonobj.getString("message"), MainActivity.this);
							}else {
								ServiceOperation.dialogExit("GTrack", getResources().getString(R.string.enteragain), MainActivity.this);
							}
						} else {
							// Any other non-PASS reply that has a real user id sends the user to
							// the billing web page with these values.
							final String message = jsonobj.getString("message");
							final String userid = jsonobj.getString("user_id");
							final String mid = jsonobj.getString("mid");
							int hasReadPhonePermission = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
							// Returning here drops this reply, so the user has to log in again
							// after granting the permission.
							if (hasReadPhonePermission != PackageManager.PERMISSION_GRANTED) {
									requestPermissions(new String[] {Manifest.permission.READ_PHONE_STATE},
											MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);

									return;

							}
							String deviceid = Data.getDeviceId(getApplicationContext(),Data.getActivity(getApplicationContext()));
							String mPostData = null;
							try {
								// Example: mid 5, userid 7 and an empty token give
								// "mid=5&uuid=<device id>&userid=7&token=". That string is Base64
								// encoded, then URL-encoded, where Base64.DEFAULT's trailing
								// newline becomes %0A and any "=" padding becomes %3D, and the
								// result is appended after a fixed prefix.
								mPostData = "mid=" + mid +"&uuid="+ deviceid+"&userid="+userid+"&token="+ URLEncoder.encode(regId,"UTF-8");
								byte[] edata = Base64.encode(mPostData.getBytes(),Base64.DEFAULT);
								mPostData = new String(edata);

								mPostData = "device=android&token="+"olT"+URLEncoder.encode(mPostData,"utf-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							// The page address and the UTF-8 body are handed to PostWebView
							// through a static call before that activity is started.
							PostWebView.addPostWeb("https://billing-portal.example/mpay/mpay.aspx?", EncodingUtils.getBytes(mPostData, "UTF-8"));
							Intent intent = new Intent(getBaseContext(),PostWebView.class);
							startActivity(intent);
							// The message dialog is raised on this activity while PostWebView
							// opens over it.
							ServiceOperation.dialogExit("GTrack",message, MainActivity.this);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					// Malformed JSON or a missing key shows the same connect_datanull dialog as an
					// empty reply.
					ServiceOperation.dialogExit("GTrack", getResources().getString(R.string.connect_datanull), MainActivity.this);
					}
				
		}else {
			ServiceOperation.dialogExit("GTrack", getResources().getString(R.string.connect_datanull), MainActivity.this);
		}
	}



}

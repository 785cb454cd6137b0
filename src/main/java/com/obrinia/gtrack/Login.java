/*
 * Login screen that sends the typed credentials to the authentication endpoint. onCreate copies
 * the push token from MainActivity.regId, then attaches click listeners only to the buttons found
 * in the current view. The login button URL-encodes the user name, password and token, adds the
 * device id, and gives the URL to a ServiceOperation with this activity as its listener.
 */
package com.obrinia.gtrack;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Login extends RootActivity implements ConnectionListener {
	private ProgressDialog dialog ;
	private String regId;
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// The token is copied once here, so a token MainActivity receives after this point is not
		// seen by this activity.
		regId = MainActivity.regId;
		Button button1 = (Button)findViewById(R.id.login_login_button);
		Button regis = (Button)findViewById(R.id.button_regis);
		Log.d("button", "class register ++++ "+regis);
		// The register button only writes a log line.
		if (regis != null) {
			regis.setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									Log.v("hello","register ++++ ");
								}
							}
							);
		}
		if(button1!=null){
		button1.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						String u = ((EditText) findViewById(R.id.login_username_textfield)).getText().toString();
						String p = ((EditText) findViewById(R.id.login_password_textfield)).getText().toString();
						String deviceid = Data.getDeviceId(getApplicationContext(),Login.this);
						ServiceOperation service = new ServiceOperation();
						service.ac = Login.this;
						String URL ="";
						try {
							// The device id is added without encoding, unlike the other three
							// values; UTF-8 is always supported, so the catch below is not reached
							// in practice.
							URL = "http://tracking-api.example:8080/itrack/AuthenByIPhone?user=" + URLEncoder.encode(u, "UTF-8") + "&pass=" + URLEncoder.encode(p, "UTF-8") + "&uuid=" + deviceid + "&devToken=" + URLEncoder.encode(regId, "UTF-8");
							service.url = URL;
							service.beforeExcute("hello1");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

						
					}
				}
				);
		}
	}

	private void registerBackground() {
		AsyncTask<Void, Void, String> token = new AsyncTask<Void, Void, String>(){

			@Override
			protected String doInBackground(Void... params) {
				String msg = "";  
				return msg;
			}
  };
  token.execute(null, null, null);
}
	
	/**
	 * Builds a dialog that cannot be cancelled, shows it at once and returns it; the caller is the
	 * one who must dismiss it.
	 */
	public ProgressDialog drawProgressDialogs(final Context _context) {
        ProgressDialog dialog = new ProgressDialog(_context);
        dialog.setCancelable(false);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage(getResources().getString(R.string.loading));
        dialog.show();
        return dialog;
}
}

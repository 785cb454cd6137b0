/*
 * Drives a chat-style screen that sends fixed commands to a tracked device and shows the replies.
 * Command buttons, radio items and confirmation dialogs all lead to a GetOrder request carrying a
 * command number. Before that request, the outgoing line is added to a JSON history held in
 * oldArray and mirrored in save.txt. Replies reach connectionFinish, which reloads the file, caps
 * the history, appends the returned entries, saves them and rebuilds the list through prepareData.
 * Three toggle buttons share flags, so opening the command grid, link grid or payment web view
 * hides the other two.
 */
package com.obrinia.gtrack;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obrinia.gtrack.chatbubble.AwesomeAdapter;
import com.obrinia.gtrack.chatbubble.Message;
import com.obrinia.gtrack.receivenotification.ConnectionDetector;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends RootActivity implements ConnectionListener {

	/**
	 * Command texts indexed by command number minus one, so command "1" shows as order[0] and
	 * command "10" as order[9]; order 0, sent from onResume, has no text here.
	 */
	static String[] order = { "Where are you?",
			"How are you?",
			"What are you doing?",
			"Lock, please.",
			"Unlock, please.",
			"Stop!",
			"Wake up!",
			"Back",
			"Capture",
			"Check expire date." };
	/**
	 * Progress dialog shown by the push-setting request and cancelled in connectionFinish; it
	 * stays null until the checkbox is first changed.
	 */
	private ProgressDialog dialog;

	ListView list;
	ArrayList<Message> messages;
	AwesomeAdapter adapter;

	/**
	 * Visibility flags for the three mutually hiding panels: show tracks paygrid_layout (the link
	 * grid), showcommand tracks command_grid_layout and showpay tracks the payment web view.
	 */
	private boolean show = false;
	private boolean showcommand = false;
	private boolean showpay = false;
	private boolean showLinkweb = false;



    private WebView webview;

	private ViewGroup mainScreen;
	private ViewGroup hiddenPanel;


	private boolean isPanelShown;


	private Context mContext;

	private ViewGroup root;


	int screenHeight=0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.chat);
		super.onCreate(savedInstanceState);
		// Button ids do not follow command numbers: cbutton4 sends "9" (Capture) and cbutton5
		// sends "4" (Lock), so check the listener rather than the id when changing a mapping.
		this.list = (ListView) this.findViewById(R.id.chat_list);
        ((ImageView)this.findViewById(R.id.cbutton1)).setOnClickListener(whereBTPress);
        ((ImageView)this.findViewById(R.id.cbutton2)).setOnClickListener(howBTPress);
        ((ImageView)this.findViewById(R.id.cbutton3)).setOnClickListener(whatBTPress);

        ((ImageView)this.findViewById(R.id.cbutton5)).setOnClickListener(lockBTPress);
        ((ImageView)this.findViewById(R.id.cbutton6)).setOnClickListener(unlockBTPress);
        ((ImageView)this.findViewById(R.id.cbutton8)).setOnClickListener(stopBTPress);
        ((ImageView)this.findViewById(R.id.cbutton9)).setOnClickListener(wakeupBTPress);
        ((ImageView)this.findViewById(R.id.cbutton7)).setOnClickListener(backBTPress);;
        ((ImageView)this.findViewById(R.id.cbutton4)).setOnClickListener(captureBTPress);
        ((ImageView)this.findViewById(R.id.cbutton10)).setOnClickListener(expBTPress);
        ((ImageView)this.findViewById(R.id.history_button)).setOnClickListener(historyBTPress);
        ((ImageView)this.findViewById(R.id.group_button)).setOnClickListener(groupBTPress);
        ((ImageView)this.findViewById(R.id.setting_button)).setOnClickListener(settingBTPress);
        ((ImageView)this.findViewById(R.id.service_button)).setOnClickListener(serviceBTPress);
        ((ImageView)this.findViewById(R.id.manual_button)).setOnClickListener(manualBTPress);
        ((ImageView)this.findViewById(R.id.call_button)).setOnClickListener(callBTPress);

		RadioGroup rg = (RadioGroup) this.findViewById(R.id.chat_command_list);
		LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		RadioButton button;
		// Each radio button is tagged with i + 1 so that selectCommand can send the tag as the
		// command number and index order with tag minus one.
		for (int i = 0; i < order.length; i++) {
			button = new RadioButton(this);
			button.setText(order[i]);
			button.setTag(i + 1);
			button.setOnClickListener(this.selectCommand);
			rg.addView(button, buttonParam);
		}

		SharedPreferences setting = this.getSharedPreferences("user", Context.MODE_PRIVATE);
		CheckBox pushSetting = (CheckBox) this.findViewById(R.id.chat_push_setting);
		// The stored state is applied before the listener is attached, so restoring it does not
		// fire settingPush or send a StatusNotice request.
		pushSetting.setChecked(setting.getBoolean("receivePush", false));
		pushSetting.setOnCheckedChangeListener(settingPush);

        ((ImageView)this.findViewById(R.id.footer_menu_imageview)).setImageResource(R.drawable.menu4);
		webview           = (WebView) findViewById(R.id.webView1);
        WebSettings webSettings = webview.getSettings();
        // JavaScript and DOM storage are turned on for the payment page that showPay posts into
        // this view.
        webSettings.setJavaScriptEnabled(true);

        webSettings.setDomStorageEnabled(true);
	}




    @Override
	public boolean onKeyDown (int keyCode, KeyEvent event) {
		// Back first closes the visible command list and consumes the key; only when that list is
		// not visible does the activity handle Back normally.
		if(keyCode == KeyEvent.KEYCODE_BACK
				&& this.findViewById(R.id.chat_command_list_view).getVisibility() == View.VISIBLE){
			this.findViewById(R.id.chat_command_list_view).setVisibility(View.INVISIBLE);
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onResume(){
		super.onResume();

		SharedPreferences setting = this.getSharedPreferences("user", Context.MODE_PRIVATE);
		String userId = setting.getString("user_id", "");
		String mid = setting.getString("mid", "");

		Date currentTime = new Date();

		// The pattern places a literal "%20" between date and time, so the formatted value already
		// holds an encoded space and can go straight into the query string.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd%20HH:mm", Locale.US);;

		((ImageView)this.findViewById(R.id.chat_button)).setOnClickListener(showCommand);
        ((ImageView)this.findViewById(R.id.pay_command)).setOnClickListener(showPay);

        ((ImageView)this.findViewById(R.id.link_button)).setOnClickListener(showLink);

		// Without READ_PHONE_STATE the device id cannot be read, so the permission is requested
		// and no request is sent on this resume.
		if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

			requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},
					MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);

			return;

		}

		String uuid = Data.getDeviceId(this.getApplicationContext(),Data.getActivity(getApplicationContext()));
		try {
			// Order "0" goes to the same GetOrder endpoint as the real commands; the reply is
			// merged into the history by connectionFinish, the ConnectionListener callback of this
			// activity passed as service.ac.
			String url =  "http://chat.example:8080/itrack/GetOrder" +
                    "?mid=" + mid +
					"&uuid=" + uuid +
					"&token=" + URLEncoder.encode(MainActivity.regId, "UTF-8") +
					"&order=" + "0" +
					"&date=" + formatter.format(currentTime);
			// Only the part before '?' is logged, so ids and the token stay out of the log.
			Log.v("hello", "call url "+url.substring(0, url.indexOf('?')));
			ServiceOperation service = new ServiceOperation();
			service.ac = this;
			service.url = url;
			service.beforeExcute("order 0");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}


	}


	/**
	 * Builds and shows a non-cancelable wait dialog immediately; the caller must keep the returned
	 * instance to dismiss it later.
	 */
	public ProgressDialog drawProgressDialogs(Context context) {
		ProgressDialog dialog =new ProgressDialog(context);
		dialog.setCancelable(false);
		dialog.setTitle(R.string.app_name);
		dialog.setIcon(R.drawable.icon);
		dialog.setMessage("Please wait...");
		dialog.show();
		return dialog;
	}

	View.OnClickListener showCommand = new View.OnClickListener() {

		public void onClick(View v) {

			// Opening the command grid closes the link grid and the web view first and clears
			// their flags, keeping at most one panel visible.
			if(!showcommand){
                if(show){
                    ChatActivity.this.findViewById(R.id.paygrid_layout).setVisibility(View.GONE);
					show = false;
                }
				if(showpay)

				{

					ChatActivity.this.findViewById(R.id.webView1).setVisibility(View.GONE);
					showpay		= false;
				}

				ChatActivity.this.findViewById(R.id.command_grid_layout).setVisibility(View.VISIBLE);
				showcommand = true;

            }else{


				ChatActivity.this.findViewById(R.id.command_grid_layout).setVisibility(View.GONE);
				showcommand = false;

            }
		}
	};
    /**
     * Request code passed with every READ_PHONE_STATE permission request in this activity.
     */
    private int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 0;

    View.OnClickListener showPay = new View.OnClickListener() {

        public void onClick(View v) {




            // When opening, the two other panels are hidden first, then the web view is shown and
            // loaded with a POST that carries the user's identifiers.
            if(!showpay){

                if(show){
					ChatActivity.this.findViewById(R.id.paygrid_layout).setVisibility(View.GONE);
					show = false;
				}

				if(showcommand){;
					ChatActivity.this.findViewById(R.id.command_grid_layout).setVisibility(View.GONE);
					showcommand = false;
				}


				webview.setVisibility(View.VISIBLE);
				showpay		= true;
				SharedPreferences prefs = ChatActivity.this.getSharedPreferences("user", ChatActivity.this.MODE_PRIVATE);
				String userId = prefs.getString("user_id", "");
				String mid 	  = prefs.getString("mid","");

				if (ChatActivity.this.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

					ChatActivity.this.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},
							MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);

					return;

				}

				String deviceId = Data.getDeviceId(getApplicationContext(),Data.getActivity(getApplicationContext()));
				String token = null;


				try {
					// The plain query of mid, device id, user id and URL-encoded push token is
					// Base64-encoded, then URL-encoded again, because the Base64 output can hold
					// '+', '/', '=' and a trailing line break.
					token = "mid="+mid+"&uuid="+deviceId+"&userid="+userId+"&token=" + URLEncoder.encode(MainActivity.regId, "UTF-8");



					byte[] data;
					data = Base64.encode(token.getBytes(), Base64.DEFAULT);
					token = new String(data);


					// The encoded value follows a fixed prefix inside the token field; the whole
					// string is the form body posted below.
					token = "device=android&token=olT"+ URLEncoder.encode(token,"utf-8");




				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				byte[] postData = EncodingUtils.getBytes(token, "UTF-8");

				Log.d("debug","token == "+ postData);

				webview.postUrl("https://payment.example/mpay/mpay.aspx?", postData);

            }else{
                // Loading about:blank before hiding drops the payment page, so the next opening
                // posts and loads it again.
                webview.loadUrl("about:blank");
                webview.setVisibility(View.GONE);
                showpay		= false;
            }


        }


    };


    View.OnClickListener showLink = new View.OnClickListener() {

        public void onClick(View v) {
            // Opening the link grid hides the command grid and the web view, matching the other
            // two toggles.
            if(!show){
                if(showcommand){
                    ChatActivity.this.findViewById(R.id.command_grid_layout).setVisibility(View.GONE);
                    showcommand = false;
               }
               if(showpay){;
                   ChatActivity.this.findViewById(R.id.webView1).setVisibility(View.GONE);
                   showpay		= false;
             }

                ChatActivity.this.findViewById(R.id.paygrid_layout).setVisibility(View.VISIBLE);
                show = true;

            }else{

                ChatActivity.this.findViewById(R.id.paygrid_layout).setVisibility(View.GONE);
                show = false;

            }
        }


    };





	CompoundButton.OnCheckedChangeListener settingPush = new CompoundButton.OnCheckedChangeListener() {

		public void onCheckedChanged(CompoundButton buttonView, boolean status) {

			try {
				Log.v("hello", "settingPush");
				SharedPreferences prefs = ChatActivity.this.getSharedPreferences("user", ChatActivity.this.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				// The choice is committed synchronously before the server call, so the checkbox
				// state survives even if the request fails.
				editor.putBoolean("receivePush", status);
				editor.commit();

				SharedPreferences setting = ChatActivity.this.getSharedPreferences("user", Context.MODE_PRIVATE);

				String userId = setting.getString("user_id", "");

				String mid = setting.getString("mid", "");

				// A checked box sends status=1 and an unchecked one sends status=0.
				int flag = status ? 1 : 0;
				String url = "http://chat.example:8080/itrack/StatusNotice?uid="
                        +userId
						+"&token="+
                        URLEncoder.encode(MainActivity.regId, "UTF-8")
						+"&status="+
                        flag;
				Log.v("hello", "url is "+url.substring(0, url.indexOf('?')));
				// The dialog is kept in the field so connectionFinish can cancel it when this
				// request completes.
				dialog = ChatActivity.this.drawProgressDialogs(ChatActivity.this);
				ServiceOperation service = new ServiceOperation();
				service.ac = ChatActivity.this;
				service.url = url;
				service.beforeExcute("status "+status);
			} catch (Exception e) {
				e.printStackTrace();
				Log.v("pushError", e.getMessage());
			}
		}

	};


	/**
	 * Radio-list version of SelectCommand: the command number comes from the view tag set in
	 * onCreate instead of a string argument.
	 */
	View.OnClickListener selectCommand = new View.OnClickListener() {

		public void onClick(View v) {

			try {
				Date currentTime = new Date();
				JSONObject chatObject = new JSONObject();
				SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.US);
				SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
				chatObject.put("from", "me");
				chatObject.put("time", formatter.format(currentTime));
				chatObject.put("date", formatter2.format(currentTime));
				// The tag is boxed as an Integer, so tag 3 selects order[2], "What are you
				// doing?".
				chatObject.put("message",
						ChatActivity.order[(Integer) v.getTag() - 1]);
				chatObject.put("fromserver", "0");
				chatObject.put("type", "0");
				chatObject.put("url", "");
				// The history is read from save.txt only once; an empty or absent file gives an
				// empty array, and after that the in-memory copy is used.
				if (ChatActivity.this.oldArray == null) {
					File saved = new File(ChatActivity.this.getFilesDir() + "/save.txt");
					ChatActivity.this.oldArray = saved.length() > 0 ? new JSONArray(convertStreamToString(new FileReader(saved))) : new JSONArray();
				}
				//check connection
				ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
				// The outgoing line is added to the history only while a connection is detected.
				if(cd.isConnectingToInternet()){
					ChatActivity.this.oldArray.put(chatObject);
				}

			} catch (JSONException | IOException e) {
				e.printStackTrace();
			}

			try {
				File f = new File(ChatActivity.this.getFilesDir() + "/save.txt");

				FileWriter fw = new FileWriter(f);
				// The whole array is rewritten each time, so save.txt always holds the full
				// current history rather than appended fragments.
				fw.write(ChatActivity.this.oldArray.toString());
				fw.flush();
				fw.close();

			} catch (IOException e) {
				e.printStackTrace();
			}catch(Exception e){
			}

			SharedPreferences prefs = ChatActivity.this.getSharedPreferences("user", ChatActivity.this.MODE_PRIVATE);
			String userId = prefs.getString("user_id", "");

			String mid    = prefs.getString("mid","");

			Date currentTime = new Date();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd%20HH:mm", Locale.US);
			// This check comes after the history is saved, so without the permission the line is
			// stored locally but no request is sent.
			if (ChatActivity.this.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

				ChatActivity.this.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},
						MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);

				return;

			}
			String uuid = Data.getDeviceId(getApplicationContext(),Data.getActivity(getApplicationContext()));
			String url =  "http://chat.example:8080/itrack/GetOrder" +
                    "?mid=" + mid +
					"&uuid=" + uuid+
					"&token=" + MainActivity.regId +
					"&order=" + v.getTag() +
					"&date=" + formatter.format(currentTime);
			Log.v("hello", "url is "+url.substring(0, url.indexOf('?')));
			ServiceOperation service = new ServiceOperation();
			service.ac = ChatActivity.this;
			service.url = url;
			// The label "order N" is passed to ServiceOperation along with the URL for this
			// command.
			service.beforeExcute("order " + v.getTag());
			showcommand = false;
		}

	};



	/**
	 * Each of these listeners sends one fixed command number directly; the Stop, Wake up and Back
	 * buttons instead ask for confirmation first.
	 */
	View.OnClickListener whereBTPress = new View.OnClickListener() {
		public void onClick(View view) {
			ChatActivity.this.SelectCommand("1");
		}

	};

	View.OnClickListener howBTPress = new View.OnClickListener() {
		public void onClick(View view) {
			ChatActivity.this.SelectCommand("2");
		}

	};

	View.OnClickListener whatBTPress = new View.OnClickListener() {
		public void onClick(View view) {

			ChatActivity.this.SelectCommand("3");
		}

	};

	View.OnClickListener lockBTPress = new View.OnClickListener() {
		public void onClick(View view) {

			ChatActivity.this.SelectCommand("4");
		}

	};

	View.OnClickListener unlockBTPress = new View.OnClickListener() {
		public void onClick(View view) {

			ChatActivity.this.SelectCommand("5");
		}

	};

	View.OnClickListener stopBTPress = new View.OnClickListener() {
		public void onClick(View view) {

			String message = ChatActivity.this.getResources().getString(
					R.string.qstop);
			// Shows a question dialog, and only the dialog's listener openStopAction sends command
			// 6.
			ServiceOperation.dialogSelect("Gtrack", message, ChatActivity.this,
					ChatActivity.this.openStopAction);
		}

	};

	DialogInterface.OnClickListener openStopAction = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialogInterface, int which) {

			ChatActivity.this.SelectCommand("6");
		}

	};

	View.OnClickListener wakeupBTPress = new View.OnClickListener() {
		public void onClick(View view) {

			String message = ChatActivity.this.getResources().getString(
					R.string.qwakeup);
			ServiceOperation.dialogSelect("Gtrack", message, ChatActivity.this,
					ChatActivity.this.openWakeupAction);
		}

	};

	DialogInterface.OnClickListener openWakeupAction = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialogInterface, int which) {

			ChatActivity.this.SelectCommand("7");
		}

	};

	View.OnClickListener backBTPress = new View.OnClickListener() {
		public void onClick(View view) {

			String message = ChatActivity.this.getResources().getString(
					R.string.qtrunk);
			ServiceOperation.dialogSelect("Gtrack", message, ChatActivity.this,
					ChatActivity.this.openBackAction);
		}

	};

	DialogInterface.OnClickListener openBackAction = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialogInterface, int which) {

			ChatActivity.this.SelectCommand("8");
		}

	};

	View.OnClickListener captureBTPress = new View.OnClickListener() {
		public void onClick(View view) {

			ChatActivity.this.SelectCommand("9");
		}

	};

	View.OnClickListener expBTPress = new View.OnClickListener() {
		public void onClick(View view) {

			ChatActivity.this.SelectCommand("10");
		}

	};
    /**
     * Footer link buttons map to event ids: history 1, group 2, setting 3, service 4 and manual 5,
     * which SelectLink passes as eventid.
     */
    View.OnClickListener historyBTPress = new View.OnClickListener() {
        public void onClick(View view) {

            ChatActivity.this.SelectLink("1");
        }

    };
    View.OnClickListener groupBTPress = new View.OnClickListener() {
        public void onClick(View view) {

            ChatActivity.this.SelectLink("2");
        }

    };
    View.OnClickListener settingBTPress = new View.OnClickListener() {
        public void onClick(View view) {

            ChatActivity.this.SelectLink("3");
        }

    };
	View.OnClickListener callBTPress = new View.OnClickListener() {
		public void onClick(View view) {
			// The call is placed only after READ_PHONE_STATE is granted; otherwise the permission
			// is requested and this tap does nothing further.
			if (ChatActivity.this.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

				ChatActivity.this.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},
						MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);

				return;

			}
			// ACTION_CALL dials the fixed number directly instead of opening the dialer.
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse("tel:020000000"));
			ChatActivity.this.startActivity(callIntent);
		}

	};
    View.OnClickListener serviceBTPress = new View.OnClickListener() {
        public void onClick(View view) {
            ChatActivity.this.SelectLink("4");
        }

    };
    View.OnClickListener manualBTPress = new View.OnClickListener() {
        public void onClick(View view) {

            ChatActivity.this.SelectLink("5");
        }

    };




	/**
	 * Builds a CallMobile URL for the given event id, hands it to ChatWebView through its static
	 * addWeb method, and then starts that activity, which displays it.
	 */
	protected void SelectLink(String link) {
        SharedPreferences prefs = getSharedPreferences("user", Context.MODE_PRIVATE);
        String userId = prefs.getString("user_id", "");
        String mid    = prefs.getString("mid","");
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},
                    MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);

            return;

        }
        String uuid = Data.getDeviceId(this.getApplicationContext(),Data.getActivity(getApplicationContext()));
        String url = "http://chat.example:8080/gtracks/CallMobile?userid=" +userId + "&tokenid="+ MainActivity.regId
                + "&mid=" + mid + "&eventid=" + link;
        Log.d("link","link == eventid "+link);

        ChatWebView.addWeb(url);

        Intent i = new Intent(getBaseContext(),ChatWebView.class);

        startActivity(i);

    }

    /**
     * Returns the same query as SelectLink without the host, or an empty string when the
     * permission is missing and has just been requested.
     */
    protected String pathLink(String link){
        SharedPreferences prefs = getSharedPreferences("user", Context.MODE_PRIVATE);
        String userId = prefs.getString("user_id", "");
        String mid    = prefs.getString("mid","");
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},
                    MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);

            return "";

        }
        String uuid = Data.getDeviceId(this.getApplicationContext(),Data.getActivity(getApplicationContext()));
        String url = "userid=" + userId + "&tokenid="+ MainActivity.regId
                + "&mid=" + mid + "&eventid=" + link;
        Log.d("link","link == eventid "+link);

        return url;
    }



	 /**
	  * Parses the command number, echoes its text into the history, saves the history, then sends
	  * GetOrder; a non-numeric string throws NumberFormatException before anything is saved.
	  */
	 protected void SelectCommand(String select) {

        int selectI = Integer.parseInt(select);

		try {
			Date currentTime = new Date();
			JSONObject chatObject = new JSONObject();
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.US);
			SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			chatObject.put("from", "me");
			chatObject.put("time", formatter.format(currentTime));
			chatObject.put("date", formatter2.format(currentTime));
			chatObject.put("message",
					ChatActivity.order[selectI - 1]);
			chatObject.put("fromserver", "0");
			chatObject.put("type", "0");
			chatObject.put("url", "");
			if (ChatActivity.this.oldArray == null) {
				File saved = new File(ChatActivity.this.getFilesDir() + "/save.txt");
				ChatActivity.this.oldArray = saved.length() > 0 ? new JSONArray(convertStreamToString(new FileReader(saved))) : new JSONArray();
			}
			//check connection
			ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
			if(cd.isConnectingToInternet()){
				ChatActivity.this.oldArray.put(chatObject);
			}

		} catch (JSONException | IOException e) {
			e.printStackTrace();
		}

		try {
			File f = new File(ChatActivity.this.getFilesDir() + "/save.txt");

			FileWriter fw = new FileWriter(f);
			fw.write(ChatActivity.this.oldArray.toString());
			fw.flush();
			fw.close();

		} catch (IOException e) {
			e.printStackTrace();
		}catch(Exception e){
		}

		SharedPreferences prefs = ChatActivity.this.getSharedPreferences("user", ChatActivity.this.MODE_PRIVATE);
		String userId = prefs.getString("user_id", "");

		String mid    = prefs.getString("mid","");

		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd%20HH:mm", Locale.US);
		// As in the radio path, a missing permission stops the request after the local echo has
		// already been written to save.txt.
		if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

			requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},
					MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);

			return;

		}
		String uuid = Data.getDeviceId(getApplicationContext(),Data.getActivity(getApplicationContext()));
		String url =  "http://chat.example:8080/itrack/GetOrder" +
                "?mid=" + mid +
				"&uuid=" + uuid+
				"&token=" + MainActivity.regId +
				"&order=" + select +
				"&date=" + formatter.format(currentTime);
        Log.v("hello", "url is "+url.substring(0, url.indexOf('?')));
		ServiceOperation service = new ServiceOperation();
		service.ac = ChatActivity.this;
		service.url = url;
		service.beforeExcute("order " + select);
		// Sending a command always closes the command grid and clears its flag so the next toggle
		// reopens it.
		ChatActivity.this.findViewById(R.id.command_grid_layout).setVisibility(View.GONE);
		showcommand = false;



	 }


	/**
	 * Reads every line and adds "\n" after each, so the result ends with a newline; the reader is
	 * always closed, and on a read error the text read so far is returned.
	 */
	private static String convertStreamToString(InputStreamReader reader) {
		BufferedReader br = new BufferedReader(reader);
		StringBuilder sb = new StringBuilder();

		String line;
		try {
			while ((line = br.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			Log.w("LOG", e.getMessage());
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				Log.w("LOG", e.getMessage());
			}
		}

		return sb.toString();
	}

	/**
	 * Chat history as a JSON array of entries with from, time, date, message, fromserver, type and
	 * url; it stays null until first read from save.txt.
	 */
	JSONArray oldArray;

	/**
	 * Rebuilds the whole message list from oldArray and needs oldArray to be non-null and list to
	 * be set by onCreate.
	 */
	public void prepareData() throws JSONException {
		this.messages = new ArrayList<Message>();
		String oldDate = "";
		Message msg;
		for (int i = 0; i < this.oldArray.length(); i++) {
			JSONObject obj = this.oldArray.getJSONObject(i);
			// A date header is added whenever an entry's date differs from the previous one;
			// because oldDate starts empty, the first entry always gets one. Dates A, A, B give
			// header A, two messages, header B, one message.
			if (!oldDate.equals(obj.getString("date"))) {
				oldDate = obj.getString("date");
				msg = new Message(true, oldDate);
				this.messages.add(msg);
			}
			// fromserver is stored as a string, and only "1" marks a message as coming from the
			// server.
			Boolean fromServer = Integer.parseInt(obj.getString("fromserver")) == 1;
			String url = obj.getString("url");
			String type = obj.getString("type");

				msg = new Message(obj.getString("from"), obj.getString("time"),
						obj.getString("message"), fromServer, type, url);

			this.messages.add(msg);
		}
		this.adapter = new AwesomeAdapter(this, this.messages);
		this.list.setAdapter(adapter);
		// Scrolls to the newest entry; with no entries the position is -1.
		this.list.setSelection(this.messages.size() - 1);
	}

	public void connectionFinish(String result, String url) {
		if (this.dialog != null) {
			this.dialog.cancel();
		}
		// When the URL contains "status", the request was a push-setting change, and only the
		// dialog is dismissed; all other replies are merged into the history.
		if (url.contains("status")) {

		} else {
			try {
				File f = new File(ChatActivity.this.getFilesDir() + "/save.txt");
				if (!f.exists()) {
					f.createNewFile();
				}
				FileReader f2 = new FileReader(f);
				String oldString = ChatActivity.convertStreamToString(f2);
				try {
					// An unreadable or empty file is treated as an empty history instead of
					// aborting the merge.
					this.oldArray = new JSONArray(oldString);
				} catch (JSONException e) {
					this.oldArray = new JSONArray();
				}
				JSONObject returnObject = new JSONObject(result);
				JSONArray array = returnObject.getJSONArray("GetOrder");
				// Older entries are dropped first, keeping only the newest 100: a history of 120
				// keeps indices 20 to 119.
				if (this.oldArray.length() > 100) {

					JSONArray temp = new JSONArray();
					for (int i = this.oldArray.length() - 100; i < this.oldArray
							.length(); i++)
						temp.put(this.oldArray.get(i));

					this.oldArray = temp;

				}
				// finishI is the last index to take, capped at 100; 5 returned entries give
				// finishI 4, an empty reply gives -1 and adds nothing.
				int finishI = (array.length() - 1) > 100 ? 100
						: (array.length() - 1);

				 // Entries are appended from the highest index down to 0, so the reply's first
				 // element ends up last in the history, just above the list's scroll position.
				 for(int i=finishI;i>=0;i--) {
					JSONObject obj = array.getJSONObject(i);

					this.oldArray.put(obj);
				}

				// The merged history is written back before the list is rebuilt, so the file and
				// the on-screen list agree.
				FileWriter fw = new FileWriter(f);
				fw.write(this.oldArray.toString());
				fw.flush();
				fw.close();

				this.prepareData();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}
}

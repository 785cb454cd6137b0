/*
 * Shows the stored place records from the poi_info table in a paged list of five rows per page,
 * with a text filter on inputname. Each row can delete its record, open directions in a maps app,
 * or upload the record; tapping a row opens EditData. The record count, page total, current page
 * and filter are shared by refreshListview, the filter watcher and the next and previous buttons.
 * Each of these reloads mShowData through GetData.getListDataLocation(pagecount, filter) and
 * reattaches listadapter, which reads mShowData. An upload stores the record id in ItemId, and the
 * connection callbacks then use it to record the result and show a dialog whose OK button
 * refreshes the list.
 */
package com.obrinia.gtrack.onetracklocation;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrinia.gtrack.R;
import com.obrinia.gtrack.RootActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Implements ConnectionListener_Image so that upload responses from startPOST come back to
 * connectionFinish or connectionFail on this instance.
 */
public class ListInfo extends RootActivity implements ConnectionListener_Image {

	/**
	 * Static, so after a new instance runs onCreate this points at that instance's list view.
	 */
	public static ListView lvItemInfo;
	private Button 	prev_bt,next_bt,btnLoadMore,btnSynchronous;
	public ProgressDialog dialog,dialog_failed;
	public Cursor c,cursor,getcursor;
	public Context mContext;
	public ImageLoader imageloader;
	public String nameoutput;
	public int ItemId;
	public TextView status;
	public EditText myFilter;
	
	//Paging
	public int mStart = 0;
	public int mEnd = 0;
	public String startStr = "";
	public String endStr = "";
	/**
	 * Current search text, which is empty by default so the list shows all records; it is passed
	 * with pagecount on every page load so that paging stays inside the filtered results.
	 */
	private String filter = "";
	/**
	 * "ID _id" aliases the ID column as _id; both count queries use this column set.
	 */
	private static String[] COLUMNS = { "ID _id", "time",
		"inputname", "inputtype", "latitude", "longitude",
		"status", "description", "picname",
		"username",
		"userid",
		"imglocation"};
	
	private static String ORDER_BY = "time DESC";
	/**
	 * Rows per page, used to work out the page total by rounding up: 12 records gives 12/5 = 2,
	 * and since 2*5 < 12 the total becomes 3 pages.
	 */
	private int mItemPerRow = 5;
	private int mval = 0;
	/**
	 * Total number of pages, which is 0 when there are no records.
	 */
	private int mpage = 0;
	private GetData getdata;
	private List<DataLocation> mShowData;
	public TextView mpaging;
	public TextView mtotal;
	public View row = null;
	String[] textToShow = new String[] { "A", "B" };
	/**
	 * Record count that gates the next button and is shown in mtotal.
	 */
	private int countLV = 0;
	boolean refreshToggle = true;
	public static String lang;
	/**
	 * Current page number, starting at 1; it is set to 0 only when there are no pages, so the
	 * label reads "0/0".
	 */
	private int pagecount = 0;
	public static ArrayList<String> list1;
	public static ArrayList<String> list2;
	/**
	 * The single adapter instance; it reads mShowData each time it is used, so reloading only
	 * needs a new list and a setAdapter or notify call.
	 */
	final ListAdapterData listadapter = new ListAdapterData();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_detail);
		lvItemInfo = (ListView) findViewById(R.id.list_view);
		next_bt = (Button) findViewById(R.id.next_bt);
		prev_bt = (Button) findViewById(R.id.prev_bt);	
		mtotal = (TextView)findViewById(R.id.mtotal);
		mpaging = (TextView)findViewById(R.id.page_start);
		
		getdata = new GetData();
		
		mContext = getBaseContext();
		lang = Locale.getDefault().getLanguage();
		
		// Raised from 0 to 1 before the first refresh so the initial load asks for page 1.
		pagecount++;
		refreshListview(); 
		
		next_bt.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				// Moves forward only when records exist and a next page exists; with mpage 3 and
				// pagecount 3 the test pagecount+1 <= mpage fails and nothing changes.
				if(countLV>0 && pagecount<=mpage && (pagecount+1<=mpage) ){
					
					pagecount++;
					mShowData = getdata.getListDataLocation(pagecount,filter);
					// Setting the adapter again makes the ListView redraw from the newly loaded
					// mShowData.
					lvItemInfo.setAdapter(listadapter);
	            	
					String first =Integer.toString(pagecount);
					String second =Integer.toString(mpage);
					mpaging.setText(first+"/"+second);
				}
			}
			
		});
		
		prev_bt.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Steps back only when an earlier page exists, so from page 1 a click does nothing
				// and the page number stays at 1 or above.
				if((pagecount-1>0))
				{	
					pagecount--;
					if(pagecount>0){
						mShowData = getdata.getListDataLocation(pagecount,filter);
						lvItemInfo.setAdapter(listadapter);
		            	
						String first =Integer.toString(pagecount);
						String second =Integer.toString(mpage);
						mpaging.setText(first+"/"+second);
					}
				}					
			}
		});
		
		try{	
		lvItemInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> a, View v, int position,
					long id) {
				// Only plays a slide-out animation on the tapped row; the record itself stays.
				removeListItem(v,position);
				
				
				Intent edit_data = new Intent(getBaseContext(),EditData.class);
				String n,img,picnameSaveView,desc,username,uid,setLat,setLong,setId,setType
					,setRefno;
				
				// position indexes mShowData, which holds only the current page, so position 0 is
				// the first row of the page on screen.
				n = mShowData.get(position).getName();
				setLat = mShowData.get(position).getLat();
				setLong = mShowData.get(position).getLong();
				setType = mShowData.get(position).getType();
				mShowData.get(position).getStatus();
				img = mShowData.get(position).getImage();
				
				picnameSaveView = mShowData.get(position).getPicname();
				desc = mShowData.get(position).getDesc();

				username = mShowData.get(position).getUsername();
				uid = mShowData.get(position).getUid();
				
				setId = Integer.toString(mShowData.get(position).getId());
				setRefno = mShowData.get(position).getRefNo();
				edit_data.putExtra("lat", setLat);
				edit_data.putExtra("lng", setLong);
				// "id" is the adapter row id, which getItemId makes equal to the position within
				// the page, while "int_id" carries the record's database id.
				edit_data.putExtra("id", String.valueOf(id));
				edit_data.putExtra("name", n);
				edit_data.putExtra("type", setType);
				edit_data.putExtra("int_id", setId);
				edit_data.putExtra("img", img);
				edit_data.putExtra("desc", desc);
				edit_data.putExtra("user", username);
				edit_data.putExtra("uid", uid);
				edit_data.putExtra("picname", picnameSaveView);
				
				edit_data.putExtra("refno", setRefno);
				startActivity(edit_data);
			}
		});
		}catch(Exception e){}
		
		
		myFilter = (EditText) findViewById(R.id.myFilter);
		myFilter.addTextChangedListener(new TextWatcher() 
		{ 
		    @Override
		    public void onTextChanged( CharSequence s, int start, int before, int count )
		    {
		        // Keywords containing a quote are ignored
		        if (!s.toString().contains("'")){
		        
		    	// The typed text goes inside a LIKE pattern, so typing "ab" matches any inputname
		    	// containing "ab"; only the number of matches is kept from this query.
		    	String query = "inputname" + " LIKE " 
						+ "'%" + s.toString() + "%'";
				Cursor cursor = 
						MenuTabActivity.helper.getReadableDatabase().query(
						"poi_info", COLUMNS, query, 
						null, null, null, null);
		        
				countLV = cursor.getCount();
				cursor.close();
		        filter = s.toString();
				String mchar =Integer.toString(countLV);
				mtotal.setText(mchar);
				// Rounds the page total up: 7 matches gives 7/5 = 1, and since 1*5 < 7 the total
				// becomes 2 pages.
				mpage = countLV/mItemPerRow;
				if(mpage*mItemPerRow<countLV)
					mpage++;

				// Each change to the filter restarts paging at page 1.
				pagecount = 0;
				pagecount++;

				if(filter != null){
					mShowData=getdata.getListDataLocation(pagecount,filter);	 
				}

				if(listadapter != null)
					listadapter.notifyDataSetChanged();
				lvItemInfo.setAdapter(listadapter);
				
				// With no matches the label shows "0/0" rather than "1/0".
				if(mpage==0)
					pagecount = 0;
				
				String first =Integer.toString(pagecount);
				String second =Integer.toString(mpage);
				mpaging.setText(first+"/"+second);	
		        }
		    }

		    @Override
		    public void afterTextChanged( Editable s )
		    {
		    	
		    }

		    @Override
		    public void beforeTextChanged( CharSequence s, int start, int count, int after )
		    {
		    	
		    }
		});
		
	}
	
	/**
	 * Starts the platform slide-out animation on the row and cancels it after 1000 ms through a
	 * Handler on the main thread; the row is not removed from the list.
	 */
	protected void removeListItem(View v, int position) {
		final Animation animation = AnimationUtils.loadAnimation(this,
				android.R.anim.slide_out_right);
		v.startAnimation(animation);
		Handler handle = new Handler();
		handle.postDelayed(new Runnable() {
			@Override
			public void run() {
				animation.cancel();
			}
		}, 1000);
	}
	
	/**
	 * Queries every poi_info row with no filter; startManagingCursor ties the cursor to the
	 * activity lifecycle. refreshListview uses only its count.
	 */
	private Cursor getAllNotes() {
		Cursor c = MenuTabActivity.helper.getReadableDatabase().query(
				"poi_info",
				COLUMNS, null, null, null, null, null);
		startManagingCursor(c);
		
		return c;

	}
	
	private String ConvertImagetoBase64(String Path){
		String mImgBinary ="";
		Bitmap bitmap = BitmapFactory.decodeFile(Path.replace("file:///", ""));
		// Converts Bitmap to String
		if(bitmap!=null){
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		mImgBinary = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
		}
		
		return mImgBinary;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) { 
	    InputMethodManager imm =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    View v = getCurrentFocus();
	    
	    if (v != null) {
	    	imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	    }
	    
	    return true;
	}
	
	/**
	 * The name and description are URL-encoded, so spaces become "+", before they are added as
	 * form pairs. int_id is stored in ItemId so that readJson updates the right record when the
	 * response arrives. If any step throws, the stack trace is printed and no request is sent.
	 */
	public void SaveToServer(String muser_name,String device_id,int int_id,String poi_name,String poi_type,String lat,String lng,String imgbinary,
			String desc,String uid,String picname,String lang,String mrefno){
		 String mApp_key = "APP_KEY_PLACEHOLDER";
		 String mDevice_id = "";
		try{
			
			poi_name =URLEncoder.encode(poi_name, "utf-8");
			 desc = URLEncoder.encode(desc, "utf-8");
			
		 	ItemId=int_id;
		 	// The "uuid" pair carries this device id, while the device_id parameter goes out as
		 	// "id"; in the row's sync handler that parameter is the record id.
		 	mDevice_id = com.obrinia.gtrack.Data.getDeviceId(getApplicationContext(), com.obrinia.gtrack.Data.getActivity(getApplicationContext()));
		 	
		 	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();            	
         	nameValuePairs.add(new BasicNameValuePair("req", "suradd"));
         	nameValuePairs.add(new BasicNameValuePair("user", muser_name));
         	nameValuePairs.add(new BasicNameValuePair("uid", uid));  
         	nameValuePairs.add(new BasicNameValuePair("uuid", mDevice_id));  
         	nameValuePairs.add(new BasicNameValuePair("appkey", mApp_key));
         	nameValuePairs.add(new BasicNameValuePair("id", device_id));
         	nameValuePairs.add(new BasicNameValuePair("name", poi_name)); 
         	nameValuePairs.add(new BasicNameValuePair("type", poi_type)); 
         	nameValuePairs.add(new BasicNameValuePair("lat", lat));  
         	nameValuePairs.add(new BasicNameValuePair("lng", lng)); 
         	nameValuePairs.add(new BasicNameValuePair("desc", desc));   
         	nameValuePairs.add(new BasicNameValuePair("picname", picname));        
         	nameValuePairs.add(new BasicNameValuePair("lang", lang)); 
         	nameValuePairs.add(new BasicNameValuePair("refno", mrefno)); 
          	nameValuePairs.add(new BasicNameValuePair("img", imgbinary));  
          	
		 	startPOST("http://survey.example/TestSurvey/Mchannel.aspx?", nameValuePairs);
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Shows the progress dialog before the connection starts, because both callbacks cancel dialog
	 * when the request ends.
	 */
	private void startPOST(String web,List<NameValuePair> res) {
		try{
			dialog = drawProgressDialogs(ListInfo.this);
			Connection_Image mCon = new Connection_Image(web,res,Connection.TYPE_CONNECTION_POST);
			mCon.listener=this;	
			mCon.beforeExcute("start");
		}catch(Exception exp){
			exp.printStackTrace();
		}
	}

	/**
	 * Builds a GET query by appending the raw values directly to the URL string, with no encoding
	 * and no progress dialog; exceptions are only printed.
	 */
	public void SaveToServerAll(String user,String device_id,int int_id,String poi_name,String poi_type,String lat,String lng,
			String desc,String picname,String img){
		 String mSend_URL="http://survey.example/TestSurvey/Mchannel.aspx?";

		try{
		 	ItemId=int_id;
			Settings.Secure.getString(getBaseContext().getContentResolver(),
					Settings.Secure.ANDROID_ID);
			
		 	String Mdetail ="";	  	
		 	Mdetail = "req=suradd&User="+user+"&seno="+com.obrinia.gtrack.Data.getDeviceId(getApplicationContext(), com.obrinia.gtrack.Data.getActivity(getApplicationContext()))+"&id="+device_id+"&name="+poi_name+"&type="+poi_type+"&lat="+lat+
						"&lng="+lng+"&desc="+desc+"&picname="+picname+
						"&img="+img;   	

		 	mSend_URL += Mdetail;
		 	
		 	try{
				Connection mCon =   new Connection(mSend_URL, null , Connection.TYPE_CONNECTION_GET);
				mCon.listener=(ConnectionListener) this;	
				mCon.beforeExcute("start");
			}catch(Exception exp){
				exp.printStackTrace();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Shows a non-cancellable dialog and returns it; the caller must keep the reference so it can
	 * cancel the dialog later.
	 */
	public ProgressDialog drawProgressDialogs(Context mContext){
	 	ProgressDialog processdialog = new ProgressDialog(mContext);
		processdialog.setCancelable(false);
		processdialog.setTitle(R.string.app_name);
		processdialog.setMessage(getResources().getString(R.string.loading));
		processdialog.show();
	 	return processdialog;
	}
	
	/**
	 * Expects a body such as {"RespStatus":{"Result":"Y","ErrorMsg":...}}; a Result of Y or N (any
	 * case) saves that flag for ItemId and shows a dialog. Any other Result changes nothing, and a
	 * missing key throws JSONException, which is logged.
	 */
	public void readJson(String CheckData){		
		String Result = "";
		try {
			JSONObject jobj = new JSONObject(CheckData);
				JSONObject jobj2 = jobj.getJSONObject("RespStatus");
				Result = jobj2.getString("Result");
				 jobj2.getString("ErrorMsg");
			 
			if(Result.equalsIgnoreCase("Y")){							
				MenuTabActivity.helper.Updatesucces(ItemId,"Y");	
				dialogExit(getResources().getString(R.string.system),ListInfo.this);
				
			}else if(Result.equalsIgnoreCase("N")){
				MenuTabActivity.helper.Updatesucces(ItemId,"N");	
				dialogExit(getResources().getString(R.string.entersystemagain),ListInfo.this);
			}
			
		} catch (JSONException e) {
			Log.d("debug", "Error parsing data "+e.toString());
		}
		catch (Exception e) {
		}
		
	}

	@Override
	public void connectionFinish(JSONTokener rs, String url, String chesRes) {
      dialog.cancel();
		readJson(chesRes);
	}
	
	@Override
	public void connectionFail(String chesRes) {
		
		  dialog.cancel();
		// ItemId starts at 0 and is set only by an upload, so the failure message appears only
		// after an upload has been attempted.
		if(ItemId>0)
		dialogExit(getResources().getString(R.string.sendinfoconnect),ListInfo.this);
		 
	}
	
	/**
	 * The OK button closes the dialog and calls refreshListview so the rows show the updated send
	 * status. The message text is resized after show(), when the dialog's views exist.
	 */
	public void dialogExit(String msg,Context con){
		AlertDialog.Builder builder = new AlertDialog.Builder(con);
		
		builder.setMessage(msg)
				.setTitle(R.string.app_name)
				.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									int id) {
								dialog.cancel();
								refreshListview(); 
							}
						});
		
		AlertDialog alert = builder.create();
		alert.show();
		TextView messageText = (TextView)alert.findViewById(android.R.id.message);
		messageText.setTextSize(12.0f);
	}
	
	/**
	 * Rebuilds list1 on every call; the order of the entries sets the numeric type ids (Home = 1
	 * through Other = 5) used for uploads.
	 */
	public void addListITEM(){

		list1 = new ArrayList<String>();
		list1.add("Home");
		list1.add("Office");
		list1.add("School");
		list1.add("Restaurant");
		list1.add("Other");  
	}
	
	public void alertMessage(int id,final String imgpath){
		
		final int id_saved = id;
		
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which){
				case DialogInterface.BUTTON_POSITIVE:

					if(imgpath!=null)
					{
						String imgpathRep_str = imgpath.replace("file:///", "");
						File file = new File(imgpathRep_str);
						file.delete();
						Log.d("debug", "imgpath ======  : "+imgpathRep_str);
					}
						
			        Toast.makeText(getApplicationContext(),getResources().getString(R.string.delete_d),
				            Toast.LENGTH_LONG).show();  
			        MenuTabActivity.helper.DeleteData(id_saved);
			        refreshListview();    
			        
					break;

				case DialogInterface.BUTTON_NEGATIVE:				
					Toast.makeText(getApplicationContext(),getResources().getString(R.string.cancel),
				            Toast.LENGTH_LONG).show(); 
					break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.aresure))
			.setPositiveButton(getResources().getString(R.string.yes),
					dialogClickListener)
					.setNegativeButton(getResources().getString(R.string.no), dialogClickListener)
					.show();
		
	}
	

	/**
	 * The count and page total come from all rows regardless of filter, while the page is loaded
	 * with the current filter. Any exception is swallowed and leaves the previous display in
	 * place.
	 */
	public void refreshListview(){
		
		try{
			countLV = getAllNotes().getCount();	
			String mchar =Integer.toString(countLV);
			mtotal.setText(mchar);
			// Same rounding-up as in the filter: 10 records gives exactly 2 pages, and 11 gives 3.
			mpage = countLV/mItemPerRow;
			
			if(mpage*mItemPerRow<countLV)
				mpage++;
		
			Log.d("debug","countLV: "+countLV);
			Log.d("debug","mpage: "+mpage);	
			
			mShowData=getdata.getListDataLocation(pagecount,filter);	
	    	
		
			if(listadapter != null)
				listadapter.notifyDataSetChanged();
			lvItemInfo.setAdapter(listadapter);
            
			if(mpage==0)
				pagecount = 0;
            
			String first =Integer.toString(pagecount);
			String second =Integer.toString(mpage);
			mpaging.setText(first+"/"+second);
		}catch(Exception e){
			
		}
		
	}

	
	/**
	 * getItem and getItemId both return the position, so item ids are page-relative and not
	 * database ids.
	 */
	public class ListAdapterData extends BaseAdapter {
			
			@Override
			public int getCount() {
				return mShowData.size();
			}

			@Override
			public Object getItem(int arg0) {
				return arg0;
			}

			@Override
			public long getItemId(int arg0) {
				return arg0;
			}
			
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// A new row is inflated on every call
				
				LayoutInflater inflater =  LayoutInflater.from(ListInfo.this);
				
				// A fresh row is inflated with no parent, so convertView is never reused.
				View row= inflater.inflate(R.layout.country_info, null);
				
				try{
				final String inputname;
				final String latitudeMarker;
				final String longtitudeMarker;

				final String type,status1,picname,desc,imgBinary,refno;
				final String imgserver;
				final int id;
				final String idnumbers; 
				
				inputname = mShowData.get(position).getName();
				latitudeMarker= mShowData.get(position).getLat();
				longtitudeMarker = mShowData.get(position).getLong();
			
				type = mShowData.get(position).getType();				
				status1 = mShowData.get(position).getStatus();
				
				imgserver = mShowData.get(position).getImage();

				Log.d("debug","imgserver: "+imgserver);
				
				picname = mShowData.get(position).getPicname();
				desc = mShowData.get(position).getDesc();
				
				mShowData.get(position).getUsername();
				mShowData.get(position).getUid();
				
				
				// The Base64 image is built when the row is drawn, so the sync button sends the
				// file's contents as they were at display time.
				if(imgserver==null || imgserver.trim().equals(""))
					imgBinary = "";
				else
					imgBinary = ConvertImagetoBase64(imgserver);
				
				Log.d("debug","imgBinary: "+imgBinary);
				refno = mShowData.get(position).getRefNo();
				id = mShowData.get(position).getId();
				idnumbers = Integer.toString(id);
				
				TextView name = (TextView) row.findViewById(R.id.name);
				TextView lat = (TextView) row.findViewById(R.id.lat);
				TextView lon = (TextView) row.findViewById(R.id.lon);
				TextView duration = (TextView) row.findViewById(R.id.duration);
				final TextView status = (TextView) row.findViewById(R.id.status);
				ImageView image_marker = (ImageView)row.findViewById(R.id.list_image_marker);
				
				if(mShowData.size()>0){
					// Names of 14 or more characters show their first 14 characters plus "...": a
					// 20-character name loses 6 characters, and a name of exactly 14 keeps all of
					// them but still gets "...".
					if(inputname.length()>=14){
						StringBuilder sb = new StringBuilder();
					    sb.append(inputname.substring(0,14));
					    sb.append("...");
					    name.setText(sb.toString());
					}else{
						name.setText(inputname);
					}

					lat.setText(latitudeMarker);
					lon.setText(longtitudeMarker);
					
					addListITEM();						
					
					duration.setText(type);
					
					// The type id is the type's index in list1 plus one, so "School" gives "3"; a
					// type not in the list gives indexOf -1, which becomes "0".
					final String typeid1 = Integer.toString(list1.indexOf(type)+1);
			        
					// A status starting with 'Y' is shown as sent in green, and anything else as
					// not sent in red; an empty status throws, and the catch returns the partly
					// filled row.
					if(status1.charAt(0)=='Y'){
						status.setText(getResources().getString(R.string.sendto));
						status.setTextColor(Color.parseColor("#04B404"));
					}else{
						status.setText(getResources().getString(R.string.notsendto));
						status.setTextColor(Color.RED);
					}
					
					// The image loader is initialised with the default configuration each time a
					// row with an image is drawn, and the view is tagged with the image URI before
					// display.
					if(imgserver!=null){
						ImageLoader lder = ImageLoader.getInstance();
						ImageLoaderConfiguration cder =ImageLoaderConfiguration.createDefault(getApplicationContext());
					    lder.init(cder);
					    image_marker.setTag(imgserver);
					    lder.displayImage(imgserver, image_marker);
					}
						
					
					//set delete button
			        final Button del = (Button) row.findViewById(R.id.btnDelete);
			        
			         del.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Passes this row's database id and image path, which the delete
							// confirmation uses.
							alertMessage(id,imgserver);
					}
			        });
			        
			        // set view map button //
			        Button edit = (Button) row.findViewById(R.id.map);
			         edit.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
							// The daddr parameter makes the coordinates the directions
							// destination. FLAG_ACTIVITY_NEW_TASK is required because mContext is
							// the base context and not an activity.
							Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
								    Uri.parse("http://maps.google.com/maps?&daddr="+latitudeMarker+","+longtitudeMarker));
								intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
								mContext.startActivity(intent);
						}
					});
			        
			         // set sync button //
			         Button btnSyn = (Button) row.findViewById(R.id.btnSyn);
			         btnSyn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
							// The user id and name are read from preferences at click time, not
							// when the row is drawn.
							String uid = ManageData.retrievePre(v.getContext(), "uid");
							String username = ManageData.retrievePre(v.getContext(), "username");
							// idnumbers fills the device_id parameter, so the request's "id" pair
							// carries the record id as text.
							SaveToServer(username,idnumbers,id,inputname,typeid1,latitudeMarker,longtitudeMarker,imgBinary,desc,uid,picname,lang,refno);
											
						}
					});
				}
				}catch(Exception e){}

	            // The row is returned even if filling it threw, so a row with bad data shows only
	            // the fields set before the failure.
	            return row;
				
			}
				     
		}
	
}

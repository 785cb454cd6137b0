/*
 * Check shows the check screen with the fifth footer icon. It also nests a tab activity that
 * offers three tabs, Search, Add and Setting, each of which starts its own activity through an
 * intent. The tab activity sets its layout, then builds its tabs once in onCreate. It creates a
 * new NotesHelper there and again on every resume. Touches that reach the tab activity itself
 * close the on-screen keyboard.
 */
package com.obrinia.gtrack;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.obrinia.gtrack.comutils.NotesHelper;
import com.obrinia.gtrack.onetracklocation.ListInfo;
import com.obrinia.gtrack.onetracklocation.MapMarker;
import com.obrinia.gtrack.onetracklocation.Setting;

public class Check extends RootActivity implements ConnectionListener{
	final MenuTabActivity menu = new MenuTabActivity();
	
  @Override
  protected void onCreate(Bundle savedInstanceState) {
	  setContentView(R.layout.check);
	  super.onCreate(savedInstanceState);
	  ImageView menubutton	=	(ImageView)findViewById(R.id.footer_menu_imageview);
	  menubutton.setImageResource(R.drawable.menu5);
	  
	final View mview   = findViewById(R.id.myview_place);
	    
  }
  public static class MenuTabActivity extends TabActivity {
	  public NotesHelper helper;

	  @Override
	  public void onCreate(Bundle savedInstanceState) {

	    super.onCreate(savedInstanceState);
	    
		setContentView(R.layout.activity_menutab);
	    helper = new NotesHelper(this);
	    setTabs();
	  }
	  
	  @Override
	  public boolean onTouchEvent(MotionEvent event) {
	      InputMethodManager imm = (InputMethodManager)getSystemService(
	              Context.INPUT_METHOD_SERVICE);
	      View focus = getCurrentFocus();
	      if (focus != null) {
	    	  imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
	      }
	      return true;
	  }

	  private void setTabs() {

	    addTab(R.drawable.search_selector, ListInfo.class, "Search");
	    addTab(R.drawable.add_selector, MapMarker.class, "Add");
	    addTab(R.drawable.setting_selector, Setting.class, "Setting");

	  }
 
	  /**
	   * Builds one tab. The spec tag is "tab" plus the label, so "Search" becomes "tabSearch". The
	   * indicator is inflated without attaching because tabHost.addTab attaches it to the tab
	   * widget.
	   */
	  private void addTab(int drawableId, Class<?> c, String tag) {
		    TabHost tabHost = getTabHost();
		    Intent intent = new Intent(this, c);
		    
		    TabHost.TabSpec spec = tabHost.newTabSpec("tab" + tag);
		    
		    View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(), false);
		    TextView title = (TextView) tabIndicator.findViewById(R.id.title);
		    title.setText(tag);
		    ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
		    icon.setImageResource(drawableId);

		    
		    spec.setIndicator(tabIndicator);
		    spec.setContent(intent);
		    tabHost.addTab(spec);

		  }
	  

	  
	  @Override
	  public void onResume() {
	    super.onResume();
	    helper = new NotesHelper(this);
	  }

	}
}
